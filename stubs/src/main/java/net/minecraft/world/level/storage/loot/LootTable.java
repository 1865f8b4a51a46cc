// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable (not served here): pools of weighted item
// entries read from loot table JSON (item/empty entries, set_count and set_enchantments functions); rolling one applies
// NeoForge's global loot modifiers.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        for (Pool pool : pools) {
            int rolls = pool.rolls().sample(context.getRandom());
            for (int i = 0; i < rolls; i++) {
                Entry entry = pool.pick(context.getRandom());
                if (entry.item() != Items.AIR) {
                    ItemStack stack = new ItemStack(entry.item());
                    for (BiFunction<ItemStack, LootContext, ItemStack> function : entry.functions()) {
                        stack = function.apply(stack, context);
                    }
                    // The stack is added whole, while Minecraft splits counts above the maximum
                    // stack size into several stacks.
                    loot.add(stack);
                }
            }
        }
        for (IGlobalLootModifier modifier : LootModifierManager.INSTANCE.getAllLootMods()) {
            loot = modifier.apply(loot, context);
        }
        return loot;
    }

    static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement pool : json.getAsJsonArray("pools")) {
                List<Entry> entries = new ArrayList<>();
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    entries.add(entry(entry.getAsJsonObject()));
                }
                // Conditions, bonus_rolls and functions on pools or on the table are not read, so
                // they never apply here.
                pools.add(new Pool(number(pool.getAsJsonObject().get("rolls")), entries));
            }
        }
        return new LootTable(pools);
    }

    private static Entry entry(JsonObject json) {
        String type = json.get("type").getAsString();
        Item item = switch (type) {
            case "minecraft:empty" -> Items.AIR;
            case "minecraft:item" -> BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(json.get("name").getAsString()))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown item " + json.get("name")));
            default -> throw new IllegalArgumentException("Unknown loot entry type " + type);
        };
        List<BiFunction<ItemStack, LootContext, ItemStack>> functions = new ArrayList<>();
        if (json.has("functions")) {
            for (JsonElement function : json.getAsJsonArray("functions")) {
                functions.add(function(function.getAsJsonObject()));
            }
        }
        // Entry conditions and quality are not read, so luck never changes the weights.
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
        return new Entry(item, weight, functions);
    }

    private static BiFunction<ItemStack, LootContext, ItemStack> function(JsonObject json) {
        String type = json.get("function").getAsString();
        switch (type) {
            case "minecraft:set_count" -> {
                Number count = number(json.get("count"));
                return (stack, context) -> {
                    // The add flag is not read, so the count is always replaced.
                    stack.setCount(count.sample(context.getRandom()));
                    return stack;
                };
            }
            case "minecraft:set_enchantments" -> {
                Map<String, JsonElement> levels = json.getAsJsonObject("enchantments").asMap();
                return (stack, context) -> {
                    ItemStack result = stack.is(Items.BOOK) ? new ItemStack(Items.ENCHANTED_BOOK, stack.getCount()) : stack;
                    var component = result.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
                    var lookup = context.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
                    ItemEnchantments.Mutable enchantments =
                            new ItemEnchantments.Mutable(result.getOrDefault(component, ItemEnchantments.EMPTY));
                    levels.forEach((id, level) -> enchantments.set(lookup.get(ResourceKey.create(Registries.ENCHANTMENT,
                            ResourceLocation.parse(id))).orElseThrow(() -> new IllegalStateException("Unknown enchantment " + id)),
                            number(level).sample(context.getRandom())));
                    result.set(component, enchantments.toImmutable());
                    return result;
                };
            }
            default -> throw new IllegalArgumentException("Unknown loot function " + type);
        }
    }

    /** A constant number, or {"type": "minecraft:uniform", "min": a, "max": b}. */
    private static Number number(JsonElement json) {
        if (json.isJsonPrimitive()) {
            float value = json.getAsFloat();
            return new Number(value, value);
        }
        JsonObject object = json.getAsJsonObject();
        // The type field is not read, so every object counts as uniform; Minecraft has more kinds.
        return new Number(object.get("min").getAsFloat(), object.get("max").getAsFloat());
    }

    private record Number(float min, float max) {
        int sample(RandomSource random) {
            // Rounding the float gives the end values half the share of inner ones (min 1, max 3:
            // 1 at 25%, 2 at 50%, 3 at 25%), while Minecraft's uniform gives each whole number the
            // same chance.
            return Math.round(min + random.nextFloat() * (max - min));
        }
    }

    private record Entry(Item item, int weight, List<BiFunction<ItemStack, LootContext, ItemStack>> functions) {
    }

    private record Pool(Number rolls, List<Entry> entries) {
        Entry pick(RandomSource random) {
            int roll = random.nextInt(entries.stream().mapToInt(Entry::weight).sum());
            for (Entry entry : entries) {
                roll -= entry.weight();
                if (roll < 0) {
                    return entry;
                }
            }
            throw new IllegalStateException("Loot pool without weight");
        }
    }
}
