/*
 * Tracks each player's play time in two custom stats, whole days and ticks within the current day,
 * and spawns configured mobs on the player as that time advances. At the start of every server
 * tick for a player who is not a spectator, a new tickCount adds one tick to the tick stat.
 * Reaching 24000 ticks moves the count into the day stat through mobControl$updateDays. The same
 * tick then creates one mob at the player's block position for each configured MobEx that is not
 * wild and whose type resolves. Each such mob is tagged with the control spawn reason and the
 * current day.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Config;
import com.cyvatra.mobcontrol.Constants;
import com.cyvatra.mobcontrol.Util;
import com.cyvatra.mobcontrol.data.MobSpawn;
import com.cyvatra.mobcontrol.iface.IMob;
import com.cyvatra.mobcontrol.iface.IPlayer;
import com.cyvatra.mobcontrol.rule.MobEx;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMix implements IPlayer {
    /**
     * The player's own stats counter, which holds both custom stats read and written below.
     */
    @Shadow @Final private ServerStatsCounter stats;

    /**
     * Highest tickCount already processed for this player object; it starts at 0 and keeps a
     * tickCount from being counted twice.
     */
    @Unique long mobControl$lastTick = 0;

    /**
     * Days are widened to long before multiplying, so large day counts do not overflow int; 3 days
     * and 500 ticks give 3 * 24000 + 500 = 72500.
     */
    @Override
    public long mobControl$ticks() {
        // Get the days + ticks as normal
        return (stats.getValue(Stats.CUSTOM.get(Constants.STAT_PLAYER_DAYS)) * 24000L) + stats.getValue(Stats.CUSTOM.get(Constants.STAT_PLAYER_TICKS));
    }

    /**
     * With add set, days is added to the day stat; otherwise the day stat is replaced, with
     * negative values clamped to 0. Either way the tick stat restarts at 0, so the rollover from
     * tick 24000 leaves 1 more day and 0 ticks.
     */
    @Override
    public void mobControl$updateDays(int days, boolean add) {
        // The cast through Object is needed because the mixin class is not statically a
        // ServerPlayer, though at runtime it is one.
        if ((Object) this instanceof ServerPlayer serverPlayer) {
            if (add) {
                stats.increment(serverPlayer, Stats.CUSTOM.get(Constants.STAT_PLAYER_DAYS), days);
            } else {
                stats.setValue(serverPlayer, Stats.CUSTOM.get(Constants.STAT_PLAYER_DAYS), Math.max(days, 0));
            }
            stats.setValue(serverPlayer, Stats.CUSTOM.get(Constants.STAT_PLAYER_TICKS), 0);
        }
    }

    @Inject(
            method = "tick",
            at = @At("HEAD")
    )
    private void tick(CallbackInfo ci) {
        if ((Object) this instanceof ServerPlayer serverPlayer) {
            ServerLevel serverLevel = serverPlayer.level();

            // Ignore spectators, otherwise do stuff
            if (!serverPlayer.isSpectator()) {
                // Tick reset
                if (serverPlayer.tickCount < mobControl$lastTick - 1000) {
                    Constants.LOG.debug("Forced tick reset on player: {}", serverPlayer.tickCount);
                    mobControl$lastTick = 0;
                }
                // Update tick
                if (serverPlayer.tickCount > mobControl$lastTick) {
                    // Don't process the same tick again
                    mobControl$lastTick = serverPlayer.tickCount;

                    // Increase the time tick
                    stats.increment(serverPlayer, Stats.CUSTOM.get(Constants.STAT_PLAYER_TICKS), 1);

                    // Check time tick
                    if (stats.getValue(Stats.CUSTOM.get(Constants.STAT_PLAYER_TICKS)) >= 24000) {
                        // Update days
                        mobControl$updateDays(1, true);
                    }

                    // Spawn mobs on player
                    for (var mobEx : Config.mobs.values()) {
                        // Calling entityType() also resolves and caches the type on first use;
                        // wild entries always yield null here.
                        if (mobEx.isWild() || mobEx.entityType() == null) continue;
                        var pos = serverPlayer.blockPosition();
                        // Integer division after this tick's increment and any rollover, so 72500
                        // total ticks gives day 3.
                        var today = mobControl$ticks() / 24000;
                        var ent = mobEx.entityType().create(serverLevel, null);
                        // Only Mob instances are tagged and added; other entity kinds that are
                        // created are discarded.
                        if (ent instanceof Mob mob) {
                            // Set spawn reason for mob
                            ((IMob) mob).mobControl$setMobSpawn(new MobSpawn(Constants.ReasonControl));
                            ((IMob) mob).mobControl$getMobSpawn().dayCheck = today;
                            // Move mob to pos
                            ent.snapTo(pos.getX(), pos.getY(), pos.getZ(), Util.random.nextFloat() * 360.0F, 0);
                            // Add mob to level
                            if (!mob.isDeadOrDying())
                                serverLevel.addFreshEntity(mob);
                        }
                    }
                }
            }
        }
    }

    @Inject(
            method = "die",
            at = @At("HEAD")
    )
    private void die(DamageSource cause, CallbackInfo ci) {
        ServerPlayer serverPlayer = (ServerPlayer) (Object) this;
        var pos = serverPlayer.blockPosition();
        // Only logs the player's name, the damage type and the position of death; the death itself
        // is not changed.
        Constants.LOG.debug("Player {} died by {} @ {} {} {}", serverPlayer.getDisplayName().getString(), cause.type().msgId(), pos.getX(), pos.getY(), pos.getZ());
    }
}
