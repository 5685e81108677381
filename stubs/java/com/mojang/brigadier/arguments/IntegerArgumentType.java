/* Stand-in for Mojang Brigadier (not served here): an int argument with optional bounds. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private static final DynamicCommandExceptionType TOO_LOW = new DynamicCommandExceptionType(
            text -> new LiteralMessage("Integer must not be less than " + text));
    private static final DynamicCommandExceptionType TOO_HIGH = new DynamicCommandExceptionType(
            text -> new LiteralMessage("Integer must not be more than " + text));

    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer() {
        return integer(Integer.MIN_VALUE);
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, int.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        if (value < min) {
            reader.setCursor(start);
            throw TOO_LOW.createWithContext(reader, min + ", found " + value);
        }
        if (value > max) {
            reader.setCursor(start);
            throw TOO_HIGH.createWithContext(reader, max + ", found " + value);
        }
        return value;
    }

    @Override
    public String toString() {
        // Always prints both bounds, so integer() gives integer(-2147483648, 2147483647), while
        // Brigadier prints integer() or integer(min) when bounds keep their defaults.
        return "integer(" + min + ", " + max + ")";
    }
}
