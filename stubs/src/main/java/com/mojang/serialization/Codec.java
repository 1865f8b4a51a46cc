// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (not served here): two-way conversion between a value and
// a Gson tree (other formats go through their DynamicOps), with the primitive codecs and combinators the code uses.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public interface Codec<A> {
    Codec<Integer> INT = primitive("int", JsonPrimitive::isNumber, JsonPrimitive::getAsInt, JsonPrimitive::new);
    Codec<Float> FLOAT = primitive("float", JsonPrimitive::isNumber, JsonPrimitive::getAsFloat, JsonPrimitive::new);
    Codec<Double> DOUBLE = primitive("double", JsonPrimitive::isNumber, JsonPrimitive::getAsDouble, JsonPrimitive::new);
    Codec<String> STRING = primitive("string", JsonPrimitive::isString, JsonPrimitive::getAsString, JsonPrimitive::new);

    DataResult<JsonElement> encodeJson(A input);

    DataResult<A> decodeJson(JsonElement input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encodeJson(input).map(ops::fromJson);
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decodeJson(ops.toJson(input));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return make(value -> encodeJson(from.apply(value)), json -> decodeJson(json).map(to));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends DataResult<? extends A>> from) {
        return make(value -> from.apply(value).<A>map(a -> a).flatMap(this::encodeJson), json -> decodeJson(json).flatMap(to));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return make(value -> encodeJson(from.apply(value)), json -> decodeJson(json).flatMap(to));
    }

    default Codec<List<A>> listOf() {
        return make(list -> {
            JsonArray array = new JsonArray();
            for (A element : list) {
                DataResult<JsonElement> encoded = encodeJson(element);
                if (encoded.isError()) {
                    return encoded;
                }
                array.add(encoded.getOrThrow());
            }
            return DataResult.success(array);
        }, json -> {
            if (!json.isJsonArray()) {
                return DataResult.error(() -> "Not a list: " + json);
            }
            List<A> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                DataResult<A> decoded = decodeJson(element);
                if (decoded.isError()) {
                    // Decoding stops at the first failing element and returns only its error,
                    // unlike the real list codec, which decodes the rest and keeps a partial
                    // result.
                    return decoded.map(a -> list);
                }
                list.add(decoded.getOrThrow());
            }
            return DataResult.success(List.copyOf(list));
        });
    }

    static Codec<Integer> intRange(int minInclusive, int maxInclusive) {
        Function<Integer, DataResult<Integer>> check = value -> value >= minInclusive && value <= maxInclusive ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + minInclusive + ":" + maxInclusive + "]");
        return INT.flatXmap(check, check);
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> delegate) {
        // The supplier is called on every encode and decode, unlike the real codec, which calls it
        // once and keeps the codec.
        return make(value -> delegate.get().encodeJson(value), json -> delegate.get().decodeJson(json));
    }

    /** Tries the first codec, then the second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return make(value -> value.map(first::encodeJson, second::encodeJson), json -> {
            DataResult<F> left = first.decodeJson(json);
            return left.isSuccess() ? left.map(Either::left) : second.decodeJson(json).map(Either::right);
        });
    }

    /** Objects whose "type" field (decoded by this codec) selects the MapCodec that reads the rest of the object. */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return make(value -> {
            A key = type.apply(value);
            return encodeJson(key).flatMap(keyJson -> ((MapCodec<E>) codec.apply(key)).encode(value, new JsonObject()).map(object -> {
                object.add("type", keyJson);
                return object;
            }));
        }, json -> json.isJsonObject() && json.getAsJsonObject().has("type")
                ? decodeJson(json.getAsJsonObject().get("type")).flatMap(key -> codec.apply(key).decode(json.getAsJsonObject()))
                : DataResult.error(() -> "No type in " + json));
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return make(map -> {
            JsonObject object = new JsonObject();
            for (Map.Entry<K, V> entry : map.entrySet()) {
                DataResult<JsonElement> key = keyCodec.encodeJson(entry.getKey());
                DataResult<JsonElement> value = valueCodec.encodeJson(entry.getValue());
                if (key.isError() || value.isError()) {
                    return key.isError() ? key : value;
                }
                // A key primitive that is not a string is written as its text here, whereas the
                // real JsonOps rejects map keys that are not JSON strings.
                object.add(key.getOrThrow().getAsString(), value.getOrThrow());
            }
            return DataResult.success(object);
        }, json -> {
            if (!json.isJsonObject()) {
                return DataResult.error(() -> "Not a map: " + json);
            }
            Map<K, V> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                DataResult<K> key = keyCodec.decodeJson(new JsonPrimitive(entry.getKey()));
                DataResult<V> value = valueCodec.decodeJson(entry.getValue());
                if (key.isError() || value.isError()) {
                    // Stops at the first bad entry with no partial map, unlike the real map codec,
                    // which goes on and keeps the entries that decoded.
                    return key.isError() ? key.map(k -> map) : value.map(v -> map);
                }
                map.put(key.getOrThrow(), value.getOrThrow());
            }
            // Map.copyOf gives no fixed iteration order, so entries may not come back in input
            // order, unlike the real codec, which keeps that order.
            return DataResult.success(Map.copyOf(map));
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject input) {
                JsonElement value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name + " in " + input)
                        : decodeJson(value);
            }

            @Override
            public DataResult<JsonObject> encode(A input, JsonObject prefix) {
                return encodeJson(input).map(json -> {
                    prefix.add(name, json);
                    return prefix;
                });
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return new MapCodec<>() {
            @Override
            public DataResult<Optional<A>> decode(JsonObject input) {
                JsonElement value = input.get(name);
                return value == null || value.isJsonNull() ? DataResult.success(Optional.empty()) : decodeJson(value).map(Optional::of);
            }

            @Override
            public DataResult<JsonObject> encode(Optional<A> input, JsonObject prefix) {
                return input.isEmpty() ? DataResult.success(prefix) : encodeJson(input.get()).map(json -> {
                    prefix.add(name, json);
                    return prefix;
                });
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject input) {
                return optional.decode(input).map(value -> value.orElse(defaultValue));
            }

            @Override
            public DataResult<JsonObject> encode(A input, JsonObject prefix) {
                return optional.encode(input.equals(defaultValue) ? Optional.empty() : Optional.of(input), prefix);
            }
        };
    }

    private static <A> Codec<A> primitive(String name, Predicate<JsonPrimitive> is, Function<JsonPrimitive, A> get,
            Function<A, JsonElement> put) {
        return make(value -> DataResult.success(put.apply(value)), json -> json.isJsonPrimitive() && is.test(json.getAsJsonPrimitive())
                ? DataResult.success(get.apply(json.getAsJsonPrimitive()))
                : DataResult.error(() -> "Not a " + name + ": " + json));
    }

    private static <A> Codec<A> make(Function<A, DataResult<JsonElement>> encoder, Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(A input) {
                return encoder.apply(input);
            }

            @Override
            public DataResult<A> decodeJson(JsonElement input) {
                return decoder.apply(input);
            }
        };
    }
}
