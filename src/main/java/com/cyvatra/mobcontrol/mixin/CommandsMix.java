/*
 * Registers GenericCommand on the command dispatcher each time the command holder is constructed.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.command.GenericCommand;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7157;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2170.class)
public abstract class CommandsMix {
    @Shadow @Final private CommandDispatcher<class_2168> field_9832;

    /**
     * Hooking the constructor's tail means field_9832 is already assigned. Every new instance
     * registers the commands into its own dispatcher.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void init(class_2170.class_5364 environment, class_7157 registryAccess, CallbackInfo ci) {
        GenericCommand.register(field_9832, registryAccess);
    }
}
