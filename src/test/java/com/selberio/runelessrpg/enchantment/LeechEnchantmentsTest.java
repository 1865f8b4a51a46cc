/*
 * Checks the two leech enchantments while the server config turns them on and off at runtime. Held
 * items give the attribute modifier, a disabled enchantment reads as level 0 while it stays stored
 * on the item, other threads follow the synced client settings, and a single global loot modifier
 * strips disabled leech enchantments from loot. The toggle helper rewrites both config flags and
 * reloads without ticking; several tests rely on that to look at the state before the next server
 * tick syncs the client.
 */
package com.selberio.runelessrpg.enchantment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.runelessrpg.attribute.RunelessAttributes;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LeechEnchantmentsTest {
    @TempDir
    static Path run;
    static StandInHost host;

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run);
        // The sword lands in the first hotbar slot, which every test selects before enchanting.
        host.runCommand("/give @s minecraft:iron_sword");
    }

    @BeforeEach
    void enableBoth() throws Exception {
        toggle(true, true);
        host.player().getInventory().selected = 0;
        // Clearing the enchantments removes whatever an earlier test added to the shared sword.
        host.player().getMainHandItem().set(DataComponents.ENCHANTMENTS, null);
        host.runCommand("wait 1");
    }

    static void toggle(boolean mana, boolean spell) throws Exception {
        Path file = run.resolve("config/runelessrpg-server.toml");
        // replaceAll rewrites every line that sets either flag, keeping its indentation; "\w+"
        // matches the old true or false.
        Files.writeString(file, Files.readString(file)
                .replaceAll("(?m)^(\\s*)manaLeechEnchantmentEnabled = \\w+", "$1manaLeechEnchantmentEnabled = " + mana)
                .replaceAll("(?m)^(\\s*)spellManaLeechEnchantmentEnabled = \\w+", "$1spellManaLeechEnchantmentEnabled = " + spell));
        // Reloads without a tick, so only the server side sees the new flags until the next tick.
        host.runCommand("config server");
    }

    static Holder<Enchantment> holder(ResourceKey<Enchantment> key) {
        return host.server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(key).orElseThrow();
    }

    static double leech() {
        return host.player().getAttributeValue(RunelessAttributes.MANA_LEECH);
    }

    @Test
    void enchantGivesTheModifierWhileTheItemIsHeld() {
        assertEquals("Applied enchantment Mana Leech II to Dev's item", host.runCommand("/enchant @s runelessrpg:mana_leech 2").get(0));
        host.runCommand("wait 1");
        // Mana Leech II gives 0.1 while the sword is held.
        assertTrue(host.runCommand("/attribute @s runelessrpg:mana_leech get").get(0).startsWith("Value of attribute Mana Leech for entity Dev is 0.1000000"));
        host.player().getInventory().selected = 1;
        host.runCommand("wait 1");
        // Moving to slot 1 takes the sword out of the main hand and removes the modifier.
        assertEquals(0.0, leech());
    }

    @Test
    void serverConfigReloadRemovesAndRestoresTheModifierAndTheLevel() throws Exception {
        host.runCommand("/enchant @s runelessrpg:mana_leech 2");
        host.runCommand("wait 1");
        toggle(false, true);
        host.runCommand("wait 1");
        assertEquals(0.0, leech());
        // While disabled the level reads 0, but the enchantment itself stays on the item, as the
        // level 2 after re-enabling shows.
        assertEquals(0, EnchantmentHelper.getItemEnchantmentLevel(holder(LeechEnchantments.MANA_LEECH), host.player().getMainHandItem()));
        toggle(true, true);
        host.runCommand("wait 1");
        assertEquals(0.1, leech(), 1e-6);
        assertEquals(2, EnchantmentHelper.getItemEnchantmentLevel(holder(LeechEnchantments.MANA_LEECH), host.player().getMainHandItem()));
    }

    @Test
    void offTheServerThreadTheSyncedClientSettingsDecide() throws Exception {
        host.runCommand("/enchant @s runelessrpg:mana_leech 2");
        ItemStack sword = host.player().getMainHandItem();
        Holder<Enchantment> manaLeech = holder(LeechEnchantments.MANA_LEECH);
        toggle(false, true);
        assertEquals(0, EnchantmentHelper.getItemEnchantmentLevel(manaLeech, sword));
        // the client learns of the change with the sync sent at the next server tick
        assertEquals(2, CompletableFuture.supplyAsync(() -> EnchantmentHelper.getItemEnchantmentLevel(manaLeech, sword)).join());
        host.runCommand("wait 1");
        // After one tick the sync has arrived, and the other thread also sees level 0.
        assertEquals(0, CompletableFuture.supplyAsync(() -> EnchantmentHelper.getItemEnchantmentLevel(manaLeech, sword)).join());
    }

    @Test
    void lootRolledWhileDisabledLosesTheEnchantmentAndEmptiedBooksAreRerolled() throws Exception {
        // With both enchantments enabled, the fixed loot table gives these three stacks unchanged.
        assertEquals(List.of("Rolled standin:chests/leech: 3 stacks", "  1 Enchanted Book [Mana Leech I]", "  1 Iron Sword [Mana Leech II]",
                "  1 Enchanted Book [Mana Leech I, Spell Mana Leech I]"), host.runCommand("loot standin:chests/leech"));
        toggle(false, true);
        List<String> lines = host.runCommand("loot standin:chests/leech");
        assertTrue(lines.get(1).matches("  1 Enchanted Book \\[Spell Mana Leech I{1,3}]"), lines.get(1));
        // The sword just loses its only enchantment; the mixed book keeps its Spell Mana Leech.
        assertEquals(List.of("  1 Iron Sword", "  1 Enchanted Book [Spell Mana Leech I]"), lines.subList(2, 4));
        toggle(false, false);
        // With neither enabled, emptied enchanted books become plain books and the sword keeps no
        // enchantment.
        assertEquals(List.of("Rolled standin:chests/leech: 3 stacks", "  1 Book", "  1 Iron Sword", "  1 Book"),
                host.runCommand("loot standin:chests/leech"));
    }

    @Test
    void rerollPicksEveryLevelOfTheEnabledEnchantmentAndKeepsTheStack() throws Exception {
        toggle(false, true);
        Set<Integer> levels = new HashSet<>();
        // Levels are random, so 200 rolls are made to see each of levels 1, 2 and 3 at least once.
        for (int i = 0; i < 200; i++) {
            ItemStack book = apply(book(3, LeechEnchantments.MANA_LEECH)).get(0);
            // The reroll keeps the stack size of 3.
            assertEquals(3, book.getCount());
            ItemEnchantments stored = book.get(DataComponents.STORED_ENCHANTMENTS);
            assertEquals(Set.of(holder(LeechEnchantments.SPELL_MANA_LEECH)), stored.keySet());
            levels.add(stored.getLevel(holder(LeechEnchantments.SPELL_MANA_LEECH)));
        }
        assertEquals(Set.of(1, 2, 3), levels);
    }

    @Test
    void onlyBooksEmptiedByThePassChange() throws Exception {
        toggle(false, false);
        ItemStack alreadyEmpty = new ItemStack(Items.ENCHANTED_BOOK);
        ObjectArrayList<ItemStack> loot = apply(book(2, LeechEnchantments.MANA_LEECH), alreadyEmpty);
        // The emptied stack of 2 becomes two plain books.
        assertTrue(loot.get(0).is(Items.BOOK) && loot.get(0).getCount() == 2);
        // An enchanted book that was already empty before the pass stays the same object and is
        // not turned into a book.
        assertTrue(loot.get(1) == alreadyEmpty && alreadyEmpty.is(Items.ENCHANTED_BOOK));
    }

    @SafeVarargs
    static ItemStack book(int count, ResourceKey<Enchantment>... keys) {
        // Each key is stored at level 1 in a stack of enchanted books.
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (ResourceKey<Enchantment> key : keys) enchantments.set(holder(key), 1);
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK, count);
        book.set(DataComponents.STORED_ENCHANTMENTS, enchantments.toImmutable());
        return book;
    }

    static ObjectArrayList<ItemStack> apply(ItemStack... stacks) {
        List<IGlobalLootModifier> modifiers = LootModifierManager.INSTANCE.getAllLootMods();
        // Exactly one global loot modifier must be registered, so get(0) is the leech modifier.
        assertEquals(1, modifiers.size());
        ServerLevel level = host.server().overworld();
        return modifiers.get(0).apply(new ObjectArrayList<>(stacks), new LootContext(level, level.getRandom()));
    }
}
