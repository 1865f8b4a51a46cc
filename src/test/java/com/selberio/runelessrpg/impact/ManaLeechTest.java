/*
 * Checks how much mana weapon hits and spell hits give back through the leech attributes, using a
 * recording listener on mana changes. Each test starts after a 40-tick wait with 0 mana, weapon
 * leech 0.25 and spell leech 0, against zombies summoned at 2 0 0 and hit with 8 attack damage.
 * Tests that change a config value set it back in finally, because the values stay for the whole
 * run.
 */
package com.selberio.runelessrpg.impact;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selberio.runelessrpg.api.ManaChangeEvent;
import com.selberio.runelessrpg.api.RunelessApi;
import com.selberio.runelessrpg.api.SpellHitPredicate;
import com.selberio.runelessrpg.config.RunelessServerConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManaLeechTest {
    @TempDir
    static Path run;
    static StandInHost host;
    static final List<String> restored = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run);
        host.runCommand("/give @s minecraft:book");
        host.runCommand("/attribute @s minecraft:generic.attack_damage base set 8");
        NeoForge.EVENT_BUS.addListener(ManaChangeEvent.class, e -> {
            if (e.getReason() == ManaChangeEvent.Reason.LEECH || e.getReason() == ManaChangeEvent.Reason.SPELL_LEECH) {
                // Only leech changes are recorded, as the reason plus the gain rounded to three
                // decimals, so floating-point noise does not break the list comparisons.
                restored.add(e.getReason() + " " + Math.round((e.getNewMana() - e.getOldMana()) * 1000) / 1000.0);
            }
        });
    }

    @BeforeEach
    void reset() {
        // The wait lets budgets and cooldowns left by the previous test run out.
        host.runCommand("wait 40");
        host.runCommand("/runelessrpg mana @s set 0");
        leech("mana_leech", 0.25);
        leech("spell_mana_leech", 0);
        restored.clear();
    }

    static void leech(String attribute, double value) {
        host.runCommand("/attribute @s runelessrpg:" + attribute + " base set " + value);
    }

    static LivingEntity zombie() {
        host.runCommand("/summon minecraft:zombie 2 0 0");
        // Returns the last non-player living entity found within 20 blocks, taken here to be the
        // zombie just summoned.
        return host.player().level().getEntitiesOfClass(LivingEntity.class, host.player().getBoundingBox().inflate(20),
                e -> !(e instanceof ServerPlayer)).stream().reduce((a, b) -> b).orElseThrow();
    }

    static void attack(LivingEntity target) {
        host.runCommand("attack " + target.getId());
    }

    @Test
    void weaponHitRestoresItsShareCappedByTheBudgetPerSecond() {
        // 100% for extra targets stops the same-tick reduction, so only the per-second budget
        // limits the hits.
        RunelessServerConfig.MANA_LEECH_EXTRA_TARGET_PERCENT.set(100.0);
        try {
            attack(zombie());
            attack(zombie());
            host.runCommand("wait 10");
            attack(zombie());
        } finally {
            RunelessServerConfig.MANA_LEECH_EXTRA_TARGET_PERCENT.set(25.0);
        }
        // 8 x 0.25 = 2 of the 2.5 budget; then the 0.5 left; then 10 ticks refill 1.25.
        assertEquals(List.of("LEECH 2.0", "LEECH 0.5", "LEECH 1.25"), restored);
    }

    @Test
    void furtherTargetsInTheSameTickGiveTheExtraTargetShare() {
        // A limit of 0 lifts the per-second budget, so only the extra-target share limits the
        // hits.
        RunelessServerConfig.MANA_LEECH_MAX_PER_SECOND.set(0.0);
        try {
            attack(zombie());
            attack(zombie());
            host.runCommand("wait 1");
            attack(zombie());
        } finally {
            RunelessServerConfig.MANA_LEECH_MAX_PER_SECOND.set(2.5);
        }
        // Trace: the first hit gives 8 × 0.25 = 2; a second target in the same tick gives the 25%
        // share, 0.5; after a tick a new target gives the full 2 again.
        assertEquals(List.of("LEECH 2.0", "LEECH 0.5", "LEECH 2.0"), restored);
    }

    @Test
    void leechCountsAtMostTheTargetsHealthAndAbsorptionWhenCapped() {
        LivingEntity zombie = zombie();
        zombie.setHealth(3);
        zombie.setAbsorptionAmount(1);
        attack(zombie);
        RunelessServerConfig.LEECH_CAP_AT_TARGET_HEALTH.set(false);
        try {
            host.runCommand("wait 20");
            zombie = zombie();
            zombie.setHealth(3);
            attack(zombie);
        } finally {
            RunelessServerConfig.LEECH_CAP_AT_TARGET_HEALTH.set(true);
        }
        // Trace: 3 health plus 1 absorption caps the counted damage at 4, so 4 × 0.25 = 1; with
        // the cap off, all 8 damage counts, giving 2.
        assertEquals(List.of("LEECH 1.0", "LEECH 2.0"), restored);
    }

    @Test
    void onlyDirectSpellHitsGiveSpellLeech() {
        leech("spell_mana_leech", 0.5);
        LivingEntity zombie = zombie();
        host.runCommand("cast spark 1 " + zombie.getId());
        // The flame cloud's pulses are CLOUD hits, never direct ones.
        host.runCommand("/runelessrpg mana @s set 20");
        host.runCommand("cast flame_cloud 1 " + zombie.getId());
        host.runCommand("/runelessrpg mana @s set 0");
        host.runCommand("wait 30");
        leech("spell_mana_leech", 0);
        host.runCommand("wait 40");
        host.runCommand("cast spark 1 " + zombie.getId());
        // Only the first spark gives spell leech; the flame cloud gives nothing, and the last
        // spark, with spell leech back at 0, gives nothing either.
        assertEquals(List.of("SPELL_LEECH 1.0"), restored);
    }

    @Test
    void foreignSpellHitsCountThroughRegisteredPredicates() {
        leech("spell_mana_leech", 0.5);
        SpellHitPredicate failing = (source, victim, player) -> {
            throw new IllegalStateException("broken addon");
        };
        SpellHitPredicate melee = (source, victim, player) -> source.is(DamageTypes.PLAYER_ATTACK);
        RunelessApi.registerSpellHitPredicate(failing);
        // The throwing predicate is registered first, so the test also shows that the melee
        // predicate is still consulted after it throws.
        RunelessApi.registerSpellHitPredicate(melee);
        try {
            attack(zombie());
        } finally {
            RunelessApi.unregisterSpellHitPredicate(failing);
            RunelessApi.unregisterSpellHitPredicate(melee);
        }
        host.runCommand("wait 20");
        attack(zombie());
        // While the melee predicate is registered, the weapon hit counts as a spell hit: 8 × 0.5 =
        // 4 as SPELL_LEECH and no LEECH; after unregistering, the same kind of hit gives the
        // ordinary 2.
        assertEquals(List.of("SPELL_LEECH 4.0", "LEECH 2.0"), restored);
    }
}
