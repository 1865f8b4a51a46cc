// Stand-in for Minecraft's net.minecraft.client.gui.components.MultiLineLabel (not served here): a text wrapped at
// word boundaries to a maximum width, drawn centred line by line.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public interface MultiLineLabel {
    static MultiLineLabel create(Font font, Component text, int maxWidth) {
        List<Component> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Only spaces break lines here. A newline is not a break, and a word wider than maxWidth
        // stays whole on a line of its own. Minecraft's splitter handles both cases.
        for (String word : text.getString().split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && font.width(candidate) > maxWidth) {
                lines.add(Component.literal(line.toString()).setStyle(text.getStyle()));
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        lines.add(Component.literal(line.toString()).setStyle(text.getStyle()));
        return new MultiLineLabel() {
            @Override
            public int renderCentered(GuiGraphics guiGraphics, int x, int y) {
                for (Component l : lines) {
                    guiGraphics.drawCenteredString(font, l, x, y, 0xFFFFFFFF);
                    y += font.lineHeight;
                }
                return y;
            }

            @Override
            public int getLineCount() {
                return lines.size();
            }
        };
    }

    int renderCentered(GuiGraphics guiGraphics, int x, int y);

    int getLineCount();
}
