/*
 * Builds the "mobcontrol" command tree and carries out its actions. Any source may run the root
 * and "ver", while the "admin" branch needs owner-level permission. The admin actions reload the
 * config, toggle debug logging, remove all mobs and reset shared counters, summon an entity with a
 * spawn reason and an optional rule, set day counters, and print reports. The report helpers only
 * read static state held by Config, Constants and Util (the rule map, mob stats, next-tick map and
 * spawner data) and send it as chat lines. Summoning builds an entity from a tag that holds only
 * its id, then attaches spawn data and a rule through the IMob cast before the mob is added to the
 * level.
 */
package com.cyvatra.mobcontrol.command;

import com.cyvatra.mobcontrol.Config;
import com.cyvatra.mobcontrol.Constants;
import com.cyvatra.mobcontrol.Util;
import com.cyvatra.mobcontrol.data.MobSpawn;
import com.cyvatra.mobcontrol.data.SpawnerExtraData;
import com.cyvatra.mobcontrol.iface.IMob;
import com.cyvatra.mobcontrol.iface.IPlayer;
import com.cyvatra.mobcontrol.rule.MobEx;
import com.cyvatra.mobcontrol.rule.MobExRule;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LightLayer;

/**
 * Holds no instance state; register must run against the server's dispatcher before any of these
 * commands can be parsed.
 */
public class GenericCommand {

    /**
     * Chains every literal and argument node with then(), so each executes() lambda runs only when
     * the typed path matches exactly. Every handler returns 1 as its result count, even when it
     * sends nothing or reports an error.
     */
    public static void register(final CommandDispatcher<CommandSourceStack> commandDispatcher, CommandBuildContext context) {
        // PermissionLevel.ALL is applied to the root literal, so any source can see "mobcontrol"
        // and "ver".
        Permission.HasCommandLevel LEVEL_PLAYER = new Permission.HasCommandLevel(PermissionLevel.ALL);
        // Owner level gates the whole "admin" branch; each admin child repeats the same check on
        // its own node.
        Permission.HasCommandLevel LEVEL_OP = new Permission.HasCommandLevel(PermissionLevel.OWNERS);

        commandDispatcher.register(
                Commands.literal("mobcontrol")
                        .then(Commands.literal("admin")
                                .requires(source -> source.permissions().hasPermission(LEVEL_OP))
                                .then(Commands.literal("reload")
                                        .requires(source -> source.permissions().hasPermission(LEVEL_OP))
                                        .executes((source) -> {
                                            // The reload outcome is reported through a message
                                            // only; the command result stays 1 either way.
                                            reload(source);
                                            return 1;
                                        }))
                                .then(Commands.literal("debug")
                                        .requires(source -> source.permissions().hasPermission(LEVEL_OP))
                                        .executes((source) -> {
                                            // The static flag is flipped first, and setLoggerLevel
                                            // is called afterwards; the message shows the new
                                            // value.
                                            Config.logDebug = !Config.logDebug;
                                            Config.setLoggerLevel();
                                            // The second argument broadcasts the feedback to
                                            // operators only when the source is not a player, such
                                            // as the console.
                                            source.getSource().sendSuccess(() -> Component.literal("§aDebug toggled to: " + Config.logDebug), !source.getSource().isPlayer());
                                            return 1;
                                        }))
                                .then(Commands.literal("clear-mobs")
                                        .requires(source -> source.permissions().hasPermission(LEVEL_OP))
                                        .executes((source) -> {
                                            // Works only on the level of the command source, so
                                            // mobs in other dimensions are left alone.
                                            ServerLevel serverLevel = source.getSource().getLevel();
                                            // Matching entities are gathered first and discarded
                                            // afterwards, so the level's entity collection is not
                                            // changed while getAllEntities is still being walked.
                                            ArrayList<Entity> entities = new ArrayList<>();
                                            serverLevel.getAllEntities().forEach(entity -> {
                                                // Only Mob instances are collected; players, items
                                                // and other non-mob entities stay.
                                                if(entity instanceof Mob) {
                                                    entities.add(entity);
                                                }
                                            });
                                            entities.forEach(Entity::discard);

                                            // Both shared maps are emptied along with the mobs, so
                                            // the "next-ticks" and "mobs" reports start from
                                            // nothing afterwards.
                                            Util.nextTicks.clear();
                                            Constants.MOB_STATS.clear();

                                            // The sound is only a cue for a player source; from
                                            // the console the clear happens silently.
                                            if(source.getSource().isPlayer()) {
                                                Entity sourceEntity = source.getSource().getPlayer();
                                                if(sourceEntity instanceof ServerPlayer sourcePlayer) {
                                                    // A null player argument sends the sound to every
                                                    // nearby listener, the caller included.
                                                    serverLevel.playSound(null, sourcePlayer.blockPosition(), SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.PLAYERS, 1, 1);
                                                }
                                            }
                                            return 1;
                                        }))
                                .then(Commands.literal("force-summon")
                                        .requires(source -> source.permissions().hasPermission(LEVEL_OP))
                                        .then(Commands.argument("entity", ResourceArgument.resource(context, Registries.ENTITY_TYPE))
                                                .executes((source) -> {
                                                    // The tag carries only "id". getSummonableEntityType
                                                    // throws a command error for types that cannot be
                                                    // summoned, so summon never sees them.
                                                    CompoundTag entityCompoundTag = new CompoundTag();
                                                    entityCompoundTag.putString("id", ResourceArgument.getSummonableEntityType(source, "entity").key().identifier().toString());
                                                    // Force-summon with no rule: the empty name skips
                                                    // the lookup, and summon then attaches a new blank
                                                    // MobExRule because the reason is ReasonForceSummon.
                                                    summon(source, entityCompoundTag, Constants.ReasonForceSummon, "", null);
                                                    return 1;
                                                })
                                                .then(Commands.argument("rule", StringArgumentType.string())
                                                        .suggests(SUGGEST_RULES)
                                                        .executes((source) -> {
                                                            CompoundTag entityCompoundTag = new CompoundTag();
                                                            entityCompoundTag.putString("id", ResourceArgument.getSummonableEntityType(source, "entity").key().identifier().toString());
                                                            // A named rule is looked up first; if the lookup
                                                            // gives null, force-summon still falls back to a
                                                            // blank rule.
                                                            summon(source, entityCompoundTag, Constants.ReasonForceSummon, StringArgumentType.getString(source, "rule"), null);
                                                            return 1;
                                                        }))))
                                .then(Commands.literal("summon")
                                        .requires(source -> source.permissions().hasPermission(LEVEL_OP))
                                        .then(Commands.argument("entity", ResourceArgument.resource(context, Registries.ENTITY_TYPE))
                                                .executes((source) -> {
                                                    CompoundTag entityCompoundTag = new CompoundTag();
                                                    entityCompoundTag.putString("id", ResourceArgument.getSummonableEntityType(source, "entity").key().identifier().toString());
                                                    // Plain summon with no rule name: summon attaches a
                                                    // rule only when one is found by name or the reason
                                                    // equals ReasonForceSummon.
                                                    summon(source, entityCompoundTag, Constants.ReasonSummon, "", null);
                                                    return 1;
                                                })
                                                .then(Commands.argument("rule", StringArgumentType.string())
                                                        .suggests(SUGGEST_RULES)
                                                        .executes((source) -> {
                                                            CompoundTag entityCompoundTag = new CompoundTag();
                                                            entityCompoundTag.putString("id", ResourceArgument.getSummonableEntityType(source, "entity").key().identifier().toString());
                                                            // The rule name is quoted-string capable, so names
                                                            // with spaces must be quoted; suggestions come from
                                                            // SUGGEST_RULES.
                                                            summon(source, entityCompoundTag, Constants.ReasonSummon, StringArgumentType.getString(source, "rule"), null);
                                                            return 1;
                                                        })
                                                        .then(Commands.argument("player", EntityArgument.player())
                                                                .executes((source) -> {
                                                                    CompoundTag entityCompoundTag = new CompoundTag();
                                                                    entityCompoundTag.putString("id", ResourceArgument.getSummonableEntityType(source, "entity").key().identifier().toString());
                                                                    // With a player given, the mob is placed in that
                                                                    // player's level at their position, and no "Ok"
                                                                    // message is sent.
                                                                    summon(source, entityCompoundTag, Constants.ReasonSummon, StringArgumentType.getString(source, "rule"), EntityArgument.getPlayer(source, "player"));
                                                                    return 1;
                                                                })))
                                                .then(Commands.argument("player", EntityArgument.player())
                                                        .executes((source) -> {
                                                            CompoundTag entityCompoundTag = new CompoundTag();
                                                            entityCompoundTag.putString("id", ResourceArgument.getSummonableEntityType(source, "entity").key().identifier().toString());
                                                            // Player target without a rule: position and level
                                                            // come from the player, and the rule name is empty.
                                                            summon(source, entityCompoundTag, Constants.ReasonSummon, "", EntityArgument.getPlayer(source, "player"));
                                                            return 1;
                                                        }))))
                                .then(Commands.literal("days")
                                        .requires(source -> source.permissions().hasPermission(LEVEL_OP))
                                        .then(Commands.argument("target", EntityArgument.player())
                                                .then(Commands.argument("days", IntegerArgumentType.integer())
                                                        .executes((source) -> {
                                                            // integer() has no bounds here, so negative day
                                                            // counts are passed through unchanged.
                                                            ServerPlayer targetPlayer = EntityArgument.getPlayer(source, "target");
                                                            ((IPlayer) targetPlayer).mobControl$updateDays(IntegerArgumentType.getInteger(source, "days"), false);
                                                            return 1;
                                                        })))
                                        .then(Commands.literal("server")
                                                .then(Commands.argument("days", IntegerArgumentType.integer())
                                                        .executes((source) -> {
                                                            // Days are read as an int, widened to float, then
                                                            // cast to long before the multiply. For example 3
                                                            // becomes 3.0f, then 3L, then 72000 ticks.
                                                            float days = IntegerArgumentType.getInteger(source, "days");
                                                            // One day is 24000 ticks. This overwrites the stored
                                                            // server tick count; it does not add to it.
                                                            Constants.SERVER_DATA.setTicks((long) days * 24000L);
                                                            return 1;
                                                        }))))
                                .then(Commands.literal("show")
                                        .requires(source -> source.permissions().hasPermission(LEVEL_OP))
                                        .executes((source) -> {
                                            // Runs five reports in a fixed order; "path" and
                                            // "server-info" are left out of this combined view.
                                            showMaxSpawnerCounts(source);
                                            showMobs(source);
                                            showNextTicks(source);
                                            showRules(source);
                                            showStructures(source);
                                            return 1;
                                        })
                                        .then(Commands.literal("max-spawner-counts")
                                                .executes((source) -> {
                                                    showMaxSpawnerCounts(source);
                                                    return 1;
                                                }))
                                        .then(Commands.literal("mobs")
                                                .executes((source) -> {
                                                    showMobs(source);
                                                    return 1;
                                                }))
                                        .then(Commands.literal("next-ticks")
                                                .executes((source) -> {
                                                    showNextTicks(source);
                                                    return 1;
                                                }))
                                        .then(Commands.literal("path")
                                                .executes((source) -> {
                                                    source.getSource().sendSystemMessage(Component.literal("§a-----------------[Path]-----------------"));
                                                    // The relative path config/mobcontrol.toml resolves
                                                    // against the process working directory when made
                                                    // absolute.
                                                    Path configPath = FileSystems.getDefault().getPath("config","mobcontrol.toml");
                                                    // The click event puts the same absolute path on the
                                                    // clicker's clipboard.
                                                    source.getSource().sendSuccess(() -> Component.literal("  §bClick to copy path to clipboard: §f" + configPath.toAbsolutePath())
                                                            .withStyle(style -> style.withClickEvent(new ClickEvent.CopyToClipboard(configPath.toAbsolutePath().toString()))), !source.getSource().isPlayer());
                                                    return 1;
                                                }))
                                        .then(Commands.literal("rules")
                                                .executes((source) -> {
                                                    showRules(source);
                                                    return 1;
                                                }))
                                        .then(Commands.literal("server-info")
                                                .executes((source) -> {
                                                    // Only a player source gets output, since every
                                                    // value below depends on the player's position;
                                                    // console use prints nothing yet still returns 1.
                                                    if(source.getSource().isPlayer()) {
                                                        Entity sourceEntity = source.getSource().getPlayer();
                                                        if(sourceEntity instanceof ServerPlayer sourcePlayer) {
                                                            ServerLevel serverLevel = source.getSource().getLevel();

                                                            source.getSource().sendSystemMessage(Component.literal("§a--------------[Server Info]-------------"));
                                                            // The dimension is printed as namespace:path taken
                                                            // from the level's registry key.
                                                            source.getSource().sendSystemMessage(Component.literal("  §bDimension: §f" + serverLevel.dimension().identifier().getNamespace() + ":" + serverLevel.dimension().identifier().getPath()));

                                                            source.getSource().sendSystemMessage(Component.literal("  §bHeight: §f" + serverLevel.getMinY() + " to " + serverLevel.getMaxY()));
                                                            // unwrapKey is empty for a biome with no registry
                                                            // key, in which case the Biome line is skipped.
                                                            if(serverLevel.getBiomeManager().getBiome(sourcePlayer.blockPosition()).unwrapKey().isPresent()) {
                                                                Identifier currentBiome = serverLevel.getBiomeManager().getBiome(sourcePlayer.blockPosition()).unwrapKey().get().identifier();
                                                                source.getSource().sendSystemMessage(Component.literal("  §bBiome: §f" + currentBiome.getNamespace() + ":" + currentBiome.getPath()));
                                                            }

                                                            // Tag identifiers are turned into namespace:path
                                                            // strings; an empty result prints "(none)" instead
                                                            // of a blank list.
                                                            ArrayList<Identifier> resourceLocations = Util.getBiomeTags(serverLevel, sourcePlayer.blockPosition());
                                                            ArrayList<String> biomeTags = new ArrayList<>();
                                                            resourceLocations.forEach(resourceLocation -> biomeTags.add(resourceLocation.getNamespace() + ":" + resourceLocation.getPath()));
                                                            source.getSource().sendSystemMessage(Component.literal("  §bBiome Tags:"));
                                                            if(biomeTags.isEmpty()) {
                                                                source.getSource().sendSystemMessage(Component.literal("    §f(none)"));
                                                            } else {
                                                                biomeTags.forEach(biomeTag -> source.getSource().sendSystemMessage(Component.literal("    §f" + biomeTag)));
                                                            }

                                                            // Integer division gives whole days, for example
                                                            // 50000 ticks shows "50000 (2 days)".
                                                            long serverTicks = Constants.SERVER_DATA.getTicks();
                                                            source.getSource().sendSystemMessage(Component.literal("  §bDays: §f" + serverTicks + " ("+ (serverTicks / 24000L) + " days)"));
                                                            // Remainder of the overworld clock over 24000 is the
                                                            // time within the current day, for example 30000
                                                            // gives 6000.
                                                            source.getSource().sendSystemMessage(Component.literal("  §bTime of Day: §f" + (serverLevel.getOverworldClockTime() % 24000)));
                                                            // Completed days modulo 8 gives the phase index, for
                                                            // example 30000 / 24000 = 1 gives 1, and 200000 /
                                                            // 24000 = 8 gives 0.
                                                            source.getSource().sendSystemMessage(Component.literal("  §bMoon Phase: §f" + ((serverLevel.getOverworldClockTime() / 24000) % 8)));

                                                            // Sky and block light are sampled at the player's
                                                            // block position, which is printed alongside.
                                                            source.getSource().sendSystemMessage(Component.literal("  §bSky Light: §f" + serverLevel.getBrightness(LightLayer.SKY, sourcePlayer.blockPosition()) + " @ " + sourcePlayer.blockPosition().getX() + " " + sourcePlayer.blockPosition().getY() + " " + sourcePlayer.blockPosition().getZ()));
                                                            source.getSource().sendSystemMessage(Component.literal("  §bBlock Light: §f" + serverLevel.getBrightness(LightLayer.BLOCK, sourcePlayer.blockPosition()) + " @ " + sourcePlayer.blockPosition().getX() + " " + sourcePlayer.blockPosition().getY() + " " + sourcePlayer.blockPosition().getZ()));

                                                            source.getSource().sendSystemMessage(Component.literal("  §bPlayer Days"));
                                                            // Iterates every online player on the server, not
                                                            // only those in the caller's level; day counts use
                                                            // the same integer division by 24000.
                                                            for (ServerPlayer serverPlayer : serverLevel.getServer().getPlayerList().getPlayers()) {
                                                                long playerTicks = ((IPlayer) serverPlayer).mobControl$ticks();
                                                                source.getSource().sendSystemMessage(Component.literal("    §f" + serverPlayer.getDisplayName().getString() + ": §6" + playerTicks + " (" + (playerTicks/24000) + " days)"));
                                                            }
                                                        }
                                                    }
                                                    return 1;
                                                }))
                                        .then(Commands.literal("structures")
                                                .executes((source) -> {
                                                    showStructures(source);
                                                    return 1;
                                                }))))
                        .requires(source -> source.permissions().hasPermission(LEVEL_PLAYER))
                        .then(Commands.literal("ver")
                                .executes((source) -> {
                                    // Always succeeds; the message goes to operators as well only
                                    // when the caller is not a player.
                                    source.getSource().sendSuccess(() -> Component.literal("§2Mob Control, version 2.0.1-beta-2 by §9Example Author"), !source.getSource().isPlayer());
                                    return 1;
                                })));
    }

    /**
     * Lists structures at the calling player's block position; for a non-player source nothing is
     * sent, not even the header.
     */
    private static void showStructures(CommandContext<CommandSourceStack> source) {
        if(source.getSource().isPlayer()) {
            Entity sourceEntity = source.getSource().getPlayer();
            if(sourceEntity instanceof ServerPlayer sourcePlayer) {
                ServerLevel serverLevel = source.getSource().getLevel();

                ArrayList<Identifier> resourceLocations = Util.getStructures(serverLevel, sourcePlayer.blockPosition());
                ArrayList<String> structures = new ArrayList<>();
                // Each identifier is printed as namespace:path, with "(none)" when the position
                // lies in no structure.
                resourceLocations.forEach(resourceLocation -> structures.add(resourceLocation.getNamespace() + ":" + resourceLocation.getPath()));
                source.getSource().sendSystemMessage(Component.literal("§a--------------[Structures]--------------"));
                if(structures.isEmpty()) {
                    source.getSource().sendSystemMessage(Component.literal("  §b(none)"));
                } else {
                    structures.forEach(structure -> source.getSource().sendSystemMessage(Component.literal("  §b" + structure)));
                }
            }
        }
    }

    /**
     * Walks Config.mobs by key. Each line shows the key, the entity type ("<null>" when unset) and
     * how many rules the entry holds.
     */
    private static void showRules(CommandContext<CommandSourceStack> source) {
        source.getSource().sendSystemMessage(Component.literal("§a-----------------[Rules]----------------"));
        for (String key : Config.mobs.keySet()) {
            MobEx mobEx = Config.mobs.get(key);
            EntityType<?> entityType = mobEx.entityType();
            // The count includes unnamed rules, but only rules with a non-empty name get their own
            // line below.
            source.getSource().sendSystemMessage(Component.literal("  §bKey:" + key + ", §fType:" + (entityType != null ? entityType.toString() : "<null>") + ", §6Count:" + (mobEx.getAllRules().size())));

            for (MobExRule opRule : mobEx.getAllRules()) {
                if(opRule.name != null && !opRule.name.isEmpty()) {
                    source.getSource().sendSystemMessage(Component.literal("    §9Rule:" + opRule.name));
                }
            }
        }
    }

    /**
     * Prints the current server tick, then every entry of Util.nextTicks in the map's own
     * iteration order, so values can be compared with it.
     */
    private static void showNextTicks(CommandContext<CommandSourceStack> source) {
        source.getSource().sendSystemMessage(Component.literal("§a--------------[Next Ticks]-------------"));
        source.getSource().sendSystemMessage(Component.literal("  §bCurrent Tick: §f" + Constants.SERVER_DATA.getTicks()));
        for (Map.Entry<String, Long> nextTick : Util.nextTicks.entrySet()) {
            source.getSource().sendSystemMessage(Component.literal("  §b" + nextTick.getKey() + ": §f" + nextTick.getValue()));
        }
    }

    /**
     * Groups Constants.MOB_STATS entries by the first part of their colon-separated key and prints
     * one header per group.
     */
    private static void showMobs(CommandContext<CommandSourceStack> source) {
        source.getSource().sendSystemMessage(Component.literal("§a-----------------[Mobs]-----------------"));
        // A one-element array lets the lambda below change the last printed header.
        final String[] currentHeader = {""};

        // Sorting by key puts entries that share a first part next to each other, so each header
        // is printed only once.
        Constants.MOB_STATS.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            String[] keys = entry.getKey().split(":");
            int value = entry.getValue().intValue();
            // Entries with a zero count, or keys with fewer than three parts, are skipped. Parts
            // past the third are ignored.
            if(value != 0 && keys.length > 2) {
                // For example, keys "a:b:c"=5 and "a:d:e"=2 print header "a:" once, then "b: 5, c"
                // and "d: 2, e".
                if(!currentHeader[0].equals(keys[0])) {
                    currentHeader[0] = keys[0];
                    source.getSource().sendSystemMessage(Component.literal("  §b" + keys[0] + ":"));
                }
                source.getSource().sendSystemMessage(Component.literal("    §f" + keys[1] + ": §6" + value + ", §9" + keys[2]));
            }
        });
    }

    /**
     * Prints each stored spawner entry with its position and its spawned and killed counts, or
     * "(none)" when the map is empty.
     */
    private static void showMaxSpawnerCounts(CommandContext<CommandSourceStack> source) {
        source.getSource().sendSystemMessage(Component.literal("§a----------[Max Spawner Counts]----------"));
        Map<String, SpawnerExtraData> spawnerData = Constants.SERVER_DATA.getSpawnerData();
        if(spawnerData.isEmpty()) {
            source.getSource().sendSystemMessage(Component.literal("  §b(none)"));
        } else {
            spawnerData.forEach((key, value) -> {
                // A spawner entry with a null position prints "<n/a>" in place of coordinates.
                source.getSource().sendSystemMessage(Component.literal("§b" + key + " @ " + (value.position == null ? "<n/a>" : value.position.getX() + " " + value.position.getY() + " " + value.position.getZ())));
                source.getSource().sendSystemMessage(Component.literal("  §fSpawned:" + value.spawned + ": §6Killed:" + value.killed));
            });
        }
    }

    /**
     * Creates the entity described by the tag in the target player's level, or in the source's
     * level when player is null. Only a Mob is given spawn data and a rule, placed, and added to
     * the world.
     */
    private static void summon(CommandContext<CommandSourceStack> source, CompoundTag entityCompoundTag, String reason, String ruleName, ServerPlayer player) {
        ServerLevel level = player == null ? source.getSource().getLevel() : player.level();
        // loadEntityRecursive builds the entity from the tag and hands it to this callback, which
        // returns it.
        EntityType.loadEntityRecursive(entityCompoundTag, level, EntitySpawnReason.COMMAND, spawnEntity -> {
                    // An entity type that is not a Mob is created but never added to the level,
                    // because the add happens only in this branch.
                    if (spawnEntity instanceof Mob mob) {
                        ((IMob) mob).mobControl$setMobSpawn(new MobSpawn(reason));

                        // Set rule by name or generate placeholder rule
                        MobExRule mobExRule = null;
                        // An empty rule name skips the lookup entirely; otherwise a null result
                        // means no rule of that name was found.
                        if(!ruleName.isEmpty()) {
                            mobExRule = Config.findRuleByName(ruleName);
                        }

                        // Only force-summon gets a blank default rule when no named rule is found;
                        // a plain summon then gets no rule set.
                        if(mobExRule == null && Constants.ReasonForceSummon.equals(reason)) {
                            mobExRule = new MobExRule();
                        }

                        // When no rule is chosen, setRule is not called, so the mob keeps whatever
                        // rule it already had.
                        if(mobExRule != null) {
                            ((IMob) mob).mobControl$setRule(mobExRule);
                        }

                        // Position comes from the target player, or from the command source's
                        // position when no player is given.
                        mob.setPos(player != null ? player.position() : source.getSource().getPosition());
                        // The mob is added to the level only when Util.setMob returns true;
                        // otherwise the created entity is dropped.
                        if(Util.setMob(level, mob)) {
                            // Visibility is forced on just before the entity and its passengers
                            // are added.
                            mob.setInvisible(false);
                            level.tryAddFreshEntityWithPassengers(spawnEntity);
                        }
                    }
                    // The entity is returned whether or not it was added, which is what
                    // loadEntityRecursive expects from the callback.
                    return spawnEntity;
                });
                // "Ok" is sent whenever no player was given, even if the entity was not a Mob or
                // was not added.
                if(player == null) {
                    source.getSource().sendSystemMessage(Component.literal("§bOk"));
                }
    }

    /**
     * Offers every named rule across all Config.mobs entries, reading the current config each time
     * suggestions are requested.
     */
    public static final SuggestionProvider<CommandSourceStack> SUGGEST_RULES =
            (ignoredSource, builder) -> {
                // The source is ignored, so every caller gets the same suggestions.
                for (MobEx mobEx : Config.mobs.values()) {
                    for (MobExRule mobExRule : mobEx.getAllRules()) {
                        // Names starting with DEFAULT_RULE_NAME and empty or null names are never
                        // suggested, so only named rules are offered.
                        if (mobExRule.name != null && !mobExRule.name.isEmpty() && !mobExRule.name.startsWith(Constants.DEFAULT_RULE_NAME)) {
                            builder.suggest(mobExRule.name);
                        }
                    }
                }
                // The builder is completed right away; the future holds suggestions already
                // gathered.
                return builder.buildFuture();
            };

    /**
     * Reloads the config for the source's level and reports success or failure based on the
     * boolean from Config.load.
     */
    private static void reload(CommandContext<CommandSourceStack> source) {
        // Both outcomes are sent through sendSuccess; only the colour and the text tell a failure
        // apart.
        if(Config.load(source.getSource().getLevel())) {
            source.getSource().sendSuccess(() -> Component.literal("§aReload finished"), !source.getSource().isPlayer());
        } else {
            source.getSource().sendSuccess(() -> Component.literal("§4Error reloading, check logs and validate config"), !source.getSource().isPlayer());
        }
    }
}
