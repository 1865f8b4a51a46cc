// Stand-in for Minecraft's net.minecraft.nbt.IntTag (not served here): an immutable NBT int.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /**
     * Always makes a new tag, while Minecraft returns cached tags for small values, so == can
     * differ.
     */
    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntTag other && Integer.compare(other.data, data) == 0;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(data);
    }
}
