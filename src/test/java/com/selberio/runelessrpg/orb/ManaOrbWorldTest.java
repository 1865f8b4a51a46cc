/*
 * Drives a running game host through commands to check mana orbs end to end: spawn top-up and
 * merging, lifetime and the on/off switch, saving and reloading, data-pack orb tables and tags,
 * and client rendering and particles. All tests share one host, started once in a temporary run
 * folder with the player moved to (50, 0, 50). reset removes every orb and restores the configs
 * that tests change, so each test starts with no orbs. Orbs are placed through spawn and counted
 * through orbs, whose list order the count assertions compare against.
 */
package com.selberio.runelessrpg.orb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.runelessrpg.client.FullOrbEffect;
import com.selberio.runelessrpg.client.config.RunelessClientConfig;
import com.selberio.runelessrpg.config.RunelessServerConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManaOrbWorldTest {
    /**
     * Static, so the host and its world folder live for the whole class; that is why reset must
     * clean up between tests.
     */
    @TempDir
    static Path run;
    static StandInHost host;

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run);
        // Orbs that spawn places at x above 50, such as (53, 0, 50), then lie three blocks east of
        // the player, where the render and particle tests look at them.
        host.runCommand("/tp 50 0 50");
    }

    @BeforeEach
    void reset() {
        // The one-tick wait lets the killed orbs leave the level before the next test counts them.
        host.runCommand("/kill @e[type=runelessrpg:mana_orb]");
        host.runCommand("wait 1");
        // Tests lower these values, so the defaults they assume are put back here: a 30-second
        // lifetime, orbs on, and both full-orb effects.
        RunelessServerConfig.ORB_LIFETIME_SECONDS.set(30);
        RunelessServerConfig.MANA_ORBS_ENABLED.set(true);
        RunelessClientConfig.FULL_ORB_EFFECT.set(FullOrbEffect.BOTH);
    }

    static List<ManaOrb> orbs() {
        // The box spans x and z from -100 to 100 and y from -64 to 64, which covers every point
        // spawn uses.
        return host.player().level().getEntitiesOfClass(ManaOrb.class, new AABB(-100, -64, -100, 100, 64, 100), o -> true);
    }

    static void spawn(double x, int count) {
        // For x up to 50 the orb goes to (x, 0, 0); above 50 it goes to (x, 0, 50), level with the
        // player.
        ManaOrbs.spawn(host.player().serverLevel(), new Vec3(x, 0, x > 50 ? 50 : 0), count, false);
    }

    @Test
    void spawningTopsUpANearbyOrbFirstAndMergingJoinsOrbsUpToTheLimit() {
        // 3 orbs, then 4 more 0.2 blocks away: the second spawn first fills the nearby orb from 3
        // to 5, and only the remaining 2 form a new orb.
        spawn(0, 3);
        spawn(0.2, 4);
        assertEquals(List.of(5, 2), orbs().stream().map(ManaOrb::getCount).toList());
        // Two single orbs 0.8 apart are expected to be one orb of 2 after a tick, while a 5 and a
        // 1 at the same spacing stay apart because 5 is already the limit.
        spawn(10, 1);
        spawn(10.8, 1);
        spawn(20, 5);
        spawn(20.8, 1);
        host.runCommand("wait 1");
        assertEquals(List.of(5, 2, 2, 5, 1), orbs().stream().map(ManaOrb::getCount).toList());
        // Of these three pairs only (5, 5) counts as full.
        assertTrue(ManaOrb.isFull(5, 5) && !ManaOrb.isFull(500, 1) && !ManaOrb.isFull(4, 5));
    }

    @Test
    void orbsVanishAfterTheirLifetimeOrWhenOrbsAreSwitchedOff() {
        // One second of lifetime is 20 ticks: the orb still exists after 19 and is gone after the
        // 20th.
        RunelessServerConfig.ORB_LIFETIME_SECONDS.set(1);
        spawn(0, 1);
        host.runCommand("wait 19");
        assertEquals(1, orbs().size());
        host.runCommand("wait 1");
        assertEquals(0, orbs().size());
        spawn(0, 1);
        // Switching orbs off removes an orb already in the world within one tick, not only future
        // spawns.
        RunelessServerConfig.MANA_ORBS_ENABLED.set(false);
        host.runCommand("wait 1");
        assertEquals(0, orbs().size());
    }

    @Test
    void ageAndCountAreSavedAndLoadedWithTheLevel() {
        spawn(0, 4);
        // 30 ticks here plus the tick after the reload give the expected Age of 31, saved
        // alongside Count 4.
        host.runCommand("wait 30");
        assertTrue(host.runCommand("reopen").get(0).startsWith("Saved and reloaded 1 entities"));
        host.runCommand("wait 1");
        assertTrue(host.runCommand("entities").stream().anyMatch(line -> line.endsWith("Mana Orb at 0.0 0.0 0.0 {Age:31,Count:4}")));
        // With a 40-tick lifetime the reloaded orb, at age 31, survives 8 more ticks (39) and
        // vanishes on the next (40).
        RunelessServerConfig.ORB_LIFETIME_SECONDS.set(2);
        host.runCommand("wait 8");
        assertEquals(1, orbs().size());
        host.runCommand("wait 1");
        assertEquals(0, orbs().size(), "the loaded age counts toward the lifetime");
        // Age 40000 is above 32767, the largest short, so this round trip checks the age survives
        // at full size; the tag has no Count and the saved orb shows Count 1.
        CompoundTag tag = new CompoundTag();
        tag.putInt("Age", 40_000);
        ManaOrb orb = new ManaOrb(ManaOrbs.MANA_ORB.get(), host.player().level());
        orb.load(tag);
        assertTrue(orb.saveWithoutId(new CompoundTag()).getAsString().endsWith("Age:40000,Count:1}"), "no short overflow");
    }

    @Test
    void orbDataFilesAndTagsComeFromTheDataPacksOnReload() throws IOException {
        // Before any test pack exists, the built-in tags already count the wither as a boss and
        // thorns damage as ignored.
        assertTrue(EntityType.WITHER.is(ManaOrbs.BOSSES), "#runelessrpg:mana_orb_bosses includes #c:bosses");
        assertTrue(host.player().damageSources().source(ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.withDefaultNamespace("thorns")), null).is(ManaOrbs.IGNORED_DAMAGE));
        // Packs a, b and c go into the world's datapacks folder and take effect only at the
        // /reload below.
        Path packs = run.resolve("world/datapacks");
        write(packs.resolve("a/data/test/tags/entity_type/undead.json"), "{\"values\": [\"minecraft:zombie\", \"minecraft:wither\"]}");
        write(packs.resolve("a/data/test/runelessrpg/mana_orbs/a.json"),
                "{\"mobs\": {\"#test:undead\": {\"count\": 7}, \"minecraft:zombie\": {\"count\": 2.5, \"factor\": 0}}}");
        // Pack b holds entries meant to be skipped: the key ? and a zombie entry whose baseChance
        // is not a number.
        write(packs.resolve("b/data/test/runelessrpg/mana_orbs/b.json"),
                "{\"mobs\": {\"#test:undead\": {\"count\": 9}, \"minecraft:wither\": {\"count\": 99}, \"?\": {}, \"minecraft:zombie\": {\"baseChance\": \"x\"}}}");
        write(packs.resolve("c/data/runelessrpg/tags/entity_type/no_mana_orbs.json"), "{\"values\": [\"minecraft:zombie\"]}");
        // Only the first output line is compared.
        assertEquals(List.of("Reloading!"), host.runCommand("/reload").subList(0, 1));
        ManaOrbData.Entry zombie = ManaOrbData.find(EntityType.ZOMBIE);
        // The zombie is in #test:undead, which packs a and b give counts 7 and 9, yet its expected
        // values come from pack a's own zombie entry, since b's zombie entry is rejected.
        assertEquals(new ManaOrbData.Entry(0, 3, null), zombie, "the id beats the tags; bad entries are skipped");
        assertEquals(9, ManaOrbData.find(EntityType.WITHER).count(), "the later pack's tag wins");
        assertTrue(EntityType.ZOMBIE.is(ManaOrbs.NO_MANA_ORBS));
        // Rewriting b with a valid zombie entry replaces pack a's count 3 with 4 after the reload.
        write(packs.resolve("b/data/test/runelessrpg/mana_orbs/b.json"), "{\"mobs\": {\"minecraft:zombie\": {\"count\": 4}}}");
        host.runCommand("/reload");
        assertEquals(4, ManaOrbData.find(EntityType.ZOMBIE).count());
        // An unparsable b contributes nothing, leaving pack a's zombie count of 3.
        write(packs.resolve("b/data/test/runelessrpg/mana_orbs/b.json"), "{\"mobs\": ");
        host.runCommand("/reload");
        assertEquals(3, ManaOrbData.find(EntityType.ZOMBIE).count(), "a broken file adds nothing");
        // A child path extends its parent's, so reverse lexicographic order puts every file before
        // the folders that hold it, and each folder is empty by the time it is deleted.
        Files.walk(packs).sorted((x, y) -> y.compareTo(x)).forEach(p -> p.toFile().delete());
        host.runCommand("/reload");
        // With every pack gone the zombie has no entry at all.
        assertNull(ManaOrbData.find(EntityType.ZOMBIE));
    }

    private static void write(Path file, String json) throws IOException {
        // The pack folders are made first, since writeString fails when the parent folder is
        // missing.
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    @Test
    void theRendererDrawsTheOrbTextureAtTheOrbAndAFullOrbPulses() {
        // Five orbs make one full orb at (53, 0, 50).
        spawn(53, 5);
        host.runCommand("wait 1");
        // The output is a header line naming render type, texture and vertex count, then one line
        // per vertex with positions relative to the camera.
        List<String> first = host.runCommand("render");
        assertEquals("item_entity_translucent_cull runelessrpg:textures/entity/mana_orb.png: 4 vertices", first.get(0));
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        double[] corner = numbers(first.get(1));
        // The midpoint of the x values of vertices 1 and 2 must sit on the orb's x, 53, measured
        // from the camera.
        assertEquals(53 - camera.x, (corner[0] + numbers(first.get(2))[0]) / 2, 1e-3);
        assertEquals(50 - camera.z, corner[2], 1e-3);
        host.runCommand("wait 5");
        // With the BOTH effect a full orb's vertices move within five ticks.
        assertNotEquals(first.subList(1, 5), host.runCommand("render").subList(1, 5), "a full orb pulses");
        // With SPARKLES only, the vertices stay put over the same five ticks and alpha is fully
        // opaque.
        RunelessClientConfig.FULL_ORB_EFFECT.set(FullOrbEffect.SPARKLES);
        List<String> steady = host.runCommand("render");
        host.runCommand("wait 5");
        assertEquals(steady.subList(1, 5), host.runCommand("render").subList(1, 5));
        assertTrue(steady.get(1).contains("alpha 255"));
    }

    @Test
    void theOrbSquareTurnsToTheCamera() {
        spawn(53, 1);
        host.runCommand("wait 1");
        // yaw and pitch, then the axis all four vertices share: east, straight down, south
        for (String[] view : new String[][] {{"-90 0", "0"}, {"0 90", "1"}, {"0 0", "2"}}) {
            host.runCommand("/tp ~ ~ ~ " + view[0]);
            int axis = Integer.parseInt(view[1]);
            // Rounding to thousandths merges float noise into one value; a square facing the
            // camera has all four vertices equal on the viewing axis.
            assertEquals(1, host.runCommand("render").subList(1, 5).stream()
                    .map(vertex -> Math.round(numbers(vertex)[axis] * 1000)).distinct().count(), view[0]);
        }
    }

    @Test
    void fullOrbsSparkleOnTheClient() {
        spawn(53, 4);
        // Sixty ticks give a full orb time to sparkle; an orb of 4 is not full, so none appear.
        host.runCommand("wait 60");
        assertEquals("0", Minecraft.getInstance().particleEngine.countParticles(), "not full, no sparkles");
        // One more orb tops the nearby orb up to 5, which makes it full.
        spawn(53, 1);
        host.runCommand("wait 60");
        assertNotEquals("0", Minecraft.getInstance().particleEngine.countParticles());
    }

    private static double[] numbers(String vertex) {
        // Trimming first keeps leading spaces from yielding an empty first word; only the first
        // three numbers, x, y and z, are read.
        String[] words = vertex.trim().split("\\s+");
        return new double[] {Double.parseDouble(words[0]), Double.parseDouble(words[1]), Double.parseDouble(words[2])};
    }
}
