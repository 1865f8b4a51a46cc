// Stand-in for Minecraft's net.minecraft.nbt.ShortTag (not served here): an immutable NBT short.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) {
        this.data = data;
    }

    /**
     * Always makes a new tag, while Minecraft returns cached tags for small values, so == can
     * differ.
     */
    public static ShortTag valueOf(short data) {
        return new ShortTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShortTag other && Short.compare(other.data, data) == 0;
    }

    @Override
    public int hashCode() {
        return Short.hashCode(data);
    }
}
