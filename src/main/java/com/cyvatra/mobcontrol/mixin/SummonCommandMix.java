/*
 * Cancels createEntity and spawnEntity of SummonCommand at HEAD and supplies their results, so the
 * original bodies never run. createEntity checks the block position, puts an "id" from the type
 * key into the tag and loads the entity through EntityType.loadEntityRecursive. Every Mob is
 * tagged with a MobSpawn of EntitySpawnReason.COMMAND before it is positioned, initialised and added.
 * spawnEntity calls createEntity and reports success with 1 or failure with 0.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.data.MobSpawn;
import com.cyvatra.mobcontrol.iface.IMob;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.core.Holder;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SummonCommand.class)
public abstract class SummonCommandMix {
    @Shadow @Final private static SimpleCommandExceptionType ERROR_FAILED;
    @Shadow @Final private static SimpleCommandExceptionType INVALID_POSITION;
    @Shadow @Final private static SimpleCommandExceptionType ERROR_DUPLICATE_UUID;

    @Shadow
    public static Entity createEntity(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 pos, CompoundTag nbt, boolean initialize) {
        return null;
    }

    @Inject(method = "createEntity", at = @At("HEAD"), cancellable = true)
    private static void createEntity(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 pos, CompoundTag nbt, boolean initialize, CallbackInfoReturnable<Entity> cir) throws CommandSyntaxException {
        BlockPos blockpos = BlockPos.containing(pos);
        // A rejected position throws INVALID_POSITION's CommandSyntaxException, which propagates out of
        // the injector to the command caller.
        if (!Level.isInSpawnableBounds(blockpos)) {
            throw INVALID_POSITION.create();
        } else {
            CompoundTag compoundtag = nbt.copy();
            // The "id" key is set from the type's registry key location, so loading builds the
            // requested type whatever id the given tag held.
            compoundtag.putString("id", type.key().identifier().toString());
            ServerLevel serverlevel = source.getLevel();
            // The callback tags the mob before finalizeSpawn and tryAddFreshEntityWithPassengers run, so the spawn
            // reason is already set when initialisation and adding happen.
            Entity entity = EntityType.loadEntityRecursive(compoundtag, serverlevel, (loadEntity) -> {
                // mark summoned mobs with the command spawn reason
                if (loadEntity instanceof Mob mob)
                    ((IMob)mob).mobControl$setMobSpawn(new MobSpawn(EntitySpawnReason.COMMAND.toString()));
                // Only the position comes from pos; the entity keeps the rotation it loaded with.
                loadEntity.moveTo(pos.x, pos.y, pos.z, loadEntity.getYRot(), loadEntity.getXRot());
                return loadEntity;
            });
            if (entity == null) {
                throw ERROR_FAILED.create();
            } else {
                if (entity instanceof Mob mob) {
                    // A Mob that fails isAlive() returns null without an exception and
                    // is never added, so spawnEntity then reports failure with 0.
                    if (!entity.isAlive()) {
                        cir.setReturnValue(null);
                        return;
                    }

                    if (initialize) {
                        // Initialisation always passes EntitySpawnReason.COMMAND as the reason and
                        // null for the last two arguments.
                        mob.finalizeSpawn(source.getLevel(), source.getLevel().getCurrentDifficultyAt(entity.blockPosition()), EntitySpawnReason.COMMAND, null, null);
                    }
                }

                // Entities that are not Mob skip the checks above and come straight here;
                // if tryAddFreshEntityWithPassengers returns false, ERROR_DUPLICATE_UUID's exception is thrown.
                if (!serverlevel.tryAddFreshEntityWithPassengers(entity)) {
                    throw ERROR_DUPLICATE_UUID.create();
                } else {
                    cir.setReturnValue(entity);
                }
            }
        }
    }

    @Inject(method = "spawnEntity", at = @At("HEAD"), cancellable = true)
    private static void spawnEntity(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 pos, CompoundTag nbt, boolean initialize, CallbackInfoReturnable<Integer> cir) {
        Entity entity = createEntity(source, type, pos, nbt, initialize);
        // A non-null entity sends the success message with the broadcast flag true and returns 1;
        // null sends the failure message and returns 0.
        if (entity != null) {
            source.sendSuccess(() -> Component.translatable("commands.summon.success", entity.getDisplayName()), true);
            cir.setReturnValue(1);
        } else {
            source.sendFailure(Component.translatable("commands.summon.failed"));
            cir.setReturnValue(0);
        }
    }
}
