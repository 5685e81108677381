/*
 * Cancels createEntity and spawnEntity of class_3138 at HEAD and supplies their results, so the
 * original bodies never run. createEntity checks the block position, puts an "id" from the type
 * key into the tag and loads the entity through class_1299.method_17842. Every class_1308 is
 * tagged with a MobSpawn of class_3730.field_16462 before it is positioned, initialised and added.
 * spawnEntity calls method_48758 and reports success with 1 or failure with 0.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.data.MobSpawn;
import com.cyvatra.mobcontrol.iface.IMob;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3138;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3138.class)
public abstract class SummonCommandMix {
    @Shadow @Final private static SimpleCommandExceptionType field_13741;
    @Shadow @Final private static SimpleCommandExceptionType field_22254;
    @Shadow @Final private static SimpleCommandExceptionType field_26629;

    @Shadow
    public static class_1297 method_48758(class_2168 source, class_6880.class_6883<class_1299<?>> type, class_243 pos, class_2487 nbt, boolean initialize) {
        return null;
    }

    @Inject(method = "createEntity", at = @At("HEAD"), cancellable = true)
    private static void createEntity(class_2168 source, class_6880.class_6883<class_1299<?>> type, class_243 pos, class_2487 nbt, boolean initialize, CallbackInfoReturnable<class_1297> cir) throws CommandSyntaxException {
        class_2338 blockpos = class_2338.method_49638(pos);
        // A rejected position throws field_22254's CommandSyntaxException, which propagates out of
        // the injector to the command caller.
        if (!class_1937.method_25953(blockpos)) {
            throw field_22254.create();
        } else {
            class_2487 compoundtag = nbt.method_10553();
            // The "id" key is set from the type's registry key location, so loading builds the
            // requested type whatever id the given tag held.
            compoundtag.method_10582("id", type.method_40237().method_29177().toString());
            class_3218 serverlevel = source.method_9225();
            // The callback tags the mob before method_5943 and method_30736 run, so the spawn
            // reason is already set when initialisation and adding happen.
            class_1297 entity = class_1299.method_17842(compoundtag, serverlevel, (loadEntity) -> {
                // mark summoned mobs with the command spawn reason
                if (loadEntity instanceof class_1308 mob)
                    ((IMob)mob).mobControl$setMobSpawn(new MobSpawn(class_3730.field_16462.toString()));
                // Only the position comes from pos; the entity keeps the rotation it loaded with.
                loadEntity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, loadEntity.method_36454(), loadEntity.method_36455());
                return loadEntity;
            });
            if (entity == null) {
                throw field_13741.create();
            } else {
                if (entity instanceof class_1308 mob2) {
                    // A class_1308 that fails method_5805() returns null without an exception and
                    // is never added, so spawnEntity then reports failure with 0.
                    if (!entity.method_5805()) {
                        cir.setReturnValue(null);
                        return;
                    }

                    if (initialize) {
                        // Initialisation always passes class_3730.field_16462 as the reason and
                        // null for the last two arguments.
                        mob2.method_5943(source.method_9225(), source.method_9225().method_8404(entity.method_24515()), class_3730.field_16462, null, null);
                    }
                }

                // Entities that are not class_1308 skip the checks above and come straight here;
                // if method_30736 returns false, field_26629's exception is thrown.
                if (!serverlevel.method_30736(entity)) {
                    throw field_26629.create();
                } else {
                    cir.setReturnValue(entity);
                }
            }
        }
    }

    @Inject(method = "spawnEntity", at = @At("HEAD"), cancellable = true)
    private static void spawnEntity(class_2168 source, class_6880.class_6883<class_1299<?>> type, class_243 pos, class_2487 nbt, boolean initialize, CallbackInfoReturnable<Integer> cir) {
        class_1297 entity = method_48758(source, type, pos, nbt, initialize);
        // A non-null entity sends the success message with the broadcast flag true and returns 1;
        // null sends the failure message and returns 0.
        if (entity != null) {
            source.method_9226(() -> class_2561.method_43469("commands.summon.success", entity.method_5476()), true);
            cir.setReturnValue(1);
        } else {
            source.method_9213(class_2561.method_43471("commands.summon.failed"));
            cir.setReturnValue(0);
        }
    }
}
