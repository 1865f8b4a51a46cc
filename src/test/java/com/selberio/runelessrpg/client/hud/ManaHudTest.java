/*
 * End-to-end HUD checks that render real frames from one shared host and read pixels back. Each
 * test sets mana and client config, saves a frame as PNG, and compares colours at positions
 * computed from ManaBar's placement and ManaText's layout. defaults resets game mode, screen,
 * config enums, layouts and mana to 14 of 20 before every test. settle waits for the sync and for
 * the fill to finish gliding. All coordinates here are GUI pixels, and at turns them into image
 * pixels.
 */
package com.selberio.runelessrpg.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.runelessrpg.api.RunelessApi;
import com.selberio.runelessrpg.client.ClientManaState;
import com.selberio.runelessrpg.client.config.RunelessClientConfig;
import com.selberio.runelessrpg.potion.RunelessPotions;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD through the host's frames (854 x 480 window at GUI scale 2, so 427 x 240 GUI pixels). */
class ManaHudTest {
    /**
     * ARGB colours compared exactly: the ground behind the HUD, the bar's fill, its empty track,
     * and white text.
     */
    private static final int GROUND = 0xFF5C8A3A, FILL = 0xFF3A7BFF, TRACK = 0xFF1B1D26, WHITE = 0xFFFFFFFF;
    @TempDir
    static Path run;
    static StandInHost host;

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run);
        // With regeneration at 0, mana cannot drift between set and read, so fill fractions stay
        // exact.
        host.runCommand("/attribute @s runelessrpg:mana_regen base set 0");
    }

    @BeforeEach
    void defaults() throws Exception {
        host.runCommand("/gamemode survival");
        Minecraft.getInstance().options.hideGui = false;
        Minecraft.getInstance().setScreen(null);
        // Clears any external display claim, such as the one hidingRules makes.
        RunelessApi.setExternalManaDisplay(null);
        RunelessClientConfig.STYLE.set(ManaBarStyle.AUTO);
        RunelessClientConfig.TEXT_MODE.set(TextMode.CURRENT);
        RunelessClientConfig.TEXT_FONT.set(TextFont.VANILLA);
        RunelessClientConfig.TEXT_VISIBILITY.set(TextVisibility.ALWAYS);
        // Undoes manual placements from tests such as manualPlacement.
        ManaBar.INSTANCE.resetLayout();
        ManaText.INSTANCE.resetLayout();
        // 14 of 20 is a 0.7 fill, which the probes at 0.6 (fill) and 0.8 (track) straddle.
        host.runCommand("/runelessrpg mana @s set 14");
        settle();
    }

    /** Ticks the sync over, then lets the fill glide end on screen. */
    private static void settle() throws Exception {
        host.runCommand("wait 1");
        // Frames taken before and after a 110 ms sleep, just over the 100 ms glide, so the fill
        // has reached its target.
        frame();
        Thread.sleep(110);
        frame();
    }

    private static BufferedImage frame() throws Exception {
        Path file = run.resolve("frame.png");
        // The command must answer with exactly one line naming the saved file; anything else fails
        // before the image is read.
        assertEquals(List.of("Saved frame to " + file.toAbsolutePath()), host.runCommand("frame " + file));
        return ImageIO.read(file.toFile());
    }

    private static int at(BufferedImage image, double x, double y) {
        // Doubles GUI coordinates for GUI scale 2 and floors them, so half-pixel steps reach every
        // window pixel. Example: (10.5, 3) reads pixel (21, 6).
        return image.getRGB((int) Math.floor(x * 2), (int) Math.floor(y * 2));
    }

    private static ManaBar.Placement bar() {
        return ManaBar.INSTANCE.placement(427, 240);
    }

    private static ManaText.Layout text() {
        return ManaText.INSTANCE.currentLayout(427, 240);
    }

    /** Colour at a fraction of the thin bar's inner width, in its middle row. */
    private static int thinAt(BufferedImage image, double fraction) {
        ManaBar.Placement p = bar();
        // The inner width skips the 1 px border on each side, and y + 2.5 is the middle row of the
        // 5 px bar.
        return at(image, p.x() + 1 + (p.width() - 2) * fraction, p.y() + 2.5);
    }

    private static boolean drawn(BufferedImage image, ManaText.Layout box, int colour) {
        // Scans the box in half-pixel steps, which visits every window pixel, looking for an exact
        // colour match.
        for (double y = box.y(); y < box.y() + box.height(); y += 0.5) {
            for (double x = box.x(); x < box.x() + box.width(); x += 0.5) {
                if (at(image, x, y) == colour) return true;
            }
        }
        return false;
    }

    @Test
    void thinBarBesideTheHotbarFilledToManaOverMaxWithTheNumberAbove() throws Exception {
        BufferedImage image = frame();
        ManaBar.Placement p = bar();
        assertEquals(ManaBarStyle.THIN, ManaBar.INSTANCE.effectiveStyle());
        // 213 is the screen's middle and 91 is half of the 182 px hotbar, so the bar sits right of
        // the hotbar, ends inside the screen and is 86 wide.
        assertTrue(p.x() >= 213 + 91 && p.y() + 5 <= 240 && p.width() == 86, "right of the hotbar: " + p);
        // The top-left corner is the black border.
        assertEquals(0xFF000000, at(image, p.x() + 0.5, p.y() + 0.5));
        assertEquals(FILL, thinAt(image, 0.6));
        assertEquals(TRACK, thinAt(image, 0.8));
        ManaText.Layout text = text();
        assertEquals("14", text.text());
        // 43 is half the bar's 86 width, so the number is centred on the bar and ends 1 px above
        // it.
        assertEquals(p.x() + 43, text.x() + text.width() / 2, 0.5);
        assertEquals(p.y() - 1, text.y() + text.height(), 0.5);
        assertTrue(drawn(image, text, WHITE));
    }

    @Test
    void fillGlidesToANewValueOver100Milliseconds() throws Exception {
        host.runCommand("/runelessrpg mana @s set 4");
        host.runCommand("wait 1");
        // Right after the drop to 4 (0.2), the fill at 0.6 has not moved yet. After 110 ms, even
        // 0.3 is track.
        assertEquals(FILL, thinAt(frame(), 0.6));
        Thread.sleep(110);
        assertEquals(TRACK, thinAt(frame(), 0.3));
    }

    @Test
    void stylesFromTheTomlFileAfterAReload() throws Exception {
        Path toml = run.resolve("config/runelessrpg-client.toml");
        String original = Files.readString(toml);
        // Editing the file and reloading covers the TOML path, not just the in-memory value.
        Files.writeString(toml, original.replace("style = \"AUTO\"", "style = \"MIKI_DIAMOND\""));
        host.runCommand("config client");
        BufferedImage image = frame();
        ManaBar.Placement p = bar();
        assertEquals(44, p.width());
        // The corner of the diamond's 44 wide box lies outside the diamond, so the ground shows
        // through.
        assertEquals(GROUND, at(image, p.x() + 1, p.y() + 1), "outside the diamond");
        int low = at(image, p.x() + 22, p.y() + 38), high = at(image, p.x() + 22, p.y() + 8);
        // Near the bottom, inside the 70% fill, blue outweighs red; near the top, unfilled, blue
        // stays low.
        assertTrue((low & 0xFF) > (low >> 16 & 0xFF) && (high & 0xFF) < 0x60);

        Files.writeString(toml, original.replace("style = \"AUTO\"", "style = \"VERTICAL\""));
        host.runCommand("config client");
        image = frame();
        p = bar();
        // The vertical bar fills upward from y + 61 over 60 px. 36 px up is filled and 48 px up is
        // track.
        assertEquals(FILL, at(image, p.x() + 4, p.y() + 61 - 60 * 0.6));
        assertEquals(TRACK, at(image, p.x() + 4, p.y() + 61 - 60 * 0.8));
        // Restores the AUTO style file for the rest of the tests.
        Files.writeString(toml, original);
        host.runCommand("config client");

        RunelessClientConfig.STYLE.set(ManaBarStyle.MIKI_BAND);
        assertEquals(ManaBarStyle.MIKI, ManaBar.INSTANCE.effectiveStyle(), "the band falls back away from Miki");
        image = frame();
        // At 86 wide, probes at 0.4 and 0.9 of the width straddle the 0.7 fill.
        int filled = at(image, bar().x() + 86 * 0.4, bar().y() + 5.5), empty = at(image, bar().x() + 86 * 0.9, bar().y() + 5.5);
        assertTrue((filled & 0xFF) > 0x90 && (empty & 0xFF) < 0x60);
    }

    @Test
    void debtIsDrawnInTheDebtColour() throws Exception {
        // Borrowed Power allows debt, so spending 19 of 14 leaves -5.
        host.player().addEffect(new MobEffectInstance(RunelessPotions.BORROWED_POWER, 600, 0));
        assertTrue(RunelessApi.spend(host.player(), 19, true));
        settle();
        assertEquals(-5, ClientManaState.getMana(), 1e-9);
        BufferedImage image = frame();
        // 5 of debt against 20 is 0.25, so 0.2 shows debt red and 0.3 shows track.
        assertEquals(0xFFB02020, thinAt(image, 0.2));
        assertEquals(TRACK, thinAt(image, 0.3));
        assertEquals("-5", text().text());
        // Debt text is light red, not white.
        assertTrue(drawn(image, text(), 0xFFFF9A9A));
    }

    @Test
    void insufficientManaFlashesTheBarOncePerHalfSecond() throws Exception {
        host.runCommand("/runelessrpg mana @s set 0");
        settle();
        host.runCommand("/give @s book");
        assertEquals(List.of("[HUD] Missing Mana"), host.runCommand("cast frost_shard"));
        // Reflection reads ManaFlash's private static start, to see the throttle and to move the
        // flash through time without sleeping.
        Field start = ManaFlash.class.getDeclaredField("start");
        start.setAccessible(true);
        long first = start.getLong(null);
        host.runCommand("cast frost_shard");
        assertEquals(first, start.getLong(null), "a retrigger within 500 ms is dropped");
        // Backdated 125 ms, the flash is under way: a red tint over the bar and a red outline just
        // left of it.
        start.setLong(null, System.nanoTime() - 125_000_000L);
        BufferedImage image = frame();
        int tint = thinAt(image, 0.5);
        assertTrue((tint >> 16 & 0xFF) > 0xA0 && (tint & 0xFF) < 0x70);
        assertTrue((at(image, bar().x() - 0.5, bar().y() + 2) >> 16 & 0xFF) > 0xC0, "outline");
        // At 500 ms the flash is over and the plain track shows again.
        start.setLong(null, System.nanoTime() - 500_000_000L);
        assertEquals(TRACK, thinAt(frame(), 0.5));
    }

    @Test
    void hidingRules() throws Exception {
        // F1 hides the GUI; the next F1 shows it again.
        assertTrue(hiddenAfter("key f1"));
        host.runCommand("key f1");
        assertTrue(hiddenAfter("/gamemode creative"));
        RunelessClientConfig.HIDE_IN_CREATIVE.set(false);
        // With the creative rule off, the HUD shows in creative.
        assertFalse(hiddenAfter("wait 1"));
        RunelessClientConfig.HIDE_IN_CREATIVE.set(true);
        assertTrue(hiddenAfter("/gamemode spectator"));
        host.runCommand("/gamemode survival");
        // Another mod claiming the mana display hides this HUD.
        RunelessApi.setExternalManaDisplay("othermod");
        assertTrue(hiddenAfter("wait 1"));
        RunelessApi.setExternalManaDisplay(null);
        ManaBar.INSTANCE.setVisible(false);
        ManaText.INSTANCE.setVisible(false);
        // Both parts are hidden by their own toggles.
        assertTrue(hiddenAfter("wait 1"));
        ManaText.INSTANCE.setVisible(true);
        // Max mana 0 hides everything, even with the text visible again.
        assertTrue(hiddenAfter("/attribute @s runelessrpg:max_mana base set 0"));
        host.runCommand("/attribute @s runelessrpg:max_mana base set 20");
    }

    private static boolean hiddenAfter(String line) throws Exception {
        host.runCommand(line);
        BufferedImage image = frame();
        // Hidden means shouldRender is false, ground shows where the fill would be, and no white
        // pixel lies in the text box.
        return !ManaBar.INSTANCE.shouldRender() && thinAt(image, 0.2) == GROUND && !drawn(image, text(), WHITE);
    }

    @Test
    void numberInEveryModeAndBothFonts() throws Exception {
        // 14 of 20 is 70%; NONE gives an empty string.
        assertEquals(List.of("", "14", "14 / 20", "70%"), List.of(TextMode.NONE, TextMode.CURRENT, TextMode.CURRENT_MAX,
                TextMode.PERCENT).stream().map(m -> ManaText.text(m, 14, 20)).toList());
        // Large values are shortened with k: 1299 to 1.2k and 12345 to 12k.
        assertEquals("1.2k / 12k", ManaText.text(TextMode.CURRENT_MAX, 1299, 12345));
        RunelessClientConfig.TEXT_MODE.set(TextMode.NONE);
        // NONE gives no layout at all, not an empty one.
        assertNull(text());
        RunelessClientConfig.TEXT_MODE.set(TextMode.CURRENT_MAX);
        RunelessClientConfig.TEXT_FONT.set(TextFont.PIXEL);
        BufferedImage image = frame();
        ManaText.Layout text = text();
        assertEquals("14 / 20", text.text());
        // The pixel text box is the LARGE width plus 2 for the outline.
        assertEquals(PixelFont.width("14 / 20", PixelFont.Size.LARGE) + 2, text.width(), 1e-9);
        // The LARGE "1" has its top pixel in the third column; the outline insets the glyphs by 1 px.
        assertEquals(WHITE, at(image, text.x() + 3.5, text.y() + 1.5));
        RunelessClientConfig.STYLE.set(ManaBarStyle.MIKI);
        // Under MIKI the pixel font switches to SMALL and centres on the 86 wide bar.
        assertEquals(PixelFont.Size.SMALL, text().size());
        assertEquals(bar().x() + 43, text().x() + text().width() / 2, 0.5);
        // "14 / 20" does not fit inside the diamond, so it falls back to the current value.
        RunelessClientConfig.TEXT_FONT.set(TextFont.VANILLA);
        RunelessClientConfig.STYLE.set(ManaBarStyle.MIKI_DIAMOND);
        assertEquals("14", text().text());
        // Centred on the 44 wide diamond.
        assertEquals(bar().x() + 22, text().x() + text().width() / 2, 0.5);
        assertTrue(drawn(frame(), text(), WHITE));
    }

    @Test
    void manualPlacementAttachedInBarPixelsOrDetachedAtAnAnchor() throws Exception {
        double autoWidth = text().width();
        // BOTTOM_LEFT with offset (4, 0) at scale 2: 230 = 240 - 5 * 2.
        ManaBar.INSTANCE.applyLayout(HudAnchor.BOTTOM_LEFT, 4, 0, 2f, true);
        ManaText.INSTANCE.applyLayout(true, true, HudAnchor.BOTTOM_CENTER, 10, -3, 1f);
        assertEquals(new ManaBar.Placement(4, 230, 2, 182, 5), bar());
        // The attached text's offsets are in bar pixels, so x 10 becomes 20 px right of the bar's
        // end at 4 + 182. Its 1 px gap and -3 offset double to 2 and 6.
        assertEquals(4 + 182 + 20, text().x() + text().width() / 2, 0.5);
        assertEquals(230 - 2 - 6, text().y() + text().height(), 0.5);
        ManaText.INSTANCE.applyLayout(true, false, HudAnchor.TOP_RIGHT, -5, 6, 2f);
        ManaText.Layout text = text();
        // Detached at TOP_RIGHT, the right edge lands 5 px from 427, and scale 2 doubles the
        // automatic width.
        assertEquals(427 - 5, Math.ceil(text.x() + text.width()), 0.5);
        assertEquals(6, text.y(), 1e-9);
        assertEquals(2 * autoWidth, text.width(), 1e-9);
        assertTrue(drawn(frame(), text, WHITE));
    }

    @Test
    void onChangeShowsTheNumberForTwoSecondsThenFadesOverHalfASecond() throws Exception {
        RunelessClientConfig.TEXT_VISIBILITY.set(TextVisibility.ON_CHANGE);
        host.runCommand("/runelessrpg mana @s set 10");
        // Any mana change restarts the shown phase at full alpha.
        assertEquals(1f, ManaTextFade.alpha());
        ManaText.Layout text = text();
        assertTrue(drawn(frame(), text, WHITE));
        Field last = ManaTextFade.class.getDeclaredField("lastEvent");
        last.setAccessible(true);
        // Backdating lastEvent: at 1.999 s the number is still full, at 2.25 s it is halfway
        // through the 0.5 s fade, and at 2.5 s it is gone.
        last.setLong(null, System.nanoTime() - 1_999_000_000L);
        assertEquals(1f, ManaTextFade.alpha());
        last.setLong(null, System.nanoTime() - 2_250_000_000L);
        assertEquals(0.5f, ManaTextFade.alpha(), 0.02f);
        last.setLong(null, System.nanoTime() - 2_500_000_000L);
        assertEquals(0f, ManaTextFade.alpha());
        assertFalse(drawn(frame(), text, WHITE));
        // A change of maximum alone also restarts the shown phase.
        host.runCommand("/attribute @s runelessrpg:max_mana base set 30");
        host.runCommand("wait 1");
        assertEquals(1f, ManaTextFade.alpha(), "a new maximum pings");
        host.runCommand("/attribute @s runelessrpg:max_mana base set 20");
    }

    @Test
    void hoverTooltipInChatOrOutsideAContainerOverTheBarOrTheNumber() throws Exception {
        String overBar = "mouse " + (bar().x() + 10) + " " + (bar().y() + 2);
        // Hovering shows nothing while no screen is open.
        assertEquals(List.of(), host.runCommand(overBar), "no tooltip without a screen");
        host.runCommand("chat");
        // The tooltip gives current over max, and a regeneration of 0 from start.
        List<String> lines = List.of("[Tooltip] Mana: 14 / 20", "[Tooltip] +0 per second");
        assertEquals(lines, host.runCommand(overBar));
        assertEquals(lines, host.runCommand("mouse " + (text().x() + 1) + " " + (text().y() + 1)));
        assertEquals(List.of(), host.runCommand("mouse 20 20"));
        // Display factor 10 scales the shown values: 14 / 20 becomes 140 / 200.
        RunelessApi.setDisplayFactor(10);
        assertEquals("[Tooltip] Mana: 140 / 200", host.runCommand(overBar).get(0));
        RunelessApi.setDisplayFactor(1);
        host.runCommand("key escape");
        assertNull(Minecraft.getInstance().screen);
        // The inventory, a container screen: only outside its window (176 x 166, centred).
        assertEquals(List.of("Screen: Crafting"), host.runCommand("key e"));
        assertEquals(lines, host.runCommand(overBar));
        // Centred, the bar lies under the 176 x 166 inventory window, where no tooltip shows.
        ManaBar.INSTANCE.applyLayout(HudAnchor.CENTER, 0, 0, 1f, true);
        assertEquals(List.of(), host.runCommand("mouse " + (bar().x() + 10) + " " + (bar().y() + 2)));
        assertEquals(List.of("Screen closed"), host.runCommand("key escape"));
    }
}
