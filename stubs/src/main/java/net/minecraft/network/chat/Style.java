// Stand-in for Minecraft's net.minecraft.network.chat.Style (not served here): colour and bold/italic/underline of
// a text part, immutable.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false, false);

    private final TextColor color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;

    private Style(TextColor color, boolean bold, boolean italic, boolean underlined) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
    }

    public TextColor getColor() {
        return color;
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, underlined);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> new Style(color, true, italic, underlined);
            case ITALIC -> new Style(color, bold, true, underlined);
            case UNDERLINE -> new Style(color, bold, italic, true);
            case RESET -> EMPTY;
            default -> format.isColor() ? withColor(TextColor.fromLegacyFormat(format)) : this;
        };
    }
}
