// Stand-in for Apotheosis' dev.shadowsoffire.apotheosis.affix.Affix (not served here): a data-driven item affix,
// decoded by the codec registered for its "type".
package dev.shadowsoffire.apotheosis.affix;

import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import net.minecraft.world.item.ItemStack;

public abstract class Affix {
    protected final AffixDefinition definition;

    protected Affix(AffixDefinition definition) {
        this.definition = definition;
    }

    protected static <T extends Affix> App<RecordCodecBuilder.Mu<T>, AffixDefinition> affixDef() {
        return AffixDefinition.CODEC.fieldOf("definition").forGetter(affix -> affix.definition);
    }

    public abstract boolean canApplyTo(ItemStack stack, LootCategory cat, LootRarity rarity);

    public abstract Codec<? extends Affix> getCodec();
}
