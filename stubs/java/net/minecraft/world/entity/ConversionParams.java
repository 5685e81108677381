/* Stand-in for Minecraft (not served here): how one mob turns into another. */
package net.minecraft.world.entity;

public record ConversionParams(boolean keepEquipment) {
    @FunctionalInterface
    public interface AfterConversion<T extends Mob> {
        void finalizeConversion(T mob);
    }
}
