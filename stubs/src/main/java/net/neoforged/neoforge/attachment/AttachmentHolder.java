// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentHolder (not served here): the data attachments of
// an object (an Entity), created from their defaults on first read and saved to NBT through each type's codec.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jetbrains.annotations.Nullable;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    public <T> boolean hasData(Supplier<AttachmentType<T>> type) {
        return attachments.containsKey(type.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> attachment = type.get();
        return (T) attachments.computeIfAbsent(attachment, t -> attachment.defaultValue.get());
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        // A null value is stored as given in this stub, unlike NeoForge, whose setData rejects
        // null data.
        return (T) attachments.put(type.get(), data);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T removeData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.remove(type.get());
    }

    @Nullable
    public final CompoundTag serializeAttachments() {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> write(tag, type, value));
        return tag.isEmpty() ? null : tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> void write(CompoundTag tag, AttachmentType<T> type, Object value) {
        if (type.codec != null && type.shouldSerialize.test((T) value)) {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            type.codec.encodeStart(NbtOps.INSTANCE, (T) value).result().ifPresent(nbt -> tag.put(id.toString(), nbt));
        }
    }

    protected final void deserializeAttachments(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null && type.codec != null) {
                type.codec.parse(NbtOps.INSTANCE, tag.get(key)).result().ifPresent(value -> attachments.put(type, value));
            }
        }
    }
}
