// Stand-in for Minecraft's net.minecraft.nbt.NbtOps (not served here): the NBT data format for codecs; the stand-in
// codecs work on Gson trees, so this maps numbers, strings and compounds between JSON and tags.
package net.minecraft.nbt;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override
    public JsonElement toJson(Tag value) {
        if (value instanceof NumericTag number) {
            return new JsonPrimitive(number.getAsNumber());
        }
        if (value instanceof StringTag string) {
            return new JsonPrimitive(string.getAsString());
        }
        JsonObject object = new JsonObject();
        CompoundTag compound = (CompoundTag) value;
        for (String key : compound.getAllKeys()) {
            object.add(key, toJson(compound.get(key)));
        }
        return object;
    }

    @Override
    public Tag fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag compound = new CompoundTag();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                compound.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return compound;
        }
        // A JSON array fails here with IllegalStateException from Gson, while the game's
        // conversion from JSON gives a list tag.
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isString()) {
            return StringTag.valueOf(primitive.getAsString());
        }
        // Booleans throw here; the game's NbtOps stores a boolean as a byte tag.
        if (!primitive.isNumber()) {
            throw new IllegalArgumentException("No NBT form in the stand-in for " + json);
        }
        Number number = primitive.getAsNumber();
        if (number instanceof Integer value) {
            return IntTag.valueOf(value);
        }
        if (number instanceof Short value) {
            return ShortTag.valueOf(value);
        }
        return DoubleTag.valueOf(number.doubleValue());
    }
}
