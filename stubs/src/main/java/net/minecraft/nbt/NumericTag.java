// Stand-in for Minecraft's net.minecraft.nbt.NumericTag (not served here): an NBT number readable as any numeric type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public short getAsShort() {
        return getAsNumber().shortValue();
    }

    /**
     * This gives the bare number, 1.5 or 3, while the game's text form adds a suffix: 1.5d for a
     * double, 3s for a short.
     */
    @Override
    public String getAsString() {
        return getAsNumber().toString();
    }
}
