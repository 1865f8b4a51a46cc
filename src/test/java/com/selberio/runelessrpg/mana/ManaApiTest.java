/*
 * Exercises the public mana API against a running server and its client: clamping of set, add and
 * spend calls, the reason carried by each ManaChangeEvent, handing storage to a foreign
 * ManaStorage and back, regeneration sync steps, the play payloads, attribute bonus grouping and
 * the display settings. Change and insufficient-mana events are recorded into static lists by
 * listeners registered once. Each test starts with 20 mana and an empty change list, and tests
 * that swap storage or add modifiers undo that so the next test sees the built-in maximum of 20.
 */
package com.selberio.runelessrpg.mana;

import static org.junit.jupiter.api.Assertions.*;

import com.selberio.runelessrpg.api.ManaBonus;
import com.selberio.runelessrpg.api.ManaChangeEvent;
import com.selberio.runelessrpg.api.ManaChangeEvent.Reason;
import com.selberio.runelessrpg.api.ManaInsufficientEvent;
import com.selberio.runelessrpg.api.ManaStorage;
import com.selberio.runelessrpg.api.RunelessApi;
import com.selberio.runelessrpg.client.ClientManaState;
import com.selberio.runelessrpg.cost.CostSettings;
import com.selberio.runelessrpg.cost.SpellCostOverrides;
import com.selberio.runelessrpg.network.ManaSyncPayload;
import com.selberio.runelessrpg.network.SpellCostOverridesPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ManaApiTest {
    @TempDir
    static Path run;
    static StandInHost host;
    static ServerPlayer player;
    /**
     * Shared by all tests; events is cleared before each test while insufficient never is, so its
     * one test sees everything posted since start.
     */
    static final List<ManaChangeEvent> events = new ArrayList<>();
    static final List<ManaInsufficientEvent> insufficient = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run);
        player = host.player();
        NeoForge.EVENT_BUS.addListener(ManaChangeEvent.class, events::add);
        NeoForge.EVENT_BUS.addListener(ManaInsufficientEvent.class, insufficient::add);
    }

    @BeforeEach
    void reset() {
        RunelessApi.setMana(player, 20);
        // Cleared after setMana so the reset's own API event is not counted.
        events.clear();
    }

    static String last() {
        ManaChangeEvent e = events.get(events.size() - 1);
        // Formats the newest event with Double.toString values, for example "API 20.0 -> 5.0".
        return e.getReason() + " " + e.getOldMana() + " -> " + e.getNewMana();
    }

    @Test
    void setAddAndTrySpendClampToTheRangeAndPostApiEvents() {
        RunelessApi.setMana(player, 5);
        assertEquals("API 20.0 -> 5.0", last());
        RunelessApi.setMana(player, 500);
        // 500 is clamped to the maximum of 20.
        assertEquals("API 5.0 -> 20.0", last());
        RunelessApi.addMana(player, -100);
        assertEquals("API 20.0 -> 0.0", last());
        // At 0 mana trySpend refuses and posts no event; the 5 counted below are the two sets, the
        // two adds and the successful trySpend.
        assertFalse(RunelessApi.trySpend(player, 1));
        RunelessApi.addMana(player, 10);
        assertTrue(RunelessApi.trySpend(player, 3));
        assertEquals("API 10.0 -> 7.0", last());
        // The client already holds 7.0, so each API change is synced at once.
        assertEquals(7.0, ClientManaState.getMana());
        assertEquals(5, events.size());
    }

    @Test
    void spendGiveAndTakeKeepTheirOwnFloorsAndReasons() {
        assertTrue(RunelessApi.spend(player, 3, false));
        assertEquals("EXTERNAL 20.0 -> 17.0", last());
        // A spend larger than the 17 held fails instead of going below zero.
        assertFalse(RunelessApi.spend(player, 100, false));
        RunelessApi.giveMana(player, 100, Reason.POTION);
        assertEquals("POTION 17.0 -> 20.0", last());
        RunelessApi.takeMana(player, 25, Reason.ORB);
        assertEquals("ORB 20.0 -> 0.0", last());
        // Taking from 0 posts no event, nor does the failed spend above, which is why only 5
        // events are counted.
        RunelessApi.takeMana(player, 5, Reason.ORB);
        // Unlike the API calls, a spell spend can go below zero: 0 minus 5 records -5.
        ManaManager.spendForSpell(player, 5, true);
        assertEquals("SPELL 0.0 -> -5.0", last());
        RunelessApi.giveMana(player, 3, Reason.LEECH);
        assertEquals("LEECH -5.0 -> -2.0", last());
        assertEquals(5, events.size());
    }

    @Test
    void aForeignStorageTakesTheManaOverWithDebtRepaymentAndOutsideChanges() {
        Store store = new Store();
        // Spending 25 of 20 leaves the built-in storage at -5 before the foreign store is
        // installed.
        ManaManager.spendForSpell(player, 25, true);
        try {
            // On handover the store receives 0 and the part below zero is kept as debt, so getMana
            // reports 0 − 5 = -5.
            RunelessApi.setStorage(store);
            assertEquals(0.0, store.held.get(player.getUUID()));
            assertEquals(5.0, RunelessApi.getDebt(player));
            assertEquals(-5.0, RunelessApi.getMana(player));
            // Writing the map directly models a change the other storage made outside this API.
            store.held.put(player.getUUID(), 8.0);
            host.runCommand("wait 1");
            // After one tick the debt is repaid from the new 8, leaving 3, and the change is
            // posted as EXTERNAL from -5 to 3.
            assertEquals(3.0, store.held.get(player.getUUID()));
            assertEquals(0.0, RunelessApi.getDebt(player));
            assertEquals("EXTERNAL -5.0 -> 3.0", last());
            assertEquals(3.0, ClientManaState.getMana());
            // The client sees the store's own maximum of 10.
            assertEquals(10.0, RunelessApi.getMaxMana(Minecraft.getInstance().player));
            RunelessApi.resetStorage();
            // Resetting copies the store's 3 back into the MANA attachment, and the maximum
            // returns to the attribute's 20.
            assertEquals(3.0, player.getData(ManaAttachments.MANA));
            assertEquals(20.0, RunelessApi.getMaxMana(player));
            RunelessApi.setMana(player, 20);
            RunelessApi.setStorage(store);
            // Handing 20 to a store capped at 10 is posted as an EXTERNAL drop to 10.
            assertEquals("EXTERNAL 20.0 -> 10.0", last());
        } finally {
            // Always brings back the built-in storage so later tests never read from this local
            // store.
            RunelessApi.resetStorage();
        }
    }

    @Test
    void regenerationSyncsInStepsOfAtLeastFivehundredthsOrOnReachingTheMaximum() {
        RunelessApi.setMana(player, 10);
        events.clear();
        host.runCommand("wait 1");
        // Regen of 0.5 per second adds 0.025 in one tick (0.5 / 20) on the server, but the client
        // keeps 10.0 because that step is below 0.05.
        assertEquals(10.025, RunelessApi.getMana(player), 1e-9);
        assertEquals(10.0, ClientManaState.getMana());
        host.runCommand("wait 9");
        assertEquals(10.25, ClientManaState.getMana(), 0.03);
        // Ten ticks add 0.25, about five sync steps of 0.05; events follow those steps rather than
        // every tick, and summed rounding can shift one step, hence 4 to 5.
        assertTrue(events.size() >= 4 && events.size() <= 5 && events.stream().allMatch(e -> e.getReason() == Reason.REGEN));
        RunelessApi.setMana(player, 19.99);
        host.runCommand("wait 1");
        // A step of only 0.01 is synced here because it reaches the maximum of 20.
        assertEquals(20.0, ClientManaState.getMana());
    }

    @Test
    void theFourPlayPayloadsReachTheClientHandlers() throws Exception {
        // Delivery is checked right after sendToPlayer, so in this host it completes within the
        // call.
        PacketDistributor.sendToPlayer(player, new ManaSyncPayload(12.5, true, 40));
        assertEquals(40.0, RunelessApi.getMaxMana(Minecraft.getInstance().player));
        assertEquals(12.5, Minecraft.getInstance().player.getData(ManaAttachments.MANA));
        // Syncing from the server replaces the client maximum of 40 with the player's real 20.
        ManaManager.sync(player);
        assertEquals(20.0, RunelessApi.getMaxMana(Minecraft.getInstance().player));

        ResourceLocation spell = ResourceLocation.fromNamespaceAndPath("test", "spell");
        SpellCostOverrides.Value value = new SpellCostOverrides.Value(7, true, false);
        PacketDistributor.sendToPlayer(player, new SpellCostOverridesPayload(Map.of(spell, value)));
        assertEquals(value, SpellCostOverrides.get(true, spell).orElseThrow());

        assertEquals(CostSettings.server(), CostSettings.client());
        Path toml = run.resolve("config/runelessrpg-server.toml");
        // Raises maxDebtPercent in the written server config from 50 to 75; the reload plus one
        // tick carries it into the client settings.
        Files.writeString(toml, Files.readString(toml).replace("maxDebtPercent = 50", "maxDebtPercent = 75"));
        host.runCommand("config server");
        host.runCommand("wait 1");
        assertEquals(75.0, CostSettings.client().maxDebtPercent());

        // A negative missing amount is posted as 0.0 and a positive one as given, both marked as
        // coming from the server.
        RunelessApi.signalInsufficientMana(player, -2);
        RunelessApi.signalInsufficientMana(player, 3.5);
        assertEquals(List.of(0.0, 3.5), insufficient.stream().map(ManaInsufficientEvent::getMissingMana).toList());
        assertEquals(ManaInsufficientEvent.Source.SERVER, insufficient.get(0).getSource());
    }

    @Test
    void manaBonusRegroupsModifiersAndTheDisplaySettingsFallBackSafely() {
        host.runCommand("/attribute @s runelessrpg:max_mana modifier add test:a 10 add_value");
        host.runCommand("/attribute @s runelessrpg:max_mana modifier add other:b 0.5 add_multiplied_base");
        host.runCommand("/attribute @s runelessrpg:max_mana modifier add test:c 0.1 add_multiplied_total");
        ManaBonus bonus = RunelessApi.getManaBonus(player);
        // Modifiers are grouped by operation: add_value 10, add_multiplied_base 0.5, and
        // add_multiplied_total kept as the factor 1.1.
        assertEquals(new ManaBonus.Part(10, 0.5, 1.1), bonus.maxMana());
        // (20 + 10) × (1 + 0.5) × 1.1 = 30 × 1.5 × 1.1 = 49.5, the same as the live attribute
        // value.
        assertEquals(49.5, bonus.maxMana().applyTo(20), 1e-9);
        assertEquals(RunelessApi.getMaxMana(player), bonus.maxMana().applyTo(20), 1e-9);
        // Given "other", the base-multiplied part reads 0.0, so the modifier other:b is left out
        // of that result.
        assertEquals(0.0, RunelessApi.getManaBonus(player, "other").maxMana().addMultipliedBase());
        // Removes the three modifiers so later tests start from a maximum of 20.
        for (String id : List.of("test:a", "other:b", "test:c")) {
            host.runCommand("/attribute @s runelessrpg:max_mana modifier remove " + id);
        }

        RunelessApi.setDisplayFactor(2.5);
        assertEquals(2.5, RunelessApi.getDisplayFactor());
        // Zero, negative, NaN and infinite factors all fall back to 1.0, which also leaves the
        // factor at 1.0 for later tests.
        for (double bad : new double[] {0, -1, Double.NaN, Double.POSITIVE_INFINITY}) {
            RunelessApi.setDisplayFactor(bad);
            assertEquals(1.0, RunelessApi.getDisplayFactor());
        }
        RunelessApi.setExternalManaDisplay("othermod");
        assertEquals("othermod", RunelessApi.getExternalManaDisplay());
        // A blank name clears the external display to null.
        RunelessApi.setExternalManaDisplay("  ");
        assertNull(RunelessApi.getExternalManaDisplay());
    }

    /** A foreign store holding at most 10, which cannot go negative. */
    static final class Store implements ManaStorage {
        /**
         * Keyed by player UUID; a player with no entry reads as 0.0.
         */
        final Map<UUID, Double> held = new HashMap<>();
        public ResourceLocation id() { return ResourceLocation.fromNamespaceAndPath("test", "store"); }
        public double getMana(ServerPlayer p) { return held.getOrDefault(p.getUUID(), 0.0); }
        public double getMaxMana(ServerPlayer p) { return 10; }
        public void setMana(ServerPlayer p, double mana) { held.put(p.getUUID(), mana); }
    }
}
