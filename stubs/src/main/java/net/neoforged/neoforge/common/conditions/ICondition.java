// Stand-in for NeoForge's net.neoforged.neoforge.common.conditions.ICondition (not served here): a data-pack load
// condition, decoded by its "type" through the condition codec registry and read from "neoforge:conditions".
package net.neoforged.neoforge.common.conditions;

import java.util.List;
import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public interface ICondition {
    Codec<ICondition> CODEC = Codec.lazyInitialized(() -> NeoForgeRegistries.CONDITION_SERIALIZERS.byNameCodec()
            .dispatch(ICondition::codec, Function.identity()));
    Codec<List<ICondition>> LIST_CODEC = CODEC.listOf();
    String DEFAULT_FIELD = "neoforge:conditions";

    /** True when the element has no conditions or all of them hold; a condition that fails to decode counts as false. */
    static <T> boolean conditionsMatched(DynamicOps<T> ops, T element) {
        return LIST_CODEC.optionalFieldOf(DEFAULT_FIELD, List.of()).codec().parse(ops, element).result()
                .map(conditions -> conditions.stream().allMatch(condition -> condition.test(IContext.EMPTY)))
                .orElse(false);
    }

    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}
