package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.iface.IMob;
import com.cyvatra.mobcontrol.rule.MobExRule;

import java.util.ArrayList;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.monster.Zoglin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the mobEx attack rules to the Zoglin's targeting.
 */
@Mixin(Zoglin.class)
public class ZoglinMix {

    /**
     * Attempt to find the nearest valid attack target using the rule's attack list
     * @param level The level the Zoglin is occupying
     * @param mob The Zoglin looking for a target
     * @param cir The callback used to replace the result
     */
    @Inject(
            method = "findNearestValidAttackTarget",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void findNearestValidAttackTarget(ServerLevel level, Mob mob, CallbackInfoReturnable<Optional<? extends LivingEntity>> cir) {
        // The target method is static, so the Zoglin arrives as a parameter. A mob that is not an
        // IMob keeps the vanilla search.
        if (mob instanceof IMob iMob) {
            MobExRule rule = iMob.mobControl$getRule();
            // A null attack list leaves the vanilla search in place. A non-null empty list matches
            // nothing, so the result is an empty Optional.
            if (rule != null && rule.set.attack != null) {
                // Without the nearest-entities memory, searching an empty set gives an empty
                // Optional instead of an exception.
                cir.setReturnValue(mob.getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES).orElse(NearestVisibleLivingEntities.empty()).findClosest((livingEntity) -> {
                    String possibleTarget = BuiltInRegistries.ENTITY_TYPE.getKey(livingEntity.getType()).toString();
                    // For players only the short name "player" is looked up in the attack list.
                    return rule.set.attack.contains(possibleTarget.equals("minecraft:player") ? "player" : possibleTarget);
                }));
            }
        }
    }

    /**
     * Cancels setting the attack target unless it is in the rule's allowAttack list
     * @param target The target we're attempting to switch to
     * @param ci The callback used for cancellation
     */
    @Inject(
            method = "setAttackTarget",
            at = @At("HEAD"),
            cancellable = true
    )
    private void setAttackTarget(LivingEntity target, CallbackInfo ci) {
        // The mixin is merged into Zoglin, so this check is against the Zoglin instance.
        if (this instanceof IMob iMob) {
            MobExRule rule = iMob.mobControl$getRule();
            // If there's no set list we won't be overriding whitelists or such
            if (rule != null && rule.set.allowAttack != null) {
                // Attempt to fetch the key
                Identifier resourceLocation = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType());
                // Both the full registry id and, for players, the short form "player" are
                // accepted.
                ArrayList<String> targets = new ArrayList<>();
                targets.add(resourceLocation.toString());
                // Players may also be listed as plain "player"
                if (resourceLocation.toString().equals("minecraft:player")) {
                    targets.add("player");
                }
                // Check if contained in the allow attack list
                for (String checkTarget : targets) {
                    // Any match returns early and lets the vanilla target assignment go ahead.
                    if (rule.set.allowAttack.contains(checkTarget)) {
                        return;
                    }
                }
                // And lastly cancel if it wasn't allowed
                ci.cancel();
            }
        }
    }
}
