// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestion (not served here): one completion text that
// replaces the input from its start position.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String apply(String input) {
        // Input after start is dropped; the real Suggestion keeps what follows its range.
        return input.substring(0, start) + text;
    }
}
