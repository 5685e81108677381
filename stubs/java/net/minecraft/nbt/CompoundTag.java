/*
 * Stand-in for Minecraft (not served here): a named-tag map. Values are String, Byte, Short,
 * Integer, Long, Float, Double, CompoundTag or List; toString gives SNBT that TagParser reads back.
 */
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    /**
     * Any object is stored as a value here, with no check; Minecraft's put takes only a Tag, and
     * its get returns a Tag rather than a raw Java object.
     */
    public void put(String key, Object value) {
        tags.put(key, value);
    }

    public Object get(String key) {
        return tags.get(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void putLong(String key, long value) {
        tags.put(key, value);
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putFloat(String key, float value) {
        tags.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, (byte) (value ? 1 : 0));
    }

    /** The older form: "" when absent. */
    public String getString(String key) {
        return tags.get(key) instanceof String value ? value : "";
    }

    /** The older form: 0 when absent. */
    public long getLong(String key) {
        return tags.get(key) instanceof Number value ? value.longValue() : 0L;
    }

    public Optional<Short> getShort(String key) {
        return number(key).map(Number::shortValue);
    }

    public Optional<Integer> getInt(String key) {
        return number(key).map(Number::intValue);
    }

    public Optional<Double> getDouble(String key) {
        return number(key).map(Number::doubleValue);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag value ? Optional.of(value) : Optional.empty();
    }

    public Optional<List<?>> getList(String key) {
        return tags.get(key) instanceof List<?> value ? Optional.of(value) : Optional.empty();
    }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof Number value ? Optional.of(value) : Optional.empty();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof CompoundTag tag) return tag.copy();
        if (value instanceof List<?> list) return new ArrayList<>(list.stream().map(CompoundTag::copyValue).toList());
        return value;
    }

    @Override
    public String toString() {
        return tags.entrySet().stream().map(e -> quote(e.getKey()) + ":" + write(e.getValue())).collect(Collectors.joining(",", "{", "}"));
    }

    private static String quote(String text) {
        return text.matches("[A-Za-z0-9_.+-]+") ? text : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String write(Object value) {
        if (value instanceof String text) return text.contains("\"") && !text.contains("'") ? "'" + text.replace("\\", "\\\\") + "'" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        if (value instanceof List<?> list) return list.stream().map(CompoundTag::write).collect(Collectors.joining(",", "[", "]"));
        if (value instanceof Byte b) return b + "b";
        if (value instanceof Short s) return s + "s";
        if (value instanceof Long l) return l + "L";
        if (value instanceof Float f) return f + "f";
        if (value instanceof Double d) return d + "d";
        return String.valueOf(value);
    }
}
