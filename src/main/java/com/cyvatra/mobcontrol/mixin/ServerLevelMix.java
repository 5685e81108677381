/*
 * Hooks into ServerLevel to keep a server-wide tick counter in Constants.SERVER_DATA. The tick hook
 * creates that data through ServerSavedData.init whenever it is null, and the close hook sets it
 * back to null so the next tick creates it again. Only the level whose dimension() equals
 * ServerLevel.OVERWORLD advances the counter, at most once for each increase of
 * serverLevelData.getGameTime(), and every 48000 counted ticks it prunes old entries from
 * Util.nextTicks. wakeUpAllPlayers adds a day to every player and rounds the counter up to the
 * next multiple of 24000, while addEntity rejects entities for which isRemoved() is true.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Constants;
import com.cyvatra.mobcontrol.Util;
import com.cyvatra.mobcontrol.data.ServerSavedData;
import com.cyvatra.mobcontrol.iface.IPlayer;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerLevel.class)
public abstract class ServerLevelMix {
    /**
     * Last serverLevelData.getGameTime() value that advanced the shared counter, kept per level
     * instance, so each value is counted at most once and a backward jump can be detected.
     */
    @Unique long mobControl$lastTick = 0;
    /**
     * Shared-counter value at or after which the next housekeeping pass runs; 0 means no pass has
     * run yet, so the first pass only schedules the next one.
     */
    @Unique long mobControl$nextHousekeepingTick = 0;

    @Shadow public abstract MinecraftServer getServer();
    @Shadow public abstract ServerLevel getLevel();
    @Shadow @Final private ServerLevelData serverLevelData;

    @Inject(method = "addEntity", at = @At("HEAD"), cancellable = true)
    private void addEntity(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value on the cancellable HEAD callback returns false, so the original
        // addEntity body never runs for such an entity; any other entity passes through unchanged.
        if (entity.isRemoved()) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void tick(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        ServerLevel serverLevel = (ServerLevel)(Object)this;
        // This runs on the first tick of any level after startup or after close cleared the data,
        // and only this level's lastTick is reset so that it counts again against the fresh data.
        if (Constants.SERVER_DATA == null) {
            Constants.LOG.debug("Server data initialized");
            Constants.SERVER_DATA = ServerSavedData.init(getServer());
            mobControl$lastTick = 0;
        }

        // game time jumped backwards, start counting again
        if (this.serverLevelData.getGameTime() < mobControl$lastTick - 1000L) {
            // Only a drop of more than 1000 resets: with lastTick 5000, a value of 3999 resets but
            // 4000 does not, and a smaller drop just pauses counting until the value passes
            // lastTick again.
            Constants.LOG.debug("Forced tick reset on server: {}", this.serverLevelData.getGameTime());
            mobControl$lastTick = 0;
        }

        // Restricting the count to one level keeps several ticking levels from multiplying it, and
        // the strict greater-than skips repeated or lower values.
        if (serverLevel.dimension().equals(ServerLevel.OVERWORLD) && this.serverLevelData.getGameTime() > mobControl$lastTick) {
            long nextServerTick = Constants.SERVER_DATA.getTicks() + 1;
            mobControl$lastTick = this.serverLevelData.getGameTime();
            Constants.SERVER_DATA.setTicks(nextServerTick);
            // Example: the first pass at count 1 sees 0, so it skips pruning and schedules 48001.
            // Pruning removes keys starting with EntitySpawnReason.SPAWNER plus ":" whose stored
            // value plus 48000 is below the count, so an entry at 1000 goes once the count passes
            // 49000.
            if (mobControl$nextHousekeepingTick <= nextServerTick) {
                // drop stale spawn timers
                if (mobControl$nextHousekeepingTick != 0)
                    Util.nextTicks.entrySet().removeIf(x -> x.getKey().startsWith(EntitySpawnReason.SPAWNER.toString() + ":") && x.getValue() + 48000L < nextServerTick);
                // The next pass is scheduled 48000 counted ticks ahead whether or not pruning ran.
                mobControl$nextHousekeepingTick = nextServerTick + 48000L;
            }
        }
    }

    @Inject(method = "wakeUpAllPlayers", at = @At("HEAD"))
    private void wakeUpAllPlayers(CallbackInfo ci) {
        // updateDays(1, true) adds one day to each online player from getPlayerList().getPlayers()
        // and also zeroes that player's tick stat, so partial progress in the current day is
        // dropped.
        for (ServerPlayer serverPlayer : getServer().getPlayerList().getPlayers()) {
            ((IPlayer)serverPlayer).mobControl$updateDays(1, true);
        }

        // advance the server clock to the start of the next day
        float days = Constants.SERVER_DATA.getTicks() / 24000f;
        // Subtracting days % 1 truncates the quotient: 30000 ticks gives 1.25, truncated to 1,
        // plus 1, giving 48000; exactly 24000 gives 1 and also jumps to 48000. SERVER_DATA must
        // already have been created by a tick.
        Constants.SERVER_DATA.setTicks(((long)(days - (days % 1)) + 1) * 24000L);
    }

    @Inject(method = "close", at = @At("HEAD"))
    private void close(CallbackInfo ci) {
        // Any level closing clears both the shared data and MOB_STATS, and the next tick of any
        // level re-creates the data.
        Constants.SERVER_DATA = null;
        Constants.MOB_STATS.clear();
    }

    @Inject(method = "playSeededSound(Lnet/minecraft/world/entity/player/Player;DDDLnet/minecraft/core/Holder;Lnet/minecraft/sounds/SoundSource;FFJ)V", at = @At("HEAD"))
    private void playSeededSound(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource category, float volume, float pitch, long seed, CallbackInfo ci) {
    }

    @Inject(method = "playSeededSound(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/core/Holder;Lnet/minecraft/sounds/SoundSource;FFJ)V", at = @At("HEAD"))
    private void playSeededSound(Player player, Entity entity, Holder<SoundEvent> sound, SoundSource category, float volume, float pitch, long seed, CallbackInfo ci) {
    }
}
