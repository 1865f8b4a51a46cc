/*
 * Drives a live host through mana-paid spell casts and checks what each cast charges, refuses and
 * signals. The host starts once for the class, and two bus listeners registered then stay active
 * for every test: one records insufficient-mana signals, the other multiplies every cost by
 * costFactor. The per-test setup restores the default server config, turns regeneration off,
 * refills mana to 20 and leaves one fresh zombie at 2 0 0, so every test starts from the same
 * numbers. Config changes go through config(), which edits the TOML file in place and reloads it.
 * Casts go either through the "cast" command, which returns the lines it prints, or straight
 * through the player's interactor, the way a client request would arrive.
 */
package com.selberio.runelessrpg.cost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.runelessrpg.api.ManaCategory;
import com.selberio.runelessrpg.api.ManaCostEvent;
import com.selberio.runelessrpg.api.ManaInsufficientEvent;
import com.selberio.runelessrpg.api.RunelessApi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.NeoForge;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.cost.SpellCooldowns;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** arcane_bolt: 5 mana, 10 damage; arcane_beam: 7 mana, 40 ticks with 4 channel ticks of 3 damage. No regeneration. */
class CastCostTest {
    static final ResourceLocation BOLT = ResourceLocation.parse("spell_engine:arcane_bolt");
    static final ResourceLocation BEAM = ResourceLocation.parse("spell_engine:arcane_beam");
    @TempDir
    static Path run;
    static StandInHost host;
    static String defaults;
    /**
     * Every ManaInsufficientEvent posted while the class runs, in order; the setup clears it, so
     * indexes count from the start of the current test.
     */
    static final List<ManaInsufficientEvent> SIGNALS = new ArrayList<>();
    /**
     * Read by the ManaCostEvent listener on every cost it sees, so setting it to 2 doubles
     * whatever the rest of the cost pipeline computed; the setup puts it back to 1.
     */
    static double costFactor = 1;
    static Zombie zombie;

    @BeforeAll
    static void start() throws IOException {
        host = StandInHost.start(run);
        // Registered once for the whole class, because the bus listeners stay for as long as the
        // host runs.
        NeoForge.EVENT_BUS.addListener(ManaInsufficientEvent.class, SIGNALS::add);
        NeoForge.EVENT_BUS.addListener(ManaCostEvent.class, event -> event.setCost(event.getCost() * costFactor));
        // Snapshot of the generated config before any test edits it; the setup writes it back each
        // time.
        defaults = Files.readString(run.resolve("config/runelessrpg-server.toml"));
    }

    /** Sets a key in the server config file and reloads it. */
    static void config(String key, String value) throws IOException {
        Path file = run.resolve("config/runelessrpg-server.toml");
        // The multiline pattern keeps the indentation and "key = " and replaces only the value on
        // the first matching line. The key goes into the pattern as is, and a key that matches
        // nothing leaves the file unchanged without any error.
        Files.writeString(file, Files.readString(file).replaceFirst("(?m)^(\\s*" + key + " = ).*$", "$1" + value));
        // Writing the file alone changes nothing; the reload command plus one tick applies it on
        // the server.
        host.runCommand("config server");
        host.tick(1);
    }

    @BeforeEach
    void survivalBookZombieAndMana() throws IOException {
        host.runCommand("/gamemode survival");
        // Zombies left by an earlier test would make summon() return the wrong entity.
        host.player().level().getEntitiesOfClass(Zombie.class, host.player().getBoundingBox().inflate(8), z -> true).forEach(Zombie::kill);
        cooledDown();
        // The defaults are written back without their own reload; the config call on the next line
        // reloads both changes at once.
        Files.writeString(run.resolve("config/runelessrpg-server.toml"), defaults);
        // With regeneration at zero, any change in mana after a cast is exactly what that cast
        // charged.
        config("baseManaRegen", "0.0");
        host.player().getInventory().items.replaceAll(stack -> ItemStack.EMPTY);
        host.runCommand("/give @s minecraft:book");
        zombie = summon();
        setMana(20);
        SIGNALS.clear();
        costFactor = 1;
    }

    static void cooledDown() {
        // Waits out the beam cooldown and the heal cooldown, because tests use heal to cut the
        // beam short, and a cooldown left over from one test would block the next test's cast.
        while (SpellCooldowns.remainingSeconds(host.player(), BEAM) > 0
                || SpellCooldowns.remainingSeconds(host.player(), ResourceLocation.parse("spell_engine:heal")) > 0) host.tick(1);
    }

    static Zombie summon() {
        host.runCommand("/summon minecraft:zombie 2 0 0");
        // Takes the first living zombie within 8 blocks; this holds only because the setup killed
        // the others and the earlier targets in a test are already dead.
        return host.player().level().getEntitiesOfClass(Zombie.class, host.player().getBoundingBox().inflate(8), Zombie::isAlive).get(0);
    }

    /** Sets the mana and lets a tick pass, so the client knows it too. */
    static void setMana(double mana) {
        RunelessApi.setMana(host.player(), mana);
        host.tick(1);
    }

    static double mana() {
        return RunelessApi.getMana(host.player());
    }

    static void requestCast(ResourceLocation id) {
        // Sends a cast request as the client would, without the client-side mana check that the
        // "cast" command goes through.
        host.player().getInteractor().requestCast(id, SpellCast.TargetSnapshot.EMPTY);
    }

    @Test
    void aRuneCostSpellCostsItsTierCostAndHitsWithoutRunes() {
        assertEquals(List.of("Zombie #" + zombie.getId() + ": health 20.0 -> 10.0"), host.runCommand("cast arcane_bolt"));
        assertEquals(15.0, mana());
    }

    @Test
    void withTooLittleManaTheCastIsRefusedOnceAndNothingIsCharged() {
        setMana(3);
        assertEquals(List.of("[HUD] Missing Mana"), host.runCommand("cast arcane_bolt"));
        assertEquals(3.0, mana());
        assertEquals(20.0, zombie.getHealth());
        assertEquals(1, SIGNALS.size());
        // 2 is the bolt's cost of 5 minus the 3 mana held.
        assertEquals(2.0, SIGNALS.get(0).getMissingMana(), 1e-9);
    }

    @Test
    void aServerRefusalSendsTheInsufficientSignalAtMostOncePerTenTicks() {
        // No tick follows, so the client still believes the player has 20 mana and keeps sending
        // requests that only the server refuses.
        RunelessApi.setMana(host.player(), 3);
        // what a client that still shows more mana sends
        requestCast(BOLT);
        requestCast(BOLT);
        // Trace: two requests at tick 0 give one signal; the request at tick 9 is still inside the
        // ten-tick window, and only the request at tick 10 produces the second signal.
        host.tick(9);
        requestCast(BOLT);
        host.tick(1);
        assertEquals(1, SIGNALS.size());
        assertEquals(ManaInsufficientEvent.Source.SERVER, SIGNALS.get(0).getSource());
        requestCast(BOLT);
        host.tick(1);
        assertEquals(2, SIGNALS.size());
        assertEquals(3.0, mana());
    }

    @Test
    void manaModesDecideHowFarACastMayGoIntoDebt() throws IOException {
        config("manaMode", "\"DEBT\"");
        setMana(3);
        host.runCommand("cast arcane_bolt");
        // In DEBT mode a 5-mana cast with 3 mana goes through and leaves 3 - 5 = -2.
        assertEquals(-2.0, mana());
        host.tick(1);
        assertEquals(List.of("[HUD] Missing Mana"), host.runCommand("cast arcane_bolt"));
        setMana(0);
        host.runCommand("cast arcane_bolt");
        assertTrue(SIGNALS.get(SIGNALS.size() - 1).getMissingMana() > 0);
        config("manaMode", "\"DEBT_LIMIT\"");
        setMana(2.5);
        host.runCommand("cast arcane_bolt");
        // DEBT_LIMIT lets 2.5 - 5 reach -2.5, but 2.4 - 5 = -2.6 goes past the allowed debt and is
        // refused.
        assertEquals(-2.5, mana());
        setMana(2.4);
        assertEquals(List.of("[HUD] Missing Mana"), host.runCommand("cast arcane_bolt"));
    }

    @Test
    void creativePlayersCastForFreeUnlessTheConfigSaysOtherwise() throws IOException {
        host.runCommand("/gamemode creative");
        setMana(3);
        // The single line is the hit report, so the cast went through while no mana was taken.
        assertEquals(1, host.runCommand("cast arcane_bolt").size());
        assertEquals(3.0, mana());
        config("creativeFreeCasting", "false");
        setMana(20);
        host.runCommand("cast arcane_bolt");
        assertEquals(15.0, mana());
    }

    @Test
    void theManaCostAttributeScalesTheCostDownToTheFloorWhichSpellInfinityLowers() {
        host.runCommand("/attribute @s runelessrpg:mana_cost base set 0.2");
        host.runCommand("cast arcane_bolt");
        // 5 × 0.2 would charge 1, but 20 - 17.5 shows 2.5 was taken, the floor.
        assertEquals(17.5, mana());
        host.player().getMainHandItem().enchant(host.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolderOrThrow(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse("spell_engine:spell_infinity"))), 1);
        host.runCommand("cast arcane_bolt");
        // With spell_infinity on the main-hand item, the same cast takes 1.5, so the floor is
        // lower.
        assertEquals(16.0, mana());
        host.runCommand("/attribute @s runelessrpg:mana_cost base set 1.0");
        // Two bolts of 10 damage have killed the 20-health zombie, so a new target is needed for
        // the cast to hit.
        summon();
        host.runCommand("cast arcane_bolt");
        // At attribute 1.0 with the enchantment still on the item, the bolt takes 16 - 12 = 4
        // instead of 5.
        assertEquals(12.0, mana());
    }

    @Test
    void costEventListenersAndOverchargeChangeTheChargedCost() {
        costFactor = 2;
        host.runCommand("cast arcane_bolt");
        // The listener doubles 5 to 10, taking mana from 20 to 10.
        assertEquals(10.0, mana());
        costFactor = 1;
        host.runCommand("/attribute @s runelessrpg:overcharge base set 0.5");
        host.runCommand("cast arcane_bolt");
        // Overcharge 0.5 raises 5 to 7.5, taking mana from 10 to 2.5.
        assertEquals(2.5, mana());
        // Attribute values are not reset by the per-test setup, so this test resets overcharge
        // itself.
        host.runCommand("/attribute @s runelessrpg:overcharge base set 0.0");
    }

    @Test
    void categoriesAndTierCostsComeFromTheCostTagsAndTheServerConfig() throws IOException {
        var shockwave = SpellRegistry.from(host.player().level()).getHolder(ResourceLocation.parse("spell_engine:shockwave")).orElseThrow();
        assertEquals(ManaCategory.CLASS_SKILL, ManaCosts.resolve(host.player().level(), shockwave).category());
        host.runCommand("cast shockwave");
        host.runCommand("cast spark");
        // Shockwave and spark together take 20 - 16.25 = 3.75.
        assertEquals(16.25, mana());
        config("classSkillsEnabled", "false");
        config("tierCosts", "[1, 8]");
        host.runCommand("/give @s minecraft:book");
        host.runCommand("cast arcane_bolt");
        // With tier costs [1, 8], the bolt takes 8, moving mana from 16.25 to 8.25.
        assertEquals(8.25, mana());
        // With class skills disabled, shockwave resolves to NONE instead of CLASS_SKILL.
        assertEquals(ManaCategory.NONE, ManaCosts.resolve(host.player().level(), shockwave).category());
    }

    @Test
    void drainModeChargesEachChannelTickAndTheStartShare() throws IOException {
        host.runCommand("cast arcane_beam 10");
        // Ten ticks of channelling reach one channel tick: 1.75 mana (7 / 4) and 3 damage.
        assertEquals(18.25, mana());
        assertEquals(17.0, zombie.getHealth());
        cooledDown();
        config("channelStartPercent", "50.0");
        host.runCommand("cast arcane_beam");
        // With a 50% start share, the cast takes 3.5 when it starts plus 4 × 1.75 = 7 over the
        // channel ticks.
        assertEquals(18.25 - 3.5 - 7, mana());
        // Four channel ticks of 3 damage take the zombie from 17 to 5.
        assertEquals(5.0, zombie.getHealth());
    }

    @Test
    void aDrainingChannelNeedsOneTickToStartAndEndsWhenTheManaIsGone() {
        setMana(1.5);
        // 1.5 does not cover even the first channel tick of 1.75, so the beam is refused at the
        // start.
        assertEquals(List.of("[HUD] Missing Mana"), host.runCommand("cast arcane_beam"));
        setMana(4);
        requestCast(BEAM);
        host.tick(30);
        assertNull(host.player().getInteractor().process());
        // Trace: 4 mana pays two ticks of 1.75, leaving 0.5, and the zombie takes two hits (20 to
        // 14); the channel then stops, and the server reports the refusal as the second signal.
        assertEquals(0.5, mana());
        assertEquals(14.0, zombie.getHealth());
        assertEquals(ManaInsufficientEvent.Source.SERVER, SIGNALS.get(1).getSource());
    }

    @Test
    void startModeChargesTheWholeCostAtTheStartAndEndModeAtTheRelease() throws IOException {
        config("channelCostMode", "\"START\"");
        requestCast(BEAM);
        // In START mode the whole 7 is taken as soon as the request is handled, before any tick
        // passes.
        assertEquals(13.0, mana());
        host.tick(40);
        assertEquals(13.0, mana());
        cooledDown();
        config("channelCostMode", "\"END\"");
        requestCast(BEAM);
        host.tick(39);
        assertEquals(13.0, mana());
        host.tick(1);
        // In END mode nothing is charged for 39 ticks; the 40th tick, when the channel ends, takes
        // the full 7.
        assertEquals(6.0, mana());
        cooledDown();
        // 6 mana is below the full 7 that END mode needs, so the cast is refused up front.
        assertEquals(List.of("[HUD] Missing Mana"), host.runCommand("cast arcane_beam"));
    }

    @Test
    void aChannelCutShortGetsACooldownForTheShareItRan() throws IOException {
        requestCast(BEAM);
        host.tick(15);
        host.runCommand("cast heal");
        // Cut off by heal after 15 of 40 ticks, the beam gets 15/40 of a 4-second cooldown, 1.5
        // seconds.
        assertEquals(4 * 15 / 40F, SpellCooldowns.remainingSeconds(host.player(), BEAM), 1e-6);
        cooledDown();
        // The previous beam drained mana, so it is refilled before each new beam.
        setMana(20);
        requestCast(BEAM);
        host.tick(5);
        host.runCommand("cast heal");
        // Cut off after only 5 ticks, the beam gets no cooldown at all.
        assertEquals(0F, SpellCooldowns.remainingSeconds(host.player(), BEAM));
        cooledDown();
        config("cooldownOnChannelAbort", "false");
        setMana(20);
        requestCast(BEAM);
        host.tick(15);
        host.runCommand("cast heal");
        assertEquals(0F, SpellCooldowns.remainingSeconds(host.player(), BEAM));
    }
}
