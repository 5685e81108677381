/* Stand-in for Minecraft (not served here): a parsed item with its components. */
package net.minecraft.commands.arguments.item;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemInput(Item item, Map<String, String> components) {
    /** A stack of the item; a "damage" component sets its damage, other components are kept as given. */
    public ItemStack createItemStack(int count) {
        ItemStack stack = new ItemStack(item, count);
        components.forEach((key, value) -> {
            if (key.equals("damage") || key.equals("minecraft:damage")) stack.setDamageValue(Integer.parseInt(value));
            else stack.getComponents().put(key, value);
        });
        return stack;
    }
}
