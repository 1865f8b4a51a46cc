/*
 * Declares the client ModConfigSpec for the HUD: the mana bar under [hud], the mana number under
 * [text], the flash when mana runs short under [flash] and the full orb effect under [mana_orbs],
 * all built in the static initializer into SPEC. migrateLegacyFile rewrites an existing file on
 * disk, moving four number keys from [hud] to [text]. apply pushes the bar and number layout
 * values into ManaBar.INSTANCE and ManaText.INSTANCE, and save copies them back from the same
 * singletons, rounds the scales and writes the file. color turns a #RRGGBB setting into an opaque
 * ARGB int with a fallback, using the same isColor check that validates the string entries.
 */
package com.selberio.runelessrpg.client.config;

import com.selberio.runelessrpg.RunelessRPG;
import com.selberio.runelessrpg.client.FullOrbEffect;
import com.selberio.runelessrpg.client.hud.HudAnchor;
import com.selberio.runelessrpg.client.hud.ManaBar;
import com.selberio.runelessrpg.client.hud.ManaBarStyle;
import com.selberio.runelessrpg.client.hud.ManaText;
import com.selberio.runelessrpg.client.hud.TextFont;
import com.selberio.runelessrpg.client.hud.TextMode;
import com.selberio.runelessrpg.client.hud.TextVisibility;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client side, position and look of the HUD elements: the mana bar and the number
 * belonging to it, flash, mana orb display. The layout editor writes anchor, offsets and
 * scale into the elements, and {@link #save()} stores them in the file.
 */
public final class RunelessClientConfig {
    /** Clamp of the offsets. */
    private static final int MAX_OFFSET = 10000;

    /**
     * Built last in the static block, after every value below has been defined on the same
     * builder.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Of the [hud] values, VISIBLE, ANCHOR, OFFSET_X, OFFSET_Y and SCALE are the ones apply and
     * save exchange with ManaBar.INSTANCE.
     */
    public static final ModConfigSpec.BooleanValue VISIBLE;
    public static final ModConfigSpec.EnumValue<HudAnchor> ANCHOR;
    public static final ModConfigSpec.IntValue OFFSET_X;
    public static final ModConfigSpec.IntValue OFFSET_Y;
    public static final ModConfigSpec.DoubleValue SCALE;
    public static final ModConfigSpec.EnumValue<ManaBarStyle> STYLE;
    public static final ModConfigSpec.EnumValue<TextMode> TEXT_MODE;
    public static final ModConfigSpec.EnumValue<TextFont> TEXT_FONT;
    public static final ModConfigSpec.BooleanValue ANIMATED_FILL;
    public static final ModConfigSpec.DoubleValue ANIMATION_SPEED;
    public static final ModConfigSpec.BooleanValue TEXT_OUTLINE;
    public static final ModConfigSpec.EnumValue<TextVisibility> TEXT_VISIBILITY;
    public static final ModConfigSpec.IntValue BAND_WIDTH;
    public static final ModConfigSpec.IntValue BAND_GAP;
    /**
     * Both color strings carry isColor as validator; color() checks the string again when it is
     * read and falls back if it does not match.
     */
    public static final ModConfigSpec.ConfigValue<String> FILL_COLOR;
    public static final ModConfigSpec.ConfigValue<String> DEBT_COLOR;
    public static final ModConfigSpec.BooleanValue DRAW_BEHIND_MIKI_HUD;
    public static final ModConfigSpec.BooleanValue HIDE_IN_CREATIVE;
    public static final ModConfigSpec.BooleanValue HIDE_IN_SPECTATOR;

    // Flash on a spell failing for lack of mana.
    public static final ModConfigSpec.BooleanValue FLASH_ON_INSUFFICIENT_MANA;
    public static final ModConfigSpec.ConfigValue<String> FLASH_COLOR;

    // The mana number: its own HUD element (own screen anchor / attachment, size) on its own
    // [text] page.
    public static final ModConfigSpec.BooleanValue TEXT_VISIBLE;
    /**
     * TEXT_VISIBLE through TEXT_SCALE are the values apply and save exchange with
     * ManaText.INSTANCE.
     */
    public static final ModConfigSpec.BooleanValue TEXT_ATTACH;
    public static final ModConfigSpec.EnumValue<HudAnchor> TEXT_ANCHOR;
    public static final ModConfigSpec.IntValue TEXT_OFFSET_X;
    public static final ModConfigSpec.IntValue TEXT_OFFSET_Y;
    public static final ModConfigSpec.DoubleValue TEXT_SCALE;

    // Look of mana orbs: how a full orb stands out.
    public static final ModConfigSpec.EnumValue<FullOrbEffect> FULL_ORB_EFFECT;

    /** Keys that used to live in <code>[hud]</code> - migrated into <code>[text]</code>, see {@link #migrateLegacyFile()}. */
    private static final List<String> MOVED_TEXT_KEYS = List.of(
            "textMode", "textFont", "textOutline", "textVisibility");

    static {
        // Each push opens a TOML table and is matched by a pop before the next one; keys such as
        // visible, anchor, offsetX and scale occur in both [hud] and [text] but are separate
        // entries because they sit in different tables.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Mana bar. Position and scale can also be changed with the layout editor (key \"Edit HUD Layout\").")
         .push("hud");
        VISIBLE = b
                .comment("Show the mana bar")
                .define("visible", true);
        ANCHOR = b
                .comment("Screen anchor the bar is positioned relative to: the nine screen anchors, or",
                        "MIKI_LEFT / MIKI_RIGHT = docked at Miki's HUD (health / hunger side),",
                        "MIKI_LEVEL_LEFT / MIKI_LEVEL_RIGHT = beside the level box of Miki's HUD;",
                        "without Miki's HUD the Miki anchors place the bar beside the hotbar")
                .defineEnum("anchor", HudAnchor.MIKI_RIGHT);
        // Offsets allow -MAX_OFFSET to MAX_OFFSET; a value outside that range fails the range
        // check of the spec.
        OFFSET_X = b
                .comment("Horizontal offset from the anchor in GUI pixels (positive = right)")
                .defineInRange("offsetX", 0, -MAX_OFFSET, MAX_OFFSET);
        OFFSET_Y = b
                .comment("Vertical offset from the anchor in GUI pixels (positive = down)")
                .defineInRange("offsetY", 0, -MAX_OFFSET, MAX_OFFSET);
        // The bar scale allows 0.25 to 4.0, and save() rounds it to two decimals before storing.
        SCALE = b
                .comment("Scale of the bar. At MIKI_LEVEL_LEFT / MIKI_LEVEL_RIGHT the MIKI and THIN bars keep their length",
                        "(level box to diamond) and only get thicker, up to 2.5")
                .defineInRange("scale", 1.0, 0.25, 4.0);
        STYLE = b
                .comment("AUTO = MIKI_DIAMOND with Miki's HUD, otherwise THIN",
                        "THIN = narrow like the experience bar, MIKI = framed to match Miki's HUD, VERTICAL = upright, fills from the bottom",
                        "MIKI_DIAMOND = diamond behind Miki's hunger / health diamond (a whole diamond at other anchors or without Miki's HUD)",
                        "MIKI_BAND = band along the outer edges of Miki's hunger / health diamond (MIKI at other anchors or without Miki's HUD)")
                .defineEnum("style", ManaBarStyle.AUTO);
        BAND_WIDTH = b
                .comment("Width of the MIKI_BAND style in GUI pixels")
                .defineInRange("bandWidth", 7, 3, 16);
        BAND_GAP = b
                .comment("Gap between the MIKI_BAND style and Miki's diamond in GUI pixels")
                .defineInRange("bandGap", 2, 0, 8);
        ANIMATED_FILL = b
                .comment("Slowly moving and shimmering fill texture (MIKI_DIAMOND, MIKI_BAND, MIKI); false = still texture")
                .define("animatedFill", true);
        ANIMATION_SPEED = b
                .comment("Speed factor of the moving fill texture (two layers drifting slowly in different directions)")
                .defineInRange("animationSpeed", 1.0, 0.1, 3.0);
        // The validator receives the raw value from the file, which is why isColor takes Object; a
        // value that is not a six-digit hex color fails validation.
        FILL_COLOR = b
                .comment("Fill color (#RRGGBB)")
                .define("fillColor", "#3A7BFF", RunelessClientConfig::isColor);
        DEBT_COLOR = b
                .comment("Color of negative mana (debt), #RRGGBB")
                .define("debtColor", "#B02020", RunelessClientConfig::isColor);
        DRAW_BEHIND_MIKI_HUD = b
                .comment("Draw the bar behind the hotbar and Miki's HUD (true) or in front of them (false).",
                        "MIKI_DIAMOND at Miki's diamond is always drawn behind it; the number is always drawn in front")
                .define("drawBehindMikiHud", true);
        HIDE_IN_CREATIVE = b
                .comment("Hide the bar in creative mode")
                .define("hideInCreative", true);
        HIDE_IN_SPECTATOR = b
                .comment("Hide the bar in spectator mode")
                .define("hideInSpectator", true);
        b.pop();

        b.comment("Mana number (\"Mana Text\"), its own HUD element. Can also be moved and scaled with the layout editor.")
         .push("text");
        TEXT_VISIBLE = b
                .comment("Show the mana number")
                .define("visible", true);
        TEXT_ATTACH = b
                .comment("true = positioned relative to the mana bar (moves with it); false = own screen anchor")
                .define("attachToBar", true);
        // The default anchor comes from ManaText, so both places use the same value.
        TEXT_ANCHOR = b
                .comment("Screen anchor of the number when attachToBar = false (the nine screen anchors or the Miki anchors)")
                .defineEnum("anchor", ManaText.DEFAULT_ANCHOR);
        TEXT_OFFSET_X = b
                .comment("Horizontal offset in GUI pixels: from the default place of the style (attached) or from the anchor")
                .defineInRange("offsetX", 0, -MAX_OFFSET, MAX_OFFSET);
        TEXT_OFFSET_Y = b
                .comment("Vertical offset in GUI pixels: from the default place of the style (attached) or from the anchor")
                .defineInRange("offsetY", 0, -MAX_OFFSET, MAX_OFFSET);
        TEXT_SCALE = b
                .comment("Size of the number; snaps to sizes where a font pixel is a whole number of screen pixels.",
                        "Attached with offset 0 and scale 1 the number is fitted to its place automatically")
                .defineInRange("scale", 1.0, 0.25, 4.0);
        // textMode, textFont, textOutline and textVisibility keep their old key names so
        // MOVED_TEXT_KEYS finds them under hud.; renaming one here without changing that list
        // stops its value from being moved.
        TEXT_MODE = b
                .comment("NONE, CURRENT (\"14\"), CURRENT_MAX (\"14 / 20\"), PERCENT (\"70%\"); from 1000 shortened (\"1.5k\")")
                .defineEnum("textMode", TextMode.CURRENT);
        TEXT_FONT = b
                .comment("VANILLA = the Minecraft font, PIXEL = own small pixel digits",
                        "(VANILLA falls back to the pixel digits in a half diamond that is too small for the Minecraft font)")
                .defineEnum("textFont", TextFont.VANILLA);
        TEXT_OUTLINE = b
                .comment("Dark 1 px outline around the number (otherwise a drop shadow)")
                .define("textOutline", true);
        TEXT_VISIBILITY = b
                .comment("ALWAYS = number always shown,",
                        "ON_CHANGE = number shown for 2 s after a notable change (spell cost, potion, leech, command, respawn, max mana)",
                        "            and after \"Missing Mana\"; regeneration and channel ticks do not show it")
                .defineEnum("textVisibility", TextVisibility.ALWAYS);
        b.pop();

        b.comment("Flash of the bar when a spell fails for lack of mana")
         .push("flash");
        FLASH_ON_INSUFFICIENT_MANA = b
                .comment("Flash the bar when a spell fails for lack of mana (Spell Engine's message is shown either way)")
                .define("flashOnInsufficientMana", true);
        FLASH_COLOR = b
                .comment("Flash color (#RRGGBB)")
                .define("flashColor", "#FF3030", RunelessClientConfig::isColor);
        b.pop();

        b.comment("Look of mana orbs on the ground")
         .push("mana_orbs");
        FULL_ORB_EFFECT = b
                .comment("Effect of full mana orbs (as many orbs merged as the server allows, maxOrbsPerStack):",
                        "BOTH = golden sparkles and a slow pulse, SPARKLES = only the sparkles, PULSE = only the pulse, NONE = no effect.",
                        "The sparkles follow the particle setting of the game (none at Minimal)")
                .defineEnum("fullOrbEffect", FullOrbEffect.BOTH);
        b.pop();

        // Everything defined on the builder above ends up in this one spec.
        SPEC = b.build();
    }

    private RunelessClientConfig() {}

    /**
     * Moves the mana number settings that used to live in <code>[hud]</code> into
     * <code>[text]</code> of the existing file, so they keep their values; best-effort.
     */
    public static void migrateLegacyFile() {
        // Only a file of this exact name in the config directory is migrated; if it does not exist
        // there is nothing to move.
        Path file = FMLPaths.CONFIGDIR.get().resolve("runelessrpg-client.toml");
        if (!Files.exists(file)) {
            return;
        }
        // sync() makes load() and save() act directly on the file, preserveInsertionOrder keeps
        // the file's key order, and try-with-resources closes the config afterwards.
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).preserveInsertionOrder().sync().build()) {
            config.load();
            List<String> moved = new ArrayList<>();
            // Example: with hud.textMode = PERCENT and no text.textMode, the file ends up with
            // text.textMode = PERCENT, hud.textMode is gone and "textMode=PERCENT" is logged; if
            // text.textMode was already set, the old value is simply dropped.
            for (String key : MOVED_TEXT_KEYS) {
                Object value = config.get("hud." + key);
                if (value == null) {
                    continue; // not set in the old file - the new default applies
                }
                if (config.get("text." + key) == null) {
                    config.set("text." + key, value); // an already-set new value always wins
                }
                // The old key is removed in both cases, so the [hud] table no longer carries keys
                // that the spec no longer defines there.
                config.remove("hud." + key);
                moved.add(key + "=" + value);
            }
            // Saving only when a key moved leaves a file that needs no change untouched.
            if (!moved.isEmpty()) {
                config.save();
                RunelessRPG.LOGGER.info("Moved mana number settings from [hud] to [text] in {}: {}", file.getFileName(), moved);
            }
        } catch (RuntimeException e) {
            // A failed read or write is logged and swallowed, so the rest of startup continues.
            RunelessRPG.LOGGER.warn("Could not migrate {}, the number settings start with their defaults", file, e);
        }
    }

    /** Applies the spec values to the elements. */
    public static void apply() {
        // Scales are narrowed to float; ManaBar takes visibility as its last argument while
        // ManaText takes it first, following each applyLayout signature.
        ManaBar.INSTANCE.applyLayout(ANCHOR.get(), OFFSET_X.get(), OFFSET_Y.get(), SCALE.get().floatValue(), VISIBLE.get());
        ManaText.INSTANCE.applyLayout(TEXT_VISIBLE.get(), TEXT_ATTACH.get(), TEXT_ANCHOR.get(),
                TEXT_OFFSET_X.get(), TEXT_OFFSET_Y.get(), TEXT_SCALE.get().floatValue());
    }

    /** Writes the elements back into the spec and saves the file. */
    public static void save() {
        // Inverse of apply: copies the state the layout editor changed on the two singletons into
        // the values, then SPEC.save() writes the file.
        ManaBar bar = ManaBar.INSTANCE;
        ANCHOR.set(bar.getAnchor());
        OFFSET_X.set(bar.getOffsetX());
        OFFSET_Y.set(bar.getOffsetY());
        // Two decimals: 1.2345 becomes 123.45, rounds to 123 and is stored as 1.23.
        SCALE.set(Math.round(bar.getScale() * 100.0) / 100.0);
        VISIBLE.set(bar.isVisible());

        ManaText text = ManaText.INSTANCE;
        TEXT_VISIBLE.set(text.isVisible());
        TEXT_ATTACH.set(text.isAttached());
        TEXT_ANCHOR.set(text.getAnchor());
        TEXT_OFFSET_X.set(text.getOffsetX());
        TEXT_OFFSET_Y.set(text.getOffsetY());
        // Four decimals, since the number's scale snaps to fine steps: 0.333333 becomes 3333.33,
        // rounds to 3333 and is stored as 0.3333, where two decimals would give 0.33.
        TEXT_SCALE.set(Math.round(text.getScale() * 10000.0) / 10000.0);

        SPEC.save();
    }

    /** The color as 0xAARRGGBB (alpha fixed at full), with fallback for invalid values. */
    public static int color(ModConfigSpec.ConfigValue<String> value, int fallback) {
        String text = value.get();
        if (!isColor(text)) {
            return fallback;
        }
        // substring(1) drops the '#'; six hex digits fit in 24 bits, so parseInt cannot overflow,
        // and OR-ing 0xFF000000 sets full alpha, e.g. #3A7BFF gives 0xFF3A7BFF.
        return 0xFF000000 | Integer.parseInt(text.substring(1), 16);
    }

    private static boolean isColor(Object value) {
        // Serves as the spec validator and as the check in color(); null, non-strings, three-digit
        // forms and eight-digit forms with alpha all fail the pattern.
        return value instanceof String s && s.matches("#[0-9A-Fa-f]{6}");
    }
}
