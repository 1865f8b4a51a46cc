// Stand-in for Minecraft's net.minecraft.core.HolderSet (not served here): a set of holders; Named is a bound tag's contents.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> {
    Stream<Holder<T>> stream();

    /**
     * Keeps no tag key, unlike the game's Named.
     */
    final class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Named(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public Stream<Holder<T>> stream() {
            return contents.stream();
        }
    }
}
