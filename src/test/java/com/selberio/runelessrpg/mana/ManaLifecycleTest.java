/*
 * Follows a player's mana through attribute limits, regeneration, server config reloads, death and
 * respawn, dimension changes and relog, checking the server value, the synced client value and
 * event reasons. Each test starts with a max mana base of 20, full mana and an empty event list.
 * Config edits go through serverConfig, which rewrites the server TOML, reloads it and waits a
 * tick, and each test writes the old value back in finally.
 */
package com.selberio.runelessrpg.mana;

import static org.junit.jupiter.api.Assertions.*;

import com.selberio.runelessrpg.api.ManaChangeEvent;
import com.selberio.runelessrpg.api.RunelessApi;
import com.selberio.runelessrpg.client.ClientManaState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ManaLifecycleTest {
    @TempDir
    static Path run;
    static StandInHost host;
    static final List<ManaChangeEvent> events = new ArrayList<>();
    static double seeded;

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run);
        // Read right after start, before any command, so it holds the mana the player joined with.
        seeded = host.player().getData(ManaAttachments.MANA);
        NeoForge.EVENT_BUS.addListener(ManaChangeEvent.class, events::add);
    }

    @BeforeEach
    void reset() {
        host.runCommand("/attribute @s runelessrpg:max_mana base set 20");
        host.runCommand("/runelessrpg mana @s set 20");
        events.clear();
    }

    static ServerPlayer player() {
        // Asks the host each time because respawn replaces the ServerPlayer object.
        return host.player();
    }

    static String line(String command) {
        return String.join("\n", host.runCommand(command));
    }

    static void serverConfig(String key, String value) throws Exception {
        Path toml = run.resolve("config/runelessrpg-server.toml");
        // In multi-line mode the pattern matches the whole line starting with the key, and $1
        // keeps the indentation and "key = " so only the value changes.
        Files.writeString(toml, Files.readString(toml).replaceAll("(?m)^(\\s*" + key + " = ).*$", "$1" + value));
        host.runCommand("config server");
        // One tick lets the reloaded values reach the player before any assertion.
        host.runCommand("wait 1");
    }

    @Test
    void everyPlayerHasTheSixSyncedAttributesWithTheirDefaultsAndRanges() {
        // Rows are {default, min, max} in the same order as ids.
        double[][] expected = {{20, 0, 100000}, {0.5, -1000, 1000}, {1, 0, 10}, {0, 0, 10}, {0, 0, 1}, {0, 0, 1}};
        String[] ids = {"max_mana", "mana_regen", "mana_cost", "overcharge", "mana_leech", "spell_mana_leech"};
        for (int i = 0; i < ids.length; i++) {
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.fromNamespaceAndPath("runelessrpg", ids[i]));
            AttributeInstance instance = player().getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
            assertTrue(attribute.isClientSyncable(), ids[i]);
            assertEquals(expected[i][0], instance.getValue(), ids[i]);
            // Bases far outside the range show the clamp: 1e9 reads as the max and -1e9 as the
            // min, then the base goes back to the default.
            instance.setBaseValue(1e9);
            assertEquals(expected[i][2], instance.getValue(), ids[i]);
            instance.setBaseValue(-1e9);
            assertEquals(expected[i][1], instance.getValue(), ids[i]);
            instance.setBaseValue(expected[i][0]);
        }
    }

    @Test
    void joinShowsFullManaAndRegenerationFollowsARaisedMaximumOnBothSides() {
        assertEquals(20.0, seeded);
        assertEquals("Base value for attribute Max Mana for entity Dev set to 50.0", line("/attribute @s runelessrpg:max_mana base set 50"));
        // 40 ticks at 0.5 per second add 1, so regen now runs past the old 20 to 21; the client
        // may lag by one sync step, hence the 0.05 tolerance.
        host.runCommand("wait 40");
        assertEquals(21.0, RunelessApi.getMana(player()), 1e-9);
        assertEquals(21.0, ClientManaState.getMana(), 0.05);
        assertEquals(ClientManaState.getMana(), RunelessApi.getMana(Minecraft.getInstance().player));
        assertEquals(50.0, RunelessApi.getMaxMana(Minecraft.getInstance().player));
        assertTrue(events.stream().allMatch(e -> e.getReason() == ManaChangeEvent.Reason.REGEN));
        // Lowering the maximum below the current 21 clamps mana to 10 within a tick, posted as
        // CLAMP.
        host.runCommand("/attribute @s runelessrpg:max_mana base set 10");
        host.runCommand("wait 1");
        assertEquals(10.0, ClientManaState.getMana());
        assertEquals(ManaChangeEvent.Reason.CLAMP, events.get(events.size() - 1).getReason());
    }

    @Test
    void aNegativeRegenBaseFromTheReloadedServerConfigDrainsToZeroAndStops() throws Exception {
        serverConfig("baseManaRegen", "-4.0");
        try {
            assertEquals(-4.0, RunelessApi.getManaRegen(player()));
            // 200 ticks at -4 per second would remove 40, twice the 20 held, so mana has to stop
            // at 0 rather than go negative.
            host.runCommand("wait 200");
            assertEquals(0.0, RunelessApi.getMana(player()));
            assertEquals(0.0, ClientManaState.getMana());
        } finally {
            serverConfig("baseManaRegen", "0.5");
        }
    }

    @Test
    void aConfigReloadReappliesTheBasesAndClampsAtOnce() throws Exception {
        serverConfig("baseMaxMana", "8.0");
        try {
            assertEquals(8.0, RunelessApi.getMana(player()));
            // The first event after the reset is the CLAMP from 20 down to the new 8.
            assertEquals(ManaChangeEvent.Reason.CLAMP, events.get(0).getReason());
        } finally {
            serverConfig("baseMaxMana", "20.0");
        }
    }

    @Test
    void deathCarriesManaOverAndRespawnRefillsOnTheNextTick() {
        host.runCommand("/runelessrpg mana @s set 4");
        host.runCommand("/kill");
        host.runCommand("wait 3");
        assertFalse(player().isAlive());
        // Kept to prove respawn produces a different player object.
        ServerPlayer dead = player();
        assertEquals("Dev respawned", line("respawn"));
        assertTrue(player() != dead && player().isAlive());
        // The new player carries the dead player's 4 before the refill.
        assertEquals(4.0, player().getData(ManaAttachments.MANA));
        host.runCommand("wait 1");
        // One tick later mana is refilled to about 20 and a RESPAWN event from 4.0 is posted.
        assertEquals(20.0, RunelessApi.getMana(player()), 0.03);
        assertTrue(events.stream().anyMatch(e -> e.getReason() == ManaChangeEvent.Reason.RESPAWN && e.getOldMana() == 4.0));
    }

    @Test
    void leavingTheEndKeepsManaAndAnotherDimensionClampsToTheMaximum() {
        host.runCommand("dimension minecraft:the_end");
        host.runCommand("/runelessrpg mana @s set 6");
        // Coming back from the End keeps the 6, and regen resumes: one tick adds 0.025.
        host.runCommand("dimension minecraft:overworld");
        assertEquals(6.0, player().getData(ManaAttachments.MANA));
        host.runCommand("wait 1");
        assertEquals(6.025, RunelessApi.getMana(player()), 1e-9);

        // Writes 70, above the maximum, straight into the attachment to see the dimension change
        // clamp it to 20 on both sides.
        player().setData(ManaAttachments.MANA, 70.0);
        assertEquals("Dev is in minecraft:the_nether", line("dimension minecraft:the_nether"));
        assertEquals(20.0, player().getData(ManaAttachments.MANA));
        assertEquals(20.0, ClientManaState.getMana());
        // Returns to the overworld so later tests start there.
        host.runCommand("dimension minecraft:overworld");
    }

    @Test
    void relogKeepsTheStoredValueAndFoldsRecordedDebt() {
        host.runCommand("/runelessrpg mana @s set 13.5");
        // Recorded debt of 3 is folded in on relog: 13.5 − 3 = 10.5, and the DEBT attachment is
        // removed.
        player().setData(ManaAttachments.DEBT, 3.0);
        host.runCommand("relog");
        assertEquals(10.5, RunelessApi.getMana(player()));
        assertFalse(player().hasData(ManaAttachments.DEBT));
        assertEquals(10.5, ClientManaState.getMana());
        assertEquals(10.5, Minecraft.getInstance().player.getData(ManaAttachments.MANA));
    }
}
