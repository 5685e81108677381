/* Stand-in for Minecraft (not served here): how two shapes are joined. */
package net.minecraft.world.phys.shapes;

public enum BooleanOp {
    AND
}
