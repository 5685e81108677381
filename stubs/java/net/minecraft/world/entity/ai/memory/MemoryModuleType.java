/* Stand-in for Minecraft (not served here): a kind of thing a brain remembers. */
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/**
 * Names brain memories by plain strings, with toString giving that name.
 */
public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<UUID> ANGRY_AT = new MemoryModuleType<>("angry_at");
    public static final MemoryModuleType<Boolean> HAS_HUNTING_COOLDOWN = new MemoryModuleType<>("has_hunting_cooldown");
    public static final MemoryModuleType<NearestVisibleLivingEntities> NEAREST_VISIBLE_LIVING_ENTITIES = new MemoryModuleType<>("nearest_visible_living_entities");
    public static final MemoryModuleType<LivingEntity> NEAREST_ATTACKABLE = new MemoryModuleType<>("nearest_attackable");
    private final String name;

    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
