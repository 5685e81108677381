/*
 * Goal that keeps a mob on its current target and hits it on contact. It runs while method_6264
 * holds, and when it ends it clears the mob's target.
 */
package com.cyvatra.mobcontrol.ai;

import com.cyvatra.mobcontrol.iface.IBat;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1657;

public class GenericAttackGoal extends class_1352 {
    private final class_1308 mob;

    public GenericAttackGoal(class_1308 mob) {
        this.mob = mob;
    }

    @Override
    public boolean method_6264() {
        class_1309 livingEntity = this.mob.method_5968();
        // A class_1657 target is rejected when method_7325 or method_7337 is true; any other
        // target only needs method_5805.
        return livingEntity != null && livingEntity.method_5805() && (!(livingEntity instanceof class_1657) || !(livingEntity.method_7325() || ((class_1657)livingEntity).method_7337()));
    }

    @Override
    public boolean method_6266() {
        return this.method_6264();
    }

    @Override
    public void method_6269() { }

    @Override
    public void method_6270() {
        this.mob.method_5980(null);
    }

    @Override
	public void method_6268() {
        class_1309 livingEntity = this.mob.method_5968();
        if (livingEntity == null) return;
        
		// IBat mobs receive the target's current block position on every call.
		if (mob instanceof IBat bat) bat.mobControl$setTagetPosition(livingEntity.method_24515());
        
        // method_6121 runs only when the mob's box, passed through method_1014 with 0.3, meets the
        // target's box per method_994.
        if (this.mob.method_5829().method_1014(0.3).method_994(livingEntity.method_5829())) {
        	mob.method_6121(livingEntity);
        }
    }
}
