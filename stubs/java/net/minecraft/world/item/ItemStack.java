/* Stand-in for Minecraft (not served here): a stack of items with its count, damage and components. */
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private int damage;
    private final Map<String, String> components = new LinkedHashMap<>();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        // An empty stack here has a null item, where Minecraft marks emptiness with air.
        return item == null || count <= 0;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isDamageableItem() {
        return item != null && item.getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = damage;
    }

    public int getMaxDamage() {
        return item == null ? 0 : item.getMaxDamage();
    }

    /** Components other than damage, as given in item syntax such as [custom_name="x"]. */
    public Map<String, String> getComponents() {
        return components;
    }

    @Override
    public String toString() {
        if (isEmpty()) return "empty";
        String extra = components.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(","));
        return count + " " + BuiltInRegistries.ITEM.getKey(item) + (damage > 0 ? " damage " + damage : "") + (extra.isEmpty() ? "" : " [" + extra + "]");
    }
}
