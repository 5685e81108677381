/* Stand-in for Minecraft (not served here): target whoever hurt the mob, optionally alerting its kind. */
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;

public class HurtByTargetGoal extends TargetGoal {
    private boolean alertSameType;
    private int timestamp;

    /**
     * The ignored classes are dropped here, so any attacker counts; Minecraft skips attackers of
     * those classes.
     */
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != null && mob.getLastHurtByMobTimestamp() != timestamp && mob.canAttack(attacker);
    }

    /**
     * Reinforcement classes are ignored here; Minecraft excludes them from being alerted.
     */
    public HurtByTargetGoal setAlertOthers(Class<?>... reinforcementTypes) {
        alertSameType = true;
        return this;
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        unseenMemoryTicks = 300;
        if (alertSameType) alertOthers();
        super.start();
    }

    protected void alertOthers() {
        double distance = getFollowDistance();
        AABB area = AABB.unitCubeFromLowerCorner(mob.position()).inflate(distance, 10, distance);
        for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), area, EntitySelector.NO_SPECTATORS)) {
            if (other != mob && other.getTarget() == null && !other.isAlliedTo(mob.getLastHurtByMob())) {
                alertOther(other, mob.getLastHurtByMob());
            }
        }
    }

    protected void alertOther(Mob other, LivingEntity target) {
        other.setTarget(target);
    }
}
