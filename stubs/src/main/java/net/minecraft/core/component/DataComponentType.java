// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType (not served here): the key of one kind of
// data stored on an item stack or an enchantment, with the codec that reads it from JSON.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import org.jetbrains.annotations.Nullable;

public interface DataComponentType<T> {
    @Nullable
    Codec<T> codec();

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        @Nullable
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> built = codec;
            return () -> built;
        }
    }
}
