/* Stand-in for Minecraft (not served here): an attribute with its default value. */
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String id, double defaultValue) {
}
