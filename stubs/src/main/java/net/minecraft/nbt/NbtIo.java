// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (not served here): writes a compound tag to a binary NBT file
// and reads it back (the tag types the stand-ins have: short, int, double, string, list, compound).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public class NbtIo {
    public static void write(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            out.writeByte(10);
            out.writeUTF("");
            writePayload(tag, out);
        }
    }

    /** Null when the file does not exist. */
    @Nullable
    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (CompoundTag) readPayload(10, in);
        }
    }

    static int id(Tag tag) {
        if (tag instanceof ShortTag) return 2;
        if (tag instanceof IntTag) return 3;
        if (tag instanceof DoubleTag) return 6;
        if (tag instanceof StringTag) return 8;
        if (tag instanceof ListTag) return 9;
        if (tag instanceof CompoundTag) return 10;
        throw new IllegalArgumentException("NbtIo stand-in cannot write " + tag.getClass().getSimpleName());
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (id(tag)) {
            case 2 -> out.writeShort(((NumericTag) tag).getAsShort());
            case 3 -> out.writeInt(((NumericTag) tag).getAsInt());
            case 6 -> out.writeDouble(((NumericTag) tag).getAsNumber().doubleValue());
            case 8 -> out.writeUTF(tag.getAsString());
            case 9 -> {
                ListTag list = (ListTag) tag;
                out.writeByte(list.isEmpty() ? 0 : id(list.get(0)));
                out.writeInt(list.size());
                for (Tag element : list) writePayload(element, out);
            }
            default -> {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.getAllKeys()) {
                    Tag value = compound.get(key);
                    out.writeByte(id(value));
                    out.writeUTF(key);
                    writePayload(value, out);
                }
                out.writeByte(0);
            }
        }
    }

    /**
     * There is no byte count or depth limit while reading here, unlike the game's reader, which
     * throws past 512 levels of nesting.
     */
    private static Tag readPayload(int id, DataInput in) throws IOException {
        return switch (id) {
            case 2 -> ShortTag.valueOf(in.readShort());
            case 3 -> IntTag.valueOf(in.readInt());
            case 6 -> DoubleTag.valueOf(in.readDouble());
            case 8 -> StringTag.valueOf(in.readUTF());
            case 9 -> {
                ListTag list = new ListTag();
                int type = in.readByte();
                for (int i = in.readInt(); i > 0; i--) list.add(readPayload(type, in));
                yield list;
            }
            case 10 -> {
                CompoundTag compound = new CompoundTag();
                for (int type; (type = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(type, in));
                }
                yield compound;
            }
            // Ids for bytes, longs, floats and arrays end here as unknown, though the game's
            // reader reads each as its own tag type.
            default -> throw new IOException("Unknown NBT tag id " + id);
        };
    }
}
