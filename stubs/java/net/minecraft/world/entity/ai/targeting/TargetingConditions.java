/* Stand-in for Minecraft (not served here): who may be targeted: alive, no spectator, in range. */
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class TargetingConditions {
    private final boolean combat;
    private double range = -1;

    private TargetingConditions(boolean combat) {
        this.combat = combat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    /** With no attacker, the range is measured from the given point. */
    public boolean test(ServerLevel level, LivingEntity attacker, LivingEntity target, Vec3 from) {
        if (target == attacker || !target.isAlive() || target.isSpectator()) return false;
        if (combat && target instanceof Player player && player.isCreative()) return false;
        Vec3 origin = attacker != null ? attacker.position() : from;
        return range < 0 || origin == null || target.distanceToSqr(origin) <= range * range;
    }

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
