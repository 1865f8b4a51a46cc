// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag (not served here): an immutable NBT double.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        // Unlike Minecraft's ==, NaN equals NaN here and 0.0 differs from -0.0.
        return o instanceof DoubleTag other && Double.compare(other.data, data) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(data);
    }
}
