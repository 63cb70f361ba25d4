// Stand-in for Brigadier's LiteralCommandNode: only the members this project calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import java.util.Map;
import java.util.function.Predicate;

/** Matches one exact word, ended by a space or the end of input. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement); this.literal = literal;
    }

    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        String input = reader.getString();
        int end = reader.getCursor() + literal.length();
        boolean wordEnds = end == input.length() || end < input.length() && input.charAt(end) == ' ';
        if (!wordEnds || !input.startsWith(literal, reader.getCursor())) return false;
        reader.setCursor(end);
        return true;
    }
}
