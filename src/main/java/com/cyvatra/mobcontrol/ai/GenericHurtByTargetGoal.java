/*
 * Goal that sets the mob's target to the entity from method_6065 and can optionally rally nearby
 * mobs of the same class. method_6264 fires once for each new value of method_6117. method_6269
 * stores that value in timestamp and sets the target. alertOthers then passes the attacker to
 * neighbours that have no target, but only if setAlertOthers was called.
 */
package com.cyvatra.mobcontrol.ai;

import com.cyvatra.mobcontrol.iface.IBat;

import java.util.List;

import net.minecraft.class_1301;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1405;
import net.minecraft.class_238;

public class GenericHurtByTargetGoal extends class_1405 {
	private final class_1308 mob;
	private boolean alertSameType;
	private int timestamp;

	public GenericHurtByTargetGoal(class_1308 mob) {
		super(mob, true);
		this.mob = mob;
	}
	
	@Override
	public boolean method_6264() {
		int lastHurtByTimestamp = this.mob.method_6117();
	    class_1309 livingEntity = this.mob.method_6065();
        // An equal timestamp means this hit was already handled, so the goal waits for a new value
        // instead of restarting on the same hit.
        if (lastHurtByTimestamp == this.timestamp || livingEntity == null) return false;
        if (mob instanceof IBat bat) bat.mobControl$setTagetPosition(livingEntity.method_24515());
        return true;
	}

	@Override
	public boolean method_6266() {
		class_1309 livingEntity = this.mob.method_5968();
		return livingEntity != null && this.mob.method_18395(livingEntity);
	}
	
	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public GenericHurtByTargetGoal setAlertOthers() {
		alertSameType = true;
		return this;
	}
	
	@Override
	public void method_6269() {
		this.mob.method_5980(this.mob.method_6065());
		this.field_6664 = this.mob.method_5968();
		this.timestamp = this.mob.method_6117();
		this.field_6657 = 600;
		if (alertSameType) this.alertOthers();
		// The fields above are set before the parent's method_6269 runs.
		super.method_6269();
	}
	
	protected void alertOthers() {
		class_1309 lastHurtByMob = this.mob.method_6065();
		if (lastHurtByMob == null) return;
		double followDistance = this.method_6326();
		// The search box is centered on the mob and grown by followDistance horizontally and 10
		// vertically.
		class_238 aabb = class_238.method_29968(mob.method_19538()).method_1009(followDistance, 10.0, followDistance);
		List<? extends class_1308> list = this.mob.method_37908().method_8390(mob.getClass(), aabb, class_1301.field_6155);
		for(class_1308 mob : list) {
			// The loop variable shadows the field, so this.mob is the alerting mob. Neighbours
			// that already have a target, or for which method_5722 is true, are skipped.
			if (this.mob != mob && mob.method_5968() == null && !mob.method_5722(lastHurtByMob)) {
				mob.method_5980(lastHurtByMob);
				mob.method_6015(lastHurtByMob);
				if (mob instanceof IBat bat) bat.mobControl$setTagetPosition(lastHurtByMob.method_24515());
			}
		}
	}
}
