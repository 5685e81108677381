/*
 * Ends the dragon fight early when no dragon is given or the dragon's mob is flagged to cancel the
 * boss fight.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.iface.IMob;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndPodiumFeature;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EndDragonFight.class)
public abstract class EndDragonFightMix {
    @Shadow @Final private ServerBossEvent dragonEvent;
    @Shadow private boolean previouslyKilled;
    @Shadow @Final private ServerLevel level;
    @Shadow @Final private BlockPos origin;
    @Shadow private boolean dragonKilled;

    @Shadow protected abstract void spawnExitPortal(boolean pDragonKilled);

    @Shadow protected abstract void spawnNewGateway();

    /**
     * if the ender dragon is missing or configured as cancel boss fight, ends the fight and sets the defeated state.
     * */
    @Inject(at = @At("HEAD"), method = "setDragonKilled")
    protected void setDragonKilled(EnderDragon pEnderDragon, CallbackInfo ci) {
        if (pEnderDragon == null || (pEnderDragon instanceof IMob mob && mob.mobControl$getCancelBossFight())) {
            // Progress 0 and flag false are applied to the fight's bar dragonEvent before the two
            // fight methods run, with true passed to spawnExitPortal.
            this.dragonEvent.setProgress(0.0F);
            this.dragonEvent.setVisible(false);
            this.spawnExitPortal(true);
            this.spawnNewGateway();
            // previouslyKilled guards the block placement so the DRAGON_EGG block is set only once. It
            // goes at the heightmap position derived from origin.
            if (!this.previouslyKilled) {
                this.level.setBlockAndUpdate(this.level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, EndPodiumFeature.getLocation(this.origin)), Blocks.DRAGON_EGG.defaultBlockState());
                this.previouslyKilled = true;
            }

            this.dragonKilled = true;
        }

    }
}
