/*
 * Checks FilteredAttributeAffix with Apotheosis loaded in a shared host. It covers the shipped
 * max-mana affix through the affix command, the integration condition, and how the optional items
 * and exclude_items tag filters narrow where an affix applies. decode builds variants from one
 * base JSON, and applies calls canApplyTo with the item's own loot category at rare rarity. One
 * test switches the integration off and must switch it back on, since the host is shared.
 */
package com.selberio.runelessrpg.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.selberio.runelessrpg.compat.apotheosis.FilteredAttributeAffix;

import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootRarity;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.conditions.ICondition;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApotheosisCompatTest {
    /**
     * Base affix: adds max mana, at least 5 at rare, limited to the sword category.
     */
    static final String AFFIX = """
            {"type": "runelessrpg:attribute", "definition": {"affix_type": "stat"}, "attribute": "runelessrpg:max_mana",
             "operation": "add_value", "values": {"apotheosis:rare": {"min": 5}}, "categories": ["sword"]}""";
    static final LootRarity RARE = LootRarity.BY_ID.get(ResourceLocation.parse("apotheosis:rare"));
    @TempDir
    static Path run;
    static StandInHost host;

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run, "apotheosis");
    }

    static DataResult<FilteredAttributeAffix> decode(String extra) {
        JsonObject json = JsonParser.parseString(AFFIX).getAsJsonObject();
        // Each key of the extra JSON overwrites or adds to the base, so decode("") leaves the base
        // unchanged.
        JsonParser.parseString("{" + extra + "}").getAsJsonObject().asMap().forEach(json::add);
        return FilteredAttributeAffix.CODEC.parse(JsonOps.INSTANCE, json);
    }

    static boolean applies(FilteredAttributeAffix affix, ItemStack stack) {
        // Passes the category Apotheosis gives the item, so a book is outside the sword category
        // before any tag filter is checked.
        return affix.canApplyTo(stack, LootCategory.forItem(stack), RARE);
    }

    @Test
    void theShippedAffixAppliesToItemsOfItsTagButNotToExcludedOnes() {
        assertEquals(List.of("Affix runelessrpg:max_mana on Iron Sword (sword, apotheosis:rare): applies, modifier runelessrpg:max_mana: "
                + "add_value 5.0 to 9.0 runelessrpg:max_mana"), host.runCommand("affix runelessrpg:max_mana minecraft:iron_sword rare"));
        // Diamond swords are in the sword category but excluded by the shipped affix, and a book
        // is outside the category.
        assertTrue(host.runCommand("affix runelessrpg:max_mana minecraft:diamond_sword rare").get(0).endsWith("does not apply"));
        assertTrue(host.runCommand("affix runelessrpg:max_mana minecraft:book rare").get(0).endsWith("does not apply"));
    }

    @Test
    void theConditionHoldsOnlyWhileTheCompatIsActive() {
        JsonObject json = JsonParser.parseString("{\"neoforge:conditions\": [{\"type\": \"runelessrpg:apotheosis_integration\"}]}")
                .getAsJsonObject();
        assertTrue(ICondition.conditionsMatched(JsonOps.INSTANCE, json));
        ApotheosisIntegration.disable(new IllegalStateException("test"));
        assertFalse(ICondition.conditionsMatched(JsonOps.INSTANCE, json));
        // Turns the integration back on for the other tests sharing the host.
        ApotheosisIntegration.setActive(true);
    }

    @Test
    void itemsAndExcludeItemsNarrowTheCategory() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        assertTrue(applies(decode("").getOrThrow(), sword));
        // A sword is not in the bow tag, so the filter refuses it.
        assertFalse(applies(decode("\"items\": \"#minecraft:enchantable/bow\"").getOrThrow(), sword));
        // A tag id without # is read the same as one with it.
        assertTrue(applies(decode("\"items\": \"minecraft:swords\"").getOrThrow(), sword));
        assertFalse(applies(decode("\"exclude_items\": \"#minecraft:swords\"").getOrThrow(), sword));
        // A sword in both tags is refused: exclude_items outweighs items.
        assertFalse(applies(decode("\"items\": \"#minecraft:swords\", \"exclude_items\": \"#minecraft:enchantable/weapon\"").getOrThrow(), sword));
        // A book fails both the sword category and the tag.
        assertFalse(applies(decode("\"items\": \"#minecraft:swords\"").getOrThrow(), new ItemStack(Items.BOOK)));
    }

    @Test
    void badTagIdsAreCodecErrorsAndTagsEncodeWithHash() {
        // An id that is not a valid resource location fails decoding with a message naming the bad
        // tag.
        assertTrue(assertThrows(RuntimeException.class, () -> decode("\"items\": \"#Not A Tag\"").getOrThrow()).getMessage()
                .contains("Invalid item tag: #Not A Tag"));
        JsonObject encoded = FilteredAttributeAffix.CODEC.encodeStart(JsonOps.INSTANCE, decode("\"items\": \"minecraft:swords\"").getOrThrow())
                .getOrThrow().getAsJsonObject();
        // Encoding writes the tag with #, whatever form it was read in, and leaves out an absent
        // exclude_items.
        assertEquals("#minecraft:swords", encoded.get("items").getAsString());
        assertFalse(encoded.has("exclude_items"));
    }
}
