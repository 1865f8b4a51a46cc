// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec (not served here): reads and writes some fields of a
// JSON object; record codecs are built from these.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/**
 * Works only on Gson JsonObjects, not on the map of any DynamicOps format as in DataFixerUpper.
 */
public abstract class MapCodec<A> {
    public abstract DataResult<A> decode(JsonObject input);

    public abstract DataResult<JsonObject> encode(A input, JsonObject prefix);

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject input) {
                return DataResult.success(value);
            }

            @Override
            public DataResult<JsonObject> encode(A input, JsonObject prefix) {
                return DataResult.success(prefix);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(A input) {
                return self.encode(input, new JsonObject()).map(object -> object);
            }

            @Override
            public DataResult<A> decodeJson(JsonElement input) {
                return input.isJsonObject() ? self.decode(input.getAsJsonObject()) : DataResult.error(() -> "Not a map: " + input);
            }
        };
    }
}
