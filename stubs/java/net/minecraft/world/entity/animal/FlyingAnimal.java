/* Stand-in for Minecraft (not served here): an animal that flies. */
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
