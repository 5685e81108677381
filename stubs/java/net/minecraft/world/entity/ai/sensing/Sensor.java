/* Stand-in for Minecraft (not served here): a sense that fills a brain memory. */
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public abstract class Sensor<E extends LivingEntity> {
    private static final TargetingConditions ATTACK_TARGET_CONDITIONS = TargetingConditions.forCombat().range(16);

    /**
     * Senses on every call here; Minecraft senses only once per scan period, twenty ticks by
     * default.
     */
    public final void tick(ServerLevel level, E entity) {
        doTick(level, entity);
    }

    protected abstract void doTick(ServerLevel level, E entity);

    public static boolean isEntityAttackable(LivingEntity attacker, LivingEntity target) {
        return ATTACK_TARGET_CONDITIONS.test((ServerLevel) attacker.level(), attacker, target, null);
    }
}
