/*
 * Drives the mana HUD editor end to end through one shared StandInHost. It sends the host text
 * commands for keys, clicks, drags, scrolls and waits, then checks ManaBar, ManaText,
 * RunelessClientConfig and the saved TOML file. The host and its run folder are started once, so
 * start writes a key binding and a legacy config before the host loads them. reset puts the
 * screen, style, text mode and both layouts back before every test. The button positions are fixed
 * GUI points that hold only for the 427 x 240 layout.
 */
package com.selberio.runelessrpg.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.selberio.runelessrpg.api.RunelessApi;
import com.selberio.runelessrpg.client.config.RunelessClientConfig;
import com.selberio.runelessrpg.client.hud.HudAnchor;
import com.selberio.runelessrpg.client.hud.ManaBar;
import com.selberio.runelessrpg.client.hud.ManaBarStyle;
import com.selberio.runelessrpg.client.hud.ManaText;
import com.selberio.runelessrpg.client.hud.TextMode;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD editor through the start: GUI 427 x 240 (854 x 480 window at scale 2); button spots follow the editor's layout. */
class HudEditorTest {
    /**
     * Every bounds check below passes these sizes to ManaBar.getBounds, so they must match the GUI
     * size the host runs at.
     */
    private static final int W = 427, H = 240;
    private static final String MENU_EDIT = "213 106", MENU_DONE = "213 134";
    private static final String STYLE = "89 139", TEXT = "213 139", VISIBLE = "337 139", ATTACH = "213 163", RESET = "166 187", DONE = "260 187";
    @TempDir
    static Path run;
    static StandInHost host;
    static Config migrated;

    @BeforeAll
    static void start() throws IOException {
        // Binds the edit-HUD key to H, which the tests press with "key h".
        Files.writeString(run.resolve("options.txt"), "key_key.runelessrpg.edit_hud:key.keyboard.h\n");
        Files.createDirectories(run.resolve("config"));
        // A legacy layout that keeps the number's text settings under [hud] and also has a
        // textOutline already in [text], so the migration test can see which value wins.
        Files.writeString(file(), "[hud]\nanchor = \"TOP_RIGHT\"\ntextMode = \"PERCENT\"\ntextOutline = false\n[text]\ntextOutline = true\n");
        host = StandInHost.start(run);
        // Read right after start, before any test saves over the file, so the migration check sees
        // what loading the legacy file produced.
        migrated = new TomlParser().parse(Files.readString(file()));
    }

    static Path file() {
        return run.resolve("config/runelessrpg-client.toml");
    }

    /**
     * The host is shared, so without this each test would inherit the previous one's open screen,
     * external display, style, text mode and layouts; the bar goes to CENTER at offset 0, scale 1
     * and visible.
     */
    @BeforeEach
    void reset() {
        Minecraft.getInstance().setScreen(null);
        RunelessApi.setExternalManaDisplay(null);
        RunelessClientConfig.STYLE.set(ManaBarStyle.AUTO);
        RunelessClientConfig.TEXT_MODE.set(TextMode.CURRENT);
        ManaBar.INSTANCE.applyLayout(HudAnchor.CENTER, 0, 0, 1F, true);
        ManaText.INSTANCE.resetLayout();
    }

    static List<String> line(String line) {
        return host.runCommand(line);
    }

    static ManaBar.Bounds bar() {
        return ManaBar.INSTANCE.getBounds(W, H);
    }

    /** Drags the bar by a point inside it so that its top-left corner would land at (x, y). */
    static void dragBarTo(int x, int y) {
        ManaBar.Bounds b = bar();
        // Grabs the bar 5 right and 2 down from its corner and releases at the same offset from
        // the target, so the bar moves by (x - b.x, y - b.y) before any snapping; with the bar at
        // (122, 117), dragBarTo(3, 50) drags from (127, 119) to (8, 52).
        line("drag " + (b.x() + 5) + " " + (b.y() + 2) + " " + (x + 5) + " " + (y + 2));
    }

    static Config saved() throws IOException {
        return new TomlParser().parse(Files.readString(file()));
    }

    @Test
    void editKeyFromOptionsFileOpensTheEditorWhenNoScreenIsOpen() {
        line("key h");
        // Lets the host run a tick so the key press is handled before the screen is checked.
        line("wait 1");
        assertInstanceOf(ManaHudEditScreen.class, Minecraft.getInstance().screen);
        assertEquals(List.of("Screen closed"), line("key escape"));
        // With the chat screen open, H must not replace it with the editor.
        line("chat");
        line("key h");
        line("wait 1");
        assertFalse(Minecraft.getInstance().screen instanceof ManaHudEditScreen);
    }

    @Test
    void configMenuEditorDragScrollDoneSavesAndTheBarStaysAfterReload() throws IOException {
        ManaBar.INSTANCE.resetLayout();
        assertEquals(List.of("Screen: RunelessRPG"), line("modconfig runelessrpg"));
        assertEquals(List.of("Screen: Mana HUD Layout"), line("click " + MENU_EDIT));
        // Landing at (2, 1) is within snap distance of the top-left corner, which the save records
        // as anchor TOP_LEFT.
        dragBarTo(2, 1);
        // Two notches over the bar at the top left raise its scale from 1.0 to 1.1 to 1.2, a step
        // of 0.1 each.
        line("scroll 5 2 1");
        line("scroll 5 2 1");
        assertEquals(List.of("Screen: RunelessRPG"), line("click " + DONE));
        assertEquals("TOP_LEFT", saved().get("hud.anchor"));
        assertEquals(1.2, saved().<Double>get("hud.scale"));
        line("click " + MENU_DONE);
        assertNull(Minecraft.getInstance().screen);
        line("frame " + run.resolve("f.png"));
        BufferedImage frame = ImageIO.read(run.resolve("f.png").toFile());
        assertEquals(0xFF3A7BFF, frame.getRGB(200, 6), "the bar's fill at the top left");
        // Resetting in memory and then reloading the client config shows that the anchor and scale
        // come back from the file, not from what the editor left in ManaBar.
        ManaBar.INSTANCE.resetLayout();
        line("config client");
        assertEquals(HudAnchor.TOP_LEFT, ManaBar.INSTANCE.getAnchor());
        assertEquals(1.2F, ManaBar.INSTANCE.getScale());
    }

    @Test
    void barSnapsToEdgesAndCentreWithin4PxUnlessShiftIsHeld() {
        line("key h");
        line("wait 1");
        dragBarTo(3, 50);
        // 3 px from the left edge is within 4 px, so x snaps to 0.
        assertEquals(0, bar().x());
        dragBarTo(124, 56);
        // The centred x is (427 - 182) / 2 = 122 in integer division; 124 is 2 px off, so it snaps
        // there while y stays 56.
        assertEquals(new ManaBar.Bounds((W - 182) / 2, 56, 182, 5), bar());
        line("key left_shift down");
        dragBarTo(3, 50);
        line("key left_shift up");
        assertEquals(3, bar().x());
    }

    @Test
    void dropPicksTheNearestAnchorOrSnapsOntoTheDock() {
        ManaBar.INSTANCE.resetLayout();
        // Records where the bar sits on its default dock before moving it to the centre for the
        // drags.
        ManaBar.Bounds dock = bar();
        ManaBar.INSTANCE.applyLayout(HudAnchor.CENTER, 0, 0, 1F, true);
        line("key h");
        line("wait 1");
        dragBarTo(240, 200);
        assertEquals(HudAnchor.BOTTOM_RIGHT, ManaBar.INSTANCE.getAnchor());
        // The bar's right edge at 240 + 182 = 422 is 5 px left of the 427 edge, so the
        // BOTTOM_RIGHT offset is -5.
        assertEquals(-5, ManaBar.INSTANCE.getOffsetX());
        dragBarTo(150, 20);
        assertEquals(HudAnchor.TOP_CENTER, ManaBar.INSTANCE.getAnchor());
        // A drop 3 px off the dock's corner is close enough to snap onto it, giving anchor
        // MIKI_RIGHT and the exact dock bounds.
        dragBarTo(dock.x() + 3, dock.y() - 3);
        assertEquals(HudAnchor.MIKI_RIGHT, ManaBar.INSTANCE.getAnchor());
        assertEquals(dock, bar());
    }

    @Test
    void rightClickTogglesVisibilityAndTheWheelScales() {
        line("key h");
        line("wait 1");
        ManaBar.Bounds b = bar();
        String at = (b.x() + 5) + " " + (b.y() + 2);
        // Right-clicking the bar hides it; the wheel still scales it while hidden.
        line("click " + at + " right");
        assertFalse(ManaBar.INSTANCE.isVisible());
        line("scroll " + at + " 1");
        assertEquals(1.1F, ManaBar.INSTANCE.getScale());
        line("scroll " + at + " -1");
        line("scroll " + at + " -1");
        // Up once and then down twice: 1.0 to 1.1, back to 1.0, then 0.9.
        assertEquals(0.9F, ManaBar.INSTANCE.getScale());
        ManaBar.Bounds text = ManaText.INSTANCE.currentLayout(W, H).bounds();
        // The wheel acts on the element under the cursor, here the number, whose scale grows past
        // 1.
        line("scroll " + (text.x() + 1) + " " + (text.y() + 1) + " 1");
        assertTrue(ManaText.INSTANCE.getScale() > 1F);
    }

    @Test
    void arrowKeysNudgeTheSelectionAndShiftStepsTen() {
        line("key h");
        line("wait 1");
        ManaBar.Bounds b = bar();
        // Clicking the bar selects it; right moves x by 1, and shift with down moves y by 10.
        line("click " + (b.x() + 5) + " " + (b.y() + 2));
        line("key right");
        line("key left_shift down");
        line("key down");
        line("key left_shift up");
        assertEquals(new ManaBar.Bounds(b.x() + 1, b.y() + 10, 182, 5), bar());
        // (5, 120) is inside no element, so the click drops the selection and the next right arrow
        // does nothing.
        line("click 5 120");
        line("key right");
        assertEquals(b.x() + 1, bar().x(), "clicking empty space clears the selection");
        ManaBar.INSTANCE.resetLayout();
        b = bar();
        line("click " + (b.x() + 5) + " " + (b.y() + 2));
        line("key left_shift down");
        for (int i = 0; i < 5; i++) line("key left");
        line("key left_shift up");
        // Five shift-lefts move the bar 50 px off the dock; once off it the bar is 182 wide and
        // its x is kept at most W - 182 so it stays on screen.
        assertEquals(new ManaBar.Bounds(Math.min(b.x() - 50, W - 182), b.y(), 182, 5), bar(), "off the dock the bar is 182 wide");
    }

    @Test
    void arrowKeysStepAnAttachedNumberAWholeBarPixelAtBarScaleTwo() {
        // The bar is at scale 2, where each arrow press must move the attached number by one whole
        // bar pixel.
        ManaBar.INSTANCE.applyLayout(HudAnchor.BOTTOM_CENTER, 0, 0, 2F, true);
        line("key h");
        line("wait 1");
        ManaBar.Bounds text = ManaText.INSTANCE.currentLayout(W, H).bounds();
        line("click " + (text.x() + 1) + " " + (text.y() + 1));
        for (String key : List.of("left", "left", "left", "up")) line("key " + key);
        // Three lefts and one up give offsets (-3, -1), and one right and one down then give (-2,
        // 0), so each press changes the stored offset by exactly 1.
        assertEquals(List.of(-3, -1), List.of(ManaText.INSTANCE.getOffsetX(), ManaText.INSTANCE.getOffsetY()));
        line("key right");
        line("key down");
        assertEquals(List.of(-2, 0), List.of(ManaText.INSTANCE.getOffsetX(), ManaText.INSTANCE.getOffsetY()));
    }

    @Test
    void ctrlWhileDroppingTheNumberDetachesIt() {
        line("key h");
        line("wait 1");
        ManaBar.Bounds text = ManaText.INSTANCE.currentLayout(W, H).bounds();
        line("key left_control down");
        line("drag " + (text.x() + 1) + " " + (text.y() + 1) + " " + (text.x() + 1) + " " + (text.y() - 30));
        line("key left_control up");
        assertFalse(ManaText.INSTANCE.isAttached());
    }

    @Test
    void buttonsCycleStyleAndTextToggleVisibleAndAttachAndResetTheLayout() {
        line("key h");
        line("wait 1");
        line("click " + STYLE);
        line("click " + TEXT);
        line("click " + VISIBLE);
        line("click " + ATTACH);
        // One click each moves the style from AUTO to THIN and the text mode from CURRENT to
        // CURRENT_MAX, and turns visibility and attachment off.
        assertEquals(ManaBarStyle.THIN, RunelessClientConfig.STYLE.get());
        assertEquals(TextMode.CURRENT_MAX, RunelessClientConfig.TEXT_MODE.get());
        assertFalse(ManaBar.INSTANCE.isVisible());
        assertFalse(ManaText.INSTANCE.isAttached());
        line("click " + RESET);
        assertEquals(HudAnchor.MIKI_RIGHT, ManaBar.INSTANCE.getAnchor());
        assertTrue(ManaBar.INSTANCE.isVisible() && ManaText.INSTANCE.isAttached());
        // Reset restores the layout, visibility and attachment but leaves the chosen style alone.
        assertEquals(ManaBarStyle.THIN, RunelessClientConfig.STYLE.get());
    }

    @Test
    void withAnotherModShowingTheManaTheEditorOnlyNotesItAndSavesNothing() throws IOException {
        String before = Files.readString(file());
        // An in-memory scale change that would show up in the file if the editor saved on close.
        ManaBar.INSTANCE.setScale(2.5F);
        RunelessApi.setExternalManaDisplay("spell_engine");
        line("key h");
        line("wait 1");
        line("click " + STYLE);
        // With an external display registered, the style button has no effect and closing writes
        // nothing.
        assertEquals(ManaBarStyle.AUTO, RunelessClientConfig.STYLE.get());
        line("key escape");
        assertEquals(before, Files.readString(file()));
    }

    @Test
    void saveRoundsTheBarScaleToTwoDecimalsAndTheTextScaleToFour() throws IOException {
        ManaBar.INSTANCE.setScale(1.2345F);
        ManaText.INSTANCE.applyLayout(true, false, HudAnchor.CENTER, 0, 0, 0.333333F);
        line("key h");
        line("wait 1");
        line("key escape");
        assertEquals(1.23, saved().<Double>get("hud.scale"));
        assertEquals(0.3333, saved().<Double>get("text.scale"));
    }

    @Test
    void legacyHudNumberKeysMoveIntoTextBeforeLoading() {
        // The legacy [hud] number keys are gone after loading and now sit in [text], while the
        // bar's own anchor stays in [hud].
        assertNull(migrated.get("hud.textMode"));
        assertNull(migrated.get("hud.textOutline"));
        assertEquals("PERCENT", migrated.get("text.textMode"));
        assertEquals(true, migrated.get("text.textOutline"), "a value already in [text] wins");
        assertEquals("TOP_RIGHT", migrated.get("hud.anchor"));
    }
}
