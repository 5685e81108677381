/*
 * Hooks into class_3218 to keep a server-wide tick counter in Constants.SERVER_DATA. The tick hook
 * creates that data through ServerSavedData.init whenever it is null, and the close hook sets it
 * back to null so the next tick creates it again. Only the level whose method_27983() equals
 * class_3218.field_25179 advances the counter, at most once for each increase of
 * field_24456.method_188(), and every 48000 counted ticks it prunes old entries from
 * Util.nextTicks. wakeUpAllPlayers adds a day to every player and rounds the counter up to the
 * next multiple of 24000, while addEntity rejects entities for which method_31481() is true.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Constants;
import com.cyvatra.mobcontrol.Util;
import com.cyvatra.mobcontrol.data.ServerSavedData;
import com.cyvatra.mobcontrol.iface.IPlayer;

import java.util.function.BooleanSupplier;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_5268;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3218.class)
public abstract class ServerLevelMix {
    /**
     * Last field_24456.method_188() value that advanced the shared counter, kept per level
     * instance, so each value is counted at most once and a backward jump can be detected.
     */
    @Unique long mobControl$lastTick = 0;
    /**
     * Shared-counter value at or after which the next housekeeping pass runs; 0 means no pass has
     * run yet, so the first pass only schedules the next one.
     */
    @Unique long mobControl$nextHousekeepingTick = 0;

    @Shadow public abstract MinecraftServer method_8503();
    @Shadow public abstract class_3218 method_8410();
    @Shadow @Final private class_5268 field_24456;

    @Inject(method = "addEntity", at = @At("HEAD"), cancellable = true)
    private void addEntity(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value on the cancellable HEAD callback returns false, so the original
        // addEntity body never runs for such an entity; any other entity passes through unchanged.
        if (entity.method_31481()) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void tick(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        class_3218 serverLevel = (class_3218)(Object)this;
        // This runs on the first tick of any level after startup or after close cleared the data,
        // and only this level's lastTick is reset so that it counts again against the fresh data.
        if (Constants.SERVER_DATA == null) {
            Constants.LOG.debug("Server data initialized");
            Constants.SERVER_DATA = ServerSavedData.init(method_8503());
            mobControl$lastTick = 0;
        }

        // game time jumped backwards, start counting again
        if (this.field_24456.method_188() < mobControl$lastTick - 1000L) {
            // Only a drop of more than 1000 resets: with lastTick 5000, a value of 3999 resets but
            // 4000 does not, and a smaller drop just pauses counting until the value passes
            // lastTick again.
            Constants.LOG.debug("Forced tick reset on server: {}", this.field_24456.method_188());
            mobControl$lastTick = 0;
        }

        // Restricting the count to one level keeps several ticking levels from multiplying it, and
        // the strict greater-than skips repeated or lower values.
        if (serverLevel.method_27983().equals(class_3218.field_25179) && this.field_24456.method_188() > mobControl$lastTick) {
            long nextServerTick = Constants.SERVER_DATA.getTicks() + 1;
            mobControl$lastTick = this.field_24456.method_188();
            Constants.SERVER_DATA.setTicks(nextServerTick);
            // Example: the first pass at count 1 sees 0, so it skips pruning and schedules 48001.
            // Pruning removes keys starting with class_3730.field_16469 plus ":" whose stored
            // value plus 48000 is below the count, so an entry at 1000 goes once the count passes
            // 49000.
            if (mobControl$nextHousekeepingTick <= nextServerTick) {
                // drop stale spawn timers
                if (mobControl$nextHousekeepingTick != 0)
                    Util.nextTicks.entrySet().removeIf(x -> x.getKey().startsWith(class_3730.field_16469.toString() + ":") && x.getValue() + 48000L < nextServerTick);
                // The next pass is scheduled 48000 counted ticks ahead whether or not pruning ran.
                mobControl$nextHousekeepingTick = nextServerTick + 48000L;
            }
        }
    }

    @Inject(method = "wakeUpAllPlayers", at = @At("HEAD"))
    private void wakeUpAllPlayers(CallbackInfo ci) {
        // updateDays(1, true) adds one day to each online player from method_3760().method_14571()
        // and also zeroes that player's tick stat, so partial progress in the current day is
        // dropped.
        for (class_3222 serverPlayer : method_8503().method_3760().method_14571()) {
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
    private void playSeededSound(class_1657 player, double x, double y, double z, class_6880<class_3414> sound, class_3419 category, float volume, float pitch, long seed, CallbackInfo ci) {
    }

    @Inject(method = "playSeededSound(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/core/Holder;Lnet/minecraft/sounds/SoundSource;FFJ)V", at = @At("HEAD"))
    private void playSeededSound(class_1657 player, class_1297 entity, class_6880<class_3414> sound, class_3419 category, float volume, float pitch, long seed, CallbackInfo ci) {
    }
}
