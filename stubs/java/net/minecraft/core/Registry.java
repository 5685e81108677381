/* Stand-in for Minecraft (not served here): a registry of ids to values, with tags. */
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Maps ids to holders and values back to holders, with tags bound by id after registration.
 */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new HashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public static <T> T register(Registry<? super T> registry, String name, T value) {
        return registry.registerValue(Identifier.parse(name), value);
    }

    @SuppressWarnings("unchecked")
    private <V extends T> V registerValue(Identifier id, V value) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create((ResourceKey<Registry<T>>) key, id), value);
        // A repeated id overwrites the entry silently; Minecraft rejects a duplicate key with an
        // exception.
        byId.put(id, holder);
        byValue.put(value, holder);
        return value;
    }

    /** Puts the entries with these ids into the tag. */
    public void bindTag(TagKey<T> tag, String... ids) {
        HolderSet.Named<T> set = tags.computeIfAbsent(tag, t -> new HolderSet.Named<>());
        for (String id : ids) {
            Holder.Reference<T> holder = byId.get(Identifier.parse(id));
            holder.tags.add(tag);
            set.holders.add(holder);
        }
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    public Holder.Reference<T> wrapAsHolder(T value) {
        return byValue.get(value);
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    public Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value);
    }
}
