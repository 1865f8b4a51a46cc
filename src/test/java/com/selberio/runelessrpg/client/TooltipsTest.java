/*
 * Drives one host, shared by all tests, through text commands to check what the client shows about
 * mana. It covers coloured mana lines and overcharge-scaled estimates in spell tooltips,
 * missing-mana feedback from client and server checks, potion tooltips for every form,
 * server-synced potion settings, and enchantment text. A bus listener records every
 * ManaInsufficientEvent. reset restores the held book, overcharge, mana, the cast-error setting
 * and the event list before each test, so tests do not depend on their order.
 */
package com.selberio.runelessrpg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.runelessrpg.api.ManaInsufficientEvent;
import com.selberio.runelessrpg.client.hud.ManaFlash;
import com.selberio.runelessrpg.client.hud.ManaTextFade;
import com.selberio.runelessrpg.mana.ManaAttachments;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.NeoForge;
import net.spell_engine.client.SpellEngineClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TooltipsTest {
    @TempDir
    static Path run;
    static StandInHost host;
    /**
     * Filled by the listener added once in start and emptied in reset, so index 0 is the current
     * test's first event.
     */
    static final List<ManaInsufficientEvent> EVENTS = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run);
        // Registered once for the whole class, so each posted event is recorded a single time.
        NeoForge.EVENT_BUS.addListener(ManaInsufficientEvent.class, EVENTS::add);
    }

    @BeforeEach
    void reset() {
        // A fresh book in the main hand gives every test the same held tooltip, free of
        // enchantments added by an earlier test such as the spell infinity one.
        host.player().setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOOK));
        host.runCommand("/attribute @s runelessrpg:overcharge base set 0");
        host.runCommand("/runelessrpg mana @s set 20");
        // 20 ticks let the new mana reach the client and outlast the server's notice throttle,
        // which serverRefusal relies on as well.
        host.runCommand("wait 20");
        SpellEngineClient.config.showSpellCastErrors = true;
        EVENTS.clear();
    }

    /** The lines of one spell in the held book's tooltip: from its name line to the next spell's name. */
    static List<String> spell(String name) {
        List<String> lines = host.runCommand("tooltip");
        // Spell names are gold lines indented by two spaces. If the name is missing, the assertion
        // prints the whole tooltip.
        int from = lines.indexOf("[gold]  " + name);
        assertTrue(from >= 0, () -> name + " not in " + lines);
        // The loop stops at the next gold line whose first character after the two spaces is not a
        // space, which is the next spell's name. Deeper-indented gold lines do not match, because
        // \S must follow the two spaces directly.
        int to = from + 1;
        while (to < lines.size() && !lines.get(to).matches("\\[gold]  \\S.*")) to++;
        // The name line itself is left out, and the result is a view over lines that callers only
        // read.
        return lines.subList(from + 1, to);
    }

    @Test
    void runeCostSpellShowsManaLineGreenThenRedWhenDrained() {
        List<String> bolt = spell("Arcane Bolt");
        // With 20 mana the 5-mana line is green. After the drop to 0, the same line must turn red.
        assertTrue(bolt.contains("[green]   Mana: 5"), bolt::toString);
        assertTrue(bolt.stream().noneMatch(line -> line.contains("Costs")), bolt::toString);

        host.runCommand("/runelessrpg mana @s set 0");
        // One tick is enough for the client's mana to recolour the line.
        host.runCommand("wait 1");
        assertTrue(spell("Arcane Bolt").contains("[red]   Mana: 5"));
    }

    @Test
    void overchargeAddsItsLineAndScalesTheEstimates() {
        // At overcharge 0 the estimate is the plain 10.0, and no Overcharge line appears.
        assertTrue(spell("Arcane Bolt").contains("[gray]   Strikes the target for 10.0 arcane damage."));
        assertTrue(spell("Arcane Bolt").stream().noneMatch(line -> line.contains("Overcharge")));

        host.runCommand("/attribute @s runelessrpg:overcharge base set 0.5");
        host.runCommand("wait 1");
        List<String> bolt = spell("Arcane Bolt");
        // Overcharge 0.5 turns 10.0 into 12.5, a 25% rise, so the shown bonus is half the
        // attribute value. Heal rises by the same 25%, from 6.0 to 7.5.
        assertTrue(bolt.contains("[gray]   Strikes the target for 12.5 arcane damage."), bolt::toString);
        assertTrue(bolt.contains("[dark_aqua]   Overcharge: +25% damage"), bolt::toString);
        List<String> heal = spell("Heal");
        assertTrue(heal.contains("[gray]   Restores 7.5 health to the caster."), heal::toString);
        assertTrue(heal.contains("[dark_aqua]   Overcharge: +25% healing"), heal::toString);
    }

    @Test
    void drainedChannelShowsPerSecondAndFreeSpellShowsNoManaLine() {
        // A 7 mana total at 3.5 per second is two seconds of channelling. Spark has no mana cost,
        // so it has no Mana line at all.
        assertTrue(spell("Arcane Beam").contains("[green]   Mana: 7 (3.5 per second)"));
        assertTrue(spell("Spark").stream().noneMatch(line -> line.contains("Mana")));
    }

    @Test
    void clientCheckFlashesShowsTheNumberAndPostsClientEvent() throws InterruptedException {
        host.runCommand("/runelessrpg mana @s set 0");
        Thread.sleep(550); // past the flash's minimum interval
        // At 0 mana, all of Arcane Bolt's 5 cost is missing, hence 5.0. The client check posts a
        // CLIENT event and puts the mana number at full alpha.
        assertEquals(List.of("[HUD] Missing Mana"), host.runCommand("cast arcane_bolt"));
        assertEquals(1, EVENTS.size());
        assertEquals(ManaInsufficientEvent.Source.CLIENT, EVENTS.get(0).getSource());
        assertEquals(5.0, EVENTS.get(0).getMissingMana(), 1e-9);
        assertEquals(1F, ManaTextFade.alpha());
        Thread.sleep(100);
        assertTrue(ManaFlash.intensity() > 0F);

        // Spell Engine's own message can be hidden; the mana feedback stays.
        SpellEngineClient.config.showSpellCastErrors = false;
        // Hiding cast errors empties the command output, but a second event with the CLIENT source
        // is still posted.
        assertEquals(List.of(), host.runCommand("cast arcane_bolt"));
        assertEquals(ManaInsufficientEvent.Source.CLIENT, EVENTS.get(1).getSource());
    }

    @Test
    void serverRefusalShowsMissingManaUnlessCastErrorsAreHidden() {
        host.runCommand("/runelessrpg mana @s set 0");
        Minecraft.getInstance().player.setData(ManaAttachments.MANA, 20.0); // the client still believes it has mana
        // The client copy says 20, so only the server refuses the cast. The source is SERVER,
        // while the missing amount is still the full 5.0.
        assertEquals(List.of("[HUD] Missing Mana"), host.runCommand("cast arcane_bolt"));
        assertEquals(ManaInsufficientEvent.Source.SERVER, EVENTS.get(0).getSource());
        assertEquals(5.0, EVENTS.get(0).getMissingMana(), 1e-9);

        host.runCommand("wait 20"); // past the server's notice throttle
        SpellEngineClient.config.showSpellCastErrors = false;
        // The client copy is set back to 20 so the second cast again passes the client check and
        // reaches the server.
        Minecraft.getInstance().player.setData(ManaAttachments.MANA, 20.0);
        assertEquals(List.of(), host.runCommand("cast arcane_bolt"));
        assertEquals(ManaInsufficientEvent.Source.SERVER, EVENTS.get(1).getSource());
    }

    @Test
    void potionLinesFollowEachEffectLineForEveryForm() {
        // A drinkable potion shows the effect name, its restore line and the sickness line after
        // it. The 25% must match manaPotionPercentPerLevel in the server file, which the next test
        // edits.
        assertEquals(List.of("Potion of Mana", "[blue] Mana", "[gray] Restores 25% of max mana",
                "[gray] Then Mana Sickness for 20 s: restores only 25%"), host.runCommand("tooltip minecraft:potion runelessrpg:mana"));
        // get(2) is the first line after the item name and the effect name.
        assertEquals("[gray] Restores up to 50% of max mana",
                host.runCommand("tooltip minecraft:splash_potion runelessrpg:strong_mana").get(2));
        // The lingering form restores per second and names no sickness.
        assertEquals(List.of("Lingering Potion of Mana", "[blue] Mana", "[gray] Restores 5% of max mana per second",
                "[gray] Causes no Mana Sickness"), host.runCommand("tooltip minecraft:lingering_potion runelessrpg:mana"));
        assertEquals("[gray] Restores 25% of max mana on hit",
                host.runCommand("tooltip minecraft:tipped_arrow runelessrpg:mana").get(2));
        assertEquals("[gray] Allows mana debt down to 50% of max mana",
                host.runCommand("tooltip minecraft:potion runelessrpg:borrowed_power").get(2));
        // A vanilla potion gets no added lines.
        assertEquals(List.of("Water Bottle", "No Effects"), host.runCommand("tooltip minecraft:potion minecraft:water"));
    }

    @Test
    void potionLinesUseTheSettingsTheServerSynced() throws Exception {
        Path file = run.resolve("config/runelessrpg-server.toml");
        String original = Files.readString(file);
        try {
            // Rewrites the server TOML on disk and reloads it. The tooltip reading 40% shows the
            // client uses the value the server synced.
            Files.writeString(file, original.replace("manaPotionPercentPerLevel = 25.0", "manaPotionPercentPerLevel = 40.0"));
            host.runCommand("config server");
            host.runCommand("wait 1");
            assertEquals("[gray] Restores 40% of max mana", host.runCommand("tooltip minecraft:potion runelessrpg:mana").get(2));
        } finally {
            // Restores the file and reloads it even if the assertion failed, so later tests on the
            // shared host read 25% again.
            Files.writeString(file, original);
            host.runCommand("config server");
        }
    }

    @Test
    void spellInfinityDescriptionReadsTheBuiltInPackText() {
        // Enchants the held book; one tick lets the tooltip update.
        host.runCommand("/enchant @s spell_engine:spell_infinity");
        host.runCommand("wait 1");
        List<String> lines = host.runCommand("tooltip");
        // The first three lines must be the item name, the enchantment name and its description,
        // and no line may mention runes.
        assertEquals(List.of("Book", "[gray] Spell Infinity",
                        "[dark_gray] Lowers the mana cost of spells cast with this item, and the floor of the mana cost reduction."),
                lines.subList(0, 3));
        assertFalse(lines.stream().anyMatch(line -> line.contains("need no runes")));
    }
}
