// Stand-in for Brigadier's com.mojang.brigadier.arguments.DoubleArgumentType (not served here): a decimal number
// within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() {
        return doubleArg(-Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min) {
        return doubleArg(min, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double result = reader.readDouble();
        String problem = result < minimum ? "less than " + minimum : result > maximum ? "more than " + maximum : null;
        if (problem != null) {
            reader.setCursor(start);
            // Each failure builds a new SimpleCommandExceptionType, so the exception's type is not
            // Brigadier's shared built-in doubleTooLow or doubleTooHigh type, though the message
            // text is the same.
            throw new SimpleCommandExceptionType(new LiteralMessage("Double must not be " + problem + ", found " + result))
                    .createWithContext(reader);
        }
        return result;
    }
}
