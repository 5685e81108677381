/* Stand-in for Minecraft (not served here): the fluids, with their tags. */
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "empty", new Fluid());
    /**
     * No flowing water or lava exists here, unlike Minecraft.
     */
    public static final Fluid WATER = Registry.register(BuiltInRegistries.FLUID, "water", new Fluid());
    public static final Fluid LAVA = Registry.register(BuiltInRegistries.FLUID, "lava", new Fluid());

    static {
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, "water");
        BuiltInRegistries.FLUID.bindTag(FluidTags.LAVA, "lava");
    }

    public static void bootstrap() {
    }
}
