// Stand-in for Brigadier's com.mojang.brigadier.LiteralMessage (not served here): a fixed message text.
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }
}
