/* Stand-in for Minecraft (not served here): the items of the stand-in world. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class Items {
    static {
        for (String id : new String[] {"rotten_flesh", "bone", "arrow", "gunpowder", "string", "glass_bottle", "slime_ball",
                "phantom_membrane", "beef", "leather", "porkchop", "white_wool", "mutton", "feather", "chicken", "iron_ingot",
                "snowball", "ink_sac", "diamond", "emerald", "gold_ingot", "golden_apple", "apple", "stick", "torch", "carved_pumpkin"}) {
            // These items get no static fields as Minecraft's do; they are reachable only through
            // the registry, and none of them has durability.
            Registry.register(BuiltInRegistries.ITEM, id, new Item(0));
        }
        String[][] tools = {{"leather_helmet", "55"}, {"iron_helmet", "165"}, {"diamond_helmet", "363"}, {"iron_chestplate", "240"},
                {"diamond_chestplate", "528"}, {"iron_leggings", "225"}, {"iron_boots", "195"}, {"iron_sword", "250"},
                {"diamond_sword", "1561"}, {"wooden_sword", "59"}, {"iron_axe", "250"}, {"bow", "384"}, {"shield", "336"}};
        for (String[] tool : tools) {
            Registry.register(BuiltInRegistries.ITEM, tool[0], new Item(Integer.parseInt(tool[1])));
        }
    }

    public static void bootstrap() {
    }
}
