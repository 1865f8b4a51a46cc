package com.selberio.runelessrpg.client.hud;

import com.selberio.runelessrpg.RunelessRPG;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;
import net.spell_engine.client.input.SpellHotbar;

/**
 * Everything the mod needs to know about Miki's HUD, in one place: where its bottom bar docks, how large it is (so the mana
 * bar can shrink along with it), and the spell slot count it makes room for.
 *
 * <p>Without Miki's HUD loaded or active, the vanilla layout values apply. The methods resolved by reflection here are
 * looked up once; when one does not exist in the loaded version, a single warning is logged and the vanilla layout is
 * used instead — the game keeps running.
 */
public final class MikiCompat {

    /**
     * Miki's dock: 168 px from the screen center and 37 px above the screen bottom, at scale 1. The minimap diamond sits
     * 138 px from the center; the art starts 67 px above the screen bottom.
     */
    private static final int DOCK_X = 168;

    private static final int DOCK_Y = 37;

    private static final int DIAMOND_X = 138;

    private static final int ART_HEIGHT = 67;

    /** The vanilla X offset from center and the distance from the screen bottom used without Miki's HUD. */
    private static final int VANILLA_SIDE_X = 95;

    private static final int VANILLA_DOCK_Y = 27;

    /** Offsets of the level display from the screen center on the right and left side, and from the screen bottom. */
    private static final int LEVEL_X_RIGHT = 26;

    private static final int LEVEL_X_LEFT = 33;

    private static final int LEVEL_DOCK_Y = 41;

    /** Level bar lengths on the right and left side. */
    public static final int LEVEL_BAR_LENGTH_RIGHT = 58;

    public static final int LEVEL_BAR_LENGTH_LEFT = 54;

    /** Miki's minimap diamond frame in its own scaled coordinates: center and radius. */
    public static final double FRAME_CENTER_X = 138D;

    public static final double FRAME_CENTER_Y = -37D;

    public static final double FRAME_RADIUS = 30D;

    /** The X position of the diamond on the side. */
    public static final double SIDE_DIAMOND_X = 167D;

    /**
     * Null until isLoaded() first runs. The boxed Boolean tells "not checked yet" apart from
     * false.
     */
    private static Boolean loaded;

    /**
     * Set only by fail() and never cleared, so after any reflection failure isActive() stays false
     * and the vanilla layout is kept.
     */
    private static boolean failed;

    /**
     * Stays null when the lookup failed. spellSlots() then skips the availability check and reads
     * SpellHotbar directly.
     */
    private static Method spellEngineAvailable;

    /**
     * Null unless rpg_survival_skills is loaded and the lookup worked. invokeInt() treats null as
     * 0 slots.
     */
    private static Method survivalSkillsSlots;

    private static Method survivalSkillsStartX;

    /** A docking position: the point that maps onto a bar's bottom corner, the visual scale, and the resolved art anchors. */
    public record Dock(double x, double y, double scale, boolean miki, double diamondX, double artTop) {}

    private MikiCompat() {}

    /** Whether Miki's HUD is installed; checked once. */
    public static boolean isLoaded() {
        if (loaded == null) {
            loaded = ModList.get().isLoaded("mikis_hud");

            // Reflection is resolved once, on the first check, and only when Miki's HUD is
            // present.
            if (loaded) resolveReflection();
        }

        return loaded;
    }

    /**
     * Miki's layout is used only while the GUI is shown, the player is not a spectator and can be
     * hurt, and no reflection call has failed.
     */
    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();

        return isLoaded() && !failed
                && mc.player != null
                && mc.gameMode != null
                && !mc.options.hideGui
                && !mc.player.isSpectator()
                && mc.gameMode.canHurtPlayer();
    }

    /** The mana bar's docking position on the given side, following Miki's bar whenever it is rendered. */
    public static Dock dock(boolean right, int guiWidth, int guiHeight) {
        int centerX = guiWidth / 2;

        if (!isActive()) return vanillaDock(right, guiWidth, guiHeight);

        double scale = scale(guiWidth);
        double mikiX = centerX + (right ? DOCK_X : -DOCK_X);
        double mikiY = guiHeight - DOCK_Y;

        // The offset from the bottom-center is scaled, so the bar shrinks toward that point.
        // Example: width 400, scale 0.5, right side gives x = 200 + 168 * 0.5 = 284 and y =
        // guiHeight - 18.5.
        return new Dock(
                centerX + (mikiX - centerX) * scale,
                guiHeight + (mikiY - guiHeight) * scale,
                scale,
                true,
                centerX + (right ? DIAMOND_X : -DIAMOND_X) * scale,
                guiHeight - ART_HEIGHT * scale);
    }

    /** The level display's docking position on the given side, next to Miki's bar while it is active. */
    public static Dock levelDock(boolean right, int guiWidth, int guiHeight) {
        if (!isActive()) return vanillaDock(right, guiWidth, guiHeight);

        int centerX = guiWidth / 2;
        double scale = scale(guiWidth);

        return new Dock(
                centerX + (right ? LEVEL_X_RIGHT : -LEVEL_X_LEFT) * scale,
                guiHeight - LEVEL_DOCK_Y * scale,
                scale,
                true,
                centerX,
                guiHeight - ART_HEIGHT * scale);
    }

    private static Dock vanillaDock(boolean right, int guiWidth, int guiHeight) {
        int centerX = guiWidth / 2;

        return new Dock(
                centerX + (right ? VANILLA_SIDE_X : -VANILLA_SIDE_X),
                guiHeight - VANILLA_DOCK_Y,
                1D,
                false,
                centerX,
                guiHeight - VANILLA_DOCK_Y);
    }

    /**
     * Miki's visual scale at the given GUI width, capped at 1. The half-width is 175, or 229 with Simply Skills, widened
     * for many spell slots and Rpg Survival Skills slots.
     */
    public static double scale(int guiWidth) {
        int halfWidth = ModList.get().isLoaded("simplyskills") ? 229 : 175;
        int spellSlots = spellSlots();

        // Example: 4 spell slots need 185 + 20 * 4 = 265, which is wider than the default 175.
        if (spellSlots > 0) halfWidth = Math.max(halfWidth, 185 + 20 * spellSlots);

        // Rpg Survival Skills widens the bar further, starting from the position Miki's HUD reports.
        int skillSlots = invokeInt(survivalSkillsSlots);

        if (skillSlots > 0) halfWidth = Math.max(halfWidth, invokeInt(survivalSkillsStartX) + 2 + 20 * skillSlots);

        // Keeps 2 px free on each side and never scales up. Example: GUI width 404 with half-width
        // 250 gives 400 / 500 = 0.8.
        return Math.min(1D, (guiWidth - 4D) / (halfWidth * 2D));
    }

    /** The SpellEngine hotbar slot count, or 0 when Miki's HUD reports SpellEngine as unavailable. */
    public static int spellSlots() {
        if (spellEngineAvailable != null) {
            try {
                // A non-Boolean result throws ClassCastException, which the RuntimeException
                // branch catches.
                if (!(boolean) spellEngineAvailable.invoke(null)) return 0;
            } catch (ReflectiveOperationException | RuntimeException e) {
                fail(e);

                return 0;
            }
        }

        return SpellHotbar.INSTANCE.slots.size();
    }

    private static int invokeInt(Method method) {
        if (method == null) return 0;

        try {
            return (int) method.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            fail(e);

            return 0;
        }
    }

    private static void resolveReflection() {
        try {
            spellEngineAvailable = declared("local.mikishud.SpellEngineCompat", "isAvailable");

            if (ModList.get().isLoaded("rpg_survival_skills")) {
                survivalSkillsSlots = declared("local.mikishud.RpgSurvivalSkillsCompat", "slotCount");
                survivalSkillsStartX = declared("local.mikishud.RpgSurvivalSkillsCompat", "startX");
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // LinkageError also covers errors while initializing the looked-up class. Any failure
            // here switches isActive() off through failed.
            fail(e);
        }
    }

    /**
     * Looks up a no-argument method. Callers invoke it with a null target, so it has to be static.
     */
    private static Method declared(String className, String name) throws ReflectiveOperationException {
        Method method = Class.forName(className).getDeclaredMethod(name);

        // getDeclaredMethod also finds non-public methods, which cannot be invoked without this.
        method.setAccessible(true);

        return method;
    }

    private static void fail(Throwable error) {
        // Only the first failure is logged, however many calls fail afterwards.
        if (failed) return;

        failed = true;

        RunelessRPG.LOGGER.warn("Unsupported Miki's HUD version; the mana bar uses the vanilla layout instead", error);
    }

}
