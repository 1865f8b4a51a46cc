// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps (not served here): the Gson JsonElement format.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public JsonElement toJson(JsonElement value) {
        return value;
    }

    @Override
    public JsonElement fromJson(JsonElement json) {
        return json;
    }
}
