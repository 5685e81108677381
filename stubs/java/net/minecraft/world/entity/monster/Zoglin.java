/* Stand-in for Minecraft (not served here): a zoglin, whose brain picks the nearest target. */
package net.minecraft.world.entity.monster;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.level.Level;

public class Zoglin extends Monster {
    public Zoglin(EntityType<? extends Zoglin> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    public LivingEntity getTarget() {
        return getTargetFromBrain();
    }

    private static Optional<? extends LivingEntity> findNearestValidAttackTarget(ServerLevel level, Mob mob) {
        return mob.getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES).orElse(NearestVisibleLivingEntities.empty())
                .findClosest(target -> target.getType() != EntityType.ZOGLIN && target.getType() != EntityType.CREEPER && Sensor.isEntityAttackable(mob, target));
    }

    private void setAttackTarget(LivingEntity target) {
        brain.setMemory(MemoryModuleType.ATTACK_TARGET, target);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (isRemoved()) return;
        brain.tick(level, this);
        // Picks a target only when none is held and never clears it here; Minecraft's brain also
        // drops a target that stops being valid.
        if (!brain.hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) findNearestValidAttackTarget(level, this).ifPresent(this::setAttackTarget);
    }
}
