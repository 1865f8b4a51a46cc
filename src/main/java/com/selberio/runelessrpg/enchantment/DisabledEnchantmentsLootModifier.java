/*
 * Global loot modifier that strips the leech enchantments disabled in the server config from every
 * generated stack. Its codec is registered under "remove_disabled_enchantments" through a deferred
 * register, which register(modBus) attaches to the mod event bus. doApply first cleans each
 * stack's regular enchantments, then its stored ones. When that leaves an enchanted book with no
 * stored enchantments, doApply replaces the book with the result of reroll. removeDisabled reports
 * whether it changed anything, so books that were already empty are never rerolled.
 */
package com.selberio.runelessrpg.enchantment;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Strips enchantments disabled in the server config from generated loot, both
 * from regular and from stored (book) enchantments.
 *
 * <p>
 * An enchanted book left empty is rerolled against the
 * {@code on_random_loot} enchantment tag.
 */
public final class DisabledEnchantmentsLootModifier extends LootModifier {

    /**
     * The codec carries only the loot conditions read by codecStart; this class adds no fields of
     * its own.
     */
    public static final MapCodec<DisabledEnchantmentsLootModifier> CODEC = RecordCodecBuilder
            .mapCodec(instance -> codecStart(instance).apply(instance, DisabledEnchantmentsLootModifier::new));

    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS = DeferredRegister
            .create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "runelessrpg");

    static {
        SERIALIZERS.register("remove_disabled_enchantments", () -> CODEC);
    }

    public DisabledEnchantmentsLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    public static void register(IEventBus modBus) {
        SERIALIZERS.register(modBus);
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Fast path: when neither leech enchantment is disabled, no stack can change.
        if (LeechEnchantments.allEnabledOnServer())
            return generatedLoot;
        for (int i = 0; i < generatedLoot.size(); i++) {
            ItemStack stack = generatedLoot.get(i);
            // The result is ignored on purpose: only an emptied stored set leads to a reroll.
            removeDisabled(stack, DataComponents.ENCHANTMENTS);
            // removeDisabled runs first, so stored enchantments are stripped from any item, not
            // just books. For example, a book holding only a disabled leech ends up empty and is
            // rerolled, while a book holding a leech plus Sharpness keeps Sharpness and is not
            // rerolled.
            if (removeDisabled(stack, DataComponents.STORED_ENCHANTMENTS) && stack.is(Items.ENCHANTED_BOOK)
                    && stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty()) {
                // The list slot is overwritten because reroll may return a new plain book rather
                // than the same stack.
                generatedLoot.set(i, reroll(stack, context));
            }
        }
        return generatedLoot;
    }

    /**
     * Removes disabled enchantments from one collection.
     * 
     * @return true if the component actually changed.
     */
    private static boolean removeDisabled(ItemStack stack, DataComponentType<ItemEnchantments> type) {
        ItemEnchantments enchantments = stack.get(type);
        // Returns early so the component is only rewritten when at least one disabled enchantment
        // is present.
        if (enchantments == null || enchantments.isEmpty() || enchantments.keySet().stream()
                .noneMatch(LeechEnchantments::isDisabledOnServer)) {
            return false;
        }
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(enchantments);
        mutable.removeIf(LeechEnchantments::isDisabledOnServer);
        stack.set(type, mutable.toImmutable());
        return true;
    }

    /**
     * Rolls an enabled enchantment onto the emptied book. The level is
     * uniform within the enchantment's level range.
     */
    private static ItemStack reroll(ItemStack book, LootContext context) {
        Optional<HolderSet.Named<Enchantment>> pool = context.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.ON_RANDOM_LOOT);
        List<Holder<Enchantment>> candidates = pool
                .map(set -> set.stream().filter(holder -> !LeechEnchantments.isDisabledOnServer(holder)).toList())
                .orElse(List.of());
        if (candidates.isEmpty()) {
            // Nothing left to roll: hand out a plain book instead.
            return new ItemStack(Items.BOOK, book.getCount());
        }
        RandomSource random = context.getRandom();
        // Each enabled candidate is equally likely to be picked.
        Holder<Enchantment> enchantment = candidates.get(random.nextInt(candidates.size()));
        // Both bounds are inclusive, so an enchantment with levels 1 to 3 can roll 1, 2 or 3.
        int level = Mth.nextInt(random, enchantment.value().getMinLevel(), enchantment.value().getMaxLevel());
        // Starting from an empty set makes the rolled enchantment the only one stored. The book's
        // count and other components are kept.
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        mutable.set(enchantment, level);
        book.set(DataComponents.STORED_ENCHANTMENTS, mutable.toImmutable());
        return book;
    }
}
