/*
 * Decides whether a mob may spawn under configured rules and, when it may, applies the matching
 * rule, finds it a position and creates its extra batch copies. Entry points setMob, setGroupMob
 * and isValidMob all call tryPlaceMob. It picks a config entry with getMobEx and walks that
 * entry's rules, applying filters until one rule passes. A passing rule is applied through mobSet,
 * then setPlacement (which uses getRandomXZ, setRandomY, validSpawnPlacement and
 * positionalRuleChecks), then spawnMob. Static state is shared by every caller: nextTicks holds
 * repeat timers, isGenerating rejects all checks, random drives every roll, and
 * Constants.MOB_STATS and Constants.SERVER_DATA hold counts and spawner data that destroySpawner
 * later clears.
 */
package com.cyvatra.mobcontrol;

import com.cyvatra.mobcontrol.compat.SereneSeasonsCompat;
import com.cyvatra.mobcontrol.data.MobSpawn;
import com.cyvatra.mobcontrol.data.Range;
import com.cyvatra.mobcontrol.data.Weighted;
import com.cyvatra.mobcontrol.data.WeightedItem;
import com.cyvatra.mobcontrol.iface.IMob;
import com.cyvatra.mobcontrol.iface.IPlayer;
import com.cyvatra.mobcontrol.iface.ISpawner;
import com.cyvatra.mobcontrol.rule.MobEx;
import com.cyvatra.mobcontrol.rule.MobExCodec;
import com.cyvatra.mobcontrol.rule.MobExRule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.creaking.Creaking;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.minecart.MinecartSpawner;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SupportType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;

@SuppressWarnings("ConstantConditions")
public class Util {
    /**
     * Repeat timers for spawner and control spawns, keyed in tryPlaceMob by reason, rule name,
     * repeat bounds, mob id and optional spawner id. Each value is the server tick from which that
     * key may pass again.
     */
    public static final HashMap<String, Long> nextTicks = new HashMap<>();
    /**
     * While this is true, tryPlaceMob rejects every check at once, so no rule is applied or
     * tested.
     */
    public static boolean isGenerating = false;
    /**
     * One generator used for list picks, XZ offsets, Y search starts and the yaw of placed mobs.
     */
    public static Random random = new Random();
    /**
     * Gson instance that reads and writes MobEx through MobExCodec; other types use Gson's default
     * mapping.
     */
    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(MobEx.class, new MobExCodec())
            .create();
    /**
     * Reasons that setPlacement checks at the mob's own position instead of searching for a new
     * one, and that count as placement-checked in tryPlaceMob.
     */
    public static List<String> genericSpawnType = List.of(EntitySpawnReason.NATURAL.toString(), EntitySpawnReason.BREEDING.toString(), EntitySpawnReason.DISPENSER.toString());

    /**
     * Counter keyed "<namespace:path>:<rule name>". A count of 0 only reads it (missing is 0). Any
     * other count is added and the new total returned, e.g. total 3 with count 2 gives 5, and
     * count -1 lowers it. tryPlaceMob reads it with 0 to enforce maxPerMob and maxPerPlayer.
     */
    public static int mobStat(Identifier resourceLocation, String name, int count) {
        String id = resourceLocation + ":" + name;

        if (count == 0)
            return Constants.MOB_STATS.getOrDefault(id, 0);
        else
            return Constants.MOB_STATS.merge(id, count, Integer::sum);
    }

    /**
     * Called for a mob whose rule carries a spawnerId, and does work only on the server side. It
     * reads the stored spawner position before removing the stored data, because removal would
     * lose it. It then breaks the block without drops, discards one minecart spawner at that spot,
     * puts a replacement block there and plays the trial spawner break sound.
     */
    public static void destroySpawner(IMob mob) {
        Level level = ((Mob) mob).level();

        if (!level.isClientSide()) {
            ServerLevel serverLevel = (ServerLevel) level;
            MobExRule rule = mob.mobControl$getRule();
            // The position must be read here; after removeSpawnerData the lookup would have
            // nothing to return.
            BlockPos spawnerBP = Constants.SERVER_DATA.getSpawnerPosition(rule.spawnerId);

            Constants.SERVER_DATA.removeSpawnerData(rule.spawnerId);

            if (spawnerBP != null) {
                Block spawnerReplaceBlock = Blocks.AIR;
                Optional<Holder.Reference<Block>> blockHolder;

                // Without maxSpawnerBlock the spawner becomes air. An empty list would make
                // getRandomElement throw, since the random bound would be zero.
                if (rule.maxSpawnerBlock != null) {
                    blockHolder = BuiltInRegistries.BLOCK.get(Identifier.parse(getRandomElement(rule.maxSpawnerBlock)));

                    // An id that is not in the block registry keeps the air default.
                    if (blockHolder.isPresent()) {
                        spawnerReplaceBlock = blockHolder.get().value();
                    }
                }

                serverLevel.destroyBlock(spawnerBP, false);

                // The box is the spawner's block grown by half a block on every side, so it
                // catches a minecart spawner centered on that block.
                List<MinecartSpawner> minecartSpawners = serverLevel.getEntitiesOfClass(
                        MinecartSpawner.class, new AABB(spawnerBP).inflate(0.5),
                        (minecart) -> true
                );

                if (!minecartSpawners.isEmpty()) {
                    minecartSpawners.getFirst().discard();
                }

                // Runs after destroyBlock so the replacement state is the final block at the spot.
                serverLevel.setBlockAndUpdate(spawnerBP, spawnerReplaceBlock.defaultBlockState());
                serverLevel.playSound(null, spawnerBP, SoundEvents.TRIAL_SPAWNER_BREAK, SoundSource.PLAYERS, 1f, 1f);
            } else {
                Constants.LOG.error("destroySpawner: Missing spawner position for {}", rule.spawnerId);
            }
        }
    }

    /**
     * The id of the spawner at a position, such as "minecraft:overworld@10,64,-3". It is the same
     * across restarts.
     */
    public static String getSpawnerKey(Level level, BlockPos pos) {
        return level.dimension().identifier() + "@" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    /**
     * A spawner block entity is checked first. Only when the block entity is not a spawner block
     * entity does it look for a minecart spawner within half a block. If neither gives an
     * ISpawner, it logs an error and returns null, and callers treat null as "no spawner".
     */
    public static ISpawner getSpawner(ServerLevel serverLevel, BlockPos bp) {
        BlockEntity blockEntity = serverLevel.getBlockEntity(bp);
        ISpawner spawner = null;

        if (blockEntity instanceof SpawnerBlockEntity spawnerBlockEntity) {
            if (spawnerBlockEntity.getSpawner() instanceof ISpawner checkSpawner) {
                spawner = checkSpawner;
            }
        } else {
            List<MinecartSpawner> minecartSpawners = serverLevel.getEntitiesOfClass(MinecartSpawner.class, new AABB(bp).inflate(0.5), (minecart) -> true);

            if (!minecartSpawners.isEmpty()) {
                if (minecartSpawners.getFirst().getSpawner() instanceof ISpawner checkSpawner)
                    spawner = checkSpawner;
            }
        }

        if (spawner != null) {
            return spawner;
        } else {
            Constants.LOG.error("getSpawner: Missing spawner at {}", bp);
            return null;
        }
    }

    /**
     * Looks up the config entry from most to least specific: "ns:path:name", "ns:path", "ns:*",
     * then "*:*", and "*" only when "*:*" is absent. The name part is the lowercased translation
     * key for a translatable name, otherwise the lowercased shown name, such as a custom name.
     * With a null mob the name part is empty, so the first key ends in a colon, e.g.
     * "minecraft:zombie:". Returns null when no key exists.
     */
    public static MobEx getMobEx(Mob mob, Identifier resourceLocation) {
        String mobNameFilter = "";

        if (mob != null) {
            if (mob.getName().getContents() instanceof TranslatableContents translatableContents) {
                mobNameFilter = translatableContents.getKey().toLowerCase();
            } else {
                mobNameFilter = mob.getName().getString().toLowerCase();
            }
        }

        MobEx mobEx = Config.mobs.getOrDefault(resourceLocation.getNamespace() + ":" + resourceLocation.getPath() + ":" + mobNameFilter, null);

        MobEx mobExMob = Config.mobs.getOrDefault(resourceLocation.getNamespace() + ":" + resourceLocation.getPath(), null);
        MobEx mobExMod = Config.mobs.getOrDefault(resourceLocation.getNamespace() + ":*", null);
        MobEx mobExAll = Config.mobs.getOrDefault("*:*", Config.mobs.getOrDefault("*", null));

        // The first non-null entry in the order above wins, so a name-specific entry hides the
        // type, namespace and global entries.
        return mobEx != null ? mobEx : (mobExMob != null ? mobExMob : (mobExMod != null ? mobExMod : mobExAll));
    }

    /**
     * A null Weighted leaves the slot untouched. The drop value is a percent, so 25 becomes a drop
     * chance of 0.25. For the main hand it is also copied into the mob's rule so that later code
     * can read it.
     */
    public static void setRandomItem(Mob mob, EquipmentSlot equipmentSlot, Weighted<WeightedItem> random) {
        if (random != null) {
            WeightedItem weightedItem = random.getWeighted();
            ItemStack itemStack = getRandomItemStack(mob.level(), weightedItem);

            if (itemStack != null) {
                mob.setItemSlot(equipmentSlot, itemStack);
                mob.setDropChance(equipmentSlot, weightedItem.drop() / 100f);

                if (equipmentSlot == EquipmentSlot.MAINHAND) {
                    MobExRule rule = ((IMob) mob).mobControl$getRule();

                    if (rule != null)
                        rule.mainHandDropChance = weightedItem.drop();
                }
            }
        }
    }

    /**
     * Reads the entry's key with the item command syntax, so an id can carry component data, and
     * builds a stack of one. A null entry returns null. A parse failure is logged and also returns
     * null, and setRandomItem then skips the slot.
     */
    public static ItemStack getRandomItemStack(Level level, WeightedItem weightedItem) {
        if (weightedItem != null) {
            String rawItem = weightedItem.key();
            // The build context only has the vanilla feature flags enabled, which limits which
            // items and components parse.
            CommandBuildContext commandBuildContext = CommandBuildContext.simple(level.registryAccess(), FeatureFlags.VANILLA_SET);
            ItemArgument arg = new ItemArgument(commandBuildContext);

            try {
                ItemInput abstractedItem = arg.parse(new StringReader(rawItem));

                return abstractedItem.createItemStack(1);
            } catch (CommandSyntaxException e) {
                Constants.LOG.error("Error getting item stack", e);
            }
        }

        return null;
    }

    /**
     * Uniform pick. The bound is the list size, so an empty list throws.
     */
    public static <T> T getRandomElement(ArrayList<T> array) {
        return array.get(random.nextInt(0, array.size()));
    }

    /**
     * Collects the registry ids of the structures the structure manager reports at the position. A
     * structure missing from the registry is skipped instead of added as null.
     */
    public static ArrayList<Identifier> getStructures(ServerLevel serverLevel, BlockPos bp) {
        final ArrayList<Identifier> structureResources = new ArrayList<>();
        Registry<Structure> structureRegistry = serverLevel.registryAccess().lookupOrThrow(Registries.STRUCTURE);

        serverLevel.structureManager().getAllStructuresAt(bp).forEach((structure, set) -> {
            Identifier resourceLocation = structureRegistry.getKey(structure);

            if (resourceLocation != null)
                structureResources.add(resourceLocation);
        });

        return structureResources;
    }

    /**
     * All tag ids of the biome at the position. An untagged biome gives an empty list, which fails
     * any biomeTag rule in positionalRuleChecks.
     */
    public static ArrayList<Identifier> getBiomeTags(ServerLevel serverLevel, BlockPos bp) {
        final ArrayList<Identifier> biomeTagResources = new ArrayList<>();

        serverLevel.getBiome(bp).tags().forEach((biome) -> {
            biomeTagResources.add(biome.location());
        });

        return biomeTagResources;
    }

    /**
     * Maps a spawn reason string to the word used in a rule's type list, e.g. the SPAWNER reason
     * gives "spawner" and the mod's control reason gives "control". Any reason not listed, such as
     * COMMAND or CHUNK_GENERATION, is classed as "natural".
     */
    public static String getReasonSpawnType(String reason) {
        String spawnerType;

        if (reason.equals(EntitySpawnReason.SPAWNER.toString()))
            spawnerType = "spawner";
        else if (reason.equals(EntitySpawnReason.TRIAL_SPAWNER.toString()))
            spawnerType = "trial";
        else if (reason.equals(Constants.ReasonControl))
            spawnerType = "control";
        else if (reason.equals(EntitySpawnReason.TRIGGERED.toString()))
            spawnerType = "trigger";
        else if (reason.equals(EntitySpawnReason.SPAWN_ITEM_USE.toString()))
            spawnerType = "egg";
        else if (reason.equals(EntitySpawnReason.BREEDING.toString()))
            spawnerType = "breeding";
        else if (reason.equals(EntitySpawnReason.DISPENSER.toString()))
            spawnerType = "dispenser";
        else // "natural" qualifies all other types
            spawnerType = "natural";

        return spawnerType;
    }

    public static boolean isGenericSpawnType(String reason) {
        return genericSpawnType.contains(reason);
    }

    /**
     * Day count used for dayFrom/dayTo. It comes from the nearest player within 80 blocks that
     * passes combat targeting and has its own tick counter; otherwise it comes from server ticks,
     * or is 0 when no server data exists. Days are ticks / 24000, so 50000 ticks is day 2.
     */
    public static long getNearByOrServerDays(ServerLevel serverLevel, BlockPos bp) {
        if (bp != null) {
            Player player = serverLevel.getNearestPlayer(
                    TargetingConditions.forCombat().range(80), bp.getX(), bp.getY(), bp.getZ()
            );

            if (player instanceof IPlayer serverPlayer) {
                return serverPlayer.mobControl$ticks() / 24000;
            }
        }

        return Constants.SERVER_DATA == null ? 0 : Constants.SERVER_DATA.getTicks() / 24000;
    }

    /**
     * Test-only form: tryPlaceMob runs with isValid true, so no rule, placement or batch is
     * applied. Passing rules can still seed or advance nextTicks.
     */
    public static boolean isValidMob(ServerLevel serverLevel, Mob mob, String reason) {
        return tryPlaceMob(serverLevel, mob, null, null, reason, true);
    }

    /**
     * Same test without an entity, by type id and position. With no mob, the name-specific config
     * key, the baby filter and the mob's dayCheck are never used.
     */
    public static boolean isValidMob(ServerLevel serverLevel, Identifier resourceLocation, BlockPos bp, String reason) {
        return tryPlaceMob(serverLevel, null, resourceLocation, bp, reason, true);
    }

    /**
     * Values read from a vanilla spawner's saved data in tryPlaceMob and used as fallbacks when a
     * rule leaves a field unset. Built only for the SPAWNER reason when the block entity is a
     * spawner block entity.
     */
    public static class SpawnerDefaults {
        int coolDown;
        int repeatFrom;
        int repeatTo;
        int distanceTo;
        int countTo;
        int maxNearby;
    }

    /**
     * Acts only when the mob has no rule yet, or when its reason is summon or force summon;
     * otherwise it returns false. A missing MobSpawn or reason is replaced with NATURAL.
     * Conversion, override and force summon pass without rule checks. Other reasons go through
     * tryPlaceMob, and a rejected non-control spawn returns false, which callers take as cancel.
     */
    public static boolean setMob(ServerLevel serverLevel, Mob mob) {
        MobExRule rule = ((IMob) mob).mobControl$getRule();
        MobSpawn mobSpawn = ((IMob) mob).mobControl$getMobSpawn();

        // && binds tighter than ||, so this reads: no rule, or (a MobSpawn exists and its reason
        // is summon or force summon).
        if (rule == null || mobSpawn != null && (mobSpawn.reason.equals(Constants.ReasonSummon) || mobSpawn.reason.equals(Constants.ReasonForceSummon))) {
            String typeName = (BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType())).getPath();

            if (mobSpawn == null || mobSpawn.reason == null) {
                mobSpawn = new MobSpawn(EntitySpawnReason.NATURAL.toString());

                ((IMob) mob).mobControl$setMobSpawn(mobSpawn);
            }

            String reason = mobSpawn.reason;

            Constants.LOG.debug("setMob: Checking rules for {}, reason {}, id {}", typeName, reason, mob.getUUID());

            if (reason.equals(EntitySpawnReason.CONVERSION.toString()) || reason.equals(Constants.ReasonOverride) || reason.equals(Constants.ReasonForceSummon)) {
                // For conversion and override the count stays 1. spawnMob loops count - 1 times,
                // so those reasons never create copies.
                int countTo = 1;

                if (reason.equals(Constants.ReasonForceSummon)) {
                    // Force summon uses the mob's existing rule count range when both ends are
                    // set. For example, a range of 3 to 5 that rolls 4 gives 3 extra copies.
                    if (rule != null && rule.spawn.countFrom != null && rule.spawn.countTo != null)
                        countTo = MobEx.randomFromRange(rule.spawn.countFrom, rule.spawn.countTo);

                    // The final argument true lets spawnMob run placement for the copies when
                    // spreading applies.
                    spawnMob(serverLevel, mob, rule, countTo, mob.blockPosition(), reason, false, null, true);
                }

                // good already
                return true;
            } else if (tryPlaceMob(serverLevel, mob, null, null, reason, false)) {
                Constants.LOG.debug("setMob: {} has been allowed, reason {}, id {}, {}", typeName, reason, mob.getUUID(), mob.blockPosition());

                return true;
            } else if (!Constants.ReasonControl.equals(reason)) {
                Constants.LOG.debug("setMob: {} has been canceled, reason {}, id {}", typeName, reason, mob.getUUID());

                // When a natural ender dragon has no passing rule, the dragon fight is marked as
                // won with this dragon, and the mob is flagged so its boss fight is cancelled.
                if (EntitySpawnReason.NATURAL.toString().equals(reason) && mob.getType() == EntityType.ENDER_DRAGON && serverLevel.getDragonFight() != null) {
                    Constants.LOG.debug("Canceled Ender Dragon boss fight due to no rule allowing Ender Dragon");

                    ((IMob) mob).mobControl$setCancelBossFight(true);
                    serverLevel.getDragonFight().setDragonKilled((EnderDragon) mob);
                }

                return false;
            }
        }

        return false;
    }

    /**
     * Re-runs a mob that already has a rule with the override-with-checks reason. That reason
     * bypasses the rule type filter but not the other filters, and a passing rule applies
     * placement and extras as in setMob. The result is only logged and not returned.
     */
    public static void setGroupMob(ServerLevel serverLevel, Mob mob) {
        MobExRule rule = ((IMob) mob).mobControl$getRule();

        if (rule != null) {
            String typeName = (BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType())).getPath();

            Constants.LOG.debug("setGroupMob: Checking rules for {}, id {}", typeName, mob.getUUID());

            if (tryPlaceMob(serverLevel, mob, null, null, Constants.ReasonOverrideWithChecks, false)) {
                Constants.LOG.debug("setGroupMob: {} has been allowed, id {}, {}", typeName, mob.getUUID(), mob.blockPosition());
            }
        }
    }

    /**
     * Walks the entry's rules in order and returns true on the first rule that clears every
     * filter; a rule that fails a filter moves on to the next one. With isValid false and a mob
     * present, the passing rule is also applied: rule and scale, placement, batch copies, cooldown
     * and spawner count. Returns false when generating, when there is no id or entry, when no rule
     * passes, when a block rule matches, or when any exception is thrown (which is logged).
     */
    private static boolean tryPlaceMob(ServerLevel serverLevel, Mob mob, Identifier resourceLocation, BlockPos bp, String reason, boolean isValid) {
        try {
            if (isGenerating) {
                Constants.LOG.debug("tryPlaceMob: Ignoring due to isGenerating");

                return false;
            }

            SpawnerDefaults spawnerDefaults = null;

            if (mob != null) {
                // A given mob's own position and type replace the bp and id arguments.
                bp = mob.blockPosition();

                if (resourceLocation == null) resourceLocation = EntityType.getKey(mob.getType());
            }

            if (resourceLocation == null) {
                Constants.LOG.debug("tryPlaceMob: resourceLocation == null");

                return false;
            }

            MobEx mobEx = getMobEx(mob, resourceLocation);

            if (mobEx == null) {
                Constants.LOG.debug("tryPlaceMob: mobEx == null");

                return false;
            }

            // Cooldowns and repeat timers are compared to the server tick count, or 0 when server
            // data is absent.
            long ticks = Constants.SERVER_DATA != null ? Constants.SERVER_DATA.getTicks() : 0;
            String nameCheck = resourceLocation.getNamespace() + ":" + resourceLocation.getPath();
            boolean hasMob = mob != null;
            String reasonType = getReasonSpawnType(reason);
            boolean areSpawnerBased = reason.equals(EntitySpawnReason.SPAWNER.toString()) || reason.equals(EntitySpawnReason.TRIAL_SPAWNER.toString());
            // Only control and spawner reasons use repeat timing; trial spawners do not.
            boolean usesRepeat = List.of(Constants.ReasonControl, EntitySpawnReason.SPAWNER.toString()).contains(reason);
            // Thunder takes precedence over rain, so a thunderstorm is classed as "thunder".
            String weather = serverLevel.isThundering() ? "thunder" : (serverLevel.isRaining() ? "rain" : "clear");

            // Only a vanilla spawner block entity gives defaults. A minecart spawner or trial
            // spawner leaves spawnerDefaults null, and later code then uses its own constants.
            if (reason.equals(EntitySpawnReason.SPAWNER.toString()) && (serverLevel.getBlockEntity(bp) instanceof SpawnerBlockEntity spawner)) {
                spawnerDefaults = new SpawnerDefaults();
                CompoundTag compoundTag = spawner.saveWithFullMetadata(serverLevel.registryAccess());

                // Each missing tag falls back to the value shown, e.g. a spawner with no
                // MaxSpawnDelay gives repeatTo 800.
                spawnerDefaults.coolDown = compoundTag.getShort("Delay").orElse((short) 20);
                spawnerDefaults.repeatFrom = compoundTag.getShort("MinSpawnDelay").orElse((short) 200);
                spawnerDefaults.repeatTo = compoundTag.getShort("MaxSpawnDelay").orElse((short) 800);
                spawnerDefaults.distanceTo = compoundTag.getShort("SpawnRange").orElse((short) 4);
                spawnerDefaults.countTo = compoundTag.getShort("SpawnCount").orElse((short) 4);
                spawnerDefaults.maxNearby = compoundTag.getShort("MaxNearbyEntities").orElse((short) 6);
            }

            Constants.LOG.debug("tryPlaceMob: Checking rule {}, mobExName {}, reason {}, have mob {}, check {} @ {} {} {}",
                    mobEx.name(), nameCheck, reason, hasMob, isValid, bp.getX(), bp.getY(), bp.getZ());

            for (MobExRule rule : mobEx.getAllRules()) {
                // Conversion ignores any rule the mob already has, so every rule of the entry is
                // tried again.
                if (reason.equals(EntitySpawnReason.CONVERSION.toString())) {
                    // reset
                } else if (hasMob && ((IMob) mob).mobControl$getRule() != null) {
                    // Locks mobs spawn rule in place
                    if (!((IMob) mob).mobControl$getRule().name.equals(rule.name)) {
                        Constants.LOG.debug("tryPlaceMob: Skipping rule due to not being rule name of {}, rule name {}, reason {}", ((IMob) mob).mobControl$getRule().name, rule.name, reason);

                        continue;
                    } else {
                        Constants.LOG.debug("tryPlaceMob: Found matching rule name of {}, rule name {}, reason {}", ((IMob) mob).mobControl$getRule().name, rule.name, reason);
                    }

                    // Later steps then read and update the mob's own rule object, such as its
                    // cooldown tick and spawnerId, instead of the config one.
                    rule = ((IMob) mob).mobControl$getRule();
                }

                // The cooldown only applies when the rule has a cooldown range or the reason is
                // SPAWNER; otherwise a stored cooldown tick is ignored.
                if (rule.coolDownNextSpawnTick != null) {
                    boolean hasCoolDown = (rule.coolDownFrom != null && rule.coolDownTo != null)
                            || reason.equals(EntitySpawnReason.SPAWNER.toString());

                    if (hasCoolDown && rule.coolDownNextSpawnTick > ticks) {
                        Constants.LOG.debug("tryPlaceMob: Skipping rule due to cool down of {} > server ticks {}, rule {}, name {}, reason {}",
                                rule.coolDownNextSpawnTick, ticks, mobEx.name(), nameCheck, reason);

                        continue;
                    }
                }

                Range repeat = Range.of(0, 0);

                // For control or spawner reasons, the repeat range is the rule's own range. If
                // that is unset, rules typed spawner or control (or all, for a SPAWNER reason) use
                // the spawner's delays, or 200 to 800. Any other rule keeps 0 to 0 and is skipped,
                // so a control or spawner spawn needs a matching rule type or a repeat range.
                if (usesRepeat) {
                    if (rule.repeatFrom != null && rule.repeatTo != null) {
                        repeat = Range.of(rule.repeatFrom, rule.repeatTo);
                    } else if (rule.type.contains("spawner") || rule.type.contains("control") || (rule.type.contains("all") && reason.equals(EntitySpawnReason.SPAWNER.toString()))) {
                        repeat = spawnerDefaults != null ? Range.of(spawnerDefaults.repeatFrom, spawnerDefaults.repeatTo) : Range.of(200, 800);
                    }

                    if (repeat.getMaximum() <= 0) {
                        Constants.LOG.debug("tryPlaceMob: Skipping rule due to repeat of 0 & being a control/spawner, rule {}, name {}, reason {}, repeat: {} to {}", rule.name, nameCheck, reason, repeat.getMinimum(), repeat.getMaximum());

                        continue;
                    }
                }

                // A rule fits when its type has "all" or "block", when the reason is override,
                // override-with-checks, summon, command or conversion, or when its type has the
                // reason's word. For example, a NATURAL spawn against type ["spawner"] is skipped.
                // Control misses are skipped without logging.
                if (!rule.type.contains("all") && !rule.type.contains("block") && !List.of(Constants.ReasonOverride, Constants.ReasonOverrideWithChecks, Constants.ReasonSummon, EntitySpawnReason.COMMAND.toString(), EntitySpawnReason.CONVERSION.toString()).contains(reason) && !rule.type.contains(reasonType)) {
                    if (!reason.equals(Constants.ReasonControl))
                        Constants.LOG.debug("tryPlaceMob: Skipping rule due to wrong type of {}, rule {}, name {}, reason {}", rule.type, mobEx.name(), nameCheck, reason);

                    continue;
                } else if (reason.equals(EntitySpawnReason.COMMAND.toString()) && (rule.type.contains("link") && rule.type.size() == 1)) {
                    Constants.LOG.debug("tryPlaceMob: Skipping rule due to SUMMON COMMAND and wrong type of {}, rule {}, name {}, reason {}", rule.type, mobEx.name(), nameCheck, reason);

                    continue;
                } else if (rule.type.contains("all") && rule.ignoredTypes.contains(reasonType)) {
                    if (!reason.equals(Constants.ReasonControl))
                        Constants.LOG.debug("tryPlaceMob: Skipping rule due to being type of all ({}), rule {}, name {}, reason {}", rule.type, mobEx.name(), nameCheck, reason);

                    continue;
                } else if (reason.equals(EntitySpawnReason.CONVERSION.toString()) || reason.equals(Constants.ReasonOverride)) {
                    // good, no further checks
                    return true;
                } else if (rule.type.contains("block")) {
                    Constants.LOG.debug("tryPlaceMob: Match a block rule {}, rule {}, name {}, reason {}", rule.type, mobEx.name(), nameCheck, reason);

                    return false;
                }

                // Batch size: the rule's count range, else a roll from 1 to the spawner's
                // SpawnCount, else 1.
                int count = rule.spawn.countFrom != null && rule.spawn.countTo != null
                        ? MobEx.randomFromRange(rule.spawn.countFrom, rule.spawn.countTo)
                        : (spawnerDefaults != null ? MobEx.randomFromRange(1, spawnerDefaults.countTo) : 1);

                if (count <= 0) {
                    Constants.LOG.debug("canCreateMob: Skipping due to spawn count {} is less than 1 from [{},{}]", count, rule.spawn.countFrom, rule.spawn.countTo);

                    continue;
                }

                ISpawner spawner = null;

                // Spawner caps apply only to the SPAWNER reason with server data and a maxSpawner
                // set. For example, maxSpawner 10 with 8 already counted and a roll of 4 trims the
                // batch to 2, and 10 already counted skips the rule. A missing spawner is logged
                // and no cap is applied.
                if (reason.equals(EntitySpawnReason.SPAWNER.toString())) {
                    spawner = getSpawner(serverLevel, bp);

                    if (Constants.SERVER_DATA != null && rule.maxSpawner != null) {
                        if (spawner != null) {
                            int c = Constants.SERVER_DATA.getSpawnerCount(spawner.mobControl$getId().toString());

                            if (c >= rule.maxSpawner) {
                                continue; // next rule
                            } else if ((c + count) >= rule.maxSpawner) {
                                count = Math.max(rule.maxSpawner - c, 0);
                            }
                        } else {
                            Constants.LOG.error("canCreateMob: Missing spawner at {}", bp);
                        }
                    }
                }

                Identifier currentDimension = serverLevel.dimension().identifier();

                // A null dimension list allows every dimension. Otherwise the list must contain
                // the exact "ns:path", "ns:*", "*:*" or "*". The same matching is used for biomes,
                // biome tags and structures.
                if (rule.dimension != null && !(
                        rule.dimension.contains(currentDimension.getNamespace() + ":" + currentDimension.getPath()) ||
                                rule.dimension.contains(currentDimension.getNamespace() + ":*") ||
                                rule.dimension.contains("*:*") ||
                                rule.dimension.contains("*")
                )
                ) {
                    Constants.LOG.debug("canCreateMob: Skipping due to dimension {}:{} not in {}", currentDimension.getNamespace(), currentDimension.getPath(), String.join(", ", rule.dimension));

                    continue;
                }

                if (rule.weather != null && !rule.weather.contains(weather)) {
                    Constants.LOG.debug("canCreateMob: Skipping due to weather {} not in {}", weather, String.join(", ", rule.weather));

                    continue;
                }

                // Season is only checked when the Serene Seasons compat reports a current season;
                // without it, season lists are ignored.
                if (SereneSeasonsCompat.season != null && rule.season != null && !rule.season.contains(SereneSeasonsCompat.season)) { // Serene Seasons compat
                    Constants.LOG.debug("canCreateMob: Skipping due to season {} not in {}", SereneSeasonsCompat.season, String.join(", ", rule.season));

                    continue;
                }

                // A day stored in the mob's MobSpawn takes precedence over the nearby-player or
                // server day.
                final Long longDays = mob instanceof IMob iMob && iMob.mobControl$getMobSpawn().dayCheck != null ? iMob.mobControl$getMobSpawn().dayCheck : getNearByOrServerDays(serverLevel, bp);

                // Both day bounds are inclusive and must both be set, e.g. days 3 to 7 lets day 7
                // pass and rejects day 8.
                if (rule.dayFrom != null && rule.dayTo != null && (longDays < rule.dayFrom || longDays > rule.dayTo)) {
                    Constants.LOG.debug("tryPlaceMob: Skipping due to day {} not between {}-{}", longDays, rule.dayFrom, rule.dayTo);

                    continue;
                }

                // Time of day is the overworld clock in its 24000-tick cycle, e.g. 30000 gives
                // 6000. Bounds are inclusive.
                long timeOfDay = serverLevel.getOverworldClockTime() % 24000;

                if (rule.timeOfDayFrom != null && rule.timeOfDayTo != null && (timeOfDay < rule.timeOfDayFrom || timeOfDay > rule.timeOfDayTo)) {
                    Constants.LOG.debug("tryPlaceMob: Skipping due to time of day {} not between {}-{}", timeOfDay, rule.timeOfDayFrom, rule.timeOfDayTo);

                    continue;
                }

                // The phase is the overworld day count mod 8, e.g. clock time 50000 gives day 2
                // and phase 2.
                long moonPhase = (serverLevel.getOverworldClockTime() / 24000) % 8;

                if (rule.moonPhaseFrom != null && rule.moonPhaseTo != null && (moonPhase < rule.moonPhaseFrom || moonPhase > rule.moonPhaseTo)) {
                    Constants.LOG.debug("tryPlaceMob: Skipping due to moon phase {} not between {}-{}", moonPhase, rule.moonPhaseFrom, rule.moonPhaseTo);

                    continue;
                }

                // Compares the recorded total for this type and rule plus this batch against the
                // caps, e.g. 9 recorded plus a batch of 2 is 11 and fails maxPerMob 10.
                int current = Util.mobStat(resourceLocation, rule.name, 0);

                current += count;

                if (rule.maxPerMob != null && current > rule.maxPerMob) {
                    Constants.LOG.debug("tryPlaceMob: Skipping due to max per mob {} is greater than {}", current, rule.maxPerMob);

                    continue;
                }

                // The per-player cap scales with the players in this level only. With no players
                // the limit is 0, so any positive total is skipped. The long cast keeps the
                // product from overflowing int.
                int maxCount = serverLevel.players().size();

                if (rule.maxPerPlayer != null && current > ((long) rule.maxPerPlayer * maxCount)) {
                    Constants.LOG.debug("tryPlaceMob: Skipping due to max per player {} is greater than {}", current, rule.maxPerPlayer * maxCount);

                    continue;
                }

                // Only checked when there is a mob, since there is no age to compare without one.
                if (hasMob && rule.isBaby != null && rule.isBaby != mob.isBaby()) {
                    Constants.LOG.debug("tryPlaceMob: Skipping due to is baby {} is not equal to {}", mob.isBaby(), rule.isBaby);

                    continue;
                }

                // Delay Spawning / Continually Spawn
                if (usesRepeat && repeat.getMaximum() > 1 && !(mob instanceof Creaking)) {
                    // The spawner id in the key gives each spawner its own timer for the same rule
                    // and type.
                    String nextTickName = reason + ":" + rule.name + ":" + repeat.getMinimum() + ":" + repeat.getMaximum() + ":" + nameCheck + (spawner != null ? ":" + spawner.mobControl$getId() : "");
                    Long nextTick = nextTicks.get(nextTickName);

                    if (nextTick == null || nextTick == 0) {
                        nextTick = ticks + MobEx.randomFromRange(repeat.getMinimum(), repeat.getMaximum());

                        nextTicks.put(nextTickName, nextTick);

                        Constants.LOG.debug("tryPlaceMob: Rule ignored due to seeding, type \"{}\", rule {}, tick name {}, reason {}", String.join(",", rule.type), mobEx.name(), nextTickName, reason);

                        continue; // continue until run out of rules
                    } else if (ticks < nextTick) {
                        Constants.LOG.debug("tryPlaceMob: Rule ignored due to delaying, type \"{}\", rule {}, tick name {}, reason {}, c {}, l {}, r {}", String.join(",", rule.type), mobEx.name(), nextTickName, reason, ticks, nextTick, 0);

                        continue; // continue until run out of rules
                    }

                    // The next tick is set before the run roll, so a failed roll still uses up
                    // this slot.
                    nextTicks.put(nextTickName, ticks + MobEx.randomFromRange(repeat.getMinimum(), repeat.getMaximum()));

                    Constants.LOG.debug("tryPlaceMob: Ticking {}, rule {}, reason {}, current {}, repeat {}, next {}, tick name {}, id {}", nameCheck, mobEx.name(), reason, ticks, 0, nextTick, nextTickName, mob != null ? mob.getUUID() : "n/a");
                }

                // Last filter: rule.run decided through MobEx.can. Failing it tries the next rule.
                if (!MobEx.can(rule.run)) {
                    Constants.LOG.debug("tryPlaceMob: Would have passed, but blocked by run probability {}, rule {}, reason {}, type \"{}\"", nameCheck, mobEx.name(), reason, String.join(",", rule.type));

                    continue;
                }

                Constants.LOG.debug("tryPlaceMob: Passed {}, rule {}, reason {}, type \"{}\"", nameCheck, mobEx.name(), reason, String.join(",", rule.type));

                // Changes to the mob happen only here. A test call, or a call without a mob,
                // returns true once a rule passes, without changing anything.
                if (!isValid && mob != null) {
                    boolean checked = false;
                    Constants.LOG.debug("tryPlaceMob: Count 1 of {}, reason {}, id {}, rule name {}, health {}", count, reason, mob.getUUID(), rule.name, rule.set.healthTo);

                    // The rule and scale are set before placement, because scale changes the
                    // dimensions used for collision checks.
                    mobSet(mob, rule);

                    // Only generic, summon, repeat and spawner spawns are placed. Other reasons
                    // keep the mob where it is and pass checked false, so copies stay on the
                    // lead's exact position.
                    if (Util.isGenericSpawnType(reason) || reason.equals(Constants.ReasonSummon) || usesRepeat || areSpawnerBased) {
                        checked = true;

                        // When placement fails, the next rule is tried. mobSet has already given
                        // the mob this rule; the next rule that passes calls mobSet again and
                        // replaces it.
                        if (!setPlacement(serverLevel, mob, rule, reason, areSpawnerBased, spawnerDefaults)) {
                            continue; // next rule
                        }
                    }

                    spawnMob(serverLevel, mob, rule, count, bp, reason, areSpawnerBased, spawnerDefaults, checked);

                    // The cooldown is the rule's range, else a roll from 0 to the spawner's Delay,
                    // else -1. Only a positive value sets a next tick, which the check at the top
                    // of the loop enforces.
                    int coolDown = rule.coolDownFrom != null && rule.coolDownTo != null
                            ? MobEx.randomFromRange(rule.coolDownFrom, rule.coolDownTo)
                            : (spawnerDefaults != null ? MobEx.randomFromRange(0, spawnerDefaults.coolDown) : -1);

                    if (coolDown > 0) {
                        rule.coolDownNextSpawnTick = ticks + coolDown;
                    }

                    // With a spawner cap, the spawner id is written on the lead mob's rule and on
                    // every copy's rule. The lead plus the copies, e.g. 1 + 2 = 3, is added to the
                    // spawner's count at its position, which destroySpawner later uses.
                    if (spawner != null && rule.maxSpawner != null && mob instanceof IMob iMob) {
                        String spawnerId = spawner.mobControl$getId().toString();

                        iMob.mobControl$getRule().spawnerId = spawnerId;

                        for (Mob countMob : iMob.mobControl$getMobs()) {
                            ((IMob) countMob).mobControl$getRule().spawnerId = spawnerId;
                        }

                        Constants.SERVER_DATA.addSpawnerCount(spawnerId, 1 + iMob.mobControl$getMobs().size(), bp);
                    }
                }

                return true;
            }

            return false;
        } catch (Exception e) {
            Constants.LOG.error("tryPlaceMob: Exception", e);

            return false;
        }
    }

    /**
     * Creates count - 1 copies of the lead's type. Each copy gets a copy of the lead's MobSpawn
     * with the override reason, so setMob later accepts it without checks. Copies that are still
     * alive are handed to the lead through mobControl$addMob, and this method does not add them to
     * the level itself.
     */
    private static void spawnMob(ServerLevel serverLevel, Mob mob, MobExRule rule, int count, BlockPos bp, String reason, boolean areSpawnerBased, SpawnerDefaults spawnerDefaults, boolean usesRepeatOrGeneric) {
        for (int i = 0; i < count - 1; i++) {
            Constants.LOG.debug("tryPlaceMob: New {} of {}, reason {}", i + 2, count, reason);

            Entity loopEntity = mob.getType().create(serverLevel, null);

            if (loopEntity instanceof Mob loopMob) {
                MobSpawn mobSpawn = ((IMob) mob).mobControl$getMobSpawn().copy();

                mobSpawn.reason = Constants.ReasonOverride;

                ((IMob) loopMob).mobControl$setMobSpawn(mobSpawn);

                Constants.LOG.debug("tryPlaceMob: Count {} of {}, reason {}, id {}", i + 2, count, reason, loopMob.getUUID());

                mobSet(loopMob, rule);

                // An explicit countSpread decides. When unset, copies spread only when vanilla
                // spawner defaults exist.
                boolean distributeCount = rule.spawn.countSpread == null
                        ? spawnerDefaults != null
                        : rule.spawn.countSpread;

                // Spreading copies start from the spawn block's corner and search their own spot.
                // Otherwise each copy takes the lead's exact position.
                if (usesRepeatOrGeneric && distributeCount) {
                    loopMob.setPos(bp.getX(), bp.getY(), bp.getZ());

                    // A copy that cannot be placed is discarded and its health set to 0, and is
                    // left out of the batch.
                    if (!setPlacement(serverLevel, loopMob, rule, reason, areSpawnerBased, spawnerDefaults)) {
                        loopMob.discard();
                        loopMob.setHealth(0);
                    }
                } else {
                    loopMob.setPos(mob.position());
                }

                // Copies that did not spread always stay in the batch.
                if (!loopMob.isDeadOrDying()) ((IMob) mob).mobControl$addMob(loopMob);
            }
        }
    }

    /**
     * Places the mob for a rule and returns whether a valid spot was found. The Y band is the
     * rule's atY range, or the full level height when either end is unset, clamped to the level's
     * bounds. Generic reasons are only checked where the mob stands. Other reasons search random
     * XZ offsets from the starting block, each with a vertical scan.
     */
    private static boolean setPlacement(ServerLevel serverLevel, Mob mob, MobExRule rule, String reason, boolean areSpawnerBased, SpawnerDefaults spawnerDefaults) {
        Integer atYFrom = rule.spawn.atYFrom;
        Integer atYTo = rule.spawn.atYTo;
        boolean placed = false;

        if (atYFrom == null || atYTo == null) {
            atYFrom = serverLevel.getMinY();
            atYTo = serverLevel.getMaxY();
        }

        if (atYFrom < serverLevel.getMinY()) atYFrom = serverLevel.getMinY();
        if (atYTo > serverLevel.getMaxY()) atYTo = serverLevel.getMaxY();

        SpawnPlacementType spawnPlacementType = getSpawnPlacement(mob, rule);
        EntityDimensions dimensions = mob.getDimensions(mob.getPose());

        // A generic spawn fails when its Y is outside the band or a positional check fails. The
        // spawner flag is passed as false here, so spawner light defaults and the sturdy-floor
        // exemption do not apply.
        if (Util.isGenericSpawnType(reason)) {
            // Generic/vanilla type spawn, no need to find a target location. Just cancel if fails rule checks.
            return mob.blockPosition().getY() >= atYFrom && mob.blockPosition().getY() <= atYTo && positionalRuleChecks(serverLevel, mob, rule, mob.blockPosition(), reason, false, spawnerDefaults, spawnPlacementType, dimensions);
        } else {
            Integer distanceFrom = rule.spawn.distanceFrom;
            Integer distanceTo = rule.spawn.distanceTo;

            // When either distance is unset, spawner spawns use 0 to the spawner's SpawnRange (or
            // 4), and others use 24 to 128 blocks.
            if (distanceFrom == null || distanceTo == null) {
                if (areSpawnerBased) { // spawner or trial spawner
                    distanceFrom = 0; // vanilla default spawner
                    distanceTo = spawnerDefaults != null ? spawnerDefaults.distanceTo : 4; // get default spawner overrides
                } else {
                    distanceFrom = 24; // default for normal mobs
                    distanceTo = 128;
                }
            }

            int defaultTries = 10;
            // Attempts come from the rule, else 5 with vanilla spawner data, 1242 for spawner
            // spawns without it, and 10 otherwise. The pre-decrement below makes the real count
            // one less, e.g. 10 gives 9 attempts and 1 gives none.
            int tries = rule.spawn.tries == null ? spawnerDefaults != null ? 5 : (areSpawnerBased ? 1242 : defaultTries) : rule.spawn.tries;

            BlockPos mobBasePos = mob.blockPosition();

            while (!placed && --tries > 0) {
                // Each attempt resets the mob to the base block, because validSpawnPlacement moves
                // it and getRandomXZ offsets from its current position.
                mob.setPos(mobBasePos.getX(), mobBasePos.getY(), mobBasePos.getZ());

                placed = setRandomY(serverLevel, mob, rule, getRandomXZ(mob.blockPosition(), distanceFrom, distanceTo, areSpawnerBased), rule.spawn.distanceUpFrom, rule.spawn.distanceUpTo, rule.spawn.distanceDownFrom, rule.spawn.distanceDownTo, atYFrom, atYTo, reason, areSpawnerBased, spawnerDefaults, spawnPlacementType, dimensions);
            }

            return placed;
        }
    }

    /**
     * Returns a position offset only in X and Z; Y is kept. For spawners, an integer distance d
     * from min to max is picked and the point lies on the square ring at that distance: one axis
     * is ±d and the other ranges from -d to d. For example, d 3 gives x = ±3 with z from -3 to 3.
     * Other spawns pick a random angle and a distance from min up to max, then round.
     */
    public static BlockPos getRandomXZ(BlockPos pos, int min, int max, boolean areSpawnerBased) {
        int x, z;
        double distance;
        double angle;

        if (areSpawnerBased) {
            distance = min + random.nextInt((max - min) + 1);

            // ensure distance is a square.
            if (random.nextBoolean()) {
                x = random.nextBoolean() ? (int) distance : (int) -distance;
                z = random.nextInt((int) distance * 2 + 1) - (int) distance;
            } else {
                x = random.nextInt((int) distance * 2 + 1) - (int) distance;
                z = random.nextBoolean() ? (int) distance : (int) -distance;
            }
        } else {
            distance = min + (random.nextDouble() * (max - min)); // circle spawn
            angle = random.nextDouble() * 2 * Math.PI;
            x = (int) Math.round(Math.cos(angle) * distance);
            z = (int) Math.round(Math.sin(angle) * distance);
        }

        return new BlockPos(pos.getX() + x, pos.getY(), pos.getZ() + z);
    }

    /**
     * Checks a candidate block against the rule in order: nearby cap, sky view, sky light, block
     * light, biome, biome tags, structures, then spawn points or placement type. It returns false
     * at the first failure.
     */
    private static boolean positionalRuleChecks(ServerLevel serverLevel, Mob mob, MobExRule rule, BlockPos bp, String reason, boolean areSpawnerBased, SpawnerDefaults spawnerDefaults, SpawnPlacementType spawnPlacementType, EntityDimensions entityDimensions) {
        // The nearby cap comes from the rule, else the spawner's MaxNearbyEntities. -1 turns the
        // cap off.
        int maxAmount = rule.maxNearby == null ? (spawnerDefaults != null ? spawnerDefaults.maxNearby : -1) : rule.maxNearby;

        if (maxAmount > -1) {
            // Counts non-spectator entities of exactly the mob's class within the range around the
            // block. The range is the rule's, else the spawner's SpawnRange, else 20. With spawner
            // data, the count is around the mob's current block instead of the candidate. For
            // example, a cap of 6 fails once 6 are found.
            int maxRange = rule.maxNearbyRange == null ? (spawnerDefaults != null ? spawnerDefaults.distanceTo : 20) : rule.maxNearbyRange; // Spawner default is Spawn Range with 4
            BlockPos position = spawnerDefaults != null ? mob.blockPosition() : bp;
            List<? extends Entity> mobs = serverLevel.getEntities(EntityTypeTest.forExactClass(mob.getClass()), new AABB(position.getX(), position.getY(), position.getZ(), position.getX() + 1, position.getY() + 1, position.getZ() + 1).inflate(maxRange), EntitySelector.NO_SPECTATORS);

            if (mobs.size() >= maxAmount) {
                Constants.LOG.debug("positionalRuleChecks: Skipping due to max nearby {} is greater than {} using range of {}", mobs.size(), maxAmount, maxRange);

                return false;
            }
        }

        boolean canSeeSky = serverLevel.canSeeSky(bp);

        if (rule.canSeeSky != null && rule.canSeeSky != canSeeSky) {
            Constants.LOG.debug("positionalRuleChecks: Skipping due to can see sky {} not {}", canSeeSky, rule.canSeeSky);

            return false;
        }

        // Light bounds are inclusive, and only lightSkyFrom is tested for presence before both
        // bounds are compared.
        int current = serverLevel.getBrightness(LightLayer.SKY, bp);

        if (rule.lightSkyFrom != null && (current < rule.lightSkyFrom || current > rule.lightSkyTo)) {
            Constants.LOG.debug("positionalRuleChecks: Skipping due to light sky {} not between {}-{}", current, rule.lightSkyFrom, rule.lightSkyTo);

            return false;
        }

        current = serverLevel.getBrightness(LightLayer.BLOCK, bp);

        Integer lightBlockFrom = rule.lightBlockFrom;
        Integer lightBlockTo = rule.lightBlockTo;

        // Spawner-based spawns with no block light range default to 0 to 5 with vanilla spawner
        // data, or 0 to 16 without it, which allows every block light level.
        if ((lightBlockFrom == null || lightBlockTo == null) && areSpawnerBased && (rule.type.contains("all") || rule.type.contains("spawner") || rule.type.contains("trial")))  {
            lightBlockFrom = 0;
            lightBlockTo = spawnerDefaults != null ? 5 : 16;
        }

        if (lightBlockFrom != null && lightBlockTo != null && (current < lightBlockFrom || current > lightBlockTo)) {
            Constants.LOG.debug("positionalRuleChecks: Skipping due to light block {} not between {}-{}", current, lightBlockFrom, lightBlockTo);

            return false;
        }

        // The biome filter is skipped when the biome at the block has no registry key.
        if (serverLevel.getBiomeManager().getBiome(bp).unwrapKey().isPresent()) {
            Identifier currentBiome = serverLevel.getBiomeManager().getBiome(bp).unwrapKey().get().identifier();

            if (rule.biome != null && !(
                    rule.biome.contains(currentBiome.getNamespace() + ":" + currentBiome.getPath()) ||
                            rule.biome.contains(currentBiome.getNamespace() + ":*") ||
                            rule.biome.contains("*:*") ||
                            rule.biome.contains("*")
            )
            ) {
                Constants.LOG.debug("canCreateMob: Skipping due to biome {}:{} not in {}", currentBiome.getNamespace(), currentBiome.getPath(), String.join(", ", rule.biome));

                return false;
            }
        }

        // Passes when any tag of the biome matches. A wildcard still needs the biome to have at
        // least one tag.
        if (rule.biomeTag != null) {
            ArrayList<Identifier> biomeTags = getBiomeTags(serverLevel, bp);
            boolean biomeTagPassed = false;

            for (Identifier tag : biomeTags) {
                if (rule.biomeTag.contains(tag.getNamespace() + ":" + tag.getPath()) ||
                        rule.biomeTag.contains(tag.getNamespace() + ":*") ||
                        rule.biomeTag.contains("*:*") ||
                        rule.biomeTag.contains("*")
                ) {
                    biomeTagPassed = true;

                    break;
                }
            }

            if (!biomeTagPassed) {
                Constants.LOG.debug("canCreateMob: Skipping due to biome tags are not in {}", String.join(", ", rule.biomeTag));

                return false;
            }
        }

        if (rule.structure != null) {
            ArrayList<Identifier> structures = getStructures(serverLevel, bp);

            // A structure list of only "none" requires that no structure is present. Any other
            // list needs one present structure to match, so wildcards fail where there is no
            // structure.
            if (rule.structure.contains("none") && rule.structure.size() == 1) {
                if (!structures.isEmpty()) {
                    Constants.LOG.debug("canCreateMob: Skipping due to finding structures with {}", String.join(", ", rule.structure));

                    return false;
                }
            } else {
                boolean foundStructure = false;

                for (Identifier structure : structures) {
                    if (rule.structure.contains(structure.getNamespace() + ":" + structure.getPath()) ||
                            rule.structure.contains(structure.getNamespace() + ":*") ||
                            rule.structure.contains("*:*") ||
                            rule.structure.contains("*")
                    ) {
                        foundStructure = true;

                        break;
                    }
                }

                if (!foundStructure) {
                    Constants.LOG.debug("canCreateMob: Skipping due to not find any of the following structures {}", String.join(", ", rule.structure));

                    return false;
                }
            }
        }

        // The wall test uses the block's center. The collision box stands on the bottom center of
        // the block, sized by the mob's current dimensions.
        Vec3 posVec = bp.getCenter();
        BlockPos groundBlockPos = bp.below();
        AABB mobBB = entityDimensions.makeBoundingBox(Vec3.atBottomCenterOf(bp).add(0.0, entityDimensions.height() / 2.0, 0.0));

        ArrayList<String> spawnPoints = rule.spawn.point;

        // Spawner-based spawns without vanilla spawner data default to requiring solid ground.
        if (spawnPoints == null && areSpawnerBased && spawnerDefaults == null) {
            spawnPoints = new ArrayList<>(List.of("mobcontrol:ground"));
        }

        if (spawnPoints != null) {
            boolean passedPoint = false;
            boolean isFluid = false;

            // Points are tried in order and the first match wins. Unknown entries are ignored. The
            // "block:" and "tag:" forms test the block below, while "fluid:" and
            // "mobcontrol:fluid" test the candidate block itself.
            for (String point : spawnPoints) {
                point = point.trim();

                if (point.equals("mobcontrol:ground")) {
                    if (serverLevel.getBlockState(groundBlockPos).isFaceSturdy(serverLevel, groundBlockPos, Direction.UP, SupportType.FULL)) {
                        passedPoint = true;

                        break;
                    }
                } else if (point.equals("mobcontrol:air")) {
                    if (serverLevel.getBlockState(bp).isAir()) {
                        passedPoint = true;

                        break;
                    }
                } else if (point.equals("mobcontrol:fluid")) {
                    if (!serverLevel.getFluidState(bp).isEmpty()) {
                        passedPoint = true;
                        isFluid = true;

                        break;
                    }
                } else if (point.startsWith("fluid:")) {
                    // "fluid:minecraft:water" splits into three parts. An entry with fewer than
                    // two colons is ignored, and parts after the third are dropped.
                    String[] split = point.split(":");

                    if (split.length > 2) {
                        Identifier resourceLocation = Identifier.fromNamespaceAndPath(split[1], split[2]);
                        Optional<Holder.Reference<Fluid>> fluidHolder = BuiltInRegistries.FLUID.get(resourceLocation);

                        if (fluidHolder.isPresent()) {
                            if (serverLevel.getFluidState(bp).is(fluidHolder.get().value())) {
                                passedPoint = true;
                                isFluid = true;

                                break;
                            }
                        }
                    }
                } else if (point.startsWith("block:")) {
                    String[] split = point.split(":");

                    if (split.length > 2) {
                        Identifier resourceLocation = Identifier.fromNamespaceAndPath(split[1], split[2]);
                        Optional<Holder.Reference<Block>> blockHolder = BuiltInRegistries.BLOCK.get(resourceLocation);

                        if (blockHolder.isPresent()) {
                            if (serverLevel.getBlockState(groundBlockPos).is(blockHolder.get().value())) {
                                passedPoint = true;

                                break;
                            }
                        }
                    }
                } else if (point.startsWith("tag:")) {
                    String[] split = point.split(":");

                    if (split.length > 2) {
                        Identifier resourceLocation = Identifier.tryBuild(split[1], split[2]);

                        if (resourceLocation != null) {
                            if (serverLevel.getBlockState(groundBlockPos).is(TagKey.create(Registries.BLOCK, resourceLocation))) {
                                passedPoint = true;
                                break;
                            }
                        }
                    }
                }
            }

            // A matched point still needs a free box, no suffocating block at the center, and no
            // liquid in the box unless a fluid point matched.
            if (passedPoint && serverLevel.noCollision(mob, mobBB) && !isInWall(serverLevel, mob, posVec) && (isFluid || !serverLevel.containsAnyLiquid(mobBB))) {
                return true;
            }

            return false;
        } else if (!isGenericSpawnType(reason)) {
            if (rule.spawn.additionalChecks != null && rule.spawn.additionalChecks && !SpawnPlacements.checkSpawnRules(mob.getType(), serverLevel, EntitySpawnReason.TRIGGERED, bp, serverLevel.getRandom())) {
                return false;
            } else {
                // The fluid is read from the block below the candidate, so water and lava
                // placement need that fluid beneath the spot.
                FluidState fluidState = serverLevel.getFluidState(groundBlockPos);

                if (spawnPlacementType == SpawnPlacementTypes.IN_WATER || spawnPlacementType == SpawnPlacementTypes.IN_LAVA) {
                    Constants.LOG.debug("validSpawnPlacement: WATER or LAVA, target: {}", bp);

                    if (!fluidState.is(spawnPlacementType == SpawnPlacementTypes.IN_WATER ? FluidTags.WATER : FluidTags.LAVA)) {
                        // not found
                        return false;
                    }
                } else if (spawnPlacementType == SpawnPlacementTypes.ON_GROUND) {
                    Constants.LOG.debug("validSpawnPlacement: GROUND, target: {}", bp);

                    if (!fluidState.isEmpty() && (fluidState.is(FluidTags.WATER) || fluidState.is(FluidTags.LAVA))) {
                        // invalid place
                        return false;
                    }

                    boolean willCollide = !serverLevel.noCollision(mob, mobBB) || isInWall(serverLevel, mob, posVec) || serverLevel.containsAnyLiquid(mobBB);

                    // Ground spawns reject boxes that collide, sit in a wall or touch liquid.
                    // Non-spawner spawns also need a full sturdy top face below, which spawner
                    // spawns skip.
                    if (willCollide || !areSpawnerBased && !serverLevel.getBlockState(groundBlockPos).isFaceSturdy(serverLevel, groundBlockPos, Direction.UP, SupportType.FULL)) {
                        return false;
                    }
                } else {
                    // Other placement types, such as NO_RESTRICTIONS, only need a free box and no
                    // wall at the center.
                    Constants.LOG.debug("validSpawnPlacement: OTHER, target: {}", bp);

                    boolean willCollide = !serverLevel.noCollision(mob, mobBB) || isInWall(serverLevel, mob, posVec);

                    if (willCollide) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Tests a flat square 0.8 times the mob's width (e.g. 0.48 for width 0.6) and about one
     * millionth of a block tall, centered on pos. It is true when a non-air suffocating block's
     * collision shape overlaps that square.
     */
    public static boolean isInWall(ServerLevel serverLevel, Mob mob, Vec3 pos) {
        float f = mob.getBbWidth() * 0.8f;
        AABB aabb = AABB.ofSize(pos, f, 1.0E-6f, f);

        return BlockPos.betweenClosedStream(aabb).anyMatch((blockPos) -> {
            BlockState blockState = serverLevel.getBlockState(blockPos);

            return !blockState.isAir() && blockState.isSuffocating(serverLevel, blockPos) && Shapes.joinIsNotEmpty(blockState.getCollisionShape(serverLevel, blockPos).move(blockPos.getX(), blockPos.getY(), blockPos.getZ()), Shapes.create(aabb), BooleanOp.AND);
        });
    }

    /**
     * Runs the positional checks for the block. When they pass, the mob is moved to the block's
     * bottom center and given a random yaw and zero pitch. Body and head rotations and the
     * previous position and rotation are synced, so the mob does not start interpolating from its
     * old spot. The placement type is passed through unchanged.
     */
    public static boolean validSpawnPlacement(ServerLevel serverLevel, SpawnPlacementType spawnPlacementType, BlockPos bp, Mob mob, EntityDimensions dimensions, MobExRule rule, String reason, boolean areSpawnerBased, SpawnerDefaults spawnerDefaults) {
        if (rule == null) {
            Constants.LOG.warn("validSpawnPlacement: mobExRule is null");

            return false;
        }

        if (!positionalRuleChecks(serverLevel, mob, rule, bp, reason, areSpawnerBased, spawnerDefaults, spawnPlacementType, dimensions)) {
            return false;
        }

        mob.setPos(Vec3.atBottomCenterOf(bp));
        mob.setYRot(random.nextFloat() * 360F);
        mob.setXRot(0F);

        mob.yBodyRot = mob.getYRot();
        mob.yHeadRot = mob.getYRot();
        mob.yHeadRotO = mob.getYRot();
        mob.yBodyRotO = mob.getYRot();

        mob.setOldPosAndRot();

        return true;
    }

    /**
     * Searches one column for a valid Y. It builds an up range [y+upFrom, y+upTo] and a down range
     * [y-downTo, y-downFrom], each clipped to the atY band. It picks one range and a random start
     * inside it, then scans outward: start+offset, then start-offset, for offsets up to the
     * largest distance. Only Y values in a range are tried.
     */
    public static boolean setRandomY(
            ServerLevel serverLevel, Mob mob, MobExRule rule,

            BlockPos bp, Integer distanceUpFrom, Integer distanceUpTo, Integer distanceDownFrom, Integer distanceDownTo, int atYFrom, int atYTo, String reason, boolean areSpawnerBased, SpawnerDefaults spawnerDefaults, SpawnPlacementType spawnPlacementType, EntityDimensions entityDimensions
    ) {
        boolean placed = false;
        BlockPos origBP = mob.blockPosition();

        // When unset, spawner spawns reach 1 block up and down. Others reach the level's top and
        // bottom, e.g. y 64 in a level from -64 to 320 gives up to 256 and down to 128.
        if (distanceUpFrom == null || distanceUpTo == null) {
            distanceUpFrom = 0;
            distanceUpTo = areSpawnerBased ? 1 : serverLevel.getMaxY() - bp.getY();
        }

        if (distanceDownFrom == null || distanceDownTo == null) {
            distanceDownFrom = 0;
            distanceDownTo = areSpawnerBased ? 1 : Mth.abs(serverLevel.getMinY() - bp.getY());
        }

        List<int[]> ranges = new ArrayList<>();

        // A negative bound turns that direction off. If neither range overlaps the band, the
        // column fails without any checks.
        if (distanceUpFrom >= 0 && distanceUpTo >= 0) {
            int minY = bp.getY() + distanceUpFrom;
            int maxY = bp.getY() + distanceUpTo;

            if (maxY >= atYFrom && minY <= atYTo) {
                // For example, bp y 64 with the spawner defaults gives an up range of 64 to 65 and
                // a down range of 63 to 64.
                ranges.add(new int[]{Math.max(minY, atYFrom), Math.min(maxY, atYTo)});
            }
        }

        if (distanceDownFrom >= 0 && distanceDownTo >= 0) {
            int minY = bp.getY() - distanceDownTo;
            int maxY = bp.getY() - distanceDownFrom;

            if (maxY >= atYFrom && minY <= atYTo) {
                ranges.add(new int[]{Math.max(minY, atYFrom), Math.min(maxY, atYTo)});
            }
        }

        if (ranges.isEmpty()) return false;

        int[] randomRange = ranges.get(random.nextInt(ranges.size()));
        int start = random.nextInt((randomRange[1] - randomRange[0] + 1)) + randomRange[0];
        // The scan can step past the chosen range; checkRanges keeps it to values inside either
        // range.
        int maxRadius = Math.max(distanceUpTo, Math.max(distanceDownTo, 0));

        for (int offset = 0; offset <= maxRadius; offset++) {
            int checkUp = start + offset;

            if (checkUp >= atYFrom && checkUp <= atYTo && checkRanges(checkUp, ranges)) {
                if (validSpawnPlacement(serverLevel, spawnPlacementType, new BlockPos(bp.getX(), checkUp, bp.getZ()), mob, entityDimensions, rule, reason, areSpawnerBased, spawnerDefaults)) {
                    placed = true;

                    break;
                }
            }

            int checkDown = start - offset;

            // The offset 0 check stops the start Y from being tested twice.
            if (checkDown >= atYFrom && checkDown <= atYTo && offset != 0 && checkRanges(checkDown, ranges)) {
                if (validSpawnPlacement(serverLevel, spawnPlacementType, new BlockPos(bp.getX(), checkDown, bp.getZ()), mob, entityDimensions, rule, reason, areSpawnerBased, spawnerDefaults)) {
                    placed = true;
                    break;
                }
            }
        }

        if (placed) {
            Constants.LOG.debug("mobFixLocation: spawned at {}", mob.blockPosition());
        } else {
            Constants.LOG.debug("mobFixLocation: no safe placement target:{}, source:{}, distance up {} to {}, down {} to {}, at {} to {}", bp, origBP, distanceUpFrom, distanceUpTo, distanceDownFrom, distanceDownTo, atYFrom, atYTo);
        }

        return placed;
    }

    /**
     * Inclusive membership in any of the ranges.
     */
    private static boolean checkRanges(int y, List<int[]> ranges) {
        for (int[] range : ranges) {
            if (y >= range[0] && y <= range[1]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the rule on the mob. When sizeFrom is set, it rolls a size as a percent and writes it
     * to the scale attribute, e.g. 150 gives scale 1.5, then refreshes dimensions so later
     * collision boxes use the new size.
     */
    private static void mobSet(Mob mob, MobExRule mobExRule) {
        ((IMob) mob).mobControl$setRule(mobExRule);

        if (mobExRule.set.sizeFrom != null) {
            AttributeInstance scaleAttribute = mob.getAttributes().getInstance(Attributes.SCALE);

            if (scaleAttribute != null) {
                scaleAttribute.setBaseValue(0.01 * MobEx.randomFromRange(mobExRule.set.sizeFrom, mobExRule.set.sizeTo));

                mob.refreshDimensions();
            }
        }
    }

    /**
     * Returns the placement type used by positionalRuleChecks, cached per entity type. The cache
     * is checked before spawn points, so a cached type is returned even for a rule with points;
     * otherwise rules with points get null, which is not cached. Vanilla water and lava types are
     * kept. Vanilla ground is kept except for bats and ender dragons. Other mobs are inferred:
     * water animals and nautiluses go in water, flyers and the listed types get no restrictions,
     * and the rest go on ground.
     */
    public static SpawnPlacementType getSpawnPlacement(Mob mob, MobExRule mobExRule) {
        SpawnPlacementType spawnPlacementType = Config.CACHE_SPAWN_PLACEMENT.get(mob.getType());

        if (spawnPlacementType != null) {
            return spawnPlacementType;
        }

        if (mobExRule.spawn.point != null) {
            // custom
            return null;
        }

        SpawnPlacementType currentSpawnPlacementType = SpawnPlacements.getPlacementType(mob.getType());

        if (currentSpawnPlacementType == SpawnPlacementTypes.ON_GROUND || currentSpawnPlacementType == SpawnPlacementTypes.IN_WATER || currentSpawnPlacementType == SpawnPlacementTypes.IN_LAVA) {
            if (currentSpawnPlacementType != SpawnPlacementTypes.ON_GROUND) {
                Config.CACHE_SPAWN_PLACEMENT.put(mob.getType(), currentSpawnPlacementType);

                return currentSpawnPlacementType;
            } else if (!(mob instanceof Bat) && !(mob instanceof EnderDragon)) {
                Config.CACHE_SPAWN_PLACEMENT.put(mob.getType(), currentSpawnPlacementType);

                return currentSpawnPlacementType;
            }
        }

        if (mob instanceof WaterAnimal || mob instanceof AbstractNautilus) {
            currentSpawnPlacementType = SpawnPlacementTypes.IN_WATER;
        } else if ((mob instanceof FlyingAnimal) || canSpawnInAir(mob.getType())) {
            currentSpawnPlacementType = SpawnPlacementTypes.NO_RESTRICTIONS;
        } else {
            currentSpawnPlacementType = SpawnPlacementTypes.ON_GROUND;
        }

        Config.CACHE_SPAWN_PLACEMENT.put(mob.getType(), currentSpawnPlacementType);

        return currentSpawnPlacementType;
    }

    /**
     * The six types treated as air spawners when inferring a placement type.
     */
    public static boolean canSpawnInAir(EntityType<?> entityType) {
        return entityType == EntityType.ALLAY || entityType == EntityType.BAT || entityType == EntityType.BEE || entityType == EntityType.ENDER_DRAGON || entityType == EntityType.PHANTOM || entityType == EntityType.VEX;
    }

    /**
     * Splits "type{nbt}" at the first brace into a trimmed type and NBT text. For example,
     * "minecraft:zombie {IsBaby:1b}" gives "minecraft:zombie" and "{IsBaby:1b}", and input with no
     * brace gives the input and an empty string.
     */
    public static String[] getMobTypeAndNbt(String mobTypeNbt) {
        int start = mobTypeNbt.indexOf('{');

        if (start == -1) {
            return new String[]{mobTypeNbt, ""};
        } else {
            String mobType = mobTypeNbt.substring(0, start).trim();
            String nbt = mobTypeNbt.substring(start).trim();

            return new String[]{mobType, nbt};
        }
    }

    /**
     * Wraps a tag for reading through the ValueInput API. Problems are collected under the given
     * path element, and the collector logs them through Constants.LOG when the try block closes
     * it.
     */
    public static ValueInput getValueInput(ProblemReporter.PathElement pathElement, RegistryAccess registryAccess, CompoundTag compoundTag) {
        try (ProblemReporter.ScopedCollector problems = new ProblemReporter.ScopedCollector(pathElement, Constants.LOG)) {
            return TagValueInput.create(problems, registryAccess, compoundTag);
        }
    }
}
