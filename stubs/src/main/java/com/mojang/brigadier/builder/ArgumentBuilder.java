// Stand-in of Brigadier's ArgumentBuilder (not Brigadier): a node of the command tree, kept as built.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Brigadier turns builders into CommandNodes with build(), and the nodes do the parsing; here the
 * builder is itself the node, with no build(), requires or redirect.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getArguments() { return arguments; }

    public Command<S> getCommand() { return command; }

    protected abstract T getThis();

    /**
     * Reads this node's word(s) at the cursor and puts its value in arguments. False, with the cursor
     * left alone, when the input is not for this node; an exception when it is, but is invalid.
     */
    public abstract boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;
}
