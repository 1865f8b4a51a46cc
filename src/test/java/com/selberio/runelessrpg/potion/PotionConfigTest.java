/*
 * Starts a host on hand-written common and server configs to check that they drive brewing and
 * potion values. A bad brewing ingredient must log a warning and switch off only its own recipe,
 * and the server values set durations, mana cost, restore amounts and backlash. The config files
 * are written before the host starts so they are what it loads, and stdout is captured from then
 * on so the startup warnings can be searched. There is no per-test reset, so tests that leave
 * effects or a dead player behind undo that at their end.
 */
package com.selberio.runelessrpg.potion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.runelessrpg.api.RunelessApi;
import com.selberio.runelessrpg.attribute.RunelessAttributes;
import com.selberio.runelessrpg.mana.ManaManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PotionConfigTest {
    @TempDir
    static Path run;
    static StandInHost host;
    /**
     * Collects all stdout from startup on and is shared by every test.
     */
    static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(run.resolve("config"));
        // One case per ingredient: a valid id padded with spaces, text that is not an id, an
        // unknown item, an empty value, and air.
        Files.writeString(run.resolve("config/runelessrpg-common.toml"), """
                [brewing]
                manaIngredient = "  minecraft:lapis_lazuli "
                strongManaIngredient = "not an id!"
                magicalStabilityIngredient = "minecraft:no_such_item"
                borrowedPowerIngredient = ""
                manaHarvestIngredient = "minecraft:air"
                """);
        // Non-default values the tests check: 40 percent per level, no sickness, a cost cut of
        // 0.25, 7 seconds of Borrowed Power, and flat backlash of 2 per 10 percent, capped at 3.
        Files.writeString(run.resolve("config/runelessrpg-server.toml"), """
                [potions]
                manaPotionPercentPerLevel = 40.0
                manaSicknessSeconds = 0
                magicalStabilityManaCost = 0.25
                borrowedPowerDurationSeconds = 7
                backlashMode = "FLAT"
                backlashDamagePer10Percent = 2.0
                backlashMaxDamage = 3.0
                """);
        // Redirected before start so startup warnings land in LOG; autoflush writes each printed
        // line through at once.
        System.setOut(new PrintStream(LOG, true));
        host = StandInHost.start(run);
    }

    @Test
    void badIngredientsWarnAndDisableOnlyTheirRecipes() {
        String log = LOG.toString();
        for (String bad : List.of("strongManaIngredient = \"not an id!\"", "magicalStabilityIngredient = \"minecraft:no_such_item\"",
                "manaHarvestIngredient = \"minecraft:air\"")) {
            assertTrue(log.contains("runelessrpg-common.toml: brewing." + bad
                    + " is not a valid item id, the brewing recipe is disabled"), bad);
        }
        // The empty ingredient gets no warning, yet below no fermented spider eye recipe turns
        // mana into anything.
        assertFalse(log.contains("brewing.borrowedPowerIngredient"));
        // The padded id still brews, so the spaces around it are trimmed.
        assertEquals(List.of("Potion of Mana (runelessrpg:mana)"), host.runCommand("brew minecraft:lapis_lazuli minecraft:awkward"));
        assertTrue(host.runCommand("brew minecraft:fermented_spider_eye runelessrpg:mana").get(0).startsWith("No brewing recipe"));
        assertTrue(host.runCommand("brew minecraft:rabbit_foot runelessrpg:mana").get(0).startsWith("No brewing recipe"));
        assertTrue(host.runCommand("brew minecraft:glowstone_dust runelessrpg:mana").get(0).startsWith("No brewing recipe"));
        // Only the base Magical Stability recipe is off; lengthening an existing potion with
        // redstone still works.
        assertEquals(List.of("Potion of Magical Stability (runelessrpg:long_magical_stability)"),
                host.runCommand("brew minecraft:redstone runelessrpg:magical_stability"));
    }

    @Test
    void potionValuesComeFromTheServerConfig() {
        host.runCommand("drink runelessrpg:borrowed_power");
        // 7 seconds is 140 ticks.
        assertEquals(140, host.player().getEffect(RunelessPotions.BORROWED_POWER).getDuration());
        host.runCommand("drink runelessrpg:magical_stability");
        // A 0.25 cost cut leaves a mana cost multiplier of 0.75.
        assertEquals(0.75, host.player().getAttributeValue(RunelessAttributes.MANA_COST), 1e-9);
        // Cleared so later tests start without these effects.
        host.runCommand("/effect clear");
    }

    @Test
    void sicknessOffRestoresInFullAndQueuesNothing() {
        RunelessApi.setMana(host.player(), 0);
        host.runCommand("drink runelessrpg:mana");
        host.runCommand("drink runelessrpg:mana");
        // Two unreduced restores of 8 each; with sickness off the second drink is not cut.
        assertEquals(16.0, RunelessApi.getMana(host.player()));
        host.runCommand("wait 1");
        // With sickness at 0 seconds nothing is applied on the next tick.
        assertNull(host.player().getEffect(RunelessPotions.MANA_SICKNESS));
    }

    @Test
    void flatBacklashDealsDamagePerTenPercentOfDebtUpToTheCap() {
        RunelessApi.setMana(host.player(), 0);
        assertEquals(0.0, BorrowedPower.backlashDamage(host.player()));
        ManaManager.spendForSpell(host.player(), 1, true);
        // Spending 1 from 0 mana is expected to give exactly 1.0 damage, less than one full step
        // of 2.
        assertEquals(1.0, BorrowedPower.backlashDamage(host.player()), 1e-9);
        host.runCommand("drink runelessrpg:borrowed_power");
        ManaManager.spendForSpell(host.player(), 1, true);
        host.runCommand("/effect clear @s runelessrpg:borrowed_power");
        host.runCommand("wait 1");
        // The debt is now 2, and once Borrowed Power is cleared the next tick deals 2: 20 health
        // to 18.
        assertEquals(18.0, host.player().getHealth(), 0.05);
        ManaManager.spendForSpell(host.player(), 8, true);
        // A debt of 10 would far exceed the cap, so damage stops at backlashMaxDamage, 3.
        assertEquals(3.0, BorrowedPower.backlashDamage(host.player()));
        // With 3 health the capped backlash is lethal, so ending Borrowed Power with milk kills
        // the player on the next tick.
        host.player().setHealth(3);
        host.runCommand("drink runelessrpg:borrowed_power");
        host.runCommand("drink milk");
        assertTrue(host.runCommand("wait 1").contains("Dev was torn apart by mana backlash"));
        // Respawns so no later test runs with a dead player.
        host.runCommand("respawn");
    }
}
