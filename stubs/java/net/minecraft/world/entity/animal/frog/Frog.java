/* Stand-in for Minecraft (not served here): a frog, whose sensor picks what it may attack. */
package net.minecraft.world.entity.animal.frog;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.FrogAttackablesSensor;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Frog extends Animal {
    public Frog(EntityType<? extends Frog> type, Level level) {
        super(type, level);
        brain.addSensors(List.of(new FrogAttackablesSensor()));
    }

    /** Frogs eat slimes. */
    public static boolean canEat(LivingEntity entity) {
        // Takes slimes of any size here; Minecraft uses the frog food tag, magma cubes too, and
        // only size-one slimes.
        return entity.getType() == EntityType.SLIME;
    }

    @Override
    public LivingEntity getTarget() {
        return getTargetFromBrain();
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        brain.tick(level, this);
        brain.getMemory(MemoryModuleType.NEAREST_ATTACKABLE).ifPresent(target -> brain.setMemory(MemoryModuleType.ATTACK_TARGET, target));
        super.customServerAiStep(level);
    }
}
