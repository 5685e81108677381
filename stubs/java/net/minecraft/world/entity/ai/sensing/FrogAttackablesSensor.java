/* Stand-in for Minecraft (not served here): a frog's sense of what it may eat within 10 blocks. */
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.frog.Frog;

public class FrogAttackablesSensor extends NearestVisibleLivingEntitySensor {
    @Override
    protected boolean isMatchingEntity(LivingEntity attacker, LivingEntity target) {
        return !attacker.getBrain().hasMemoryValue(MemoryModuleType.HAS_HUNTING_COOLDOWN) && Sensor.isEntityAttackable(attacker, target)
                && Frog.canEat(target) && !isUnreachableAttackTarget(attacker, target) && target.closerThan(attacker, 10);
    }

    /**
     * Always false in this stub; Minecraft checks the frog's memory of tongue targets it could not
     * reach.
     */
    protected boolean isUnreachableAttackTarget(LivingEntity attacker, LivingEntity target) {
        return false;
    }

    @Override
    protected MemoryModuleType<LivingEntity> getMemory() {
        return MemoryModuleType.NEAREST_ATTACKABLE;
    }
}
