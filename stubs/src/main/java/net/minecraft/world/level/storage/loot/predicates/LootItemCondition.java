// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemCondition (not served here): a
// condition on a loot context. No condition types are known to the stand-in, so only empty condition lists decode.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    /**
     * Always fails both ways; Minecraft's codec dispatches on the registered condition type.
     */
    Codec<LootItemCondition> DIRECT_CODEC = Codec.STRING.fieldOf("condition").codec().flatXmap(
            type -> DataResult.error(() -> "Unknown loot condition type: " + type),
            condition -> DataResult.error(() -> "Loot conditions cannot be encoded: " + condition));
}
