/*
 * Checks when mana orbs drop and what picking them up restores: the kill chance formula, extra
 * kills in one tick, the kill cooldown, the mob category list, boss kill stacks, boss hit drops
 * and the pickup throttle. Before each test old mobs and orbs are killed, the player is moved to
 * 50 0 50 without effects, and the orb config is set so nothing drops unless a test turns a source
 * on. Regen is set to 0 once so mana changes only through orbs, and every change reason is
 * collected in reasons.
 */
package com.selberio.runelessrpg.orb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.runelessrpg.api.ManaChangeEvent;
import com.selberio.runelessrpg.api.RunelessApi;
import com.selberio.runelessrpg.config.RunelessServerConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManaOrbDropsTest {
    @TempDir
    static Path run;
    static StandInHost host;
    static final List<ManaChangeEvent.Reason> reasons = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run);
        // Zero regen keeps the pickup test's mana figures exact.
        host.runCommand("/attribute @s runelessrpg:mana_regen base set 0");
        NeoForge.EVENT_BUS.addListener(ManaChangeEvent.class, e -> reasons.add(e.getReason()));
    }

    @BeforeEach
    void reset() {
        host.runCommand("/kill @e[type=zombie]");
        host.runCommand("/kill @e[type=wither]");
        host.runCommand("/kill @e[type=runelessrpg:mana_orb]");
        host.runCommand("/effect clear @s");
        host.runCommand("/tp 50 0 50");
        host.runCommand("wait 20"); // the kill cooldown of an earlier test runs out
        // Per-test defaults: no base kill chance, 25 % for further kills in a tick, no cooldown,
        // only MONSTER mobs, no boss kill orbs and no boss hit drops.
        RunelessServerConfig.KILL_BASE_CHANCE_PERCENT.set(0.0);
        RunelessServerConfig.EXTRA_KILL_PERCENT.set(25.0);
        RunelessServerConfig.KILL_COOLDOWN_SECONDS.set(0.0);
        RunelessServerConfig.KILL_MOB_CATEGORIES.set(List.of("MONSTER"));
        RunelessServerConfig.BOSS_KILL_ORBS.set(0);
        RunelessServerConfig.BOSS_HIT_BASE_CHANCE_PERCENT.set(0.0);
    }

    static List<ManaOrb> orbs() {
        // A fixed box around the origin that covers every test position, including the pickup
        // spots near x 60.
        return host.player().level().getEntitiesOfClass(ManaOrb.class, new AABB(-100, -64, -100, 100, 64, 100), o -> true);
    }

    static int total() {
        return orbs().stream().mapToInt(ManaOrb::getCount).sum();
    }

    /** Summons the mob with the vanilla command and returns its entity id. */
    static int summon(String type, String pos) {
        host.runCommand("/summon " + type + " " + pos);
        int id = 0;
        // Entity ids come from a rising counter, so the highest id in the level belongs to the mob
        // just summoned.
        for (Entity entity : host.player().serverLevel().getAllEntities()) id = Math.max(id, entity.getId());
        return id;
    }

    @Test
    void killingAZombieWithManaHarvestIIDropsAnOrbAtIt() {
        // Amplifier 1 is Mana Harvest II, harvest level 2.
        host.runCommand("/effect give @s runelessrpg:mana_harvest 60 1");
        int zombie = summon("zombie", "0 0 0");
        assertTrue(host.runCommand("kill " + zombie).get(0).contains("Zombie 0.0 / 20.0 health"));
        assertEquals(List.of(1), orbs().stream().map(ManaOrb::getCount).toList());
        // A summon at 0 0 0 stands at the block centre 0.5, 0, 0.5, and the orb is expected
        // exactly there.
        assertTrue(orbs().get(0).position().distanceToSqr(new Vec3(0.5, 0, 0.5)) < 1e-4);
    }

    @Test
    void theKillChanceAddsHarvestLevelsToTheBaseThenScalesByTheMobFactor() {
        RunelessServerConfig.KILL_BASE_CHANCE_PERCENT.set(10.0);
        RunelessServerConfig.KILL_CHANCE_PERCENT_PER_LEVEL.set(5.0);
        // With base 10 % and 5 % per level, no entry at level 0 gives 0.1.
        assertEquals(0.1, ManaOrbs.killChance(null, 0), 1e-9);
        // (10 + 2 × 5) % = 20 %, scaled by the mob factor 0.5, gives 0.1.
        assertEquals(0.1, ManaOrbs.killChance(new ManaOrbData.Entry(0.5, 1, null), 2), 1e-9);
        // The third field 20.0 replaces the base: (20 + 2 × 5) % × 2 = 0.6.
        assertEquals(0.6, ManaOrbs.killChance(new ManaOrbData.Entry(2, 1, 20.0), 2), 1e-9);
        // 100 % × 8 is capped at 1.0.
        assertEquals(1.0, ManaOrbs.killChance(new ManaOrbData.Entry(8, 1, 100.0), 0), 1e-9);
        // A mob factor of 0 gives 0 whatever the level.
        assertEquals(0.0, ManaOrbs.killChance(new ManaOrbData.Entry(0, 1, null), 2), 1e-9);
        RunelessServerConfig.KILL_CHANCE_PERCENT_PER_LEVEL.set(50.0);
        RunelessServerConfig.KILL_BASE_CHANCE_PERCENT.set(0.0);
        // Without the potion the level is 0, so even 50 % per level adds nothing to a base of 0.
        host.runCommand("kill " + summon("zombie", "0 0 0"));
        assertEquals(0, orbs().size(), "no potion, base 0: no orb");
    }

    @Test
    void furtherKillsInTheSameTickGetTheExtraKillPercent() {
        host.runCommand("/effect give @s runelessrpg:mana_harvest 60 1");
        RunelessServerConfig.EXTRA_KILL_PERCENT.set(0.0);
        // All three kills run in one command and so in one tick; with the extra percent at 0 only
        // the first kill can drop.
        host.runCommand("kill " + summon("zombie", "0 0 0") + " " + summon("zombie", "5 0 0") + " " + summon("zombie", "10 0 0"));
        assertEquals(1, orbs().size());
        RunelessServerConfig.EXTRA_KILL_PERCENT.set(100.0);
        // One tick passes so the next kills start a new tick; with the extra percent at 100 both
        // drop, giving 1 + 2 = 3.
        host.runCommand("wait 1");
        host.runCommand("kill " + summon("zombie", "0 0 -20") + " " + summon("zombie", "5 0 -20"));
        assertEquals(3, orbs().size());
    }

    @Test
    void aKillCooldownStopsDropsUntilItRunsOut() {
        host.runCommand("/effect give @s runelessrpg:mana_harvest 60 1");
        RunelessServerConfig.KILL_COOLDOWN_SECONDS.set(1.0);
        host.runCommand("kill " + summon("zombie", "0 0 0"));
        // A 1 second cooldown is 20 ticks: after 19 the second kill is still blocked, after the
        // 20th the third drops.
        host.runCommand("wait 19");
        host.runCommand("kill " + summon("zombie", "0 0 -20"));
        assertEquals(1, orbs().size());
        host.runCommand("wait 1");
        host.runCommand("kill " + summon("zombie", "0 0 -40"));
        assertEquals(2, orbs().size());
    }

    @Test
    void killsWithoutPlayerCreditOrOfUnlistedCategoriesDropNothing() {
        host.runCommand("/effect give @s runelessrpg:mana_harvest 60 1");
        summon("zombie", "0 0 0");
        // /kill gives no player credit, so this zombie drops nothing.
        assertEquals("Killed Zombie", host.runCommand("/kill @e[type=zombie]").get(0));
        // The zombie is a monster, so a list of other categories drops nothing, while lowercase
        // "monster" matches its category.
        RunelessServerConfig.KILL_MOB_CATEGORIES.set(List.of(" creature ", "Ambient"));
        host.runCommand("kill " + summon("zombie", "0 0 0"));
        assertEquals(0, orbs().size());
        RunelessServerConfig.KILL_MOB_CATEGORIES.set(List.of("monster"));
        host.runCommand("kill " + summon("zombie", "0 0 0"));
        assertEquals(1, orbs().size());
    }

    @Test
    void aBossDeathDropsBossKillOrbsInStacksOfAtMostTheLimit() {
        RunelessServerConfig.KILL_BASE_CHANCE_PERCENT.set(100.0);
        // The base chance is 100 %, so the wither's lack of orbs can only come from the boss
        // rules.
        host.runCommand("kill " + summon("wither", "0 0 0"));
        assertEquals(0, orbs().size(), "bossKillOrbs 0: off, and the kill rule skips bosses");
        RunelessServerConfig.BOSS_KILL_ORBS.set(7);
        host.runCommand("kill " + summon("wither", "0 0 0"));
        // Seven orbs are split into stacks of at most 5: 5 and 2.
        assertEquals(List.of(5, 2), orbs().stream().map(ManaOrb::getCount).sorted((a, b) -> b - a).toList());
    }

    @Test
    void bossHitsDropOneOrbNearThePlayerWithACooldownAndIgnoreThorns() {
        RunelessServerConfig.BOSS_HIT_BASE_CHANCE_PERCENT.set(100.0);
        // The wither stands 5 blocks from the player at the block centre 50.5, 50.5; the orb is
        // expected 2 to 4 blocks from the player at height 0.05.
        int wither = summon("wither", "50 0 55");
        host.runCommand("attack " + wither);
        assertEquals(1, orbs().size());
        Vec3 orb = orbs().get(0).position();
        double distance = Math.hypot(orb.x - 50.5, orb.z - 50.5);
        assertTrue(distance >= 2 && distance <= 4, "distance " + distance);
        assertEquals(0.05, orb.y, 1e-9);
        host.runCommand("attack " + wither);
        // Counts are summed so a second orb merged into the first would still show up.
        assertEquals(1, total(), "boss hit cooldown");
        host.runCommand("wait 60");
        LivingEntity boss = (LivingEntity) host.player().level().getEntity(wither);
        // Thorns damage credited to the player after the 60-tick wait must still drop nothing.
        boss.hurt(host.player().damageSources().source(
                ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("thorns")), host.player()), 1);
        assertEquals(1, total(), "thorns is in #runelessrpg:mana_orbs/ignored_damage");
        // A normal hit after the wait drops again, so 60 ticks outlast the boss hit cooldown.
        host.runCommand("attack " + wither);
        assertEquals(2, total());
    }

    @Test
    void walkingOntoAnOrbRestoresOrbPercentOfMaxPerCountOnePickupEachTwoTicks() {
        // Counts 2 and 1 placed 1.2 apart, with the player moved to 60.6, 0.6 from each.
        ManaOrbs.spawn(host.player().serverLevel(), new Vec3(60, 0, 50), 2, false);
        ManaOrbs.spawn(host.player().serverLevel(), new Vec3(61.2, 0, 50), 1, false);
        host.runCommand("/runelessrpg mana @s set 0");
        reasons.clear();
        host.runCommand("/tp 60.6 0 50");
        host.runCommand("wait 1");
        assertEquals(1, orbs().size());
        double first = RunelessApi.getMana(host.player());
        // Each count restores 3 % of the 20 maximum: 1.2 for the count-2 orb and 0.6 for the
        // other, whichever is taken first.
        assertTrue(first == 1.2 || first == 0.6, "20 max x 3 % x count: " + first);
        host.runCommand("wait 1");
        // The second orb is still there one tick later because pickups happen at most once per two
        // ticks.
        assertEquals(1, orbs().size(), "the 2-tick throttle keeps the second orb");
        host.runCommand("wait 1");
        assertEquals(0, orbs().size());
        // Both orbs together give 1.2 + 0.6 = 1.8, posted as two ORB events.
        assertEquals(1.8, RunelessApi.getMana(host.player()), 1e-9);
        assertEquals(List.of(ManaChangeEvent.Reason.ORB, ManaChangeEvent.Reason.ORB), reasons);
    }

    @Test
    void harvestLevelIsTheAmplifierPlusOne() {
        assertEquals(0, ManaOrbs.harvestLevel(host.player()));
        // Amplifier 2 gives level 3, while no effect gives 0.
        host.runCommand("/effect give @s runelessrpg:mana_harvest 60 2");
        assertEquals(3, ManaOrbs.harvestLevel(host.player()));
    }
}
