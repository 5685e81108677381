/*
 * Extends every vanilla Mob with its own MobExRule and spawn context, then applies the rule
 * through hooks on the mob's tick, save, load, targeting, conversion and death. baseTick sets the
 * mob up in two stages. A one-time spawn stage, gated by hasLoadedOnce, handles NBT,
 * finalizeSpawn, sound, mount, group and particles. A reapply stage, gated by hasLoaded, handles
 * conversion, command, equipment, attributes, effects and AI goals, and readAdditionalSaveData
 * resets it so it runs again after a load. customServerAiStep tries to assign a rule when none
 * exists, then runs the per-tick behaviours such as sunburn, planting, block placing, climbing and
 * fire spreading.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Config;
import com.cyvatra.mobcontrol.Constants;
import com.cyvatra.mobcontrol.Util;
import com.cyvatra.mobcontrol.ai.BreakBlocksGoal;
import com.cyvatra.mobcontrol.ai.GenericAttackGoal;
import com.cyvatra.mobcontrol.ai.GenericHurtByTargetGoal;
import com.cyvatra.mobcontrol.data.MobSpawn;
import com.cyvatra.mobcontrol.data.SpawnerExtraData;
import com.cyvatra.mobcontrol.data.Weighted;
import com.cyvatra.mobcontrol.data.WeightedItem;
import com.cyvatra.mobcontrol.iface.IMob;
import com.cyvatra.mobcontrol.rule.MobEx;
import com.cyvatra.mobcontrol.rule.MobExRule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableWitchTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NonTameRandomTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Because the target is Mob, these fields and methods become part of every Mob and its subclasses.
 * The IMob methods are how other code reads and writes this state.
 */
@Mixin(Mob.class)
public abstract class MobMix implements IMob {
    // ***********************************************
    // Private variables
    // ***********************************************

    @Unique
    private MobSpawn mobControl$mobSpawn = null;
    /**
     * The mob's own copy of its rule, made by mobControl$setRule. Null means no rule is assigned
     * yet: baseTick then skips everything, and customServerAiStep tries to assign one.
     */
    @Unique
    private MobExRule mobControl$mobExRule = null;
    /**
     * Game time of the last moss block placed by the placeBlock behaviour. It starts at 0 and is
     * not part of the saved rule, so the 100-tick spacing restarts after a reload.
     */
    @Unique
    private long mobControl$lastPlacedTick = 0L;
    /**
     * Set on mobs created by converting an ender dragon; when such a mob dies, dropFromLootTable
     * marks the dragon fight as killed.
     */
    @Unique
    private boolean mobControl$cancelBossFight = false;

    // ***********************************************
    // Shadow methods
    // ***********************************************

    @Shadow
    public abstract LivingEntity getTarget();

    /**
     * Called before the rule's replacement goals are added, so they are not stacked on top of the
     * goals matched by the predicate.
     */
    @Shadow
    public abstract void removeAllGoals(Predicate<Goal> predicate);

    /**
     * Calls made through this shadow still pass the setTarget injection below, which lets a null
     * target through untouched.
     */
    @Shadow
    public abstract void setTarget(@Nullable LivingEntity target);

    // ***********************************************
    // Shadow variables
    // ***********************************************

    @Shadow
    protected int xpReward;
    /**
     * Receives the hurt-by and nearest-attackable target goals added in baseTick.
     */
    @Shadow
    @Final
    protected GoalSelector targetSelector;
    /**
     * Receives the attack and block-breaking goals added in baseTick.
     */
    @Shadow
    @Final
    protected GoalSelector goalSelector;
    /**
     * Read in customServerAiStep: block placing only starts when the current path is done or
     * stuck.
     */
    @Shadow
    protected PathNavigation navigation;

    // ***********************************************
    // Unique methods
    // ***********************************************

    @Override
    @Unique
    public MobSpawn mobControl$getMobSpawn() {
        // Null for mobs that were never given a spawn context; baseTick's one-time stage waits
        // until this is set.
        return this.mobControl$mobSpawn;
    }

    @Override
    @Unique
    public void mobControl$setMobSpawn(MobSpawn value) {
        // Mounts, group members and conversion results made in this class get their context here
        // before they enter the level. Its reason later decides whether group spawning and the
        // spawn particles happen.
        this.mobControl$mobSpawn = value;
    }

    @Override
    @Unique
    public MobExRule mobControl$getRule() {
        // Returns the live copy, so callers that change its fields, such as converting or
        // spawn.group, change only this mob's rule.
        return this.mobControl$mobExRule;
    }

    @Override
    @Unique
    public void mobControl$setRule(MobExRule value) {
        // Copies the rule through a Gson round trip, so this mob never shares an instance with the
        // configuration or with another mob. Per-mob changes such as hasLoadedOnce, converting,
        // climbFallTicks or spawn.group = null therefore stay local. Only fields that Gson
        // serialises survive the copy, and a null value gives a null rule.
        this.mobControl$mobExRule = Util.gson.fromJson(Util.gson.toJson(value), MobExRule.class);
    }

    /**
     * Mobs handled together with this one in baseTick's reapply stage. Conversion replaces each of
     * them, commandOverride runs once per entry, and otherwise they are added to the level. The
     * list is emptied once it has been processed.
     */
    @Unique
    private final ArrayList<Mob> mobControl$secondaryMobs = new ArrayList<>();

    @Override
    public void mobControl$addMob(Mob newMob) {
        // No duplicate check. baseTick also adds this mob itself before converting it or running
        // its command.
        mobControl$secondaryMobs.add(newMob);
    }

    @Override
    @Unique
    public ArrayList<Mob> mobControl$getMobs() {
        // Returns the live list, not a copy, so a caller's changes affect what baseTick processes.
        return this.mobControl$secondaryMobs;
    }

    @Override
    @Unique
    public void mobControl$setCancelBossFight(boolean value) {
        // Read when this mob dies; see dropFromLootTable.
        this.mobControl$cancelBossFight = value;
    }

    @Override
    @Unique
    public boolean mobControl$getCancelBossFight() {
        return this.mobControl$cancelBossFight;
    }

    // ***********************************************
    // Injections
    // ***********************************************

    @Inject(method = "convertTo(Lnet/minecraft/world/entity/EntityType;" +
            "Lnet/minecraft/world/entity/ConversionParams;" +
            "Lnet/minecraft/world/entity/EntitySpawnReason;" +
            "Lnet/minecraft/world/entity/ConversionParams$AfterConversion;)" +
            "Lnet/minecraft/world/entity/Mob;", at = @At("RETURN"))
    private void convertTo(EntityType<?> entityType, ConversionParams params, EntitySpawnReason spawnReason, ConversionParams.AfterConversion<?> afterConversion, CallbackInfoReturnable<?> cir) {
        // At RETURN the converted mob already exists. It gets its own copy of this mob's rule and
        // is flagged converting, so its first customServerAiStep runs the validity check instead
        // of its usual behaviour. A null return fails the instanceof test, and mobs without a rule
        // pass nothing on.
        if ((cir.getReturnValue() instanceof Mob newMob) && (mobControl$mobExRule != null)) {
            ((IMob) newMob).mobControl$setRule(mobControl$mobExRule); // copy our mob ex rule over
            ((IMob) newMob).mobControl$getRule().converting = true;
        }
    }

    /**
     * Runs at the start of the vanilla drop step and does three independent things: it replaces
     * vanilla loot with the rule's loot, ends a dragon fight quietly for mobs converted from the
     * dragon, and counts deaths against a limited spawner.
     */
    @Inject(method = "dropFromLootTable", at = @At("HEAD"), cancellable = true)
    protected void dropFromLootTable(ServerLevel serverLevel, DamageSource source, boolean playerKilled, CallbackInfo ci) {
        Mob thisMob = (Mob) (Object) this;

        if (thisMob.blockPosition() != null) {
            MobExRule mobExRule = mobControl$getRule();

            // Vanilla loot is replaced only when the rule has a loot list with at least one entry;
            // otherwise the loot table drops as usual.
            if ((mobExRule != null) && (mobExRule.loot != null) && mobExRule.loot.any()) {
                Constants.LOG.debug("Dropping loot for {}", mobExRule.mobExName);

                // Every weighted group record is dropped at the mob's block position through
                // mobControl$dropItem, which rolls that entry's item and count.
                mobExRule.loot.getWeightedGroupRecords().forEach(loot ->
                        mobControl$dropItem(thisMob.level(), thisMob.blockPosition(), loot));

                // Cancelling stops only the vanilla method body. The rest of this handler still
                // runs, so the boss-fight and spawner handling happen with or without custom loot.
                ci.cancel();

            }

        }

        // getDragonFight() is null in levels without a dragon fight, so there this step does
        // nothing.
        if (mobControl$cancelBossFight && (serverLevel.getDragonFight() != null)) {
            serverLevel.getDragonFight().setDragonKilled(null); // don't roll credits
        }

        // The death of a mob from a spawner with max-spawner counts as killed. Once the spawner's
        // mobs are used up, the spawner is replaced.
        if ((mobControl$mobExRule != null) && (mobControl$mobExRule.maxSpawner != null) && (Constants.SERVER_DATA != null)) {
            // Looks up the shared counter for this mob's spawner by the rule's spawnerId; an
            // unknown id leaves every count untouched.
            SpawnerExtraData spawnerData = Constants.SERVER_DATA.getSpawnerData().get(mobControl$mobExRule.spawnerId);

            if (spawnerData != null) {
                // setDirty marks the server data for saving so the count is persisted. Example:
                // with maxSpawner 3, killed goes 1, 2, 3, and the third death destroys the
                // spawner.
                spawnerData.killed++;
                Constants.SERVER_DATA.setDirty();

                if (spawnerData.killed >= mobControl$mobExRule.maxSpawner) {
                    Util.destroySpawner(this);
                }
            }
        }
    }

    /**
     * Runs whenever a mob attribute builder is created. Adding ATTACK_DAMAGE means
     * getInstance(ATTACK_DAMAGE) in baseTick finds an instance even on passive mobs, so
     * set.damageFrom can take effect on them.
     */
    @Inject(method = "createMobAttributes", at = @At("RETURN"), cancellable = true)
    private static void createMobAttributes(CallbackInfoReturnable<AttributeSupplier.Builder> cir) {
        // ensure MOBS have ATTACK_DAMAGE
        cir.setReturnValue(cir.getReturnValue().add(Attributes.ATTACK_DAMAGE));
    }

    /**
     * Filters targets before vanilla stores them; a cancelled call leaves the previous target in
     * place. Null targets and mobs without a rule pass through unchanged.
     */
    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void setTarget(LivingEntity target, CallbackInfo ci) {
        // Allow or deny this target, depending upon attack:
        if ((target != null) && (mobControl$mobExRule != null)) {

            // An attack list without "player" refuses players, unless a player was the last to
            // hurt this mob, so the mob can still strike back. Example: with attack
            // ["minecraft:cow"], an unprovoked player target is cancelled, but the same player is
            // accepted after hitting the mob.
            if (mobControl$mobExRule.set.attack != null) {
                Mob thisMob = (Mob) (Object) this;

                // if attack is specified and does not contain player, and the last attacker isn't a player,
                // then don't target a player
                if (!mobControl$mobExRule.set.attack.contains("player") &&
                        !(thisMob.getLastHurtByMob() instanceof Player) &&
                        target instanceof Player) {
                    ci.cancel();
                    return;
                }

            }

            // allowAttack is a whitelist checked after the attack rule. The target's registry id,
            // plus the short name "player" for players, must appear in it or the target is
            // refused. Example: allowAttack ["player"] accepts a player through the second name,
            // while a target with id minecraft:zombie is refused.
            if (mobControl$mobExRule.set.allowAttack != null) {
                Identifier resourceLocation = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType());
                ArrayList<String> targets = new ArrayList<>();

                targets.add(resourceLocation.toString());

                if (resourceLocation.toString().equals("minecraft:player")) {
                    targets.add("player");
                }

                for (String checkTarget : targets) {
                    if (mobControl$mobExRule.set.allowAttack.contains(checkTarget)) {
                        return; // can attack this target
                    }
                }

                ci.cancel(); // can't attack this target
            }

        }
    }

    /**
     * Gives brain-driven mobs a target from the rule's attack list, but only when the experimental
     * flag is on. It writes memories without cancelling, so the method's own body still runs
     * afterwards.
     */
    @Inject(method = "getTargetFromBrain", at = @At("HEAD"))
    private void getTargetFromBrain(CallbackInfoReturnable<LivingEntity> cir) {
        if (!Config.useExperimental ||
                (mobControl$mobExRule == null) ||
                (mobControl$mobExRule.set.attack == null)) {
            return;
        }

        Mob thisMob = (Mob) (Object) this;
        Level level = thisMob.level();

        // Server side only
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        Brain<?> brain = thisMob.getBrain();

        // A mob whose brain already holds an attack target keeps it; only brains without one get a
        // new target.
        if ((brain == null) || (brain.hasMemoryValue(MemoryModuleType.ATTACK_TARGET))) {
            return;
        }

        // The unit cube at the mob inflated by 10, 7 and 10 gives a box about 21 by 15 by 21
        // blocks. The combat targeting conditions further limit candidates to a range of 17.
        AABB areaToScan = AABB.unitCubeFromLowerCorner(thisMob.position()).inflate(10.0D, 7.0D, 10.0D);
        List<LivingEntity> livingEntities = serverLevel.getNearbyEntities(LivingEntity.class, TargetingConditions.forCombat().range(17.0D), thisMob, areaToScan);

        if (livingEntities.isEmpty()) {
            return;
        }

        // Entries are tried in list order, so earlier entries take priority, and ids that
        // EntityType.byString cannot resolve are skipped. The first entity of the matching type in
        // the scan result is picked, which is not necessarily the closest one.
        for (String mobToAttack : mobControl$mobExRule.set.attack) {
            Optional<EntityType<?>> optionalEntity = EntityType.byString(mobToAttack);

            if (optionalEntity.isPresent()) {
                EntityType<?> targetEntityType = optionalEntity.get();
                List<LivingEntity> filteredEntities =
                        livingEntities.stream().filter(item ->
                                (item.getType() == targetEntityType)).toList();

                if (!filteredEntities.isEmpty()) {
                    LivingEntity targetToAttack = filteredEntities.getFirst();

                    // Both memories are given the same target: ANGRY_AT stores its UUID and
                    // ATTACK_TARGET the entity itself.
                    brain.setMemory(MemoryModuleType.ANGRY_AT, targetToAttack.getUUID());
                    brain.setMemory(MemoryModuleType.ATTACK_TARGET, targetToAttack);
                    return;
                }

            }

        }

    }

    /**
     * Server-side rule application, in this order: health tracking every tick, then the one-time
     * spawn stage, then the reapply stage, then the climb fall countdown.
     */
    @Inject(method = "baseTick", at = @At("HEAD"))
    private void baseTick(CallbackInfo ci) {
        Mob thisMob = (Mob) (Object) this;
        Level level = thisMob.level();

        // Skip mobs without a rule, and the client
        if ((mobControl$mobExRule == null) || level.isClientSide() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Keep track of most recent health
        mobControl$mobExRule.currentHealth = thisMob.getHealth();

        // NBT and finalizeSpawn
        if (!mobControl$mobExRule.hasLoadedOnce && (mobControl$mobSpawn != null)) {

            // hasLoadedOnce is set before any other step, so a failure later in this stage does
            // not repeat it on the next tick. The stage waits while mobSpawn is null.
            mobControl$mobExRule.hasLoadedOnce = true;

            // NBT
            boolean haveUserSNBT = ((mobControl$mobExRule.set.snbt != null) && (!mobControl$mobExRule.set.snbt.isBlank()));

            // Rule SNBT takes precedence over the tag stored with the spawn; only one of the two
            // is applied.
            if (haveUserSNBT || (mobControl$mobSpawn.compoundTag != null)) {
                try {
                    Vec3 pos = thisMob.position(); // save position in case it reads an old position out of the NBT

                    // load runs the vanilla reader and so also readAdditionalSaveData below, which
                    // here only clears hasLoaded because the rule is already set. Parse or load
                    // errors are logged, and spawning carries on.
                    thisMob.load(Util.getValueInput(this::toString, level.registryAccess(), haveUserSNBT ? NbtUtils.snbtToStructure(mobControl$mobExRule.set.snbt) : mobControl$mobSpawn.compoundTag));
                    thisMob.setPos(pos);
                } catch (Exception ex) {
                    Constants.LOG.error("Error applying NBT:{}", mobControl$mobExRule.set.snbt, ex);
                }

            }

            // FinalizeSpawn to register Riders and set other base logic.
            // Only needed if there is no weapon.
            if (!thisMob.isDeadOrDying() &&
                    thisMob.getMainHandItem().isEmpty() &&
                    !mobControl$mobExRule.mainhand.any() &&
                    (Boolean.TRUE.equals(mobControl$mobExRule.spawn.finalize) || ((mobControl$mobExRule.spawn.finalize == null) && !(thisMob instanceof Slime)))) {
                // Runs only for a live mob with an empty main hand and no main-hand item in the
                // rule. spawn.finalize true forces it and false blocks it; null allows it for
                // everything except Slime and its subclasses.
                mobControl$finalizeSpawn(serverLevel, thisMob);
            }

            if (!level.isClientSide() && (mobControl$mobExRule.spawn.sound != null) && !mobControl$mobExRule.spawn.sound.isBlank()) {

                // The id is split at the first colon only: "minecraft:entity.zombie.ambient" gives
                // namespace "minecraft" and path "entity.zombie.ambient". A value without a colon
                // gives one part and plays nothing.
                String[] soundResource = mobControl$mobExRule.spawn.sound.split(":", 2);

                if (soundResource.length == 2) {
                    Identifier sound =
                            Identifier.fromNamespaceAndPath(soundResource[0], soundResource[1]);
                    // A variable-range event is built on the fly from the id and played at volume
                    // 1 and pitch 1.
                    SoundEvent soundEvent = SoundEvent.createVariableRangeEvent(sound);

                    thisMob.playSound(soundEvent, 1, 1);
                }

            }

            // Apply MobEx.spawn.mount.
            if ((mobControl$mobExRule.set.mount != null) && (mobControl$mobSpawn.mountSpawnCount++ < 4)) {
                // The count is compared before it is incremented, and each mount copies the
                // incremented value. A chain of mounts whose rules also name mounts therefore
                // stops after four levels when counting starts at 0: 0, 1, 2 and 3 pass, and 4
                // fails. set.mount is first tried as a rule name.
                MobExRule namedMobExRule = Config.findRuleByName(mobControl$mobExRule.set.mount);
                String snbt = "";
                String mobName;
                MobExRule mountMobExRule = null;

                if (namedMobExRule != null) {
                    mobName = namedMobExRule.mobExName;
                    mountMobExRule = namedMobExRule;
                } else {
                    // Otherwise set.mount is parsed as a mob type in slot 0 and optional SNBT in
                    // slot 1; for a named rule the SNBT stays empty.
                    String[] mountToMobWithNBT = Util.getMobTypeAndNbt(mobControl$mobExRule.set.mount);

                    mobName = mountToMobWithNBT[0];
                    snbt = mountToMobWithNBT[1];

                    // Falls back to the first rule configured for that type. If the type has none,
                    // a minimal placeholder rule named <MOUNT> with a spawn count of 1 is used.
                    MobEx mobEx = Config.mobs.getOrDefault(mobName, null);

                    if ((mobEx != null) && mobEx.getAllRules().stream().findFirst().isPresent()) {
                        mountMobExRule = mobEx.getAllRules().stream().findFirst().get();
                    } else {
                        mountMobExRule = new MobExRule();

                        mountMobExRule.mobExName = "<MOUNT>";
                        mountMobExRule.name = "<MOUNT>";
                        mountMobExRule.spawn.countFrom = mountMobExRule.spawn.countTo = 1;
                    }

                }

                // A type that MobEx cannot resolve gives null, and no mount is created.
                EntityType<?> entityType = (new MobEx(mobName)).entityType();

                if (entityType != null) {
                    Entity entityMount = entityType.create(level, null);

                    // Only Mob results are used. ReasonOverride keeps the mount from spawning its
                    // own group (see the group check below).
                    if (entityMount instanceof Mob mobMount) {
                        ((IMob) mobMount).mobControl$setMobSpawn(new MobSpawn(Constants.ReasonOverride));
                        ((IMob) mobMount).mobControl$getMobSpawn().mountSpawnCount = mobControl$mobSpawn.mountSpawnCount;

                        // The mount's SNBT is loaded before its rule is set, so the rule copied
                        // next replaces anything the load might have set. Clearing hasLoadedOnce
                        // then makes the mount run its own one-time stage.
                        if (!snbt.isBlank()) {
                            try {
                                entityMount.load(Util.getValueInput(this::toString, level.registryAccess(), NbtUtils.snbtToStructure(snbt)));
                            } catch (Exception ex) {
                                Constants.LOG.error("Error applying SNBT:{}", snbt, ex);
                            }

                        }

                        ((IMob) mobMount).mobControl$setRule(mountMobExRule);
                        ((IMob) mobMount).mobControl$getRule().hasLoadedOnce = false;
                        entityMount.setPos(thisMob.position()); // move the mount to the parent

                        // A mount that its SNBT leaves dead is not added, and this mob does not
                        // ride it.
                        if (!mobMount.isDeadOrDying()) {
                            serverLevel.addFreshEntity(mobMount);
                            thisMob.startRiding(mobMount, true, true);
                        }

                    }

                }

            }

            // Skipped for mobs made with ReasonOverride, which covers mounts and conversion
            // results. Each other rule in each listed group spawns one mob at this position. Its
            // copy has spawn.group cleared, so group members never start further groups.
            if ((mobControl$mobExRule.spawn.group != null) && !mobControl$mobSpawn.reason.equals(Constants.ReasonOverride)) {
                // create a mob for each in this group
                mobControl$mobExRule.spawn.group.forEach(group -> {
                    List<MobExRule> groupRules = Config.rulesByGroup.get(group);

                    if (groupRules != null) {
                        groupRules.forEach(groupMobExRule -> {
                            // Rules are compared by name, so the rule that started the group is
                            // not spawned a second time.
                            if (!groupMobExRule.name.equals(mobControl$mobExRule.name)) {
                                Optional<EntityType<?>> newMobType = EntityType.byString(groupMobExRule.mobExName);

                                if (newMobType.isPresent()) {
                                    Entity entity = newMobType.get().create(serverLevel, null);

                                    if (entity instanceof Mob newMob) {
                                        ((IMob) newMob).mobControl$setMobSpawn(new MobSpawn(Constants.ReasonOverrideWithChecks));
                                        ((IMob) newMob).mobControl$setRule(groupMobExRule);
                                        ((IMob) newMob).mobControl$getRule().hasLoadedOnce = false; // force a load of the MobEx when it spawns

                                        ((IMob) newMob).mobControl$getRule().spawn.group = null; // avoid possibly recursing out of control

                                        entity.setPos(thisMob.position()); // move the new mob to where our parent is

                                        // setGroupMob runs before the mob enters the level, and a
                                        // mob it leaves dead is not added.
                                        Util.setGroupMob(serverLevel, newMob);

                                        if (!newMob.isDeadOrDying()) {
                                            serverLevel.addFreshEntity(newMob);
                                        }

                                    }

                                }

                            }

                        });
                    }

                });

            }

            // Magic poof particle, unless we are dead already or were summoned by command
            if (!thisMob.isDeadOrDying() &&
                    !List.of(Constants.ReasonForceSummon, EntitySpawnReason.COMMAND.toString()).contains(mobControl$mobSpawn.reason) &&
                    MobEx.can(mobControl$mobExRule.spawn.poof)) {
                // Emits the ENTITY_PLACE game event and the spawn particles. Mobs with the
                // ReasonForceSummon or COMMAND reason skip this, as does a rule whose spawn.poof
                // MobEx.can refuses.
                serverLevel.gameEvent(thisMob, GameEvent.ENTITY_PLACE, thisMob.blockPosition());
                thisMob.spawnAnim();
            }

        }

        // Main
        if (!mobControl$mobExRule.hasLoaded) {
            // Runs once per load, because readAdditionalSaveData clears hasLoaded, so everything
            // below is reapplied to a reloaded mob.
            mobControl$mobExRule.hasLoaded = true;

            Constants.LOG.debug("setMob: Finalizing {}, rule {}", thisMob.getName().getString(), mobControl$mobExRule.name);

            if (mobControl$mobExRule.spawn.convert != null) {
                // One conversion target is picked at random. It names either a rule or a mob type
                // with optional SNBT, as for mounts. A named rule replaces this mob's rule;
                // otherwise the first rule configured for that type does, if there is one.
                String convert = Util.getRandomElement(mobControl$mobExRule.spawn.convert);
                MobExRule namedMobExRule = Config.findRuleByName(convert);

                String snbt = "";
                String mobName;

                if (namedMobExRule != null) {
                    mobName = namedMobExRule.mobExName;
                    mobControl$setRule(namedMobExRule);
                } else {
                    String[] convertToMobWithNBT = Util.getMobTypeAndNbt(convert);

                    mobName = convertToMobWithNBT[0];
                    snbt = convertToMobWithNBT[1];

                    MobEx mobEx = Config.mobs.getOrDefault(mobName, null);

                    if ((mobEx != null) && mobEx.getAllRules().stream().findFirst().isPresent()) {
                        mobControl$setRule(mobEx.getAllRules().stream().findFirst().get());
                    }

                }

                // The tag syntax is tag:namespace:path. Example: "tag:minecraft:skeletons" splits
                // into three parts and picks a random member of that entity tag. An empty or
                // unknown tag leaves mobName as the tag string, which is then passed to byString
                // unchanged.
                if (mobName.trim().startsWith("tag:")) {
                    String[] parts = mobName.split(":");

                    if (parts.length > 2) {
                        // The entity type registry is looked up on first use and cached in this
                        // mob's field.
                        if (mobControl$registryEntity == null) {
                            mobControl$registryEntity = serverLevel.registryAccess().lookupOrThrow(Registries.ENTITY_TYPE);
                        }

                        if (mobControl$registryEntity != null) {
                            List<? extends EntityType<?>> list = mobControl$registryEntity.get(TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath(parts[1], parts[2]))).stream().flatMap(HolderSet::stream).map(Holder::value).toList();

                            if (!list.isEmpty()) {
                                mobName = EntityType.getKey(list.get(serverLevel.getRandom().nextInt(list.size()))).toString();
                            }

                        }

                    }

                }

                Optional<EntityType<?>> newMobType = EntityType.byString(mobName);

                // Conversion happens only when the chosen type resolves and differs from this
                // mob's type. Converting to the same type leaves the mob in place with the new
                // rule.
                if (newMobType.isPresent() && (thisMob.getType() != newMobType.get())) {
                    // Add this main mob to the list of mobs to replace:
                    mobControl$addMob(thisMob);

                    // Iterate over all the mobs to replace with this new mob (noting that there may
                    //  only be one mob in this list):
                    for (Mob secondaryMob : mobControl$secondaryMobs) {
                        // Each live mob in the list, this one included, is replaced by one new mob
                        // of the target type at its position. The new mob gets ReasonOverride, the
                        // SNBT, a copy of the current rule with hasLoadedOnce cleared, and a scale
                        // rolled from that rule.
                        if (!secondaryMob.isDeadOrDying()) {
                            Entity entity = newMobType.get().create(serverLevel, EntitySpawnReason.CONVERSION);

                            if (entity instanceof IMob iNewMob) {
                                iNewMob.mobControl$setMobSpawn(new MobSpawn(Constants.ReasonOverride));

                                if (!snbt.isBlank()) {
                                    try {
                                        entity.load(Util.getValueInput(this::toString, level.registryAccess(), NbtUtils.snbtToStructure(snbt)));
                                    } catch (Exception ex) {
                                        Constants.LOG.error("Error applying SNBT:{}", snbt, ex);
                                    }

                                }

                                iNewMob.mobControl$setRule(mobControl$mobExRule);
                                iNewMob.mobControl$getRule().hasLoadedOnce = false; // force a load of the MobEx when it spawns

                                entity.setPos(secondaryMob.position()); // move the new mob to where our parent is

                                // Cancel the end of the dragon fight if we are converting away from the ender dragon:
                                if (thisMob.getType().equals(EntityType.ENDER_DRAGON)) {
                                    iNewMob.mobControl$setCancelBossFight(true);
                                }

                                // Scale is applied directly, before the new mob enters the level.
                                mobControl$setSize((Mob) entity, mobControl$mobExRule);

                                serverLevel.addFreshEntity(entity);
                            }

                        }

                    }

                    // Kill off the parent once it has been replaced.
                    thisMob.discard();
                    // Health 0 after discard makes isDeadOrDying true, so the loop further down
                    // discards the listed mobs instead of adding them to the level.
                    thisMob.setHealth(0F);
                }

            }

            // commandOverride is assumed non-null, and an empty string disables it. Each live mob
            // in the list, this one included, runs the command once from this mob's source, with
            // full permissions and suppressed output. Example: "summon minecraft:zombie <x> <y>
            // <z>" for a mob at block 10, 64, -3 runs "summon minecraft:zombie 10 64 -3", and that
            // mob is then removed.
            if (!mobControl$mobExRule.commandOverride.isEmpty()) {
                mobControl$addMob(thisMob);

                for (Mob secondaryMob : mobControl$secondaryMobs) {
                    if (!secondaryMob.isDeadOrDying()) {
                        // Run the command at each mob's position
                        serverLevel.getServer().getCommands().performPrefixedCommand(thisMob.createCommandSourceStackForNameResolution(serverLevel).withPermission(PermissionSet.ALL_PERMISSIONS).withSuppressedOutput(),
                                mobControl$mobExRule.commandOverride
                                        .replace("<x>", Integer.toString(secondaryMob.blockPosition().getX()))
                                        .replace("<y>", Integer.toString(secondaryMob.blockPosition().getY()))
                                        .replace("<z>", Integer.toString(secondaryMob.blockPosition().getZ()))
                        );
                        secondaryMob.discard();
                        secondaryMob.setHealth(0F);
                    }

                }

                // Kill off the parent.
                thisMob.discard();
                thisMob.setHealth(0F);
            }

            // Fall distance built up before the rule took effect is cleared.
            thisMob.resetFallDistance();

            // Mobs queued through addMob join the level only if this mob survived the steps above.
            // If it was converted or replaced by a command, the whole list is discarded, and the
            // list is emptied either way.
            if (!mobControl$secondaryMobs.isEmpty()) {
                for (Mob newMob : mobControl$secondaryMobs) {
                    if (thisMob.isDeadOrDying()) {
                        newMob.discard();
                        newMob.setHealth(0F);
                    } else {
                        serverLevel.addFreshEntity(newMob);
                    }

                }

                mobControl$secondaryMobs.clear();
            }

            // Animals take the chest item in the BODY slot, in addition to CHEST below.
            if (thisMob instanceof Animal) {
                Util.setRandomItem(thisMob, EquipmentSlot.BODY, mobControl$mobExRule.chest);
            }

            // Each slot is filled by Util.setRandomItem from the rule's list for that slot.
            Util.setRandomItem(thisMob, EquipmentSlot.HEAD, mobControl$mobExRule.head);
            Util.setRandomItem(thisMob, EquipmentSlot.CHEST, mobControl$mobExRule.chest);
            Util.setRandomItem(thisMob, EquipmentSlot.LEGS, mobControl$mobExRule.legs);
            Util.setRandomItem(thisMob, EquipmentSlot.FEET, mobControl$mobExRule.feet);
            Util.setRandomItem(thisMob, EquipmentSlot.MAINHAND, mobControl$mobExRule.mainhand);
            Util.setRandomItem(thisMob, EquipmentSlot.OFFHAND, mobControl$mobExRule.offhand);

            // A null baby setting leaves the vanilla age alone; otherwise MobEx.can decides.
            if (mobControl$mobExRule.set.baby != null) {
                thisMob.setBaby(MobEx.can(mobControl$mobExRule.set.baby));
            }

            if (mobControl$mobExRule.set.xpFrom != null) {
                // Writes the shadowed vanilla xpReward field, so the rolled amount becomes the
                // mob's experience reward.
                this.xpReward = MobEx.randomFromRange(mobControl$mobExRule.set.xpFrom, mobControl$mobExRule.set.xpTo);
            }

            if (mobControl$mobExRule.set.healthFrom != null) {
                AttributeInstance attribute = thisMob.getAttributes().getInstance(Attributes.MAX_HEALTH);

                if (attribute != null) {
                    // maxHealth 0 marks a rule whose health was never rolled. Later passes on the
                    // same rule reuse maxHealth and restore currentHealth, which baseTick records
                    // every tick. Example: healthFrom 20 and healthTo 40 roll 30, so max and
                    // current are both 30. If the rule keeps these values and the mob is hurt to
                    // 12, a reapply sets health back to 12 rather than full.
                    if (mobControl$mobExRule.maxHealth == 0F) { // new mob?
                        Constants.LOG.debug("Setting MAX_HEALTH mobControl$mobExRule.maxHealth == {}", mobControl$mobExRule.maxHealth);

                        mobControl$mobExRule.currentHealth = mobControl$mobExRule.maxHealth = MobEx.randomFromRange(mobControl$mobExRule.set.healthFrom, mobControl$mobExRule.set.healthTo);
                    }

                    Constants.LOG.debug("Setting MAX_HEALTH XX cur {}, max b4 {}, ruleTo {}", mobControl$mobExRule.currentHealth, attribute.getValue(), mobControl$mobExRule.set.healthTo);

                    // The maximum is raised before setHealth because vanilla caps health at the
                    // current maximum.
                    attribute.setBaseValue(mobControl$mobExRule.maxHealth);
                    thisMob.setHealth(mobControl$mobExRule.currentHealth);

                    Constants.LOG.debug("Setting MAX_HEALTH to {} with current of {} for {}", thisMob.getAttributes().getValue(Attributes.MAX_HEALTH), thisMob.getHealth(), mobControl$mobExRule.mobExName);
                }

            }

            if (mobControl$mobExRule.set.damageFrom != null) {
                AttributeInstance attribute = thisMob.getAttributes().getInstance(Attributes.ATTACK_DAMAGE);

                if (attribute != null) {
                    attribute.setBaseValue(MobEx.randomFromRange(mobControl$mobExRule.set.damageFrom, mobControl$mobExRule.set.damageTo));

                    Constants.LOG.debug("Setting ATTACK_DAMAGE to {} for {}", thisMob.getAttributes().getValue(Attributes.ATTACK_DAMAGE), mobControl$mobExRule.mobExName);
                }

            }

            if (mobControl$mobExRule.set.knockbackFrom != null) {
                AttributeInstance attribute = thisMob.getAttributes().getInstance(Attributes.ATTACK_KNOCKBACK);

                if (attribute != null) {
                    attribute.setBaseValue(MobEx.randomFromRange(mobControl$mobExRule.set.knockbackFrom, mobControl$mobExRule.set.knockbackTo));

                    Constants.LOG.debug("Setting ATTACK_KNOCKBACK to {} for {}", thisMob.getAttributes().getValue(Attributes.ATTACK_KNOCKBACK), mobControl$mobExRule.mobExName);
                }

            }

            if (mobControl$mobExRule.set.movementSpeedFrom != null) {
                AttributeInstance attribute = thisMob.getAttributes().getInstance(Attributes.MOVEMENT_SPEED);

                if (attribute != null) {
                    // Speeds are given in hundredths: a rolled 25 becomes a base value of 0.25.
                    attribute.setBaseValue(.01 * MobEx.randomFromRange(mobControl$mobExRule.set.movementSpeedFrom, mobControl$mobExRule.set.movementSpeedTo));

                    Constants.LOG.debug("Setting MOVEMENT_SPEED to {} for {}", thisMob.getAttributes().getValue(Attributes.MOVEMENT_SPEED), mobControl$mobExRule.mobExName);
                }

            }

            if (mobControl$mobExRule.set.flyingSpeedFrom != null) {
                AttributeInstance attribute = thisMob.getAttributes().getInstance(Attributes.FLYING_SPEED);

                if (attribute != null) {
                    // Uses the same hundredths scale as movement speed.
                    attribute.setBaseValue(.01 * MobEx.randomFromRange(mobControl$mobExRule.set.flyingSpeedFrom, mobControl$mobExRule.set.flyingSpeedTo));

                    Constants.LOG.debug("Setting FLYING_SPEED to {} for {}", thisMob.getAttributes().getValue(Attributes.FLYING_SPEED), mobControl$mobExRule.mobExName);
                }

            }

            // The same helper rolls the scale here and for conversion results.
            mobControl$setSize(thisMob, mobControl$mobExRule);

            if (mobControl$mobExRule.set.followRangeFrom != null) {
                AttributeInstance attribute = thisMob.getAttributes().getInstance(Attributes.FOLLOW_RANGE);

                if (attribute != null) {
                    // Follow range is used as rolled, without the hundredths scale.
                    attribute.setBaseValue(MobEx.randomFromRange(mobControl$mobExRule.set.followRangeFrom, mobControl$mobExRule.set.followRangeTo));

                    Constants.LOG.debug("Setting.FOLLOW_RANGE to {} for {}", thisMob.getAttributes().getValue(Attributes.FOLLOW_RANGE), mobControl$mobExRule.mobExName);
                }

            }

            // A null or empty name leaves any existing custom name in place.
            if ((mobControl$mobExRule.set.name != null) && !mobControl$mobExRule.set.name.isEmpty()) {
                thisMob.setCustomName(Component.literal(mobControl$mobExRule.set.name));
            }

            // Null leaves visibility to vanilla; otherwise the given value is applied.
            if (mobControl$mobExRule.set.nameAlwaysShown != null) {
                thisMob.setCustomNameVisible(mobControl$mobExRule.set.nameAlwaysShown);
            }

            if ((mobControl$mobExRule.effect != null) && mobControl$mobExRule.effect.any()) {
                // Each weighted group record becomes one effect, and keys that do not name a
                // registered effect are skipped. Duration and amplifier are rolled in their own
                // ranges, while ambient and particles come straight from the record.
                mobControl$mobExRule.effect.getWeightedGroupRecords().forEach(addEffect -> {
                    Optional<Holder.Reference<MobEffect>> effect = BuiltInRegistries.MOB_EFFECT.get(Identifier.parse(addEffect.key()));

                    effect.ifPresent(mobEffectReference -> {
                        Constants.LOG.debug("Adding effect {}", addEffect.key());

                        thisMob.addEffect(new MobEffectInstance(mobEffectReference,
                                MobEx.randomFromRange(addEffect.durationFrom(), addEffect.durationTo()),
                                MobEx.randomFromRange(addEffect.amplifierFrom(), addEffect.amplifierTo()),
                                addEffect.ambient(),
                                addEffect.particles()
                        ));
                    });

                });

            }

            // add an attack goal for non-monsters, so the AI can act on onHurt or attack.
            if ((mobControl$mobExRule.set.onHurt != null) || (mobControl$mobExRule.set.attack != null)) {
                // Monsters are assumed to have an attack goal already. Other mobs get one at
                // priority 1: the vanilla melee goal at speed 1.2 for pathfinders, and
                // GenericAttackGoal for the rest.
                boolean hasAttackGoal = (thisMob instanceof Monster);

                if (!hasAttackGoal) {
                    if (thisMob instanceof PathfinderMob pathfinderMob) {
                        this.goalSelector.addGoal(1, new MeleeAttackGoal(pathfinderMob, 1.2D, true));
                    } else {
                        this.goalSelector.addGoal(1, new GenericAttackGoal(thisMob));
                    }

                }

            }

            // set onHurt (or all)
            if ((mobControl$mobExRule.set.onHurt != null) && !mobControl$mobExRule.set.onHurt.isEmpty()) {
                // Remove goal if it is already applied:
                removeAllGoals(goal -> goal instanceof HurtByTargetGoal);

                // onHurt "all" makes the hurt-by goal alert others; any other non-empty value adds
                // the plain goal. Pathfinders take the vanilla goal, and other mobs take
                // GenericHurtByTargetGoal.
                if (thisMob instanceof PathfinderMob pathfinderMob) {
                    targetSelector.addGoal(1,
                            mobControl$mobExRule.set.onHurt.equals("all") ? new HurtByTargetGoal(pathfinderMob).setAlertOthers() : new HurtByTargetGoal(pathfinderMob));
                } else {
                    targetSelector.addGoal(1,
                            mobControl$mobExRule.set.onHurt.equals("all") ? new GenericHurtByTargetGoal(thisMob).setAlertOthers() : new GenericHurtByTargetGoal(thisMob));
                }

            }

            // set attack
            if (mobControl$mobExRule.set.attack != null) {
                // Remove goals if they are already applied:
                removeAllGoals(goal -> (goal instanceof NearestAttackableTargetGoal) ||
                        (goal instanceof NearestAttackableWitchTargetGoal) ||
                        (goal instanceof NonTameRandomTargetGoal));

                // now set the target to null:
                this.setTarget(null);

                // and add the goals for specified entities:
                for (String mobToAttack : mobControl$mobExRule.set.attack) {
                    // Each attack entry adds one target goal at priority 3. "player" targets
                    // players. Other entries are resolved as entity ids and skipped if unknown or
                    // equal to this mob's own type. Witches get the witch-specific goal class,
                    // with the arguments 10, true and false.
                    if (mobToAttack.equals("player")) {
                        if (thisMob instanceof Witch witch) {
                            targetSelector.addGoal(3, new NearestAttackableWitchTargetGoal<>(witch, Player.class,
                                    10, true, false,
                                    (livingEntity, ignoredServerLevel) -> (livingEntity instanceof Player)));
                        } else {
                            targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(thisMob, Player.class,
                                    true,
                                    (livingEntity, ignoredServerLevel) -> (livingEntity instanceof Player)));
                        }

                    } else {
                        Optional<EntityType<?>> optionalEntity = EntityType.byString(mobToAttack);

                        if (optionalEntity.isPresent()) {
                            EntityType<?> entityType = optionalEntity.get();

                            // If this mob is not myself, then add
                            if (!thisMob.getType().equals(entityType)) {
                                if (thisMob instanceof Witch witch) {
                                    targetSelector.addGoal(3, new NearestAttackableWitchTargetGoal<>(witch, Mob.class,
                                            10, true, false,
                                            (livingEntity, ignoredServerLevel) -> (livingEntity.getType() == entityType)));
                                } else {
                                    targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(thisMob, Mob.class,
                                            true,
                                            (livingEntity, ignoredServerLevel) -> (livingEntity.getType() == entityType)));
                                }

                            }

                        }

                    }

                }

            }

            // Block breaking is added only to Monster instances, even when the rule enables it for
            // other mobs.
            if (MobEx.can(mobControl$mobExRule.set.breakBlock) && ((Object) this instanceof Monster monster)) {
                this.goalSelector.addGoal(1, new BreakBlocksGoal<>(monster));
            }

        }

        // Count down the ticks after climbing during which fall distance is reset
        if (mobControl$mobExRule.set.climbFallTicks != null) {
            // The counter is set to 20 by climbing in customServerAiStep and counts down here once
            // per tick. Fall distance is reset while it is above 0.
            mobControl$mobExRule.set.climbFallTicks--;

            if (mobControl$mobExRule.set.climbFallTicks > 0) {
                thisMob.resetFallDistance();
            }

        }

    }

    @Unique
    private void mobControl$finalizeSpawn(ServerLevel serverLevel, Mob thisMob) {
        // Uses the SPAWNER reason and no group data whatever the real spawn cause, with the local
        // difficulty at the mob's block.
        thisMob.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(thisMob.blockPosition()), EntitySpawnReason.SPAWNER, null);
    }

    /**
     * Writes the rule as Gson JSON under mobcontrol:rule, after the vanilla data. Only the fields
     * Gson serialises come back on load.
     */
    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"))
    private void addAdditionalSaveData(ValueOutput output, CallbackInfo ci) {
        if (mobControl$mobExRule != null) {
            String json = Util.gson.toJson(mobControl$mobExRule);

            output.putString("mobcontrol:rule", json);
        }

    }

    /**
     * Runs after the vanilla reader. A mob without a rule takes a fresh copy from the stored JSON;
     * if the string is missing or empty, the mob stays ruleless and customServerAiStep tries to
     * assign one. Both branches clear hasLoaded, so baseTick reapplies the rule on the next tick.
     */
    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void readAdditionalSaveData(ValueInput input, CallbackInfo ci) {
        if (mobControl$mobExRule == null) {
            Optional<String> json = input.getString("mobcontrol:rule");

            if (json.isPresent() && !json.get().isEmpty()) {
                mobControl$setRule(Util.gson.fromJson(json.get(), MobExRule.class));
                mobControl$mobExRule.hasLoaded = false; // always reapply rule on load
            }

        } else {
            mobControl$mobExRule.hasLoaded = false; // reapply rule on load event
        }

    }

    /**
     * Turns off vanilla sun burning whenever set.sunburn has a value, true or false, and
     * customServerAiStep decides with its own checks instead. With no rule, or with sunburn null,
     * vanilla behaviour is kept.
     */
    @Inject(method = "isSunBurnTick", at = @At("HEAD"), cancellable = true)
    private void isSunBurnTick(CallbackInfoReturnable<Boolean> cir) {
        if ((mobControl$mobExRule != null) && (mobControl$mobExRule.set.sunburn != null)) {
            // Sunburn is handled in customServerAiStep whenever it is set.
            cir.setReturnValue(false);
        }

    }

    /**
     * Runs at the start of each server AI step. It handles rule assignment, then the one-tick
     * conversion check, then each enabled per-tick behaviour in turn.
     */
    @Inject(method = "customServerAiStep", at = @At("HEAD"))
    private void customServerAiStep(ServerLevel serverLevel, CallbackInfo ci) {
        Mob thisMob = (Mob) (Object) this;

        if ((serverLevel == null) || (thisMob == null)) {
            return;
        }

        MobExRule mobExRule = mobControl$getRule();

        // No rule: try to set one, otherwise remove this mob.
        if (mobExRule == null) {
            // A mob that Util.setMob cannot give a rule is removed from the level at once.
            if (!Util.setMob(serverLevel, thisMob)) {
                Constants.LOG.debug("*WARN* AI: mobExRule == null, type {}, id {} @ {} {} {}", thisMob.getType(), thisMob.getUUID(), thisMob.blockPosition().getX(), thisMob.blockPosition().getY(), thisMob.blockPosition().getZ());

                thisMob.discard();
                thisMob.setHealth(0F);
            }

            return;
        }

        // Early check and return in case we have converted into a new mob:
        if (mobExRule.converting) {
            Constants.LOG.debug("AI: mobExRule.converting");

            mobExRule.converting = false;

            // The conversion result is checked as if it had spawned with the CONVERSION reason and
            // is killed if that check fails. Either way, the rest of this tick is skipped.
            if (!Util.isValidMob(serverLevel, thisMob, EntitySpawnReason.CONVERSION.toString())) {
                thisMob.kill(serverLevel);
            }

            return; // skip out so the next tick can procure us as a regular Mob
        }

        Vec3 thisVec = new Vec3(thisMob.getX(), thisMob.getY(), thisMob.getZ());
        LivingEntity target = getTarget();
        // Light and sky are tested at the block above the eyes, while plant and block actions use
        // the block at the feet.
        BlockPos aboveBlockPos = BlockPos.containing(thisMob.getX(), thisMob.getEyeY(), thisMob.getZ()).above();
        BlockPos standingBlockPos = BlockPos.containing(thisMob.getX(), thisMob.getY(), thisMob.getZ());

        int lightLevel = serverLevel.getMaxLocalRawBrightness(aboveBlockPos);

        // Burning needs daytime, a light level above 7 at that block, no water, rain or powder
        // snow, open sky, and MobEx.can approving set.sunburn.
        if (serverLevel.isBrightOutside() &&
                MobEx.can(mobExRule.set.sunburn) &&
                (lightLevel > 7) &&
                !thisMob.isInWaterOrRain() &&
                !thisMob.isInPowderSnow &&
                !thisMob.wasInPowderSnow &&
                serverLevel.canSeeSky(aboveBlockPos)) {
            ItemStack itemstack = thisMob.getItemBySlot(EquipmentSlot.HEAD);

            if (!itemstack.isEmpty()) {
                if (itemstack.isDamageableItem()) {
                    Item item = itemstack.getItem();

                    // A helmet takes 0 or 1 damage per tick in place of burning. Once its damage
                    // reaches the maximum, onEquippedItemBroken is called and the slot is emptied.
                    itemstack.setDamageValue(itemstack.getDamageValue() + Util.random.nextInt(2));
                    if (itemstack.getDamageValue() >= itemstack.getMaxDamage()) {
                        thisMob.onEquippedItemBroken(item, EquipmentSlot.HEAD);
                        thisMob.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
                    }

                }

            } else {
                // Without a helmet the mob is set alight for 7 seconds.
                thisMob.igniteForSeconds(7.0F);
            }

        }

        if (MobEx.can(mobExRule.set.eatPlants)) {
            // The swing plays every tick the option is on, whether or not a plant is found.
            thisMob.swing(InteractionHand.MAIN_HAND, true);
            Block block = serverLevel.getBlockState(standingBlockPos).getBlock();

            if (mobControl$isBush(block) || mobControl$isCrop(block)) {
                // Bushes and crops at the feet are destroyed without drops. With eatPlantsHeals,
                // each one eaten also gives 75 ticks of Regeneration I.
                serverLevel.destroyBlock(standingBlockPos, false);

                if (MobEx.can(mobExRule.set.eatPlantsHeals)) {
                    thisMob.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 75, 0));
                }

            }

        }

        if (MobEx.can(mobExRule.set.plantFlowers) &&
                // Only plant on top of blocks that support big dripleaf
                serverLevel.getBlockState(standingBlockPos.below()).is(BlockTags.SUPPORTS_BIG_DRIPLEAF) &&
                (standingBlockPos.getY() > 0) && (standingBlockPos.getY() < serverLevel.getMaxY()) &&
                !mobControl$isBlockBadSoil(serverLevel, standingBlockPos, true)) {
            // Collects the configured features from the biome's generation settings whose keys are
            // in FLOWER_FEATURES, and places the first one at the feet. The flower kind therefore
            // follows the biome's feature order. The spot must lie above 0 and below the level's
            // maximum Y and must be air or grass.
            List<? extends ConfiguredFeature<?, ?>> flowerFeatures =
                    serverLevel.getBiome(standingBlockPos).value().getGenerationSettings().
                            features().stream().flatMap(HolderSet::stream).flatMap(placedFeature -> placedFeature.value().getFeatures()).
                            filter(feature -> {
                        Optional<ResourceKey<ConfiguredFeature<?, ?>>> key = feature.unwrapKey();

                        return key.isPresent() && Constants.FLOWER_FEATURES.contains(key.get()); // get all flower placing ones
                    }).map(Holder::value).toList();

            if (!flowerFeatures.isEmpty()) {
                ConfiguredFeature<?, ?> configuredFeature = flowerFeatures.getFirst();

                configuredFeature.place(serverLevel, serverLevel.getChunkSource().getGenerator(),
                        serverLevel.getRandom(), standingBlockPos);
            }

        }

        // Saplings need a biome with a registry key, dripleaf-supporting ground, the same Y bounds
        // as flowers, and the column and area test in mobControl$isAreaGoodSoil.
        if (MobEx.can(mobExRule.set.plantTrees) &&
                (serverLevel.getBiomeManager().getBiome(standingBlockPos).unwrapKey().isPresent()) &&
                // Only plant on top of blocks that support big dripleaf
                serverLevel.getBlockState(standingBlockPos.below()).is(BlockTags.SUPPORTS_BIG_DRIPLEAF) &&
                (standingBlockPos.getY() > 0) && (standingBlockPos.getY() < serverLevel.getMaxY())) {
            if (mobControl$isAreaGoodSoil(serverLevel, standingBlockPos)) {
                // The biome id chooses the sapling; see mobControl$getSaplingFromBiome.
                Identifier currentBiome = serverLevel.getBiomeManager().getBiome(standingBlockPos).unwrapKey().get().identifier();

                serverLevel.setBlock(standingBlockPos, mobControl$getSaplingFromBiome(currentBiome), 11);
            }
        }

        if (MobEx.can(mobExRule.set.cutGrass)) {
            thisMob.swing(InteractionHand.MAIN_HAND, true);
            Block block = serverLevel.getBlockState(standingBlockPos).getBlock();

            // Tall grass and double plants at the feet are removed without drops; the swing again
            // plays every tick the option is on.
            if (mobControl$isGrass(block)) {
                serverLevel.destroyBlock(standingBlockPos, false);
            }

        }

        // Add a block when attacking, if we are within 5 blocks of the target,
        //  and 100 ticks have passed since the last place
        if ((target != null) && (navigation.isDone() || navigation.isStuck()) &&
                MobEx.can(mobExRule.set.placeBlock) &&
                mobControl$blockPosContains(thisMob.blockPosition(),
                        new BlockPos(target.blockPosition().getX() - 5, 0, target.blockPosition().getZ() - 5),
                        new BlockPos(target.blockPosition().getX() + 5, 0, target.blockPosition().getZ() + 5))) {
            // Only horizontal distance counts: the mob's block must be within 5 blocks of the
            // target on both X and Z at any height, and its path must be done or stuck. Placements
            // must be more than 100 ticks of game time apart, measured from
            // mobControl$lastPlacedTick.
            BlockPos blockPos = new BlockPos(standingBlockPos);

            // When the target is higher and the feet block is not inside a wall for this mob, moss
            // is placed at the feet and the mob is sent to that block.
            if ((target.getY() > thisMob.blockPosition().getY()) && !Util.isInWall(serverLevel, thisMob, blockPos.getCenter())) {
                if ((mobControl$lastPlacedTick + 100L) < serverLevel.getGameTime()) {
                    mobControl$lastPlacedTick = serverLevel.getGameTime();

                    serverLevel.setBlock(blockPos, Blocks.MOSS_BLOCK.defaultBlockState(), 11);
                    thisMob.getNavigation().moveTo(blockPos.getX(), blockPos.getY(), blockPos.getZ(), thisMob.getSpeed());
                }

            } else {
                // Find a block at the same level as thisMob, towards the target:
                BlockPos blockPosTowardsTarget = BlockPos.containing(thisMob.getX() + Double.compare(target.getX(), thisMob.getX()),
                        thisMob.getY() + Double.compare(target.getY(), thisMob.getY()),
                        thisMob.getZ() + Double.compare(target.getZ(), thisMob.getZ()));
                // Double.compare gives -1, 0 or 1 per axis, so the point is one block towards the
                // target. Example: a mob at 10.5, 64, 10.5 with its target at 20, 64, 5 gives 11,
                // 64, 9. Stepping along X then picks block 11, 64, 10, and along Z block 10, 64,
                // 9, with even odds.
                boolean stepAlongX = (Util.random.nextDouble() > 0.5);

                // Step towards the target along either X or Z:
                blockPos = new BlockPos(stepAlongX ? blockPosTowardsTarget.getX() : thisMob.blockPosition().getX(),
                        thisMob.blockPosition().getY(),
                        (stepAlongX ? thisMob.blockPosition().getZ() : blockPosTowardsTarget.getZ()));

                // The side block gets moss only if it is not inside a wall for this mob and the
                // same 100-tick spacing has passed.
                if (!Util.isInWall(serverLevel, thisMob, blockPos.getCenter()) && ((mobControl$lastPlacedTick + 100L) < serverLevel.getGameTime())) {
                    mobControl$lastPlacedTick = serverLevel.getGameTime();

                    serverLevel.setBlock(blockPos, Blocks.MOSS_BLOCK.defaultBlockState(), 11);
                    thisMob.getNavigation().moveTo(blockPos.getX(), blockPos.getY(), blockPos.getZ(), thisMob.getSpeed());
                }

            }

        }

        // A point inflated by 0.225 gives a cube about 0.45 wide around the mob's position.
        // Matches are sorted nearest first, and this mob, which is in the result, is skipped
        // below.
        List<Entity> collidingEntities = serverLevel.getEntitiesOfClass(Entity.class,
                new AABB(thisVec, thisVec).inflate(0.225D),
                (ignoredEntity) -> true).stream().sorted(Comparator.comparingDouble(entity -> entity.distanceToSqr(thisVec))).toList();

        // Climb over and spread fire to mobs we touch
        for (Entity collidingEntity : collidingEntities) {
            if (thisMob.getId() != collidingEntity.getId()) { // ignore ourselves
                if (collidingEntity instanceof Mob collidingMob) {
                    if (MobEx.can(mobExRule.set.climb)) {
                        // Climbing happens only while the target is above this mob. Horizontal
                        // motion gets a push of up to 0.1 per axis towards the target, while
                        // vertical motion is replaced by a random 0 to 0.55, plus 0.25 for babies.
                        if ((thisMob.getTarget() != null) && (thisMob.getTarget().getY() > thisMob.getY())) {
                            double rndX = Util.random.nextDouble(0, 0.1F) * ((thisMob.getTarget().getX() > thisMob.getX()) ? 1 : -1);
                            double rndY = Util.random.nextDouble(0, 0.55F) + (thisMob.isBaby() ? 0.25F : 0F);
                            double rndZ = Util.random.nextDouble(0, 0.1F) * ((thisMob.getTarget().getZ() > thisMob.getZ()) ? 1 : -1);

                            thisMob.setDeltaMovement(new Vec3(rndX + thisMob.getDeltaMovement().x(), rndY, rndZ + thisMob.getDeltaMovement().z()));
                            thisMob.swing(InteractionHand.MAIN_HAND, true);
                            thisMob.resetFallDistance();

                            // keep resetting fall distance for the next 20 ticks (see baseTick)
                            mobExRule.set.climbFallTicks = 20;

                            // A 3-tick Slow Falling without particles is added only when none is
                            // active, so an existing one is not replaced.
                            if (!thisMob.hasEffect(MobEffects.SLOW_FALLING)) {
                                thisMob.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 3, 0, false, false));
                            }

                        }

                    }

                    if (MobEx.can(mobExRule.set.spreadFire)) {
                        if (thisMob.isOnFire()) {
                            // While burning, the mob gets Speed III for its remaining fire ticks,
                            // unless it already has Speed.
                            if (!thisMob.hasEffect(MobEffects.SPEED)) {
                                thisMob.addEffect(new MobEffectInstance(
                                        MobEffects.SPEED, thisMob.getRemainingFireTicks(), 2, false, false));
                            }

                            if ((collidingMob != null) && !collidingMob.isOnFire()) {
                                int remainingFireTicks = thisMob.getRemainingFireTicks();

                                // A touched mob that is not burning is set alight. Fires under 75
                                // ticks are passed on lengthened by 0 to 9 ticks, and longer ones
                                // unchanged. Example: 40 remaining gives 40 to 49 ticks; 120 gives
                                // 120.
                                collidingMob.igniteForTicks(remainingFireTicks < 75 ? remainingFireTicks + Util.random.nextInt(0, 10) : remainingFireTicks);
                            }

                        }

                    }

                }

            }

        }

    }

    /**
     * Entity type registry cached by the tag: branch of conversion; it is null until first needed.
     */
    @Unique
    Registry<EntityType<?>> mobControl$registryEntity;

    // ***********************************************
    // Static methods
    // ***********************************************

    @Unique
    private static boolean mobControl$isGrass(Block block) {
        // Grass means double plants and tall grass: cutGrass removes these, and the planting
        // checks treat them as free space.
        return ((block instanceof DoublePlantBlock) || (block instanceof TallGrassBlock));
    }

    @Unique
    private static boolean mobControl$isBush(Block block) {
        // Used with mobControl$isCrop to select the blocks eatPlants removes.
        return (block instanceof BushBlock);
    }

    @Unique
    private static boolean mobControl$isCrop(Block block) {
        return (block instanceof CropBlock);
    }

    /**
     * Returns true when the spot is unusable. With groundCheck, the block below must support big
     * dripleaf; in every case the spot itself must be air or grass. groundCheck false skips the
     * ground test for spots above the first layer.
     */
    @Unique
    private static boolean mobControl$isBlockBadSoil(ServerLevel serverLevel, BlockPos blockPos, boolean groundCheck) {
        // Only plant on blocks that support Dripleaves, where the spot is air or grass
        boolean goodGround = (groundCheck) ? serverLevel.getBlockState(blockPos.below()).is(BlockTags.SUPPORTS_BIG_DRIPLEAF) : true;
        boolean canSeedPlant = mobControl$isGrass(serverLevel.getBlockState(blockPos).getBlock()) || serverLevel.getBlockState(blockPos).isAir();

        return (!goodGround || !canSeedPlant);
    }

    /**
     * First requires a column five blocks high at the position to be air or grass. Then each of
     * the 25 columns in the 5x5 square must have dripleaf-supporting ground, with its spot and the
     * two above it air or grass. Any failure returns false at once.
     */
    @Unique
    private static boolean mobControl$isAreaGoodSoil(ServerLevel serverLevel, BlockPos blockPos) {
        // Look up directly to make sure we have air and/or grass.
        for (int checkY = 0; checkY < 5; checkY++) {
            BlockPos checkBlockPos = new BlockPos(blockPos.getX(), blockPos.getY() + checkY, blockPos.getZ());

            if (!serverLevel.getBlockState(checkBlockPos).isAir() && !mobControl$isGrass(serverLevel.getBlockState(checkBlockPos).getBlock())) {
                return false;
            }

        }

        // Check the whole 5x5 square around the position:
        for (int checkX = -2; checkX < 3; checkX++) {
            for (int checkZ = -2; checkZ < 3; checkZ++) {
                BlockPos checkBlockPos = new BlockPos(blockPos.getX() + checkX, blockPos.getY(), blockPos.getZ() + checkZ);

                if (mobControl$isBlockBadSoil(serverLevel, checkBlockPos, true) ||
                        mobControl$isBlockBadSoil(serverLevel, checkBlockPos.above(), false) ||
                        mobControl$isBlockBadSoil(serverLevel, checkBlockPos.above().above(), false)) {
                    return false;
                }

            }

        }

        return true;
    }

    /**
     * Weights 2, 1 and 97, out of 100, choose oak, birch or a biome-based sapling, with
     * getWeighted() called anew for each key test. The biome-based choice matches substrings of
     * the biome path, so snowy_taiga gives spruce.
     */
    @Unique
    @NotNull
    private static BlockState mobControl$getSaplingFromBiome(Identifier currentBiome) {
        Weighted<WeightedItem> weighted = new Weighted<>();

        weighted.add(new WeightedItem("oak", "", 2, 1, 1, 0));
        weighted.add(new WeightedItem("birch", "", 1, 1, 1, 0));
        weighted.add(new WeightedItem("default", "", 97, 1, 1, 0));

        if (weighted.getWeighted().key().equals("oak")) {
            return Blocks.OAK_SAPLING.defaultBlockState();
        }

        if (weighted.getWeighted().key().equals("birch")) {
            return Blocks.BIRCH_SAPLING.defaultBlockState();
        }

        if (weighted.getWeighted().key().equals("default")) {
            if (currentBiome.getPath().contains("taiga")) {
                return Blocks.SPRUCE_SAPLING.defaultBlockState();
            }

            if (currentBiome.getPath().contains("jungle")) {
                return Blocks.JUNGLE_SAPLING.defaultBlockState();
            }

            if (currentBiome.getPath().contains("savanna")) {
                return Blocks.ACACIA_SAPLING.defaultBlockState();
            }

            if (currentBiome.getPath().contains("dark_forest")) {
                return Blocks.DARK_OAK_SAPLING.defaultBlockState();
            }

            if (currentBiome.getPath().contains("cherry_grove")) {
                return Blocks.CHERRY_SAPLING.defaultBlockState();
            }

            if (currentBiome.getPath().contains("pale_garden")) {
                return Blocks.PALE_OAK_SAPLING.defaultBlockState();
            }
        }

        // Reached when no rule above applies. Example: a plains biome matches no name, so it gets
        // birch when the random double exceeds 0.75, about a quarter of the time, and oak
        // otherwise.
        return ((Util.random.nextDouble() > 0.75) ? Blocks.BIRCH_SAPLING.defaultBlockState() : Blocks.OAK_SAPLING.defaultBlockState());
    }

    /**
     * Scale is in hundredths like the speeds: sizeFrom 50 and sizeTo 150 give a scale from about
     * 0.5 to 1.5. refreshDimensions makes the hitbox follow the new scale. Nothing happens when
     * sizeFrom is null or the mob has no SCALE attribute.
     */
    @Unique
    private static void mobControl$setSize(Mob thisMob, MobExRule mobExRule) {
        if (mobExRule.set.sizeFrom != null) {
            AttributeInstance attribute = thisMob.getAttributes().getInstance(Attributes.SCALE);

            if (attribute != null) {
                attribute.setBaseValue(.01 * MobEx.randomFromRange(mobExRule.set.sizeFrom, mobExRule.set.sizeTo));

                thisMob.refreshDimensions();

                Constants.LOG.debug("Setting.SCALE to {} for {}", thisMob.getAttributes().getValue(Attributes.SCALE), mobExRule.mobExName);
            }

        }

    }

    /**
     * An entry with quantityTo 0 drops nothing, and so does a null stack from
     * Util.getRandomItemStack. Otherwise the stack's count is rolled between quantityFrom and
     * quantityTo, and it spawns at the block's corner coordinates with the default pickup delay.
     */
    @Unique
    private void mobControl$dropItem(Level level, BlockPos blockPos, WeightedItem loot) {
        if (loot.quantityTo() != 0) {
            ItemStack itemStack = Util.getRandomItemStack(level, loot);

            if (itemStack != null) {
                itemStack.setCount(MobEx.randomFromRange(loot.quantityFrom(), loot.quantityTo()));

                ItemEntity itemEntity = new ItemEntity(level,
                        blockPos.getX(),
                        blockPos.getY(),
                        blockPos.getZ(),
                        itemStack
                );

                itemEntity.setDefaultPickUpDelay();
                level.addFreshEntity(itemEntity);
            }

        }

    }

    /**
     * Inclusive test on X and Z only, with Y ignored; min and max make the order of the two
     * corners irrelevant. Example: corners 15, 0, 0 and 25, 0, 10 contain a mob at 20, 90, 10 but
     * not one at 26, 64, 5.
     */
    @Unique
    private boolean mobControl$blockPosContains(BlockPos thisPos, BlockPos fromPos, BlockPos toPos) {
        return ((thisPos.getX() >= Math.min(fromPos.getX(), toPos.getX())) &&
                (thisPos.getX() <= Math.max(fromPos.getX(), toPos.getX())) &&
                (thisPos.getZ() >= Math.min(fromPos.getZ(), toPos.getZ())) &&
                (thisPos.getZ() <= Math.max(fromPos.getZ(), toPos.getZ())));
    }

}
