/* Stand-in for Minecraft (not served here): building and comparing shapes. */
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class Shapes {
    public static VoxelShape empty() {
        return new VoxelShape(List.of());
    }

    public static VoxelShape block() {
        return create(new AABB(0, 0, 0, 1, 1, 1));
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }

    /** Only AND is supported: true when a box of one shape overlaps a box of the other. */
    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        return first.boxes().stream().anyMatch(a -> second.boxes().stream().anyMatch(a::intersects));
    }
}
