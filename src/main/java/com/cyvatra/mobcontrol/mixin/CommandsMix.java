/*
 * Registers GenericCommand on the command dispatcher each time the command holder is constructed.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.command.GenericCommand;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.CommandBuildContext;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Commands.class)
public abstract class CommandsMix {
    @Shadow @Final private CommandDispatcher<CommandSourceStack> dispatcher;

    /**
     * Hooking the constructor's tail means dispatcher is already assigned. Every new instance
     * registers the commands into its own dispatcher.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void init(Commands.CommandSelection environment, CommandBuildContext registryAccess, CallbackInfo ci) {
        GenericCommand.register(dispatcher, registryAccess);
    }
}
