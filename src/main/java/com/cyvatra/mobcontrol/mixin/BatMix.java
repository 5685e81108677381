/*
 * Mixes IBat into Bat so callers can overwrite the bat's private target position through a cast.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.iface.IBat;

import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(Bat.class)
public class BatMix implements IBat {
    /**
     * Binds to Bat's own private field.
     */
    @Shadow
    private BlockPos targetPosition;

    @Override
    public void mobControl$setTargetPosition(BlockPos value) {
        targetPosition = value;
    }
}
