// Stand-in for Minecraft's net.minecraft.client.gui.screens.ChatScreen (not served here): the open chat box, a
// translucent input line at the bottom; typing is not modelled.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    /**
     * The initial text is ignored here, unlike Minecraft, which puts it in the input line.
     */
    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
