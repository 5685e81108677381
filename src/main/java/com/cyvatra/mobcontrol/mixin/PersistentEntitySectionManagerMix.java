/*
 * Keeps live per-rule mob counts in Util.mobStat, adding 1 when an entity starts being tracked and
 * subtracting 1 when it stops. Both hooks key the count by the entity type's registry key and the
 * rule's name. They stay balanced only while a mob has a non-null rule with the same name at both
 * calls.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Util;
import com.cyvatra.mobcontrol.iface.IMob;
import com.cyvatra.mobcontrol.rule.MobExRule;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** overrides callbacks in PersistentEntitySectionManager to count tracked mobs */
@Mixin(PersistentEntitySectionManager.class)
public abstract class PersistentEntitySectionManagerMix<T extends EntityAccess> {
    /** increases a mob on start tracking with intention of being added to the world */
    @Inject(at=@At("HEAD"), method = "startTracking")
    private void startTracking(T pEntityAccess, CallbackInfo ci) {
        if (pEntityAccess instanceof IMob iMob) {
            MobExRule mobExRule = iMob.mobControl$getRule();
            // IMob entities are cast to Mob here; entities with a null rule are not
            // counted.
            if (mobExRule != null) Util.mobStat(EntityType.getKey(((Mob) pEntityAccess).getType()), mobExRule.name, 1);
        }
    }

    /** decreases a mob on stop tracking with the intention of being removed from the world */
    @Inject(at=@At("HEAD"), method = "stopTracking")
    private void stopTracking(T pEntityAccess, CallbackInfo ci) {
        if (pEntityAccess instanceof IMob iMob) {
            MobExRule mobExRule = iMob.mobControl$getRule();
            // The rule is read again at stop, so its name must match the one counted at start.
            if (mobExRule != null) Util.mobStat(EntityType.getKey(((Mob) pEntityAccess).getType()), mobExRule.name, -1);
        }
    }
}
