// Stand-in for Minecraft's net.minecraft.world.item.alchemy.PotionBrewing (not served here): the brewing stand's
// recipes (potion mixes and container changes), built once through RegisterBrewingRecipesEvent.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

public class PotionBrewing {
    private final List<Mix<Holder<Potion>>> potionMixes;
    private final List<Mix<Item>> containerMixes;

    PotionBrewing(List<Mix<Holder<Potion>>> potionMixes, List<Mix<Item>> containerMixes) {
        this.potionMixes = List.copyOf(potionMixes);
        this.containerMixes = List.copyOf(containerMixes);
    }

    /** The vanilla mixes plus whatever the RegisterBrewingRecipesEvent listeners add. */
    public static PotionBrewing bootstrap() {
        Builder builder = new Builder();
        addVanillaMixes(builder);
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(builder));
        return builder.build();
    }

    /**
     * Only three of Minecraft's vanilla recipes: gunpowder to splash, dragon's breath to
     * lingering, and nether wart from water to awkward.
     */
    public static void addVanillaMixes(Builder builder) {
        builder.addContainerRecipe(Items.POTION, Items.GUNPOWDER, Items.SPLASH_POTION);
        builder.addContainerRecipe(Items.SPLASH_POTION, Items.DRAGON_BREATH, Items.LINGERING_POTION);
        builder.addMix(Potions.WATER, Items.NETHER_WART, Potions.AWKWARD);
    }

    /** What brewing the ingredient into the potion gives; the potion itself when no recipe matches. */
    public ItemStack mix(ItemStack ingredient, ItemStack potion) {
        Optional<Holder<Potion>> contents = potion.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        if (potion.isEmpty() || contents.isEmpty()) {
            return potion;
        }
        for (Mix<Item> mix : containerMixes) {
            if (potion.is(mix.from()) && ingredient.is(mix.ingredient())) {
                return PotionContents.createItemStack(mix.to(), contents.get());
            }
        }
        for (Mix<Holder<Potion>> mix : potionMixes) {
            if (mix.from().value() == contents.get().value() && ingredient.is(mix.ingredient())) {
                return PotionContents.createItemStack(potion.getItem(), mix.to());
            }
        }
        return potion;
    }

    record Mix<T>(T from, Item ingredient, T to) {
    }

    public static class Builder {
        private final List<Mix<Holder<Potion>>> potionMixes = new ArrayList<>();
        private final List<Mix<Item>> containerMixes = new ArrayList<>();

        /**
         * Accepts any items; Minecraft's builder throws unless both input and result are potion
         * items.
         */
        public void addContainerRecipe(Item input, Item reagent, Item result) {
            containerMixes.add(new Mix<>(input, reagent, result));
        }

        public void addMix(Holder<Potion> input, Item reagent, Holder<Potion> result) {
            potionMixes.add(new Mix<>(input, reagent, result));
        }

        public PotionBrewing build() {
            return new PotionBrewing(potionMixes, containerMixes);
        }
    }
}
