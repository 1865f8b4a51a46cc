/*
 * Runs in one of two modes, chosen in init from ExternalManaDisplay.modId(): a bare note with a
 * done button when that returns a mod id, or the full editor otherwise. In editor mode, mouse and
 * key handlers hit-test the bar and the numbers through elementAt and pass every move, resize and
 * toggle straight to the ManaBar and ManaText singletons, then refresh the button labels from the
 * config. The fields selected, dragging, the grab offsets and the guide lines are shared across
 * calls: a left press sets dragging and the offsets, mouseDragged reads them, and the left release
 * clears them. tick compares the external mod id each tick and rebuilds the screen when it
 * changes. Only a screen that once entered editor mode saves the config on close.
 */
package com.selberio.runelessrpg.client.screen;

import com.selberio.runelessrpg.client.config.RunelessClientConfig;
import com.selberio.runelessrpg.client.hud.ManaBar;
import com.selberio.runelessrpg.client.hud.ManaBarStyle;
import com.selberio.runelessrpg.client.hud.ManaText;
import com.selberio.runelessrpg.client.hud.TextMode;
import com.selberio.runelessrpg.util.ExternalManaDisplay;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineLabel;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Live editor for the mana bar and its numbers. The world stays visible and the game is not paused, so the bar is shown in
 * its real place on screen and every change shows up immediately:
 * <ul>
 * <li>{@linkplain Element each element}: left-drag moves (hold <kbd>Shift</kbd> for free positioning), right-click toggles
 *     visibility, the mouse wheel resizes, arrow keys nudge (<kbd>Shift</kbd> steps ten)</li>
 * <li>the buttons pick the style and the text mode, toggle the bar's visibility and attach/detach the numbers</li>
 * </ul>
 * Everything is written to the config immediately, so {@link #onClose()} only has to persist to the file.
 */
public final class ManaHudEditScreen extends Screen {

    /**
     * Pixel distance, inclusive, within which a dragged bar snaps to a screen edge or to the
     * center.
     */
    private static final int SNAP_DISTANCE = 4;

    private static final int BUTTON_WIDTH = 90;

    private static final int BUTTON_HEIGHT = 20;

    private static final int OPTION_WIDTH = 120;

    private static final int SPACING = 4;

    /**
     * ARGB with alpha 0x50, so the tint stays light enough to see the world behind the preview.
     */
    private static final int BACKGROUND_COLOR = 0x50000000;

    private static final int OUTLINE_COLOR = 0xFFFFFFFF;

    private static final int SELECTED_OUTLINE_COLOR = 0xFFFFFF55;

    /** The numbers' outline — clear of both the bar (white) and the selection (yellow). */
    private static final int TEXT_OUTLINE_COLOR = 0xFF55FFFF;

    /** The idle element outlines. */
    private static final int IDLE_OUTLINE_COLOR = 0x60FFFFFF;

    /**
     * Translucent yellow for the snap guide lines.
     */
    private static final int GUIDE_COLOR = 0xA0FFFF55;

    /**
     * Bar scale change per wheel notch; the result is rounded to tenths in mouseScrolled.
     */
    private static final float SCALE_STEP = 0.1F;

    /** A draggable part of the display. */
    public enum Element {

        BAR,
        TEXT

    }

    /**
     * Screen restored by onClose; may be null.
     */
    @Nullable
    private final Screen parent;

    /**
     * Target of the arrow keys and of the yellow outline; set by a click, a scroll or
     * toggleAttached, and cleared by a click on empty space or by the external note mode.
     */
    @Nullable
    private Element selected;

    /**
     * Non-null only between a left press on an element and the left release.
     */
    @Nullable
    private Element dragging;

    /**
     * Cursor offset from the element's position at the moment of the press, subtracted while
     * dragging so the element does not jump to the cursor.
     */
    private double grabOffsetX;

    private double grabOffsetY;

    /**
     * -1 means no vertical guide; snap sets it when a horizontal target matches.
     */
    private int guideX = -1;

    private int guideY = -1;

    /**
     * Top of the two hint lines, or of the note in external mode.
     */
    private int hintY;

    private int anchorY;

    /** When another mod shows the mana, the editor steps aside and only names that mod in a note. */
    @Nullable
    private String externalId;

    /**
     * Assigned only in editor mode; refreshButtons relies on all four being set.
     */
    private Button styleButton;

    private Button textButton;

    private Button visibleButton;

    private Button attachButton;

    @Nullable
    private MultiLineLabel externalNote;

    /** Whether the editor was set up; only then are config changes saved on close. */
    private boolean editable;

    public ManaHudEditScreen(@Nullable Screen parent) {
        super(Component.translatable("runelessrpg.editor.title"));

        this.parent = parent;
    }

    @Override
    protected void init() {
        // Kept so tick can spot a change of the displaying mod.
        externalId = ExternalManaDisplay.modId();

        if (externalId != null) {
            initExternalNote(externalId);
            return;
        }

        // Clears a note left over from an earlier init; render and elementAt treat a non-null note
        // as external mode.
        externalNote = null;
        editable = true;

        // Anchor text at top, two hint lines below it, then the option rows. With lineHeight 9:
        // hintY = top + 13 and optionsY = top + 13 + 18 + 8 = top + 39.
        int top = height / 2 - 30;

        anchorY = top;
        hintY = top + font.lineHeight + SPACING;

        int optionsY = hintY + font.lineHeight * 2 + SPACING * 2;

        styleButton = optionButton(() -> {
            ManaBarStyle[] styles = ManaBarStyle.values();

            // Steps to the next style ordinal, wrapping from the last back to the first.
            RunelessClientConfig.STYLE.set(styles[(RunelessClientConfig.STYLE.get().ordinal() + 1) % styles.length]);
        });

        textButton = optionButton(() -> {
            TextMode[] modes = TextMode.values();

            RunelessClientConfig.TEXT_MODE.set(modes[(RunelessClientConfig.TEXT_MODE.get().ordinal() + 1) % modes.length]);
        });

        visibleButton = optionButton(() -> ManaBar.INSTANCE.setVisible(!ManaBar.INSTANCE.isVisible()));

        attachButton = optionButton(this::toggleAttached);

        // The reset and done buttons sit side by side, centered, below the last option row.
        int bottomY =
                layoutOptionButtons(List.of(styleButton, textButton, visibleButton, attachButton), optionsY);

        addRenderableWidget(Button
                .builder(Component.translatable("runelessrpg.editor.reset"), button -> {
                    ManaBar.INSTANCE.resetLayout();
                    ManaText.INSTANCE.resetLayout();

                    // Keeps the labels in step with the config after the reset.
                    refreshButtons();
                })
                .bounds(width / 2 - BUTTON_WIDTH - SPACING / 2, bottomY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        addRenderableWidget(Button
                .builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 + SPACING / 2, bottomY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        // Option buttons are built with empty labels, so they get their text here.
        refreshButtons();
    }

    /** Shows only a note naming the mod that displays the mana, plus a done button. */
    private void initExternalNote(String modId) {
        // Drops any selection, drag or guide from an earlier editor session so none of it shows or
        // reacts after the rebuild.
        selected = null;
        dragging = null;
        guideX = -1;
        guideY = -1;

        // Uses the mod's display name when the mod list has it, otherwise the raw id.
        String name = ModList
                .get()
                .getModContainerById(modId)
                .map(mod -> mod.getModInfo().getDisplayName())
                .orElse(modId);

        // Wrap width leaves a margin of ten pixels on each side.
        externalNote = MultiLineLabel.create(
                font, Component.translatable("runelessrpg.editor.external", name), width - SPACING * 5);
        hintY = height / 2 - 30;

        // The done button is centered two spacings below the note's last line.
        addRenderableWidget(
                Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                        .bounds(
                                (width - BUTTON_WIDTH) / 2,
                                hintY + externalNote.getLineCount() * font.lineHeight + SPACING * 2,
                                BUTTON_WIDTH,
                                BUTTON_HEIGHT)
                        .build());
    }

    /** Re-inits when the mod displaying the mana changes, so the screen follows without being reopened. */
    @Override
    public void tick() {
        // rebuildWidgets clears the widgets and runs init again, which picks either the note or
        // the editor.
        if (!Objects.equals(externalId, ExternalManaDisplay.modId())) rebuildWidgets();
    }

    /**
     * Only the size is set here; layoutOptionButtons positions the button afterwards. Each click
     * runs the action and then refreshes every label.
     */
    private Button optionButton(Runnable action) {
        return addRenderableWidget(Button
                .builder(Component.empty(), button -> {
                    action.run();

                    refreshButtons();
                })
                .size(OPTION_WIDTH, BUTTON_HEIGHT)
                .build());
    }

    /**
     * Places the option buttons wrapped into rows so narrow screens do not push them off the sides, and returns the y below
     * the last row.
     */
    private int layoutOptionButtons(List<Button> buttons, int top) {
        // Fits as many 124-pixel columns as the width allows, from one up to the button count.
        // Example: width 260 gives 252 / 124 = 2 columns and 2 rows; width 100 gives 0, raised to
        // 1.
        int columns = Mth.clamp((width - SPACING * 2) / (OPTION_WIDTH + SPACING), 1, buttons.size());
        int rows = Mth.positiveCeilDiv(buttons.size(), columns);

        for (int i = 0; i < buttons.size(); i++) {
            int row = i / columns;
            // A partial last row is centered on its own width. Example: 3 columns and 4 buttons
            // leave one button in row 1, 120 pixels wide.
            int inRow = Math.min(columns, buttons.size() - row * columns);
            int rowWidth = inRow * OPTION_WIDTH + (inRow - 1) * SPACING;

            buttons.get(i)
                    .setPosition(
                            (width - rowWidth) / 2 + (i % columns) * (OPTION_WIDTH + SPACING),
                            top + row * (BUTTON_HEIGHT + SPACING));
        }

        // Includes the spacing after the last row, so the next button clears it.
        return top + rows * (BUTTON_HEIGHT + SPACING);
    }

    private void refreshButtons() {
        ManaBar bar = ManaBar.INSTANCE;

        styleButton.setMessage(CommonComponents.optionNameValue(
                Component.translatable("runelessrpg.editor.option.style"),
                Component.translatable("runelessrpg.style."
                        + RunelessClientConfig.STYLE.get().name().toLowerCase(Locale.ROOT))));

        textButton.setMessage(CommonComponents.optionNameValue(
                Component.translatable("runelessrpg.editor.option.text"),
                Component.translatable("runelessrpg.text_mode."
                        + RunelessClientConfig.TEXT_MODE.get().name().toLowerCase(Locale.ROOT))));

        visibleButton.setMessage(
                CommonComponents.optionStatus(Component.translatable("runelessrpg.editor.option.visible"), bar.isVisible()));

        attachButton.setMessage(Component.translatable(
                ManaText.INSTANCE.isAttached() ? "runelessrpg.editor.text.detach" : "runelessrpg.editor.text.attach"));
    }

    /**
     * Toggles whether the numbers are attached to the bar, selecting the numbers along the way — releasing a dragged number
     * with <kbd>Ctrl</kbd> held triggers this as well.
     */
    public void toggleAttached() {
        ManaText.INSTANCE.setAttached(!ManaText.INSTANCE.isAttached(), width, height);

        // Selecting the numbers makes the arrow keys act on them next.
        selected = Element.TEXT;

        refreshButtons();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // no blur, no dirt: the world has to stay visible for the preview to make sense
        graphics.fill(0, 0, width, height, BACKGROUND_COLOR);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets and the background go down first; the preview, outlines and texts are drawn over
        // them.
        super.render(graphics, mouseX, mouseY, partialTick);

        if (externalNote != null) {
            externalNote.renderCentered(graphics, width / 2, hintY);
            return;
        }

        ManaBar bar = ManaBar.INSTANCE;

        // In editor mode the bar is drawn here, at its real position.
        bar.renderPreview(graphics);

        Element hovered = elementAt(mouseX, mouseY);
        // The outline and the hit test use the editor bounds, while dragging and the arrow keys
        // position the bar from getBounds.
        ManaBar.Bounds barBounds = bar.getEditorBounds(width, height);

        frame(graphics, barBounds, Element.BAR, hovered, OUTLINE_COLOR, Component.translatable("runelessrpg.editor.element.bar"));

        ManaText.Layout text = ManaText.INSTANCE.currentLayout(width, height);

        // With no layout the numbers get no frame and elementAt never returns them.
        if (text != null) {
            frame(
                    graphics,
                    text.bounds(),
                    Element.TEXT,
                    hovered,
                    TEXT_OUTLINE_COLOR,
                    Component.translatable("runelessrpg.editor.element.text"));
        }

        // A guide is drawn only while snap has set it during the current drag.
        if (guideX >= 0) graphics.vLine(guideX, 0, height, GUIDE_COLOR);
        if (guideY >= 0) graphics.hLine(0, width, guideY, GUIDE_COLOR);

        graphics.drawCenteredString(
                font, Component.translatable("runelessrpg.editor.hint.mouse"), width / 2, hintY, OUTLINE_COLOR);

        graphics.drawCenteredString(
                font,
                Component.translatable("runelessrpg.editor.hint.keys"),
                width / 2,
                hintY + font.lineHeight + 2,
                0xFFAAAAAA);

        graphics.drawCenteredString(
                font,
                Component.translatable(
                        "runelessrpg.editor.anchor",
                        Component.translatable(
                                "runelessrpg.anchor." + bar.getAnchor().name().toLowerCase(Locale.ROOT))),
                width / 2,
                anchorY,
                OUTLINE_COLOR);
    }

    private void frame(
            GuiGraphics graphics, ManaBar.Bounds bounds, Element element, @Nullable Element hovered, int color,
            Component name) {
        // Selected outranks hovered, which outranks idle.
        int outline = selected == element ? SELECTED_OUTLINE_COLOR : hovered == element ? color : IDLE_OUTLINE_COLOR;

        graphics.renderOutline(
                bounds.x() - 2, bounds.y() - 2,
                bounds.width() + 4, bounds.height() + 4,
                outline);

        graphics.pose().pushPose();
        // Places the half-size label just above the outline's top-left corner; half the line
        // height is the label's drawn height.
        graphics.pose().translate(bounds.x() - 2, bounds.y() - 2 - font.lineHeight * 0.5F - 1F, 0F);
        graphics.pose().scale(0.5F, 0.5F, 1F);

        graphics.drawString(font, name, 0, 0, outline, true);

        graphics.pose().popPose();
    }

    /** The element under the cursor — the numbers sit on top of the bar where they overlap. */
    @Nullable
    private Element elementAt(double mouseX, double mouseY) {
        if (externalNote != null) return null;

        ManaText.Layout text = ManaText.INSTANCE.currentLayout(width, height);

        // The numbers are tested first, so they win where they overlap the bar.
        if (text != null && text.bounds().contains(mouseX, mouseY)) return Element.TEXT;

        return ManaBar.INSTANCE.getEditorBounds(width, height).contains(mouseX, mouseY) ? Element.BAR : null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Buttons get the click first, so pressing one does not change the selection.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;

        Element element = elementAt(mouseX, mouseY);

        // A click on empty space clears the selection.
        selected = element;

        if (element == null) return false;

        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            dragging = element;

            if (element == Element.TEXT) {

                // beginEdit runs before currentLayout is read, so the grab offset comes from the
                // layout as it stands once editing has begun.
                ManaText.INSTANCE.beginEdit(width, height);

                ManaText.Layout text = ManaText.INSTANCE.currentLayout(width, height);

                // Without a layout the offset is zero, so the numbers' position follows the cursor
                // itself.
                grabOffsetX = text != null ? mouseX - text.x() : 0D;
                grabOffsetY = text != null ? mouseY - text.y() : 0D;
            } else {
                // Measured from getBounds, the same bounds mouseDragged and keyPressed position
                // against.
                ManaBar.Bounds bounds = ManaBar.INSTANCE.getBounds(width, height);

                grabOffsetX = mouseX - bounds.x();
                grabOffsetY = mouseY - bounds.y();
            }

            return true;
        }

        // Right-click toggles the clicked element's visibility; other buttons fall through and
        // return false.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            if (element == Element.TEXT) {
                ManaText.INSTANCE.setVisible(!ManaText.INSTANCE.isVisible());
            } else {
                ManaBar.INSTANCE.setVisible(!ManaBar.INSTANCE.isVisible());
            }

            refreshButtons();

            return true;
        }

        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only a left drag that started on an element is handled here.
        if (dragging == null || button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        // Example: grabbing the bar 5 pixels right of its left edge and dragging to x 100 moves
        // its left edge to 95.
        double x = mouseX - grabOffsetX;
        double y = mouseY - grabOffsetY;

        if (dragging == Element.TEXT) {

            // The numbers are never snapped and never set guides.
            ManaText.INSTANCE.moveTo(x, y, width, height);

            return true;
        }

        ManaBar bar = ManaBar.INSTANCE;
        ManaBar.Bounds bounds = bar.getBounds(width, height);

        int barX = (int) Math.round(x);
        int barY = (int) Math.round(y);

        // Guides are reset on each move so they show only while a target matches.
        guideX = -1;
        guideY = -1;

        // Shift skips snapping for free positioning.
        if (!hasShiftDown()) {
            barX = snap(barX, bounds.width(), width, true);
            barY = snap(barY, bounds.height(), height, false);
        }

        bar.moveTo(barX, barY, width, height);

        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Only the left release ends a drag; other buttons keep any drag in progress.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Ctrl while dropping the numbers toggles whether they are attached
            if (dragging == Element.TEXT && hasControlDown()) toggleAttached();

            dragging = null;
            guideX = -1;
            guideY = -1;
        }

        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A purely horizontal scroll finds no element and goes to super.
        Element element = scrollY == 0D ? null : elementAt(mouseX, mouseY);

        if (element == null) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);

        selected = element;

        if (element == Element.TEXT) {
            ManaText.INSTANCE.scaleStep(scrollY > 0D ? 1 : -1, width, height);
        } else {
            ManaBar bar = ManaBar.INSTANCE;
            float scale = bar.getScale() + (scrollY > 0D ? SCALE_STEP : -SCALE_STEP);

            // Example: 1.0 + 0.1 can land on 1.1000000x; round(11.0000x) / 10 gives exactly 1.1.
            bar.setScale(Math.round(scale * 10F) / 10F); // no floating-point creep
        }

        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (selected != null) {
            // Shift makes each press move ten pixels instead of one.
            int step = hasShiftDown() ? 10 : 1;
            int dx = 0;
            int dy = 0;

            switch (keyCode) {
                case GLFW.GLFW_KEY_LEFT -> dx = -step;
                case GLFW.GLFW_KEY_RIGHT -> dx = step;
                case GLFW.GLFW_KEY_UP -> dy = -step;
                case GLFW.GLFW_KEY_DOWN -> dy = step;
                // Keys other than the arrows, such as Escape, go to the default handling.
                default -> {
                    return super.keyPressed(keyCode, scanCode, modifiers);
                }
            }

            if (selected == Element.TEXT) {

                ManaText text = ManaText.INSTANCE;

                text.beginEdit(width, height);

                ManaText.Layout layout = text.currentLayout(width, height);

                // moveTo rounds an attached number to whole bar pixels, so a step is at least one of them.
                double stepScale = text.isAttached() ? Math.max(1, text.barScale(width, height) / step) : 1;
                // Example: attached with a bar scale of 3, one press moves 3 pixels; with Shift,
                // max(1, 0.3) = 1, so ten presses' worth of 10 pixels.
                if (layout != null) text.moveTo(layout.x() + dx * stepScale, layout.y() + dy * stepScale, width, height);
            } else {
                ManaBar bar = ManaBar.INSTANCE;
                ManaBar.Bounds bounds = bar.getBounds(width, height);

                // Arrow moves on the bar skip snapping and draw no guides.
                bar.moveTo(bounds.x() + dx, bounds.y() + dy, width, height);
            }

            return true;
        }

        // Without a selection the arrows do nothing special.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // In external mode the config was not edited, so nothing is written, unless the screen was
        // in editor mode earlier.
        if (editable) RunelessClientConfig.save();

        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running so the preview shows live mana.
        return false;
    }

    /**
     * Snaps a position onto the screen center or an edge when close enough, returning the adjusted coordinate and showing a
     * guide line.
     */
    private int snap(int position, int size, int screenSize, boolean horizontal) {
        // Start edge, centered and end edge. Example: screen 320, size 80 gives 0, 120 and 240.
        int[] targets = new int[] {0, (screenSize - size) / 2, screenSize - size};

        int best = position;
        // Starts just beyond the limit so only a target within four pixels can win; with a tie the
        // earlier target stays, since the test is strict.
        int bestDistance = SNAP_DISTANCE + 1;
        int bestGuide = -1;

        for (int target : targets) {
            int distance = Math.abs(position - target);

            if (distance < bestDistance) {
                bestDistance = distance;
                best = target;
                // the guide sits on the matched edge or on the center line
                bestGuide = target == 0 ? 0 : target == screenSize - size ? screenSize - 1 : screenSize / 2;
            }
        }

        // Example: screen 320, size 80, position 243 snaps to 240 with the guide on 319; position
        // 118 snaps to 120 with the guide on the center, 160.
        if (bestDistance <= SNAP_DISTANCE) {
            if (horizontal) {
                guideX = bestGuide;
            } else {
                guideY = bestGuide;
            }

            return best;
        }

        return position;
    }

}
