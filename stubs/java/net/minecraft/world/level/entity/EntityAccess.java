/* Stand-in for Minecraft (not served here): what the entity manager tracks. */
package net.minecraft.world.level.entity;

import java.util.UUID;

public interface EntityAccess {
    UUID getUUID();
}
