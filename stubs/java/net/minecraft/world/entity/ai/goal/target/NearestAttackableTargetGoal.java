/* Stand-in for Minecraft (not served here): target the nearest entity of a class that the selector accepts. */
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    private final TargetingConditions.Selector selector;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, mustSee, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, TargetingConditions.Selector selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.selector = selector;
    }

    /**
     * Searches on every call and ignores line of sight in this stub; Minecraft searches at random,
     * about one tick in ten, and needs sight when mustSee is set.
     */
    @Override
    public boolean canUse() {
        double range = getFollowDistance();
        ServerLevel level = (ServerLevel) mob.level();
        target = level.getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4, range), candidate -> candidate != mob
                        && mob.canAttack(candidate) && (selector == null || selector.test(candidate, level)))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return target != null;
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
}
