/* Stand-in for Minecraft (not served here): a list of registry entries, such as a tag's. */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> {
    Stream<Holder<T>> stream();

    static <T> HolderSet<T> direct(List<Holder<T>> holders) {
        return holders::stream;
    }

    class Named<T> implements HolderSet<T> {
        final List<Holder<T>> holders = new ArrayList<>();

        @Override
        public Stream<Holder<T>> stream() {
            return holders.stream();
        }
    }
}
