// Stand-in of Brigadier's CommandDispatcher (not Brigadier): the typed line is walked down the registered
// tree a word at a time; an unknown word, a bad value or a line that ends before a command is refused before
// any command runs.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> options = roots;
        Command<S> command = null;
        while (reader.canRead()) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> option : options) {
                // The first child that accepts wins, in the order added; Brigadier prefers a
                // literal that matches the word over arguments, and tries the other children when
                // one fails to parse.
                if (option.parse(reader, arguments)) {
                    next = option;
                    break;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input.substring(0, reader.getCursor()) + "<--[HERE]");
            }
            if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace at " + reader.getCursor());
            if (reader.canRead()) reader.skip();
            command = next.getCommand();
            options = next.getArguments();
        }
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input + "<--[HERE]");
        return command.run(new CommandContext<>(source, arguments));
    }
}
