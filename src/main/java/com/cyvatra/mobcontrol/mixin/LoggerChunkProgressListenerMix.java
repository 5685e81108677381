/*
 * Sets Util.isGenerating from progress reports, which EntityMix reads to skip rule checks.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Config;
import com.cyvatra.mobcontrol.Util;

import net.minecraft.server.level.progress.LoggerChunkProgressListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hook for LoggerChunkProgressListener */
@Mixin(LoggerChunkProgressListener.class)
public abstract class LoggerChunkProgressListenerMix {
    /** start and stop checks for generation - only when configured */
    @Inject(at=@At("TAIL"), method = "getProgress")
    private void getProgress(CallbackInfoReturnable<Integer> cir) {
        // 0 enables the flag only if Config.useGenerationCheck is set; 100 clears it; other values
        // leave it unchanged.
        if(cir.getReturnValue() == 0) {
            Util.isGenerating = Config.useGenerationCheck;
        } else if (cir.getReturnValue() == 100) {
            Util.isGenerating = false;
        }
    }

    /** reset generating on stop */
    @Inject(at=@At("HEAD"), method = "stop")
    private void stop(CallbackInfo ci) {
        // Clears the flag even if progress never reached 100.
        Util.isGenerating = false;
    }
}
