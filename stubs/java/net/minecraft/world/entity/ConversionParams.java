/* Stand-in for Minecraft (not served here): how one mob turns into another. */
package net.minecraft.world.entity;

public record ConversionParams(boolean keepEquipment) {
    public static ConversionParams single(Mob mob, boolean keepEquipment, boolean preserveCanPickUpLoot) {
        return new ConversionParams(keepEquipment);
    }

    @FunctionalInterface
    public interface AfterConversion<T extends Mob> {
        void finalizeConversion(T mob);
    }
}
