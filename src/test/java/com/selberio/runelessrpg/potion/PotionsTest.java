/*
 * Checks the mod's potions and effects under default configs on one shared host: registration and
 * names, brewing recipes, how much mana each kind of dose restores, when Mana Sickness starts and
 * how it cuts later doses, and how Borrowed Power debt turns into backlash damage. Potions are
 * used through host commands such as drink, throw, shoot and brew, and results are read back
 * through RunelessApi, effect durations and health. reset clears effects twice around a tick and
 * refills health, and a bus listener records every damage source so the backlash test can inspect
 * the hit.
 */
package com.selberio.runelessrpg.potion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.runelessrpg.api.RunelessApi;
import com.selberio.runelessrpg.attribute.RunelessAttributes;
import com.selberio.runelessrpg.mana.ManaManager;
import com.selberio.runelessrpg.orb.ManaOrbs;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PotionsTest {
    @TempDir
    static Path run;
    static StandInHost host;
    /**
     * Filled by the listener added in start and emptied before each test.
     */
    static final List<DamageSource> HITS = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run);
        // Records, in order, the source of every damage dealt after it is applied.
        NeoForge.EVENT_BUS.addListener(LivingDamageEvent.Post.class, e -> HITS.add(e.getSource()));
    }

    @BeforeEach
    void reset() {
        // Sickness from a drink arrives one tick later, so the first clear, a tick and a second
        // clear remove any sickness a previous test left pending.
        host.runCommand("/effect clear");
        host.runCommand("wait 1");
        host.runCommand("/effect clear");
        host.player().setHealth(20);
        HITS.clear();
    }

    private static double mana(String... lines) {
        // Runs each command in order, then reports the mana they left.
        for (String line : lines) host.runCommand(line);
        return RunelessApi.getMana(host.player());
    }

    private static int ticks(Holder<MobEffect> effect) {
        MobEffectInstance instance = host.player().getEffect(effect);
        // 0 when the effect is absent, so tests compare without a null check.
        return instance == null ? 0 : instance.getDuration();
    }

    @Test
    void effectsAndPotionsAreRegisteredWithTheirNames() {
        for (String effect : List.of("mana_restore:Mana", "mana_sickness:Mana Sickness", "magical_stability:Magical Stability",
                "borrowed_power:Borrowed Power", "mana_harvest:Mana Harvest")) {
            String[] idName = effect.split(":");
            // The first output line names the effect, which checks both its id and its display
            // name.
            assertEquals("Applied effect " + idName[1] + " to Dev",
                    host.runCommand("/effect give @s runelessrpg:" + idName[0]).get(0));
        }
        // Gunpowder on the mana potion gives its splash form.
        assertEquals(List.of("Splash Potion of Mana (runelessrpg:mana)"), host.runCommand("brew minecraft:gunpowder runelessrpg:mana"));
    }

    @Test
    void brewingMixesComeFromTheDefaultIngredients() {
        for (String mix : List.of("lapis_lazuli awkward mana", "glowstone_dust runelessrpg:mana strong_mana",
                "amethyst_shard runelessrpg:mana magical_stability",
                "redstone runelessrpg:magical_stability long_magical_stability",
                "fermented_spider_eye runelessrpg:mana borrowed_power", "rabbit_foot runelessrpg:mana mana_harvest",
                "redstone runelessrpg:mana_harvest long_mana_harvest", "glowstone_dust runelessrpg:mana_harvest strong_mana_harvest")) {
            // Each entry reads ingredient, input potion, expected result; the ingredient always
            // gets minecraft:, while inputs such as awkward are passed as written.
            String[] m = mix.split(" ");
            assertTrue(host.runCommand("brew minecraft:" + m[0] + " " + m[1]).get(0).endsWith("(runelessrpg:" + m[2] + ")"), mix);
        }
        // Lapis makes mana only from awkward potions, not from mana again.
        assertEquals(List.of("No brewing recipe for minecraft:lapis_lazuli on runelessrpg:mana"),
                host.runCommand("brew minecraft:lapis_lazuli runelessrpg:mana"));
    }

    @Test
    void drinkingManaRestoresAShareOfMaxThenSicknessReducesTheNextDrink() {
        // From 2, one mana potion gives 7: plus 5, a quarter of the 20 maximum.
        assertEquals(7.0, mana("/runelessrpg mana @s set 2", "drink runelessrpg:mana"));
        assertEquals(0, ticks(RunelessPotions.MANA_SICKNESS));
        // Sickness is absent right after the drink and appears on the next tick with 400 ticks, 20
        // seconds.
        host.runCommand("wait 1");
        assertEquals(400, ticks(RunelessPotions.MANA_SICKNESS));
        // Under sickness a strong potion, normally 10, restores 2.5, and a plain one after milk
        // restores 1.25 instead of 5: a quarter each time.
        assertEquals(2.5, mana("/runelessrpg mana @s set 0", "drink runelessrpg:strong_mana"));
        assertEquals(1.25, mana("/runelessrpg mana @s set 0", "drink milk", "drink runelessrpg:mana"));
        assertEquals(400, ticks(RunelessPotions.MANA_SICKNESS));
    }

    @Test
    void manaTwoRestoresHalfAndASecondDrinkInTheSameTickIsReduced() {
        // A strong potion restores half of 20; a second in the same tick is already cut to a
        // quarter, plus 2.5.
        assertEquals(10.0, mana("/runelessrpg mana @s set 0", "drink runelessrpg:strong_mana"));
        assertEquals(12.5, mana("drink runelessrpg:strong_mana"));
    }

    @Test
    void restoresPayDebtFirstAndStopAtMax() {
        // Spending 3 more than the current mana leaves a debt of 3; the next restore of 5 pays it
        // first and leaves 2.
        ManaManager.spendForSpell(host.player(), RunelessApi.getMana(host.player()) + 3, true);
        assertEquals(2.0, mana("drink runelessrpg:mana"));
        // From 19, once pending sickness is cleared, a full restore of 5 stops at the maximum of
        // 20.
        assertEquals(20.0, mana("/runelessrpg mana @s set 19", "/effect clear", "wait 1", "/effect clear", "drink runelessrpg:mana"), 0.1);
    }

    @Test
    void splashStrengthFallsWithDistance() {
        // A splash 2 blocks away restores 2.5, half of a drink, and still brings sickness; at 5
        // blocks it restores nothing.
        assertEquals(2.5, mana("/runelessrpg mana @s set 0", "throw runelessrpg:mana 2", "wait 1"), 0.1);
        assertEquals(400, ticks(RunelessPotions.MANA_SICKNESS));
        assertEquals(0.0, mana("/runelessrpg mana @s set 0", "throw runelessrpg:mana 5", "wait 1"), 0.1);
    }

    @Test
    void lingeringCloudRestoresItsOwnRateWithoutSickness() {
        // Drinking first puts sickness on, so the cloud starts while the player is sick.
        host.runCommand("drink runelessrpg:mana");
        host.runCommand("wait 1");
        assertEquals(1.15, mana("/runelessrpg mana @s set 0", "throw runelessrpg:mana lingering", "wait 6"), 0.01);
        host.runCommand("/effect clear");
        // After clearing, 20 more ticks in the cloud add 1.5, and the cloud never brings sickness
        // back.
        assertEquals(2.65, mana("wait 20"), 0.01);
        assertEquals(0, ticks(RunelessPotions.MANA_SICKNESS));
    }

    @Test
    void tippedArrowAndEffectGiveRestoreAtFullStrengthOnTheirTick() {
        // An arrow hit restores nothing until the next tick, then 5, the same as a drink, and
        // brings sickness.
        assertEquals(0.0, mana("/runelessrpg mana @s set 0", "shoot runelessrpg:mana"));
        assertEquals(5.0, mana("wait 1"), 0.1);
        assertEquals(400, ticks(RunelessPotions.MANA_SICKNESS));
        host.runCommand("/effect clear");
        // Amplifier 1 is level II, which restores 10, half of 20.
        assertEquals(10.0, mana("/runelessrpg mana @s set 0", "/effect give @s runelessrpg:mana_restore 1 1", "wait 1"), 0.1);
    }

    @Test
    void loggingOutDropsThePendingSickness() {
        host.runCommand("drink runelessrpg:mana");
        // Relogging before the next tick means the pending sickness is never applied.
        host.runCommand("relog");
        host.runCommand("wait 1");
        assertEquals(0, ticks(RunelessPotions.MANA_SICKNESS));
    }

    @Test
    void magicalStabilityLowersManaCostForItsConfiguredDuration() {
        host.runCommand("drink runelessrpg:long_magical_stability");
        // Long Magical Stability cuts mana cost by 15 percent for 9600 ticks, 8 minutes; amplifier
        // 1 below doubles the cut to 30 percent.
        assertEquals(0.85, host.player().getAttributeValue(RunelessAttributes.MANA_COST), 1e-9);
        assertEquals(9600, ticks(RunelessPotions.MAGICAL_STABILITY));
        host.runCommand("/effect give @s runelessrpg:magical_stability 10 1");
        assertEquals(0.7, host.player().getAttributeValue(RunelessAttributes.MANA_COST), 1e-9);
        host.runCommand("/effect clear");
        // Clearing the effect restores the unmodified multiplier of 1.0.
        assertEquals(1.0, host.player().getAttributeValue(RunelessAttributes.MANA_COST));
    }

    @Test
    void manaHarvestLevelFollowsTheEffect() {
        assertEquals(0, ManaOrbs.harvestLevel(host.player()));
        host.runCommand("drink runelessrpg:strong_mana_harvest");
        assertEquals(2, ManaOrbs.harvestLevel(host.player()));
        // Strong Mana Harvest is level 2 and lasts 1800 ticks, 90 seconds.
        assertEquals(1800, ticks(RunelessPotions.MANA_HARVEST));
    }

    @Test
    void borrowedPowerAllowsDebtAndClearingItDealsBacklashOnTheNextTick() {
        host.runCommand("drink runelessrpg:borrowed_power");
        // 600 ticks is 30 seconds.
        assertEquals(600, ticks(RunelessPotions.BORROWED_POWER));
        RunelessApi.setMana(host.player(), 0);
        // From 0 mana a debt of 5 is allowed, but spending 6 more, for a debt of 11, is refused.
        assertTrue(RunelessApi.spend(host.player(), 5, true));
        assertFalse(RunelessApi.spend(host.player(), 6, true));
        assertEquals("Removed effect Borrowed Power from Dev", host.runCommand("/effect clear @s runelessrpg:borrowed_power").get(0));
        // Removal deals nothing at once; the backlash of 5 for a debt of 5 lands on the next tick.
        assertEquals(20.0, host.player().getHealth());
        host.runCommand("wait 1");
        assertEquals(15.0, host.player().getHealth(), 0.05);
        // The first recorded hit must bypass armor and carry the backlash damage type.
        assertTrue(HITS.get(0).is(TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("bypasses_armor"))));
        assertTrue(HITS.get(0).is(RunelessPotions.MANA_BACKLASH));
        // Clearing an effect that is already gone deals nothing more.
        host.runCommand("/effect clear @s runelessrpg:borrowed_power");
        host.runCommand("wait 1");
        assertEquals(15.0, host.player().getHealth(), 0.05);
    }

    @Test
    void percentBacklashIsTenPercentOfMaxHealthPerStepUpToHalf() {
        RunelessApi.setMana(host.player(), 0);
        assertEquals(0.0, BorrowedPower.backlashDamage(host.player()));
        ManaManager.spendForSpell(host.player(), 3, true);
        // A debt of 3 costs 3 health, 10 percent of the 20 maximum per 10 percent of debt; a debt
        // of 15 would cost 15 but is capped at half the maximum, 10.
        assertEquals(3.0, BorrowedPower.backlashDamage(host.player()), 1e-9);
        ManaManager.spendForSpell(host.player(), 12, true);
        assertEquals(10.0, BorrowedPower.backlashDamage(host.player()), 1e-9);
    }

    @Test
    void expiryAndMilkEndBorrowedPowerWithBacklashToo() {
        host.runCommand("/effect give @s runelessrpg:borrowed_power 1");
        // A 1-second effect lasts 20 ticks; the debt of 2 is made in its last tick and the expiry
        // on the next deals 2.
        host.runCommand("wait 19");
        RunelessApi.setMana(host.player(), 0);
        RunelessApi.spend(host.player(), 2, true);
        host.runCommand("wait 1");
        assertEquals(18.0, host.player().getHealth(), 0.05);
        host.runCommand("drink runelessrpg:borrowed_power");
        RunelessApi.setMana(host.player(), 0);
        RunelessApi.spend(host.player(), 4, true);
        // Milk removes Borrowed Power, and as with clearing, the backlash of 4 lands only on the
        // next tick.
        host.runCommand("drink milk");
        assertEquals(18.0, host.player().getHealth(), 0.05);
        host.runCommand("wait 1");
        assertEquals(14.0, host.player().getHealth(), 0.05);
    }
}
