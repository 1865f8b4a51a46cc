/*
 * Runs the mod's /runelessrpg commands through a shared StandInHost, either as the player Dev or,
 * through the console helper, as the server console, and compares the exact chat or log lines. It
 * covers reading and setting mana with clamping and broadcast, the step-by-step cost breakdown of
 * a spell, spell id suggestions, the JSON cost report, and the error text for bad input, missing
 * players and missing permission. The host's state persists across tests, so tests that turn
 * cheats off or block the report path put them back in finally blocks.
 */
package com.selberio.runelessrpg.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selberio.runelessrpg.api.RunelessApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.StandInHost;
import net.spell_engine.api.spell.registry.SpellRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunelessCommandsTest {
    /**
     * Prefix the host puts on lines the server logs; feedback echoed to the console starts with
     * it.
     */
    private static final String CONSOLE = "[main] INFO net.minecraft.server.MinecraftServer - ";
    @TempDir
    static Path run;
    static StandInHost host;

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run);
    }

    private static List<String> console(String command) {
        // Sends the command as the console and strips that prefix, so console output compares like
        // player chat.
        return host.runCommand("console " + command).stream().map(line -> line.replace(CONSOLE, "")).toList();
    }

    @Test
    void getPrintsManaMaxAndRegenToOneDecimal() {
        RunelessApi.setMana(host.player(), 12.25);
        // 12.25 prints as 12.3, next to the player's max of 20.0 and regeneration of 0.5/s.
        assertEquals(List.of("Dev has 12.3 / 20.0 mana (regeneration 0.5/s)"), host.runCommand("/runelessrpg mana @s get"));
    }

    @Test
    void setAndAddStayWithinZeroAndMaxAndAreBroadcast() {
        // The second line is the broadcast copy that reaches the server log as a bracketed
        // message.
        assertEquals(List.of("Set the mana of Dev to 7.5 / 20.0", CONSOLE + "[Dev: Set the mana of Dev to 7.5 / 20.0]"),
                host.runCommand("/runelessrpg mana @s set 7.5"));
        // Adding -100 to 7.5 stops at 0, adding 3 then gives 3, and setting 999 stops at the max
        // of 20; the player can be given as @s, @a or by name.
        assertEquals("Set the mana of Dev to 0.0 / 20.0", host.runCommand("/runelessrpg mana @s add -100").get(0));
        assertEquals("Set the mana of Dev to 3.0 / 20.0", host.runCommand("/runelessrpg mana Dev add 3").get(0));
        assertEquals(3.0, RunelessApi.getMana(host.player()));
        assertEquals("Set the mana of Dev to 20.0 / 20.0", host.runCommand("/runelessrpg mana @a set 999").get(0));
    }

    @Test
    void setRefusesAmountsBelowZero() {
        RunelessApi.setMana(host.player(), 5);
        // The amount argument has a floor of 0, so parsing fails before the command runs and the
        // mana stays at 5.
        assertEquals(List.of("Double must not be less than 0.0, found -1.0", "...na @s set -1<--[HERE]"),
                host.runCommand("/runelessrpg mana @s set -1"));
        assertEquals(5.0, RunelessApi.getMana(host.player()));
    }

    @Test
    void costExplainsAChanneledRuneSpellForThePlayer() {
        // Tier 2 costs 7 mana, and channelled over 4 ticks that is 7 / 4 = 1.75 per tick.
        assertEquals(List.of(
                "Spell spell_engine:arcane_beam: category SPELL, source RUNE, tier 2",
                "Base cost for tier 2: 7 (RUNE)",
                "Factors for Dev: mana_cost 100%, floor 50%, effective 100%, overcharge 0%",
                "Cost: 7 mana",
                "Spell Infinity: No (mode REDUCE_COST, floor 50%)",
                "Overcharge bonus: +0% (damage factor 0.5, affects healing: Yes)",
                "Channel: 4 ticks, 1.75 mana per tick (mode DRAIN, start 0%)",
                "Mana mode FULL_COST: debt limit 0, Borrowed Power active: No (limit 0)"),
                host.runCommand("/runelessrpg cost spell_engine:arcane_beam"));
    }

    @Test
    void costOfAnUnknownOrFreeSpell() {
        assertEquals(List.of("Unknown spell: nosuch:spell"), host.runCommand("/runelessrpg cost nosuch:spell"));
        assertEquals(List.of("Spell spell_engine:spark: category NONE, source NONE, tier 1", "This spell costs no mana"),
                host.runCommand("/runelessrpg cost spell_engine:spark"));
    }

    @Test
    void costAtTheConsoleStopsAtTheBaseUnlessAPlayerIsNamed() {
        // Without a player the console gets only the spell line and the base cost, here 5 × 0.75 =
        // 3.75 for a TAG source at tier 1.
        assertEquals(List.of("Spell spell_engine:shockwave: category CLASS_SKILL, source TAG, tier 1",
                "Base cost for tier 1: 5 × 0.75 = 3.75 (TAG)"), console("/runelessrpg cost spell_engine:shockwave"));
        List<String> named = console("/runelessrpg cost spell_engine:shockwave Dev");
        assertEquals(7, named.size());
        // Naming Dev adds the player factors, so the fourth line holds the final cost.
        assertEquals("Cost: 3.75 mana", named.get(3));
    }

    @Test
    void costSuggestsSpellIds() throws Exception {
        var dispatcher = host.server().getCommands().getDispatcher();
        CommandSourceStack source = host.player().createCommandSourceStack();
        // Completes the partial id as a player; every suggestion must share the typed prefix.
        var suggestions = dispatcher.getCompletionSuggestions(dispatcher.parse("runelessrpg cost spell_engine:arc", source)).join();
        List<String> ids = suggestions.getList().stream().map(s -> s.getText()).toList();
        assertTrue(ids.containsAll(List.of("spell_engine:arcane_beam", "spell_engine:arcane_bolt")));
        assertTrue(ids.stream().allMatch(id -> id.startsWith("spell_engine:arc")));
    }

    @Test
    void reportListsEverySpellWithItsCost() throws Exception {
        Path file = run.resolve("config/runelessrpg/spell_costs_report.json").toAbsolutePath().normalize();
        MinecraftServer server = host.server();
        // The report covers every spell in the registry, sorted by id as text, and each entry has
        // a baseCost.
        int count = SpellRegistry.from(server.overworld()).keySet().size();
        assertEquals("Wrote the costs of " + count + " spells to " + file,
                host.runCommand("/runelessrpg report").get(0));
        List<JsonElement> spells = JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                .getAsJsonArray("spells").asList();
        assertEquals(SpellRegistry.from(server.overworld()).keySet().stream().map(Object::toString).sorted().toList(),
                spells.stream().map(s -> s.getAsJsonObject().get("id").getAsString()).toList());
        assertTrue(spells.stream().allMatch(s -> s.getAsJsonObject().has("baseCost")));
    }

    @Test
    void reportSaysWhenItCannotWrite() throws Exception {
        Path dir = run.resolve("config/runelessrpg/spell_costs_report.json");
        Files.deleteIfExists(dir);
        // A directory with a child at the report's path makes the write fail; finally removes both
        // so later report runs can write again.
        Files.createDirectories(dir.resolve("blocker"));
        try {
            List<String> lines = host.runCommand("/runelessrpg report");
            assertTrue(lines.contains("Could not write the spell cost report to " + dir), lines.toString());
        } finally {
            Files.delete(dir.resolve("blocker"));
            Files.delete(dir);
        }
    }

    @Test
    void errorsPrintAsTheGameDoes() {
        assertEquals(List.of("Unknown or incomplete command, see below for error", "nosuch<--[HERE]"), host.runCommand("/nosuch"));
        assertEquals(List.of("Expected double", "...na @s add abc<--[HERE]"), host.runCommand("/runelessrpg mana @s add abc"));
        assertEquals(List.of("No player was found"), host.runCommand("/runelessrpg mana Nobody get"));
        // The console has no player, so @s selects nobody.
        assertEquals(List.of("No player was found"), console("/runelessrpg mana @s get"));
        // With cheats off the command is not available to Dev and parses as unknown; cheats are
        // turned back on so later tests keep access.
        host.runCommand("cheats off");
        try {
            assertEquals(List.of("Unknown or incomplete command, see below for error", "runelessrpg mana @s get<--[HERE]"),
                    host.runCommand("/runelessrpg mana @s get"));
        } finally {
            host.runCommand("cheats on");
        }
    }
}
