package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.iface.IBat;

import net.minecraft.class_1420;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_1420.class)
public class BatMix implements IBat {
    @Shadow
    private class_2338 field_6729;

    /**
     * Stores the value as given, including null, with no checks.
     */
    @Override
    public void mobControl$setTagetPosition(class_2338 value) {
        field_6729 = value;
    }
}
