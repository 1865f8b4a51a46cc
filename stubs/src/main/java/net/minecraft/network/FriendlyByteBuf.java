// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (not served here): a netty ByteBuf over a source
// buffer (sharing its memory, with its own indices) plus the game's var-int and enum helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * Indices here are separate from the source's, while the game's buffer forwards every call to
     * the source and so moves its indices.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public int readVarInt() {
        return VarInt.read(this);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(this, value);
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> enumClass) {
        return enumClass.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }
}
