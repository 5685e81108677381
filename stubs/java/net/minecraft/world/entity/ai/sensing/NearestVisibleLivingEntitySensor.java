/* Stand-in for Minecraft (not served here): remembers the nearest seen entity that matches. */
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;

/**
 * Each tick remembers the closest visible matching entity, erasing that memory when none matches.
 */
public abstract class NearestVisibleLivingEntitySensor extends Sensor<LivingEntity> {
    protected abstract boolean isMatchingEntity(LivingEntity attacker, LivingEntity target);

    protected abstract MemoryModuleType<LivingEntity> getMemory();

    @Override
    protected void doTick(ServerLevel level, LivingEntity entity) {
        entity.getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES).orElse(NearestVisibleLivingEntities.empty())
                .findClosest(target -> isMatchingEntity(entity, target))
                .ifPresentOrElse(target -> entity.getBrain().setMemory(getMemory(), target), () -> entity.getBrain().eraseMemory(getMemory()));
    }
}
