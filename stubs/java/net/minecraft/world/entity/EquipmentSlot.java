/* Stand-in for Minecraft (not served here): where an item is worn or held. */
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY;

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
