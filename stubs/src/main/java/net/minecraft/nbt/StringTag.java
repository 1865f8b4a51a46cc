// Stand-in for Minecraft's net.minecraft.nbt.StringTag (not served here): an immutable NBT string.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String data;

    /**
     * Null is stored here, while Minecraft's constructor rejects it with an exception.
     */
    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    @Override
    public String getAsString() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && other.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
