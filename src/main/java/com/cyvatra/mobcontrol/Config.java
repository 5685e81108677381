/*
 * Reads the mob rule configuration from a TOML file in the config folder into static in-memory
 * maps, first writing a bundled example file when none exists. load clears the previous state,
 * reads the general flags, expands each mob entry's names (entity-type tags included) and builds
 * one MobExRule per rule table through addMobRule. addMobRule fills each field through the
 * getToml* helpers. Those helpers call their consumer only when a key is present and parses, so an
 * absent key keeps whatever value the rule already holds. That is how a rule that copies another
 * inherits the settings it does not override. findRuleByName then searches the loaded rules by
 * name.
 */
package com.cyvatra.mobcontrol;

import com.cyvatra.mobcontrol.data.Range;
import com.cyvatra.mobcontrol.data.ServerSavedData;
import com.cyvatra.mobcontrol.data.Weighted;
import com.cyvatra.mobcontrol.data.WeightedEffect;
import com.cyvatra.mobcontrol.data.WeightedItem;
import com.cyvatra.mobcontrol.rule.MobEx;
import com.cyvatra.mobcontrol.rule.MobExRule;
import com.cyvatra.toml.Toml;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Logger;

public class Config {
    
    /**
     * Keyed by mob id, or by mob id plus ':' and the lowercased name-filter when one is given, so
     * the same mob with and without a filter gets separate MobEx entries; emptied and refilled on
     * every load.
     */
    public static final Map<String, MobEx> mobs = new HashMap<>();
    /**
     * Emptied at the start of each load; nothing in this class adds to it.
     */
    public static final Map<String, List<MobExRule>> rulesByGroup = new HashMap<>();
    /**
     * These three flags are reset to false and re-read on each load; any nonzero value from
     * getTomlInteger turns one on, so "yes" (100) enables it while the string "5" (0) does not.
     */
    public static boolean logDebug = false;
    public static boolean useGenerationCheck = false;
    public static boolean useExperimental = false;
    /**
     * Replaced with a fresh random UUID at the end of every load, whether or not the file parsed.
     */
    public static UUID lastReloadedId = null;
    /**
     * Not cleared by load, so its entries outlive config reloads.
     */
    public static final Map<EntityType<?>, SpawnPlacementType> CACHE_SPAWN_PLACEMENT = new HashMap<>();

    /**
     * The path is relative to the process working directory. An existing file is parsed without
     * copying; null is returned when the bundled example resource is absent or copying it fails.
     */
    public static Toml openOrCreateConfig() {
        String configName = "mobcontrol.toml";
        Toml toml = null;
        var configPath = FileSystems.getDefault().getPath("config", configName);
        if(new File(configPath.toString()).exists()) {
            //Existing config found - open it
            toml = new Toml(configPath.toString());
        } else {
            //No config detected
            // - create example from default
            var inputStream = Config.class.getResourceAsStream("/assets/mobcontrol/default/config.toml");
            // A null stream means the example resource is not on the classpath, which leaves toml
            // null with no message.
            if(inputStream!=null) {
                try(inputStream) {
                    Constants.LOG.info("Missing config: Providing an example to use");
                    // REPLACE_EXISTING makes the copy overwrite a file that appears between the
                    // exists check and this call instead of throwing.
                    Files.copy(inputStream,configPath,StandardCopyOption.REPLACE_EXISTING);
                    toml = new Toml(configPath.toString());
                } catch(IOException ex) {
                    // The error is logged and null is returned unless the copied file had already
                    // been parsed before the failure.
                    Constants.LOG.error("Config::load - Error reading default.toml",ex);
                }                
            }
        }
        return toml;
    }

    /**
     * Returns true only when a config was opened and parsed without read errors. The in-memory
     * maps are rebuilt either way, so a failed load leaves no mobs rather than the previous set.
     */
    public static boolean load(ServerLevel serverLevel) {
        // Server saved data is created once, on the first load, and reused on later reloads.
        if(Constants.SERVER_DATA==null) {
            Constants.LOG.debug("Server data initialized");
            Constants.SERVER_DATA = ServerSavedData.init(serverLevel.getServer());
        }

        // Used only in the parse warning below; openOrCreateConfig holds its own copy of the file
        // name.
        String configName = "mobcontrol.toml";
        var toml = openOrCreateConfig();

        //Clear the mobs and rules - as we are rereading from config and storing in memory only
        mobs.clear();
        rulesByGroup.clear();
        Util.nextTicks.clear();
        // ruleCounter restarts with the maps so generated default rule names begin again from zero
        // on each load.
        ruleCounter = 0;

        //Start reading the TOML - General first    
        var general = toml!=null ? toml.getTable("general") : null;
        // Each flag is set to false before its read, so a key missing from the general section
        // turns the flag off instead of keeping the previous load's value.
        if(general!=null) {
            logDebug = false;
            getTomlInteger(general, "debug", var -> logDebug = var!=0);
            useGenerationCheck = false;
            getTomlInteger(general, "use-generation-check", var -> useGenerationCheck = var!=0);
            useExperimental = false;
            getTomlInteger(general,"use-experimental",var -> useExperimental = var!=0);            
        } else {
            Constants.LOG.warn("WARNING: Missing [general] section - Using defaults");
            logDebug = false;
            useGenerationCheck = false;
            useExperimental = false;
        }

        // Applied right after debug is read so the logging below already uses the new level.
        setLoggerLevel();

        //Grab the mobs
        if(toml!=null) {
            // A null result is treated as a parse failure of the whole file.
            var mobArray = toml.getTables("mob");
            if(mobArray==null) {
                Constants.LOG.warn("Unable to parse {}. Please use an TOML verifier to ensure correct syntax. (ex: toml-lint.com)", configName);
            } else {
                for (var mob : mobArray) {
                    var mobNames = new ArrayList<String>();
                    // Names keep their case. The "mod:mob" placeholder is dropped, and collecting
                    // through a Set removes duplicates, so the order of mobNames is not the file's
                    // order.
                    getTomlArray(mob, "name", name -> mobNames.addAll(name.stream().filter(checkName -> !checkName.equals("mod:mob")).collect(Collectors.toSet())));
                    var nameFilter = new AtomicReference<>("");
                    // name-filter is lowercased by getTomlString and stays empty when absent.
                    getTomlString(mob, "name-filter", nameFilter::set);
                    
                    List<String> tagMobNames = new ArrayList<>();
                    // An explicit iterator lets tag entries be removed while walking the list.
                    // Their expansions go to a separate list and are appended after the loop,
                    // because adding during iteration would throw ConcurrentModificationException.
                    Iterator<String> mobNamesIterator = mobNames.iterator();
                    while (mobNamesIterator.hasNext()) {
                        String mobName = mobNamesIterator.next();
                        if (mobName.trim().startsWith("tag:")) {
                            mobNamesIterator.remove();

                            // Any NBT suffix is split off first so it can be reattached to every
                            // entity the tag expands to.
                            String[] mobNameWithNBT = Util.getMobTypeAndNbt(mobName);
                            String[] parts = mobNameWithNBT[0].split(":");
                            // A tag needs a namespace and a path after the prefix:
                            // "tag:minecraft:skeletons" splits into three parts and is kept, while
                            // "tag:skeletons" has two and is silently skipped.
                            if (parts.length <= 2) continue;
                            // If the entity type registry cannot be looked up, the tag entry is
                            // dropped without a warning.
                            Registry<EntityType<?>> registry = serverLevel.registryAccess().lookup(Registries.ENTITY_TYPE).orElse(null);
                            if (registry == null) continue;
                            // An unknown tag yields an empty Optional and adds nothing. Each
                            // member entity's id gets the same NBT suffix text appended, so a tag
                            // of two entities with one suffix adds two names.
                            registry
                                    .get(TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath(parts[1], parts[2])))
                                    .stream()
                                    .flatMap(HolderSet::stream)
                                    .map(Holder::value)
                                    .map(EntityType::getKey)
                                    .map(entityType -> String.valueOf(entityType) + mobNameWithNBT[1])
                                    .forEach(tagMobNames::add);
                        }
                    }
                    // Tag members are not deduplicated against explicit names, so a mob named both
                    // directly and through a tag gets addMobRule called once per occurrence.
                    mobNames.addAll(tagMobNames);
                    
                    if(!mobNames.isEmpty()) {
                        // The same rule tables are parsed again for each name, so every mob gets
                        // its own MobExRule objects.
                        var ruleArray = mob.getTables("rule");
                        if(ruleArray!=null && !ruleArray.isEmpty()) {
                            mobNames.forEach(name -> {
                                String[] mobNameWithNBT = Util.getMobTypeAndNbt(name);
                                addMobRule(mobNameWithNBT[0], mobNameWithNBT[1], nameFilter.get(), ruleArray);
                            });

                        } else {
                            Constants.LOG.warn("WARNING: Rules are missing for mob: {}", String.join(",", mobNames));
                        }
                    } else {
                        Constants.LOG.warn("WARNING: Mob ignored due to missing name");
                    }
                }
            }
        } else {
            Constants.LOG.warn("WARNING: Missing config is either missing or invalid");
        }

        //We reloaded the config, store UUID
        lastReloadedId = UUID.randomUUID();

        if(logDebug) Constants.LOG.debug("Debug is on");
        return toml!=null && !toml.hasReadError();
    }

    /**
     * Reaches the underlying log4j core Logger by reflection. It scans the fields declared
     * directly on the runtime class of Constants.LOG for one named "logger" and sets that logger's
     * level. If no such field exists, nothing changes and nothing is logged. A failed access, or a
     * field that is not a core Logger, is caught and logged as an error.
     */
    public static void setLoggerLevel() {
        // Set log level to Debug or Info, based on the config
        try {
            var fields = Constants.LOG.getClass().getDeclaredFields();
            for(Field field : fields) {
                String fieldName = field.getName();
                if(fieldName.equals("logger")) {
                    field.setAccessible(true);
                    var loggerImpl = (Logger)field.get(Constants.LOG);
                    loggerImpl.setLevel(logDebug ? Level.DEBUG : Level.INFO);
                }
            }
        } catch(Exception ex) {
            Constants.LOG.error("Logger error",ex);
        }
    }

    /**
     * Shared across all mobs and rules in one load and reset by load, so generated names are
     * unique within a load: the first unnamed rule gets DEFAULT_RULE_NAME followed by 0, the next
     * by 1, and so on.
     */
    static int ruleCounter = 0;
    /**
     * Builds one MobExRule per non-empty rule table, in file order, and appends each to the MobEx
     * for this mob and filter. ignoredTypes lives for one call, so type bookkeeping carries across
     * this mob's rules but not into another mob's.
     */
    private static void addMobRule(String mobName, String defaultSNBT, String nameFilter, List<Toml> ruleArray) {
        Set<String> ignoredTypes = new HashSet<>();
        for(var rule : ruleArray) {
            if(rule.isEmpty()) continue;
            
            // Constant for the whole call; it must match the key format used in the mobs map.
            String key = mobName + (nameFilter.isEmpty() ? "" : ":"+nameFilter);

            //First time we see the mob? Establish an entry
            if(!mobs.containsKey(key)) { mobs.put(key, new MobEx(mobName)); }

            //Copy an existing rule?
            AtomicReference<MobExRule> mobExRule = new AtomicReference<>();
            // Held in an AtomicReference only so the lambdas below can write to it; a fresh rule
            // starts from MobExRule's own defaults.
            mobExRule.set(new MobExRule());

            var copy = new AtomicReference<>("");
            // Read lowercased, like rule names, so copy = "Guard" finds a rule named "guard".
            getTomlString(rule, "copy", copy::set);
            // The lookup covers only this key's MobEx and the rules already added to it, so a rule
            // can copy only a rule defined above it for the same mob and filter. An unknown name
            // silently leaves a fresh rule.
            if(!copy.get().isEmpty()) {
                var checkRule = mobs.get(key).getRule(copy.get());
                if(checkRule!=null) {
                    //We copied via gson - very easy deep copy of an object
                    mobExRule.set(Util.gson.fromJson(Util.gson.toJson(checkRule),MobExRule.class));                
                    mobExRule.get().copy = copy.get();
                }
            }
            
            //First we set/clear the name - omitted is valid
            mobExRule.get().name = "";
            // The name is cleared even on a copied rule, so a copy does not take over its source's
            // name.
            getTomlString(rule, "name", value -> mobExRule.get().name = value);
            
            //Mark the name as internal
            if(mobExRule.get().name.isBlank()) {
                mobExRule.get().name = Constants.DEFAULT_RULE_NAME + ruleCounter++;
            }

            Constants.LOG.debug("{} has a new rule: {}, copied from {}",mobName, mobExRule.get().name, mobExRule.get().copy.isEmpty() ? "<n/a>" : mobExRule.get().copy );

            //Set references
            mobExRule.get().mobExName = mobName;

            // commandOverride is cleared like the name, so it is never inherited through copy. It
            // is read with its case kept.
            mobExRule.get().commandOverride = "";
            getTomlString(rule, "command-override", value -> mobExRule.get().commandOverride = value, false);

            // Types are lowercased. When the table has none, a copied rule keeps its source's
            // types; a rule left with no types falls back to "all".
            getTomlArray(rule, "type", t -> mobExRule.get().type = t, true);
            if(mobExRule.get().type==null || mobExRule.get().type.isEmpty()) {
                mobExRule.get().type = new ArrayList<>(List.of("all"));
            }
            // Non-all types accumulate across this mob's rules until a rule with type "all" takes
            // them over and empties the set. Example: rules typed spawn, death, then all give the
            // third rule ignoredTypes {spawn, death}, and a fourth rule typed all gets none. Order
            // within one list matters too: ["spawn","all"] puts spawn into that same rule's
            // ignoredTypes.
            mobExRule.get().type.forEach(type -> {
                if(Constants.ruleTypes.contains(type)) {
                    if(type.equals("all")) {
                        //Store {ignored type} and update the loaded type rule
                        mobExRule.get().ignoredTypes.addAll(ignoredTypes);
                        ignoredTypes.clear();
                    } else {                    
                        //Just store this 'non-all' type to later update the next rule
                        ignoredTypes.add(type);
                    }
                } else {
                    // Unknown types are only warned about; they stay in the rule's type list.
                    Constants.LOG.warn("WARNING: Rule has an invalid type of {}", type);
                }
            });

            getTomlInteger(rule, "run", var -> mobExRule.get().run = var);
            // Defaults to 100 only when neither this table nor a copied rule set it.
            if(mobExRule.get().run==null) { mobExRule.get().run = 100; }
            // Each range setter fires only when the key is present and parses. Without
            // allowNegative, getTomlRange has already raised both ends to at least 0.
            getTomlRange(rule, "cool-down", var -> {
                mobExRule.get().coolDownFrom = var.getMinimum();
                mobExRule.get().coolDownTo = var.getMaximum();
            });
            getTomlRange(rule, "repeat", var -> {
                mobExRule.get().repeatFrom = var.getMinimum();
                mobExRule.get().repeatTo = var.getMaximum();
            });
            getTomlRange(rule, "day", var -> {
                mobExRule.get().dayFrom = var.getMinimum();
                mobExRule.get().dayTo = var.getMaximum();
            });
            getTomlRange(rule, "time-of-day", var -> {
                mobExRule.get().timeOfDayFrom = var.getMinimum();
                mobExRule.get().timeOfDayTo = var.getMaximum();
                // Clamped into 0..24000 after reading; for example "23000,30000" becomes
                // 23000..24000.
                if(mobExRule.get().timeOfDayFrom>24000) mobExRule.get().timeOfDayFrom = 24000;
                if(mobExRule.get().timeOfDayTo>24000) mobExRule.get().timeOfDayTo = 24000;
                if(mobExRule.get().timeOfDayFrom<0) mobExRule.get().timeOfDayFrom = 0;
                if(mobExRule.get().timeOfDayTo<0) mobExRule.get().timeOfDayTo = 0;
            });
            getTomlRange(rule, "moon-phase", var -> {
                mobExRule.get().moonPhaseFrom = var.getMinimum();
                mobExRule.get().moonPhaseTo = var.getMaximum();
                // Only the lower end is floored and the upper end capped, so "3,12" becomes 3..7.
                if(mobExRule.get().moonPhaseFrom<0) mobExRule.get().moonPhaseFrom = 0;
                if(mobExRule.get().moonPhaseTo>7) mobExRule.get().moonPhaseTo = 7;
            });
            getTomlRange(rule, "light-sky", var -> {
                mobExRule.get().lightSkyFrom = var.getMinimum();
                mobExRule.get().lightSkyTo = var.getMaximum();
                // Both ends are capped at 15; ">10" arrives as 11..Integer.MAX_VALUE and becomes
                // 11..15.
                if(mobExRule.get().lightSkyFrom>15) mobExRule.get().lightSkyFrom = 15;
                if(mobExRule.get().lightSkyTo>15) mobExRule.get().lightSkyTo = 15;
            });
            getTomlRange(rule, "light-block", var -> {
                mobExRule.get().lightBlockFrom = var.getMinimum();
                mobExRule.get().lightBlockTo = var.getMaximum();
                if(mobExRule.get().lightBlockFrom>15) mobExRule.get().lightBlockFrom = 15;
                if(mobExRule.get().lightBlockTo>15) mobExRule.get().lightBlockTo = 15;
            });
            // Any nonzero value means true, including the string forms that getTomlInteger maps to
            // 100.
            getTomlInteger(rule, "can-see-sky", var -> mobExRule.get().canSeeSky = var!=0);
            getTomlInteger(rule, "is-baby", var -> mobExRule.get().isBaby = var!=0);

            // These limits are read before spawn.count so the cap below can fall back on them.
            getTomlInteger(rule, "max-per-mob", var -> mobExRule.get().maxPerMob = var);
            getTomlInteger(rule, "max-per-player", var -> mobExRule.get().maxPerPlayer = var);
            getTomlInteger(rule, "max-nearby", var -> mobExRule.get().maxNearby = var);
            getTomlInteger(rule, "max-nearby-range", var -> mobExRule.get().maxNearbyRange = var);
            getTomlInteger(rule, "max-spawner", var -> mobExRule.get().maxSpawner = var);
            getTomlArray(rule, "max-spawner-block", var -> mobExRule.get().maxSpawnerBlock = var);

            getTomlArray(rule, "dimension", var -> mobExRule.get().dimension = var);
            getTomlArray(rule, "biome", var -> mobExRule.get().biome = var);
            getTomlArray(rule, "biome-tag", var -> mobExRule.get().biomeTag = var);
            getTomlArray(rule, "structure", var -> mobExRule.get().structure = var);
            getTomlArray(rule, "weather", var -> mobExRule.get().weather = var);
            getTomlArray(rule, "season", var -> mobExRule.get().season = var);
            // spawn.group is lowercased; the other arrays in this rule keep their case.
            getTomlArray(rule, "spawn.group", var -> mobExRule.get().spawn.group = var, true);
            getTomlString(rule, "spawn.sound", var -> mobExRule.get().spawn.sound = var, false);
            getTomlInteger(rule, "spawn.additional-checks", var -> mobExRule.get().spawn.additionalChecks = var!=0);
            getTomlInteger(rule, "spawn.finalize", var -> mobExRule.get().spawn.finalize = var!=0);

            getTomlRange(rule, "spawn.count", var -> {
                mobExRule.get().spawn.countFrom = var.getMinimum();
                mobExRule.get().spawn.countTo = var.getMaximum();
            });
            //Basic validation to prevent getting too many mobs
            if(mobExRule.get().spawn.countFrom!=null ) {
                if(mobExRule.get().spawn.countFrom > 50) {
                    mobExRule.get().spawn.countFrom = mobExRule.get().maxNearby!=null
                            ? mobExRule.get().maxNearby
                            : (mobExRule.get().maxPerMob!=null
                                ? mobExRule.get().maxPerMob
                                : Objects.requireNonNullElse(mobExRule.get().maxPerPlayer,4));
                }
            }
            if(mobExRule.get().spawn.countTo!=null ) {
                if(mobExRule.get().spawn.countTo > 50) {
                    mobExRule.get().spawn.countTo = mobExRule.get().maxNearby!=null
                            ? mobExRule.get().maxNearby
                            : (mobExRule.get().maxPerMob!=null
                                ? mobExRule.get().maxPerMob
                                : Objects.requireNonNullElse(mobExRule.get().maxPerPlayer,4));
                }
            }

            getTomlInteger(rule, "spawn.count-spread", var -> mobExRule.get().spawn.countSpread = var!=0);
            getTomlRange(rule, "spawn.distance", var -> {
                mobExRule.get().spawn.distanceFrom = var.getMinimum();
                mobExRule.get().spawn.distanceTo = var.getMaximum();
            });
            // Each distance end is capped at 128; for example "100,200" becomes 100..128.
            if(mobExRule.get().spawn.distanceFrom!=null && mobExRule.get().spawn.distanceFrom > 128) {
                mobExRule.get().spawn.distanceFrom = 128;
            }
            if(mobExRule.get().spawn.distanceTo!=null && mobExRule.get().spawn.distanceTo > 128) {
                mobExRule.get().spawn.distanceTo = 128;
            }
            // The vertical offsets and at-y allow negative values, so "<=5" here means
            // Integer.MIN_VALUE..5 instead of 0..5.
            getTomlRange(rule, "spawn.distance-up", true, var -> {
                mobExRule.get().spawn.distanceUpFrom = var.getMinimum();
                mobExRule.get().spawn.distanceUpTo = var.getMaximum();
            });
            getTomlRange(rule, "spawn.distance-down", true, var -> {
                mobExRule.get().spawn.distanceDownFrom = var.getMinimum();
                mobExRule.get().spawn.distanceDownTo = var.getMaximum();
            });
            getTomlRange(rule, "spawn.at-y", true, var -> {
                mobExRule.get().spawn.atYFrom = var.getMinimum();
                mobExRule.get().spawn.atYTo = var.getMaximum();
            });
            getTomlArray(rule, "spawn.convert", var -> mobExRule.get().spawn.convert = var);
            getTomlInteger(rule, "spawn.tries", var -> mobExRule.get().spawn.tries = var);
            getTomlArray(rule, "spawn.point", var -> mobExRule.get().spawn.point = var);
            getTomlInteger(rule, "spawn.poof", var -> mobExRule.get().spawn.poof = var);

            //Flame burst defaults to 100
            getTomlInteger(rule, "spawn.flame-burst", var -> mobExRule.get().spawn.flameBurst = var);
            if(mobExRule.get().spawn.flameBurst==null) { mobExRule.get().spawn.flameBurst = 100; }

            getTomlArray(rule, "set.allow-attack", var -> mobExRule.get().set.allowAttack = var);
            getTomlArray(rule, "set.attack", var -> mobExRule.get().set.attack = var);
            // attack entries are merged into allowAttack. When allowAttack is unset, it is
            // assigned the very same list object as attack; otherwise attack's entries are
            // appended to it.
            if(mobExRule.get().set.attack!=null && !mobExRule.get().set.attack.isEmpty()) {
                if(mobExRule.get().set.allowAttack==null) {
                    mobExRule.get().set.allowAttack = mobExRule.get().set.attack;
                } else {
                    mobExRule.get().set.allowAttack.addAll(mobExRule.get().set.attack);
                }
            }
            getTomlInteger(rule, "set.baby", var -> mobExRule.get().set.baby = var);
            getTomlInteger(rule, "set.break-block", var -> mobExRule.get().set.breakBlock = var);
            getTomlInteger(rule, "set.can-lead", var -> mobExRule.get().set.canLead = var);
            getTomlInteger(rule, "set.climb", var -> mobExRule.get().set.climb = var);
            getTomlInteger(rule, "set.cut-grass", var -> mobExRule.get().set.cutGrass = var);
            getTomlRange(rule, "set.damage", var -> {
                mobExRule.get().set.damageFrom = var.getMinimum();
                mobExRule.get().set.damageTo = var.getMaximum();
            });
            getTomlInteger(rule, "set.eat-plants", var -> mobExRule.get().set.eatPlants = var);
            getTomlInteger(rule, "set.eat-plants-heals", var -> mobExRule.get().set.eatPlantsHeals = var);
            getTomlRange(rule, "set.flying-speed", var -> {
                mobExRule.get().set.flyingSpeedFrom = var.getMinimum();
                mobExRule.get().set.flyingSpeedTo = var.getMaximum();
            });
            getTomlRange(rule, "set.follow-range", var -> {
                mobExRule.get().set.followRangeFrom = var.getMinimum();
                mobExRule.get().set.followRangeTo = var.getMaximum();
            });
            getTomlRange(rule, "set.health", var -> {
                mobExRule.get().set.healthFrom = var.getMinimum();
                mobExRule.get().set.healthTo = var.getMaximum();
            });
            getTomlRange(rule, "set.knockback", var -> {
                mobExRule.get().set.knockbackFrom = var.getMinimum();
                mobExRule.get().set.knockbackTo = var.getMaximum();
            });
            getTomlRange(rule, "set.movement-speed", var -> {
                mobExRule.get().set.movementSpeedFrom = var.getMinimum();
                mobExRule.get().set.movementSpeedTo = var.getMaximum();
            });
            // Text settings such as name, snbt, mount and boss-bar keep their case, while on-hurt
            // below is lowercased.
            getTomlString(rule, "set.name", var -> mobExRule.get().set.name = var, false);
            
            // NBT written after the mob name becomes the default snbt. It is set before set.snbt
            // is read, so an explicit set.snbt in the table replaces it.
            if (!defaultSNBT.isBlank()) {
                mobExRule.get().set.snbt = defaultSNBT;
            }
            getTomlString(rule, "set.snbt", var -> mobExRule.get().set.snbt = var, false);
            getTomlString(rule, "set.mount", var -> mobExRule.get().set.mount = var, false);
            getTomlString(rule, "set.boss-bar", var -> mobExRule.get().set.bossBar = var, false);
            getTomlInteger(rule, "set.name-always-shown", var -> mobExRule.get().set.nameAlwaysShown = var!=0);
            getTomlInteger(rule, "set.allow-same-type-target", var -> mobExRule.get().set.allowSameTypeTarget = var!=0);
            getTomlString(rule, "set.on-hurt", var -> mobExRule.get().set.onHurt = var);
            getTomlInteger(rule, "set.place-block", var -> mobExRule.get().set.placeBlock = var);
            getTomlInteger(rule, "set.plant-flowers", var -> mobExRule.get().set.plantFlowers = var);
            getTomlInteger(rule, "set.plant-trees", var -> mobExRule.get().set.plantTrees = var);
            getTomlRange(rule, "set.size", var -> {
                mobExRule.get().set.sizeFrom = var.getMinimum();
                mobExRule.get().set.sizeTo = var.getMaximum();
            });
            getTomlInteger(rule, "set.spread-fire", var -> mobExRule.get().set.spreadFire = var);
            getTomlInteger(rule, "set.sunburn", var -> mobExRule.get().set.sunburn = var);
            getTomlRange(rule, "set.xp", var -> {
                mobExRule.get().set.xpFrom = var.getMinimum();
                mobExRule.get().set.xpTo = var.getMaximum();
            });

            //Read weighted items + effects
            getTomlWeightedItem(rule, "head", mobExRule.get().head);
            // These fill the rule's existing Weighted collections in place rather than replacing
            // them, so a copied rule's entries stay unless the table lists new ones.
            getTomlWeightedItem(rule, "chest", mobExRule.get().chest);
            getTomlWeightedItem(rule, "legs", mobExRule.get().legs);
            getTomlWeightedItem(rule, "feet", mobExRule.get().feet);
            getTomlWeightedItem(rule, "mainhand", mobExRule.get().mainhand);
            getTomlWeightedItem(rule, "offhand", mobExRule.get().offhand);
            getTomlWeightedItem(rule, "loot", mobExRule.get().loot);
            getTomlWeightedEffect(rule, mobExRule.get().effect);

            //Add the rule
            mobs.get(key).addRule(mobExRule.get());
        }
    }

    /**
     * Reads every table under key and adds one WeightedItem per listed name. The first table that
     * has names clears whatever the collection already held, such as entries from a copied rule,
     * so listing items replaces them while later tables append. Tables without names are warned
     * about and neither clear nor add. Defaults: group "", weight 1, quantity 1..1, drop 0.
     * Example: name ["a","b"] with weight 3 adds two entries, each of weight 3.
     */
    static void getTomlWeightedItem(Toml rule,String key, Weighted<WeightedItem> weighted) {
        boolean foundItems = false;
        var tableList = rule.getTables(key);
        if(tableList!=null && !tableList.isEmpty()) {
            for(var table : tableList) {
                var names = new AtomicReference<List<String>>(new ArrayList<>());
                // Item names keep their case, NBT included.
                getTomlArray(table,"name",names::set,false);
                if(!names.get().isEmpty()) {
                    if(!foundItems) {
                        //If none found yet and this is true, we need to clear the defaults
                        if(weighted.any()) weighted.clear();
                    }
                    foundItems = true;
                    var group = new AtomicReference<>("");
                    getTomlString(table, "group", group::set);
                    var weight = new AtomicInteger(1);
                    // A string weight goes through getTomlInteger's string rule, so "5" gives 0
                    // and "yes" gives 100.
                    getTomlInteger(table, "weight", weight::set);
                    var quantityFrom = new AtomicReference<>(1);
                    var quantityTo = new AtomicReference<>(1);
                    // quantity is read without allowNegative, so a negative end becomes 0.
                    getTomlRange(table, "quantity", range -> {
                        quantityFrom.set(range.getMinimum());
                        quantityTo.set(range.getMaximum());
                    });
                    var drop = new AtomicReference<>(0);
                    getTomlInteger(table, "drop", drop::set);
                    
                    //Store the rule
                    names.get().forEach(name -> weighted.add(
                        new WeightedItem(name,group.get(),weight.get(),quantityFrom.get(),quantityTo.get(),drop.get())
                    ));
                } else {
                    Constants.LOG.warn("WARNING: WeightedItem name is missing");
                }
            }
        }
    }

    /**
     * Uses the same replace-then-append scheme as getTomlWeightedItem for the rule's effect
     * tables, but adds one entry per table since name is a single string. Defaults: weight 1,
     * duration -1..-1, amplifier 0..0, ambient off, particles on.
     */
    static void getTomlWeightedEffect(Toml rule, Weighted<WeightedEffect> weighted) {
        boolean foundEffects = false;
        var effectArray = rule.getTables("effect");
        if(effectArray!=null && !effectArray.isEmpty()) {
            for (var effect : effectArray) {
                var effectName = new AtomicReference<>("");
                // The effect name keeps its case. A non-string name counts as missing, so the
                // table is skipped with a warning.
                getTomlString(effect, "name", effectName::set,false);
                if(!effectName.get().isEmpty()) {
                    // if none found yet and this is true, we need to clear the defaults
                    if(!foundEffects) {
                        if(weighted.any()) weighted.clear();
                    }
                    foundEffects = true;
                    var group = new AtomicReference<>("");
                    getTomlString(effect,"group",group::set);
                    var weight = new AtomicInteger(1);
                    getTomlInteger(effect,"weight",weight::set);
                    var durationFrom = new AtomicReference<>(-1);
                    var durationTo = new AtomicReference<>(-1);
                    // Duration is read with allowNegative, so an explicit -1 survives; amplifier
                    // is floored at 0.
                    getTomlRange(effect, "duration", true, range -> {
                        durationFrom.set(range.getMinimum());
                        durationTo.set(range.getMaximum());
                    });
                    var amplifierFrom = new AtomicReference<>(0);
                    var amplifierTo = new AtomicReference<>(0);
                    getTomlRange(effect, "amplifier", range -> {
                        amplifierFrom.set(range.getMinimum());
                        amplifierTo.set(range.getMaximum());
                    });
                    var ambient = new AtomicReference<>(false);
                    getTomlInteger(effect, "ambient", value -> ambient.set(value!=0));
                    var particles = new AtomicReference<>(true);
                    getTomlInteger(effect, "particles", value -> particles.set(value!=0));
                    
                    //Store the rule
                    weighted.add(
                        new WeightedEffect(
                            effectName.get(),
                            group.get(),
                            weight.get(),
                            durationFrom.get(),
                            durationTo.get(),
                            amplifierFrom.get(),
                            amplifierTo.get(),
                            ambient.get(),
                            particles.get()));
                } else {
                    Constants.LOG.warn("WARNING: WeightedEffect name is missing");
                }
            }
        }
    }

    static void getTomlArray(Toml table, String path, Consumer<ArrayList<String>> success) {
        getTomlArray(table, path, success, false);
    }

    /**
     * Calls success only with a non-empty list, so an absent or empty value leaves the target
     * unchanged. A string is split at commas outside curly braces; each element of an array is
     * converted with toString and trimmed; any other type produces nothing. Example:
     * "minecraft:zombie{a:1,b:2}, minecraft:husk" gives ["minecraft:zombie{a:1,b:2}",
     * "minecraft:husk"]. Exceptions are logged and the key is ignored.
     */
    static void getTomlArray(Toml table, String path, Consumer<ArrayList<String>> success, boolean lowerCase) {
        try {
            var value = table.getObject(path);
            if(value!=null) {
                var returnValue = new ArrayList<String>();
                if(value.getClass().equals(String.class)) {
                    // Lowercasing applies to the whole text, NBT included.
                    String cleanValue = lowerCase ? value.toString().trim().toLowerCase() : value.toString().trim();
                    ArrayList<String> parts = splitWithNBT(cleanValue);
                    for (String part : parts) {
                        returnValue.add(lowerCase ? part.trim().toLowerCase() : part.trim());
                    }
                } else if(value.getClass().equals(ArrayList.class)) {
                    ((ArrayList<?>) value).forEach(part -> returnValue.add(lowerCase ? part.toString().trim().toLowerCase() : part.toString().trim()));
                }
                if (!returnValue.isEmpty()) {
                    success.accept(returnValue);
                }
            }
        } catch(Exception ex) {
            Constants.LOG.warn("WARNING: Ignoring array list {}", path);
            Constants.LOG.error("getArray ERROR: {}",ex.getMessage());
        }
    }


    /**
     * Splits at commas only while braceLevel is zero, so commas inside {} stay in their part.
     * Example: "a,b{c:1,d:2},e" gives ["a","b{c:1,d:2}","e"]. Only curly braces count, and a stray
     * '}' drives the level negative, which stops any later split. An empty trailing part is
     * dropped: "a," gives ["a"], while "a,,b" keeps an empty middle part.
     */
    private static ArrayList<String> splitWithNBT(String input) {
        ArrayList<String> result = new ArrayList<>();

        int braceLevel = 0; // Tracks nesting level of { }
        int start = 0;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '{') {
                braceLevel++;
            } else if (c == '}') {
                braceLevel--;
            } else if (c == ',' && braceLevel == 0) {
                result.add(input.substring(start, i));
                start = i + 1;
            }
        }
        // Add the last part
        if (start < input.length()) {
            result.add(input.substring(start));
        }
        return result;
    }

    static void getTomlRange(Toml table, String path, Consumer<Range> success) {
        getTomlRange(table, path, false, success);
    }

    /**
     * Calls success at most once. No call is made when the key is absent, unparsable or of another
     * type; parse exceptions are caught and logged and the key is ignored.
     */
    static void getTomlRange(Toml table, String path, boolean allowNegative, Consumer<Range> success) {
        //A range is given as a single number X (min and max are X), as "X,Y" or [X,Y]
        // (if X>Y they are automatically flipped), or as "<X", "<=X", ">X", ">=X"
        // Unless allowNegative is set, the values have a min of zero
        try {
            var value = table.getObject(path);
            if(value!=null) {

                Integer intValue1 = null;
                Integer intValue2 = null;

                // A Long outside int range makes parseInt throw, and the key is then ignored.
                if(value.getClass().equals(Long.class)) {
                    intValue1 = Integer.parseInt(value.toString()); //single value (used as min and max)
                    intValue2 = intValue1;
                } else if(value.getClass().equals(String.class)) {
                    String cleanValue = value.toString().trim();
                    // Only the first two comma parts are used, and parseInt does not trim, so
                    // "2,3" works but "2, 3" throws and the key is ignored.
                    if (cleanValue.contains(",")) {
                        String[] range = cleanValue.split(",");
                        intValue1 = Integer.parseInt(range[0]);
                        intValue2 = Integer.parseInt(range[1]);
                        
                        // 2-3 examples '3,2', 2 should be the min - 3 should be the max
                        if (intValue1 > intValue2) {
                            //Flip
                            var intValueSave = intValue2;
                            intValue2 = intValue1;
                            intValue1 = intValueSave;
                        }
                    } else if(cleanValue.startsWith("<=")) {
                        //Zero (or lowest integer if negatives are allowed) to X
                        intValue1 = allowNegative ? Integer.MIN_VALUE : 0;
                        intValue2 = Integer.parseInt(cleanValue.replace("<=",""));
                    } else if(cleanValue.startsWith(">=")) {
                        //X to Max Integer
                        intValue1 = Integer.parseInt(cleanValue.replace(">=",""));
                        intValue2 = Integer.MAX_VALUE;
                    } else if (cleanValue.startsWith("<")) {
                        // Strict bounds shift by one: "<10" gives 0..9 and ">10" gives
                        // 11..Integer.MAX_VALUE.
                        intValue1 = allowNegative ? Integer.MIN_VALUE : 0;
                        intValue2 = Integer.parseInt(cleanValue.replace("<","")) - 1;
                    } else if (cleanValue.startsWith(">")) {
                        intValue1 = Integer.parseInt(cleanValue.replace(">","")) + 1;
                        intValue2 = Integer.MAX_VALUE;
                    } else {
                        // A bare numeric string such as "7" gives 7..7; anything else is warned
                        // about and no call is made.
                        try {
                            intValue1 = Integer.parseInt(cleanValue);
                            intValue2 = intValue1;
                        } catch(NumberFormatException ex) {
                            Constants.LOG.warn("Unknown type for range: {} ({}), tried parse as string and failed", value.getClass(), value);
                        }
                    }                    
                } else if(value.getClass().equals(ArrayList.class) && ((ArrayList<?>)value).size()>1) {
                    //Convert to range values
                    var array = (ArrayList<?>)value;
                    // Only the first and last elements count, so [1,5,9] gives 1..9. A one-element
                    // array fails the size check and is warned about as an unknown type.
                    intValue1 = Integer.parseInt(array.getFirst().toString());
                    intValue2 = Integer.parseInt(array.getLast().toString());

                    // 2-3 examples '3,2', 2 should be the min - 3 should be the max
                    if (intValue1 > intValue2) {
                        //Flip
                        var intValueSave = intValue2;
                        intValue2 = intValue1;
                        intValue1 = intValueSave;
                    }
                } else {
                    Constants.LOG.warn("Unknown type for range: {} ({})", value.getClass(), value);
                }

                //Clean values
                if(intValue1 != null) {
                    // Every branch that sets intValue1 also sets intValue2, so intValue2 needs no
                    // null check. Without allowNegative each end is raised to 0: "-5,3" gives 0..3
                    // and "<=-2" gives 0..0.
                    if(!allowNegative) {
                        if(intValue1<0) intValue1 = 0;
                        if(intValue2<0) intValue2 = 0;
                    }
                    success.accept(Range.of(intValue1, intValue2));
                }
            }
        } catch(Exception ex) {
            Constants.LOG.warn("WARNING: Ignoring parameter {}", path);
            Constants.LOG.error("ERROR: {}",ex.getMessage());
        }
    }

    /**
     * An Integer is passed as is. The strings enable, true, yes and on give 100, "undefined" gives
     * no call, and any other string gives 0, even "5". A boolean gives 100 or 0. Other types are
     * parsed from their text as a number whose fraction is dropped (50.5 gives 50), and a failed
     * parse throws to the caller.
     */
    static void getTomlInteger(Toml table, String path, Consumer<Integer> success) {
        // An absent key makes no call and leaves the target unchanged. A Long, which getTomlRange
        // expects for whole numbers, takes the last branch; there a value beyond int range
        // saturates, so 3000000000 becomes Integer.MAX_VALUE.
        var value = table.getObject(path);
        if(value!=null) {
            var valueClass = value.getClass();
            if(valueClass.equals(Integer.class)) {
                success.accept((Integer)value);
            } else if(valueClass.equals(String.class)) {
                String cleanValue = value.toString().trim().toLowerCase();
                if(!cleanValue.equals("undefined")) {
                    success.accept(cleanValue.equals("enable") || cleanValue.equals("true") || cleanValue.equals("yes") || cleanValue.equals("on") ? 100 : 0);
                }
            } else if(valueClass.equals(Boolean.class)) {
                success.accept((boolean)value ? 100 : 0);
            } else {
                success.accept((int) Double.parseDouble(value.toString()));
            }
        }
    }

    /**
     * Lowercases the value by default.
     */
    static void getTomlString(Toml table, String path, Consumer<String> success) {
        getTomlString(table, path, success, true);
    }

    /**
     * A value that is not a string, such as a number, is ignored without a warning, so the target
     * keeps its value.
     */
    static void getTomlString(Toml table, String path, Consumer<String> success, boolean lowerCase) {
        var value = table.getObject(path);
        if(value!=null) {
            var valueClass = value.getClass();
            if(valueClass.equals(String.class)) {
                success.accept(lowerCase ? value.toString().trim().toLowerCase() : value.toString().trim());
            }
        }
    }

    /**
     * Searches every mob's rules in HashMap order and returns the first match, or null. If two
     * mobs have rules with the same name, which one is returned is not defined.
     */
    public static MobExRule findRuleByName(String name) {
        for(MobEx mobEx : mobs.values()) {
            var mobExRule = mobEx.getRule(name);
            if(mobExRule!=null) {
                return mobExRule;
            }
        }
        return null;
    }
}
