/*
 * Goal that sets the mob's target to the entity from getLastHurtByMob and can optionally rally nearby
 * mobs of the same class. canUse fires once for each new value of getLastHurtByMobTimestamp. start
 * stores that value in timestamp and sets the target. alertOthers then passes the attacker to
 * neighbours that have no target, but only if setAlertOthers was called.
 */
package com.cyvatra.mobcontrol.ai;

import com.cyvatra.mobcontrol.iface.IBat;

import java.util.List;

import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.phys.AABB;

public class GenericHurtByTargetGoal extends TargetGoal {
	private final Mob mob;
	private boolean alertSameType;
	private int timestamp;

	public GenericHurtByTargetGoal(Mob mob) {
		super(mob, true);
		this.mob = mob;
	}
	
	@Override
	public boolean canUse() {
		int lastHurtByTimestamp = this.mob.getLastHurtByMobTimestamp();
	    LivingEntity livingEntity = this.mob.getLastHurtByMob();
        // An equal timestamp means this hit was already handled, so the goal waits for a new value
        // instead of restarting on the same hit.
        if (lastHurtByTimestamp == this.timestamp || livingEntity == null) return false;
        if (mob instanceof IBat bat) bat.mobControl$setTargetPosition(livingEntity.blockPosition());
        return true;
	}

	@Override
	public boolean canContinueToUse() {
		LivingEntity livingEntity = this.mob.getTarget();
		return livingEntity != null && this.mob.canAttack(livingEntity);
	}
	
	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public GenericHurtByTargetGoal setAlertOthers() {
		alertSameType = true;
		return this;
	}
	
	@Override
	public void start() {
		this.mob.setTarget(this.mob.getLastHurtByMob());
		this.targetMob = this.mob.getTarget();
		this.timestamp = this.mob.getLastHurtByMobTimestamp();
		this.unseenMemoryTicks = 600;
		if (alertSameType) this.alertOthers();
		// The fields above are set before the parent's start runs.
		super.start();
	}
	
	protected void alertOthers() {
		LivingEntity lastHurtByMob = this.mob.getLastHurtByMob();
		if (lastHurtByMob == null) return;
		double followDistance = this.getFollowDistance();
		// The search box is centered on the mob and grown by followDistance horizontally and 10
		// vertically.
		AABB aabb = AABB.unitCubeFromLowerCorner(mob.position()).inflate(followDistance, 10.0, followDistance);
		List<? extends Mob> list = this.mob.level().getEntitiesOfClass(mob.getClass(), aabb, EntitySelector.NO_SPECTATORS);
		for(Mob mob : list) {
			// The loop variable shadows the field, so this.mob is the alerting mob. Neighbours
			// that already have a target, or for which isAlliedTo is true, are skipped.
			if (this.mob != mob && mob.getTarget() == null && !mob.isAlliedTo(lastHurtByMob)) {
				mob.setTarget(lastHurtByMob);
				mob.setLastHurtByMob(lastHurtByMob);
				if (mob instanceof IBat bat) bat.mobControl$setTargetPosition(lastHurtByMob.blockPosition());
			}
		}
	}
}
