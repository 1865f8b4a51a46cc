/*
 * Checks how spell costs are resolved from datapack cost files, free tags and the server config,
 * and how cost settings reach the client. The host starts once; the cost report is read right
 * away, so the test that checks it sees the state at server start, before other tests add packs.
 * Packs are written into the world's datapack folder and take effect only after /reload, and packs
 * written by one test stay in place for the next ones.
 */
package com.selberio.runelessrpg.cost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selberio.runelessrpg.api.ManaCategory;
import com.selberio.runelessrpg.api.RunelessApi;
import com.selberio.runelessrpg.config.RunelessServerConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.StreamSupport;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.StandInHost;
import net.spell_engine.api.spell.registry.SpellRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpellCostOverridesTest {
    @TempDir
    static Path run;
    static StandInHost host;
    static JsonObject reportAtStart;

    @BeforeAll
    static void start() throws IOException {
        host = StandInHost.start(run);
        // Read before any test writes a pack, so it reflects the spells and costs at server start.
        reportAtStart = JsonParser.parseString(Files.readString(run.resolve("config/runelessrpg/spell_costs_report.json")))
                .getAsJsonObject();
    }

    static void pack(String pack, String file, String json) throws IOException {
        // The file argument begins with the namespace folder, so
        // "mine/runelessrpg/spell_costs/bolt.json" gives a file id in the mine namespace.
        Path path = run.resolve("world/datapacks/" + pack + "/data/" + file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }

    static SpellCostInfo resolve(String spell) {
        return ManaCosts.resolve(host.player().level(),
                SpellRegistry.from(host.player().level()).getHolder(ResourceLocation.parse(spell)).orElseThrow());
    }

    @Test
    void theCostReportIsWrittenAtServerStart() {
        List<JsonObject> spells = StreamSupport.stream(reportAtStart.getAsJsonArray("spells").spliterator(), false)
                .map(JsonElement::getAsJsonObject).toList();
        List<String> ids = spells.stream().map(spell -> spell.get("id").getAsString()).toList();
        // The report lists every registered spell exactly once, sorted by id.
        assertEquals(SpellRegistry.from(host.player().level()).keySet().stream().map(Object::toString).sorted().toList(), ids);
        JsonObject beam = spells.get(ids.indexOf("spell_engine:arcane_beam"));
        assertEquals("{\"id\":\"spell_engine:arcane_beam\",\"mod\":\"spell_engine\",\"type\":\"ACTIVE\",\"category\":\"SPELL\","
                + "\"source\":\"RUNE\",\"tier\":2,\"cast\":\"CHANNEL\",\"channelTicks\":4,\"baseCost\":7.0,\"tierCost\":7.0,"
                + "\"factor\":1.0,\"multiplier\":1.0,\"calculation\":\"7\",\"baseCostPerTick\":1.75}", beam.toString());
        // Spark has no calculation entry in the report.
        assertFalse(spells.get(ids.indexOf("spell_engine:spark")).has("calculation"));
    }

    @Test
    void aCostsFileInAWorldPackSetsTheChargedCostAfterReload() throws IOException {
        host.runCommand("/give @s minecraft:book");
        host.runCommand("/summon minecraft:zombie 2 0 0");
        RunelessApi.setMana(host.player(), 20);
        pack("mine", "mine/runelessrpg/spell_costs/bolt.json", "{\"costs\": {\"spell_engine:arcane_bolt\": 2}}");
        // A pack file written to disk does nothing until a reload, so the cost is still the
        // default 5.
        assertTrue(host.runCommand("/runelessrpg cost spell_engine:arcane_bolt @s").contains("Cost: 5 mana"));
        assertEquals(List.of("Reloading!"), host.runCommand("/reload").subList(0, 1));
        host.runCommand("cast arcane_bolt");
        // The tolerance leaves room for regeneration, which this class does not set to zero.
        assertEquals(18.0, RunelessApi.getMana(host.player()), 0.1);
        assertTrue(host.runCommand("/runelessrpg cost spell_engine:arcane_bolt @s").contains("Cost: 2 mana"));
        assertEquals(Optional.of(new SpellCostOverrides.Value(2, false, false)),
                SpellCostOverrides.get(true, ResourceLocation.parse("spell_engine:arcane_bolt")));
    }

    @Test
    void theTopPackAndWithinAFileTheCostWinAndTheFreeTagBeatsBoth() throws IOException {
        // The invalid entries (a negative cost, a non-number, an unknown spell) are in the file so
        // the test can check they are ignored.
        pack("a", "a/runelessrpg/spell_costs/x.json", "{\"factors\": {\"spell_engine:frost_shard\": 2, \"spell_engine:heal\": 3},"
                + " \"costs\": {\"spell_engine:frost_shard\": 4, \"spell_engine:spark\": 1, \"spell_engine:shockwave\": -1,"
                + " \"spell_engine:flame_cloud\": \"x\", \"spell_engine:unknown\": 3}}");
        pack("a", "a/runelessrpg/spell_costs/z.json", "{\"costs\": {\"spell_engine:heal\": 9}}");
        pack("b", "b/runelessrpg/spell_costs/y.json", "{\"costs\": {\"spell_engine:heal\": 1}}");
        host.runCommand("/reload");
        // For frost_shard the same file has both a factor and a cost, and the cost of 4 wins.
        assertEquals(4.0, resolve("spell_engine:frost_shard").baseCost());
        // Heal is 1 from the higher pack b, beating the cost of 9 and the factor of 3 in pack a.
        assertEquals(1.0, resolve("spell_engine:heal").baseCost());
        SpellCostInfo spark = resolve("spell_engine:spark");
        assertEquals(ManaCategory.SPELL, spark.category());
        assertEquals(SpellCostInfo.Source.DATAPACK, spark.source());
        assertEquals(1.0, spark.baseCost());
        // The cost of -1 is ignored, so shockwave keeps 3.75.
        assertEquals(3.75, resolve("spell_engine:shockwave").baseCost());
        assertEquals(Optional.empty(), SpellCostOverrides.get(false, ResourceLocation.parse("spell_engine:unknown")));
        // the same file id in a higher pack hides the lower copy
        pack("b", "a/runelessrpg/spell_costs/x.json", "{\"factors\": {\"spell_engine:frost_shard\": 1.5}}");
        pack("b", "runelessrpg/tags/spell_engine/spell/cost/free.json", "{\"values\": [\"spell_engine:heal\"]}");
        host.runCommand("/reload");
        // With a's x.json hidden, frost_shard has only the 1.5 factor: 7 × 1.5 = 10.5.
        assertEquals(10.5, resolve("spell_engine:frost_shard").baseCost());
        // Spark's override lived only in the hidden file, so spark goes back to category NONE.
        assertEquals(ManaCategory.NONE, resolve("spell_engine:spark").category());
        // The free tag makes heal FREE, even though pack b's y.json still gives it a cost.
        assertEquals(ManaCategory.FREE, resolve("spell_engine:heal").category());
    }

    @Test
    void costSettingsReachTheClientOnServerConfigReloadAndOnLogin() throws IOException {
        Path file = run.resolve("config/runelessrpg-server.toml");
        String defaults = Files.readString(file);
        // The replacement assumes the default file contains exactly manaMode = "FULL_COST".
        Files.writeString(file, defaults.replace("manaMode = \"FULL_COST\"", "manaMode = \"DEBT\""));
        host.runCommand("config server");
        host.tick(1);
        assertEquals(RunelessServerConfig.ManaMode.DEBT, CostSettings.client().manaMode());
        // Resetting the client copy by hand shows that the values on the next line come from the
        // login sync alone.
        CostSettings.setClient(CostSettings.DEFAULTS);
        host.runCommand("relog");
        assertEquals(CostSettings.server(), CostSettings.client());
        assertEquals(RunelessServerConfig.ManaMode.DEBT, CostSettings.client().manaMode());
        // The host is shared within the class, so the default config is written back and reloaded.
        Files.writeString(file, defaults);
        host.runCommand("config server");
    }
}
