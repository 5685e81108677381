/*
 * Goal that keeps a mob on its current target and hits it on contact. It runs while canUse
 * holds, and when it ends it clears the mob's target.
 */
package com.cyvatra.mobcontrol.ai;

import com.cyvatra.mobcontrol.iface.IBat;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class GenericAttackGoal extends Goal {
    private final Mob mob;

    public GenericAttackGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        LivingEntity livingEntity = this.mob.getTarget();
        // A Player target is rejected when isSpectator or isCreative is true; any other
        // target only needs isAlive.
        return livingEntity != null && livingEntity.isAlive() && (!(livingEntity instanceof Player player) || !(player.isSpectator() || player.isCreative()));
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public void start() { }

    @Override
    public void stop() {
        this.mob.setTarget(null);
    }

    @Override
	public void tick() {
        LivingEntity livingEntity = this.mob.getTarget();
        if (livingEntity == null) return;
        
		// IBat mobs receive the target's current block position on every call.
		if (mob instanceof IBat bat) bat.mobControl$setTargetPosition(livingEntity.blockPosition());
        
        // doHurtTarget runs only when the mob's box, passed through inflate with 0.3, meets the
        // target's box per intersects.
        if (this.mob.getBoundingBox().inflate(0.3).intersects(livingEntity.getBoundingBox())) {
        	mob.doHurtTarget(livingEntity);
        }
    }
}
