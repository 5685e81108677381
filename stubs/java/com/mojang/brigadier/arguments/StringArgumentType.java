/* Stand-in for Mojang Brigadier (not served here): a string argument (one word, quotable phrase or rest of line). */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringArgumentType implements ArgumentType<String> {
    private static final SimpleCommandExceptionType EXPECTED_STRING =
            new SimpleCommandExceptionType(new LiteralMessage("Expected string"));

    private enum Kind { WORD, PHRASE, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(Kind.WORD);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(Kind.PHRASE);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(Kind.GREEDY);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String value;
        switch (kind) {
            case GREEDY -> {
                value = reader.getRemaining();
                reader.setCursor(reader.getString().length());
            }
            case WORD -> value = reader.readUnquotedString();
            default -> value = reader.readString();
        }
        // Brigadier returns an empty string when a word or phrase reads nothing; this stub throws
        // Expected string instead.
        if (reader.getCursor() == start && kind != Kind.GREEDY) {
            throw EXPECTED_STRING.createWithContext(reader);
        }
        return value;
    }

    @Override
    public String toString() {
        return "string(" + kind.name().toLowerCase(java.util.Locale.ROOT) + ")";
    }
}
