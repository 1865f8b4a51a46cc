/*
 * Checks through server commands that the overcharge attribute scales spell mana cost and spell
 * damage or healing, and that indirect sources keep the value captured at cast time. Each test
 * starts from a cleared world with 20 mana and overcharge 0.5. The shared spent total counts only
 * mana removed for the SPELL reason. Config switches changed by a test are put back in finally
 * blocks because the host and config are shared by all tests.
 */
package com.selberio.runelessrpg.impact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.runelessrpg.api.ManaChangeEvent;
import com.selberio.runelessrpg.config.RunelessServerConfig;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.NeoForge;
import net.spell_engine.entity.SpellProjectile;
import net.spell_engine.entity.SummonedMinion;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OverchargeTest {
    @TempDir
    static Path run;
    static StandInHost host;
    /**
     * Sum of mana lost to SPELL-reason changes since the last reset; static because the listener
     * registered once in start writes to it during every test.
     */
    static double spent;

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run);
        host.runCommand("/give @s minecraft:book");
        // The listener is added once for the class and never removed, so only the zeroing in reset
        // keeps the count per test.
        NeoForge.EVENT_BUS.addListener(ManaChangeEvent.class, e -> {
            if (e.getReason() == ManaChangeEvent.Reason.SPELL) spent += e.getOldMana() - e.getNewMana();
        });
    }

    @BeforeEach
    void reset() {
        // Removes mobs, minions and projectiles left by an earlier test so zombie() and the entity
        // lookups find only this test's entities; players are kept because the host player is
        // needed.
        host.player().serverLevel().getAllEntities().forEach(e -> {
            if (!(e instanceof ServerPlayer)) e.discard();
        });
        // Runs 200 ticks first so timed effects started by an earlier test can finish before mana
        // is set.
        host.runCommand("wait 200");
        host.runCommand("/runelessrpg mana @s set 20");
        overcharge(0.5);
        // Zeroed last so the setup commands above never count toward the assertions on spent.
        spent = 0;
    }

    static void overcharge(double value) {
        host.runCommand("/attribute @s runelessrpg:overcharge base set " + value);
    }

    static LivingEntity zombie(int x) {
        host.runCommand("/summon minecraft:zombie " + x + " 0 0");
        // The inflated box covers entities within 20 blocks of the player, minions are excluded,
        // and reduce keeps the last match in list order, which after the reset is the zombie just
        // summoned.
        return host.player().level().getEntitiesOfClass(LivingEntity.class, host.player().getBoundingBox().inflate(20),
                e -> !(e instanceof ServerPlayer) && !(e instanceof SummonedMinion)).stream().reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void overchargeRaisesCostAndDamage() {
        LivingEntity zombie = zombie(3);
        // At overcharge 0.5 the bolt leaves 7.5 of the zombie's 20 health, so it dealt 12.5, and
        // it costs 7.5 mana.
        host.runCommand("cast arcane_bolt 1 " + zombie.getId());
        assertEquals(7.5, zombie.getHealth(), 1e-4);
        assertEquals(7.5, spent, 1e-6);
        overcharge(0);
        host.runCommand("cast arcane_bolt 1 " + zombie.getId());
        assertEquals(0, zombie.getHealth(), 1e-4);
        // The second cast, without overcharge, adds 12.5 − 7.5 = 5 to spent, so the first cost of
        // 7.5 is that base 5 times 1.5; its damage only has to cover the remaining 7.5 health.
        assertEquals(12.5, spent, 1e-6);
    }

    @Test
    void healIsRaisedOnlyWhenHealingIsOn() {
        ServerPlayer player = host.player();
        host.runCommand("/attribute @s minecraft:generic.max_health base set 40");
        player.setHealth(20);
        host.runCommand("cast heal");
        // From 20 of 40 health the heal restores 7.5 with overcharge counted and 6 with healing
        // excluded, a factor of 1.25 at overcharge 0.5.
        assertEquals(27.5, player.getHealth(), 1e-4);
        RunelessServerConfig.OVERCHARGE_AFFECTS_HEALING.set(false);
        try {
            host.runCommand("wait 60");
            player.setHealth(20);
            host.runCommand("cast heal");
            assertEquals(26, player.getHealth(), 1e-4);
        } finally {
            RunelessServerConfig.OVERCHARGE_AFFECTS_HEALING.set(true);
            host.runCommand("/attribute @s minecraft:generic.max_health base set 20");
        }
    }

    @Test
    void cloudKeepsTheSnapshotAfterOverchargeIsRemoved() {
        LivingEntity zombie = zombie(3);
        host.runCommand("cast flame_cloud 1 " + zombie.getId());
        // Overcharge is removed right after the cast, so any scaling seen later must come from a
        // value stored with the cloud.
        overcharge(0);
        // The 100 ticks must cover all four pulses: 4 × 2.5 × 1.25 = 12.5 taken from 20 leaves
        // 7.5.
        host.runCommand("wait 100");
        // Four pulses of 2.5 fire damage, each raised by 1.25.
        assertEquals(7.5, zombie.getHealth(), 1e-4);
    }

    @Test
    void summonAndItsProjectilesUseTheSnapshotWhileSummonsAreOn() {
        host.runCommand("cast summon_minion");
        // The minion is cast under overcharge 0.5 and overcharge is cleared before the zombie
        // appears, so the minion's stored 1.25 is the only source of scaling.
        overcharge(0);
        LivingEntity zombie = zombie(6);
        SummonedMinion minion = host.player().level().getEntitiesOfClass(SummonedMinion.class,
                host.player().getBoundingBox().inflate(2), e -> true).get(0);
        assertEquals(ImpactOrigin.SPAWNED, Overcharge.originOf(minion));
        assertEquals(1.25, Overcharge.storedSnapshot(minion).getAsDouble(), 1e-9);
        // Advances one tick at a time until the minion has fired a projectile within 20 blocks of
        // itself.
        while (host.player().level().getEntitiesOfClass(SpellProjectile.class, minion.getBoundingBox().inflate(20), e -> true).isEmpty()) {
            host.runCommand("wait 1");
        }
        SpellProjectile shard = host.player().level().getEntitiesOfClass(SpellProjectile.class,
                minion.getBoundingBox().inflate(20), e -> true).get(0);
        // The minion's shard carries the SPAWNED origin too, so its hit reads the snapshot rather
        // than the live overcharge of 0.
        assertEquals(ImpactOrigin.SPAWNED, Overcharge.originOf(shard));
        host.runCommand("wait 10");
        // One hit of 7 scaled by 1.25 takes 8.75, leaving 11.25.
        assertEquals(20 - 7 * 1.25, zombie.getHealth(), 1e-4);

        // With summons excluded, the next shard hit is expected to deal a plain 7, taking health
        // to 4.25.
        RunelessServerConfig.OVERCHARGE_AFFECTS_SUMMONS.set(false);
        try {
            host.runCommand("wait 20");
            assertEquals(20 - 7 * 1.25 - 7, zombie.getHealth(), 1e-4);
        } finally {
            RunelessServerConfig.OVERCHARGE_AFFECTS_SUMMONS.set(true);
        }
    }

    @Test
    void stashedSpellUsesTheLiveBonusOnTheNextMeleeHit() {
        // The spell is cast before any target exists, so its damage is held until the next melee
        // hit.
        host.runCommand("cast arcane_strike");
        LivingEntity zombie = zombie(2);
        // The command output becomes the failure message, so a miss shows what the attack
        // reported.
        List<String> out = host.runCommand("attack " + zombie.getId());
        // Melee 1 plus the stashed 5 arcane damage raised by 1.25.
        assertEquals(20 - 1 - 6.25, zombie.getHealth(), 1e-4, out.toString());
        // The second attack deals only the melee 1, showing the stash was used up by the first
        // hit.
        host.runCommand("attack " + zombie.getId());
        assertEquals(20 - 2 - 6.25, zombie.getHealth(), 1e-4);
    }

    @Test
    void freeSpellsGetNoBonus() {
        LivingEntity zombie = zombie(3);
        host.runCommand("cast spark 1 " + zombie.getId());
        // Health 18 means the spark dealt 2, and spent stays exactly 0 because no SPELL-reason
        // mana change was posted.
        assertEquals(18, zombie.getHealth(), 1e-4);
        assertTrue(spent == 0);
    }
}
