// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps (not served here): a data format. Every stand-in codec
// works on Gson trees, so a format only converts its values to and from JSON (JsonOps is the identity; NbtOps maps tags).
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    JsonElement toJson(T value);

    T fromJson(JsonElement json);
}
