package com.selberio.runelessrpg.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.runelessrpg.api.RunelessApi;
import com.selberio.runelessrpg.client.config.RunelessClientConfig;
import com.selberio.runelessrpg.client.ClientManaState;
import com.selberio.runelessrpg.potion.RunelessPotions;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManaHudTest {
    private static final int GROUND = 0xFF5C8A3A;
    private static final int FILL = 0xFF3A7BFF;
    private static final int TRACK = 0xFF1B1D26;
    @TempDir
    static Path run;
    static StandInHost host;

    @BeforeAll
    static void start() throws IOException {
        host = StandInHost.start(run);
        host.runCommand("/attribute @s runelessrpg:mana_regen base set 0");
    }

    @BeforeEach
    void defaults() throws Exception {
        host.runCommand("/gamemode survival");
        Minecraft.getInstance().options.hideGui = false;
        Minecraft.getInstance().setScreen(null);
        RunelessApi.setExternalManaDisplay(null);
        RunelessClientConfig.STYLE.set(ManaBarStyle.AUTO);
        RunelessClientConfig.TEXT_MODE.set(TextMode.CURRENT);
        RunelessClientConfig.TEXT_FONT.set(TextFont.VANILLA);
        RunelessClientConfig.TEXT_VISIBILITY.set(TextVisibility.ALWAYS);
        ManaBar.INSTANCE.resetLayout();
        ManaText.INSTANCE.resetLayout();
        mana(14);
    }

    /** Sets the server's mana, ticks the sync over and lets the fill glide settle. */
    private static void mana(double value) throws Exception {
        host.runCommand("/runelessrpg mana @s set " + value);
        host.runCommand("wait 1");
        frame();
        Thread.sleep(110);
        frame();
    }

    private static BufferedImage frame() throws IOException {
        Path file = run.resolve("frame.png");
        assertEquals(List.of("Saved frame to " + file.toAbsolutePath()), host.runCommand("frame " + file));
        return ImageIO.read(file.toFile());
    }

    /** The colour of the window pixel at GUI point (x, y) (GUI scale 2). */
    private static int at(BufferedImage image, double x, double y) {
        return image.getRGB((int) Math.floor(x * 2), (int) Math.floor(y * 2));
    }

    private static ManaBar.Placement bar() {
        return ManaBar.INSTANCE.placement(427, 240);
    }

    /** Colour at a fraction of the thin bar's inner width, in its middle row. */
    private static int thinAt(BufferedImage image, double fraction) {
        ManaBar.Placement p = bar();
        return at(image, p.x() + 1 + (p.width() - 2) * fraction, p.y() + 2.5);
    }

    private static boolean whiteIn(BufferedImage image, ManaText.Layout layout, int colour) {
        for (double y = layout.y(); y < layout.y() + layout.height(); y += 0.5) {
            for (double x = layout.x(); x < layout.x() + layout.width(); x += 0.5) {
                if (at(image, x, y) == colour) return true;
            }
        }
        return false;
    }

    @Test
    void thinBarBesideTheHotbarIsFilledToManaOverMaxWithTheNumberAbove() throws Exception {
        BufferedImage image = frame();
        ManaBar.Placement p = bar();
        assertEquals(ManaBarStyle.THIN, ManaBar.INSTANCE.effectiveStyle());
        assertTrue(p.x() >= 427 / 2 + 91 && p.y() + 5 <= 240, "right of the hotbar: " + p);
        assertEquals(86, p.width());
        assertEquals(0xFF000000, at(image, p.x() + 0.5, p.y() + 0.5));
        assertEquals(FILL, thinAt(image, 0.6));
        assertEquals(TRACK, thinAt(image, 0.8));
        ManaText.Layout text = ManaText.INSTANCE.currentLayout(427, 240);
        assertEquals("14", text.text());
        assertEquals(p.x() + 43, text.x() + text.width() / 2, 0.5);
        assertEquals(p.y() - 1, text.y() + text.height(), 0.5);
        assertTrue(whiteIn(image, text, 0xFFFFFFFF));
    }

    @Test
    void fillGlidesToANewValueOver100Milliseconds() throws Exception {
        host.runCommand("/runelessrpg mana @s set 4");
        host.runCommand("wait 1");
        assertEquals(FILL, thinAt(frame(), 0.6));
        Thread.sleep(110);
        assertEquals(TRACK, thinAt(frame(), 0.3));
    }

    @Test
    void stylesFromTheTomlFileAfterAReload() throws Exception {
        Path toml = run.resolve("config/runelessrpg-client.toml");
        String original = Files.readString(toml);
        Files.writeString(toml, original.replace("style = \"AUTO\"", "style = \"MIKI_DIAMOND\""));
        host.runCommand("config client");
        BufferedImage image = frame();
        ManaBar.Placement p = bar();
        assertEquals(44, p.width());
        assertEquals(GROUND, at(image, p.x() + 1, p.y() + 1), "outside the diamond's corner");
        int low = at(image, p.x() + 22, p.y() + 38);
        int high = at(image, p.x() + 22, p.y() + 8);
        assertTrue((low & 0xFF) > (low >> 16 & 0xFF) && (high & 0xFF) < 0x60, Integer.toHexString(low) + " " + Integer.toHexString(high));

        Files.writeString(toml, original.replace("style = \"AUTO\"", "style = \"VERTICAL\""));
        host.runCommand("config client");
        image = frame();
        p = bar();
        assertEquals(62, p.height());
        assertEquals(FILL, at(image, p.x() + 4, p.y() + 61 - 60 * 0.6));
        assertEquals(TRACK, at(image, p.x() + 4, p.y() + 61 - 60 * 0.8));
        Files.writeString(toml, original);
        host.runCommand("config client");

        for (ManaBarStyle style : List.of(ManaBarStyle.MIKI, ManaBarStyle.MIKI_BAND)) {
            RunelessClientConfig.STYLE.set(style);
            assertEquals(ManaBarStyle.MIKI, ManaBar.INSTANCE.effectiveStyle(), "the band falls back away from Miki");
            image = frame();
            p = bar();
            assertEquals(86, p.width());
            int filled = at(image, p.x() + 86 * 0.4, p.y() + 5.5);
            int empty = at(image, p.x() + 86 * 0.9, p.y() + 5.5);
            assertTrue((filled & 0xFF) > 0x90 && (empty & 0xFF) < 0x60, Integer.toHexString(filled) + " " + Integer.toHexString(empty));
        }
    }

    @Test
    void debtIsDrawnInTheDebtColour() throws Exception {
        host.player().addEffect(new MobEffectInstance(RunelessPotions.BORROWED_POWER, 600, 0));
        assertTrue(RunelessApi.spend(host.player(), 19, true));
        host.runCommand("wait 1");
        assertEquals(-5, ClientManaState.getMana(), 1e-9);
        frame();
        Thread.sleep(110);
        BufferedImage image = frame();
        assertEquals(0xFFB02020, thinAt(image, 0.2));
        assertEquals(TRACK, thinAt(image, 0.3));
        ManaText.Layout text = ManaText.INSTANCE.currentLayout(427, 240);
        assertEquals("-5", text.text());
        assertTrue(whiteIn(image, text, 0xFFFF9A9A));
    }

    @Test
    void insufficientManaFlashesTheBarOncePerHalfSecond() throws Exception {
        mana(0);
        host.runCommand("/give @s book");
        assertEquals(List.of("[HUD] Missing Mana"), host.runCommand("cast frost_shard"));
        long first = flashStart().getLong(null);
        host.runCommand("cast frost_shard");
        assertEquals(first, flashStart().getLong(null), "a retrigger within 500 ms is dropped");
        // The frame at the first pulse's peak, 125 ms in.
        flashStart().setLong(null, System.nanoTime() - 125_000_000L);
        BufferedImage image = frame();
        int tint = thinAt(image, 0.5);
        assertTrue((tint >> 16 & 0xFF) > 0xA0 && (tint & 0xFF) < 0x70, Integer.toHexString(tint));
        ManaBar.Placement p = bar();
        assertTrue((at(image, p.x() - 0.5, p.y() + 2) >> 16 & 0xFF) > 0xC0, "outline");
        flashStart().setLong(null, System.nanoTime() - 500_000_000L);
        assertEquals(0f, ManaFlash.intensity());
        assertEquals(TRACK, thinAt(frame(), 0.5));
    }

    private static Field flashStart() throws ReflectiveOperationException {
        Field start = ManaFlash.class.getDeclaredField("start");
        start.setAccessible(true);
        return start;
    }

    @Test
    void hidingRules() throws Exception {
        assertTrue(hiddenAfter("key f1"));
        host.runCommand("key f1");
        assertTrue(hiddenAfter("/gamemode creative"));
        RunelessClientConfig.HIDE_IN_CREATIVE.set(false);
        assertFalse(hiddenAfter("wait 1"));
        RunelessClientConfig.HIDE_IN_CREATIVE.set(true);
        assertTrue(hiddenAfter("/gamemode spectator"));
        host.runCommand("/gamemode survival");
        RunelessApi.setExternalManaDisplay("othermod");
        assertTrue(hiddenAfter("wait 1"));
        RunelessApi.setExternalManaDisplay(null);
        ManaBar.INSTANCE.setVisible(false);
        ManaText.INSTANCE.setVisible(false);
        assertTrue(hiddenAfter("wait 1"));
        ManaText.INSTANCE.setVisible(true);
        assertFalse(hiddenAfter("wait 1"), "the number alone still shows");
        assertEquals(GROUND, thinAt(frame(), 0.2));
        assertTrue(hiddenAfter("/attribute @s runelessrpg:max_mana base set 0"));
        host.runCommand("/attribute @s runelessrpg:max_mana base set 20");
    }

    private static boolean hiddenAfter(String line) throws Exception {
        host.runCommand(line);
        BufferedImage image = frame();
        ManaText.Layout text = ManaText.INSTANCE.currentLayout(427, 240);
        return !ManaBar.INSTANCE.shouldRender() && thinAt(image, 0.2) == GROUND && !whiteIn(image, text, 0xFFFFFFFF);
    }

    @Test
    void numberInEveryModeAndBothFonts() throws Exception {
        assertEquals(List.of("", "14", "14 / 20", "70%"), List.of(TextMode.NONE, TextMode.CURRENT, TextMode.CURRENT_MAX,
                TextMode.PERCENT).stream().map(m -> ManaText.text(m, 14, 20)).toList());
        assertEquals("1.2k / 12k", ManaText.text(TextMode.CURRENT_MAX, 1299, 12345));
        RunelessClientConfig.TEXT_MODE.set(TextMode.NONE);
        assertNull(ManaText.INSTANCE.currentLayout(427, 240));
        RunelessClientConfig.TEXT_MODE.set(TextMode.CURRENT_MAX);
        RunelessClientConfig.TEXT_FONT.set(TextFont.PIXEL);
        BufferedImage image = frame();
        ManaText.Layout text = ManaText.INSTANCE.currentLayout(427, 240);
        assertTrue(text.pixelFont());
        assertEquals("14 / 20", text.text());
        assertEquals(PixelFont.width("14 / 20", PixelFont.Size.LARGE) + 2, text.width(), 1e-9);
        // The LARGE "1" has its top pixel in the third column; the outline puts the glyphs 1 px in.
        assertEquals(0xFFFFFFFF, at(image, text.x() + 3.5, text.y() + 1.5));
        assertEquals(0xFF000000, at(image, text.x() + 3.5, text.y() + 0.5));
        // In the Miki bar the auto fit takes the SMALL digits, centred inside the bar.
        RunelessClientConfig.STYLE.set(ManaBarStyle.MIKI);
        text = ManaText.INSTANCE.currentLayout(427, 240);
        assertEquals(PixelFont.Size.SMALL, text.size());
        assertEquals(bar().x() + 43, text.x() + text.width() / 2, 0.5);
        // "14 / 20" does not fit inside the diamond, so it falls back to the current value.
        RunelessClientConfig.TEXT_FONT.set(TextFont.VANILLA);
        RunelessClientConfig.STYLE.set(ManaBarStyle.MIKI_DIAMOND);
        text = ManaText.INSTANCE.currentLayout(427, 240);
        assertEquals("14", text.text());
        assertEquals(bar().x() + 22, text.x() + text.width() / 2, 0.5);
        assertTrue(whiteIn(frame(), text, 0xFFFFFFFF));
    }

    @Test
    void manualPlacementAttachedInBarPixelsOrDetachedAtAnAnchor() throws Exception {
        ManaText.Layout auto = ManaText.INSTANCE.currentLayout(427, 240);
        ManaBar.INSTANCE.applyLayout(HudAnchor.BOTTOM_LEFT, 4, 0, 2f, true);
        ManaText.INSTANCE.applyLayout(true, true, HudAnchor.BOTTOM_CENTER, 10, -3, 1f);
        ManaBar.Placement p = bar();
        assertEquals(new ManaBar.Placement(4, 230, 2, 182, 5), p);
        ManaText.Layout text = ManaText.INSTANCE.currentLayout(427, 240);
        assertEquals(p.x() + 182 + 20, text.x() + text.width() / 2, 0.5);
        assertEquals(p.y() - 2 - 6, text.y() + text.height(), 0.5);
        ManaText.INSTANCE.applyLayout(true, false, HudAnchor.TOP_RIGHT, -5, 6, 2f);
        text = ManaText.INSTANCE.currentLayout(427, 240);
        assertEquals(427 - 5, Math.ceil(text.x() + text.width()), 0.5);
        assertEquals(6, text.y(), 1e-9);
        assertEquals(2 * auto.width(), text.width(), 1e-9);
        assertTrue(whiteIn(frame(), text, 0xFFFFFFFF));
        ManaText.INSTANCE.applyLayout(true, false, HudAnchor.TOP_LEFT, -50, 9999, 1f);
        text = ManaText.INSTANCE.currentLayout(427, 240);
        assertEquals(0, text.x(), 1e-9);
        assertEquals(240 - text.height(), text.y(), 0.5);
    }

    @Test
    void onChangeShowsTheNumberForTwoSecondsThenFadesOverHalfASecond() throws Exception {
        RunelessClientConfig.TEXT_VISIBILITY.set(TextVisibility.ON_CHANGE);
        host.runCommand("/runelessrpg mana @s set 10");
        assertEquals(1f, ManaTextFade.alpha());
        ManaText.Layout text = ManaText.INSTANCE.currentLayout(427, 240);
        assertTrue(whiteIn(frame(), text, 0xFFFFFFFF));
        setLastPing(1_999_000_000L);
        assertEquals(1f, ManaTextFade.alpha());
        setLastPing(2_250_000_000L);
        assertEquals(0.5f, ManaTextFade.alpha(), 0.02f);
        setLastPing(2_500_000_000L);
        assertEquals(0f, ManaTextFade.alpha());
        assertFalse(whiteIn(frame(), text, 0xFFFFFFFF));
        host.runCommand("/attribute @s runelessrpg:max_mana base set 30");
        host.runCommand("wait 1");
        assertEquals(1f, ManaTextFade.alpha(), "a new maximum pings");
        host.runCommand("/attribute @s runelessrpg:max_mana base set 20");
        RunelessClientConfig.TEXT_VISIBILITY.set(TextVisibility.ALWAYS);
        setLastPing(9_000_000_000L);
        assertEquals(1f, ManaTextFade.alpha());
    }

    private static void setLastPing(long nanosAgo) throws ReflectiveOperationException {
        Field last = ManaTextFade.class.getDeclaredField("lastEvent");
        last.setAccessible(true);
        last.setLong(null, System.nanoTime() - nanosAgo);
    }

    @Test
    void hoverTooltipInChatOverTheBarOrTheNumber() throws Exception {
        ManaBar.Placement p = bar();
        ManaText.Layout text = ManaText.INSTANCE.currentLayout(427, 240);
        String overBar = "mouse " + (p.x() + 10) + " " + (p.y() + 2);
        assertEquals(List.of(), host.runCommand(overBar), "no tooltip without a screen");
        host.runCommand("chat");
        List<String> lines = List.of("[Tooltip] Mana: 14 / 20", "[Tooltip] +0 per second");
        assertEquals(lines, host.runCommand(overBar));
        assertEquals(lines, host.runCommand("mouse " + (text.x() + 1) + " " + (text.y() + 1)));
        assertEquals(List.of(), host.runCommand("mouse 20 20"));
        RunelessApi.setDisplayFactor(10);
        assertEquals("[Tooltip] Mana: 140 / 200", host.runCommand(overBar).get(0));
        RunelessApi.setDisplayFactor(1);
        host.runCommand("key escape");
        assertNull(Minecraft.getInstance().screen);
        // A container screen: only outside its window (176 x 166, centred).
        Minecraft.getInstance().setScreen(new AbstractContainerScreen<>(new AbstractContainerMenu() { }, null, Component.empty()) {
            @Override
            protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
            }
        });
        assertEquals(lines, host.runCommand(overBar));
        ManaBar.INSTANCE.applyLayout(HudAnchor.CENTER, 0, 0, 1f, true);
        p = bar();
        assertEquals(List.of(), host.runCommand("mouse " + (p.x() + 10) + " " + (p.y() + 2)));
    }
}
