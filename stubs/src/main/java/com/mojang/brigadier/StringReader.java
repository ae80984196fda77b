// Stand-in of Brigadier's StringReader (not Brigadier): a cursor over the typed command.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() { return cursor < string.length(); }

    public char peek() { return string.charAt(cursor); }

    public void skip() { cursor++; }

    /** The text up to the next space; the cursor moves past it. */
    public String readWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    /**
     * Takes the whole word and accepts anything Double.parseDouble does, such as 1e3 or NaN;
     * Brigadier reads only digits, '.' and '-'.
     */
    public double readDouble() throws CommandSyntaxException {
        String word = readWord();
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid number '" + word + "'");
        }
    }

    public int readInt() throws CommandSyntaxException {
        String word = readWord();
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + word + "'");
        }
    }
}
