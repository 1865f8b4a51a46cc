// Stand-in for Placebo's dev.shadowsoffire.placebo.codec.PlaceboCodecs (not served here): an enum codec by lowercase name.
package dev.shadowsoffire.placebo.codec;

import java.util.Arrays;
import java.util.Locale;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public class PlaceboCodecs {
    public static <E extends Enum<E>> Codec<E> enumCodec(Class<E> type) {
        return Codec.STRING.comapFlatMap(name -> Arrays.stream(type.getEnumConstants())
                .filter(value -> value.name().toLowerCase(Locale.ROOT).equals(name)).findFirst()
                .map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Unknown " + type.getSimpleName() + ": " + name)),
                value -> value.name().toLowerCase(Locale.ROOT));
    }
}
