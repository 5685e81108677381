/* Stand-in for Minecraft (not served here): a structure type. */
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Registry;

public class Structure {
    public static void bootstrap(Registry<Structure> registry) {
        // Only nine ids, each an empty Structure.
        for (String id : new String[] {"village_plains", "pillager_outpost", "mineshaft", "stronghold", "ancient_city",
                "desert_pyramid", "swamp_hut", "fortress", "end_city"}) {
            Registry.register(registry, id, new Structure());
        }
    }
}
