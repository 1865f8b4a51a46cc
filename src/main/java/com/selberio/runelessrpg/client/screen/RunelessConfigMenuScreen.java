/*
 * Builds a screen with two centred buttons and a title. The first opens the HUD edit screen and
 * passes this screen to it. Done and Escape both go through onClose, which returns to the parent
 * screen given to the constructor.
 */
package com.selberio.runelessrpg.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

/** The mod list's config screen: opens the HUD layout editor, and Done goes back. */
public class RunelessConfigMenuScreen extends Screen {
    private final Screen parent;

    public RunelessConfigMenuScreen(ModContainer container, Screen parent) {
        super(Component.literal("RunelessRPG"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Both buttons are 200 wide and centred. The edit button ends 4 px above the screen's
        // middle and Done starts 4 px below it, leaving an 8 px gap.
        addRenderableWidget(Button.builder(Component.translatable("key.runelessrpg.edit_hud"),
                b -> minecraft.setScreen(new ManaHudEditScreen(this))).bounds(width / 2 - 100, height / 2 - 24, 200, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(width / 2 - 100, height / 2 + 4, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // The title is drawn after super.render so it sits on top of the background and widgets.
        guiGraphics.drawCenteredString(font, title, width / 2, 20, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
