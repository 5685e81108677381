/* Stand-in for Minecraft (not served here): an entity's width and height. */
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height) {
    /**
     * Minecraft returns fixed dimensions unscaled; this stub has no fixed flag and always scales.
     */
    public EntityDimensions scale(float factor) {
        return new EntityDimensions(width * factor, height * factor);
    }

    public AABB makeBoundingBox(Vec3 bottomCenter) {
        return new AABB(bottomCenter.x - width / 2, bottomCenter.y, bottomCenter.z - width / 2,
                bottomCenter.x + width / 2, bottomCenter.y + height, bottomCenter.z + width / 2);
    }
}
