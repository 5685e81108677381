/*
 * Stand-in for Minecraft (not served here): the vanilla console commands the jobs use (tick step,
 * time, weather, setblock, kill, damage, execute, data get entity, op, deop, gamemode, stop) and the
 * stand-in's own controls under "standin" (connect a player, spawn naturally, generate an area,
 * list mobs, players and events, set the biome, add a structure, sleep, run a command as a player,
 * list what Tab would suggest).
 */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.commands.arguments.coordinates.WorldCoordinates;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.server.level.progress.LoggerChunkProgressListener;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

public class StandInCommands {
    private static final SimpleCommandExceptionType ERROR_SYNTAX = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType ERROR_UNKNOWN_BLOCK = new SimpleCommandExceptionType(new LiteralMessage("Unknown block type"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        Permission gamemaster = new Permission.HasCommandLevel(PermissionLevel.GAMEMASTERS);
        Permission owner = new Permission.HasCommandLevel(PermissionLevel.OWNERS);
        Predicate<CommandSourceStack> isGamemaster = source -> source.permissions().hasPermission(gamemaster);
        Predicate<CommandSourceStack> isOwner = source -> source.permissions().hasPermission(owner);

        // Ticks here run at once inside the command and the game need not be frozen; vanilla needs
        // level 3 and a frozen game, then runs the steps over the following ticks.
        dispatcher.register(literal("tick").requires(isOwner).then(literal("step").then(argument("time", IntegerArgumentType.integer(1)).executes(c -> {
            int ticks = IntegerArgumentType.getInteger(c, "time");
            c.getSource().sendSuccess(() -> Component.literal("Stepping " + ticks + " tick(s)"), true);
            for (int i = 0; i < ticks; i++) c.getSource().getServer().tickServer();
            return ticks;
        }))));
        // Times are plain tick counts here; vanilla's time argument also takes d, s and t units.
        dispatcher.register(literal("time").requires(isGamemaster)
                .then(literal("set")
                        .then(literal("day").executes(c -> setTime(c.getSource(), 1000)))
                        .then(literal("noon").executes(c -> setTime(c.getSource(), 6000)))
                        .then(literal("night").executes(c -> setTime(c.getSource(), 13000)))
                        .then(literal("midnight").executes(c -> setTime(c.getSource(), 18000)))
                        .then(argument("time", IntegerArgumentType.integer(0)).executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "time")))))
                .then(literal("add").then(argument("time", IntegerArgumentType.integer()).executes(c ->
                        setTime(c.getSource(), c.getSource().getServer().overworld().getDayTime() + IntegerArgumentType.getInteger(c, "time")))))
                .then(literal("query")
                        .then(literal("daytime").executes(c -> tell(c.getSource(), "The time is " + c.getSource().getLevel().getDayTime() % 24000)))
                        .then(literal("gametime").executes(c -> tell(c.getSource(), "The time is " + c.getSource().getLevel().getGameTime())))));
        // No duration argument here, unlike vanilla's weather command, which takes an optional
        // duration.
        dispatcher.register(literal("weather").requires(isGamemaster)
                .then(literal("clear").executes(c -> setWeather(c.getSource(), false, false, "clear")))
                .then(literal("rain").executes(c -> setWeather(c.getSource(), true, false, "rain")))
                .then(literal("thunder").executes(c -> setWeather(c.getSource(), true, true, "rain & thunder"))));
        // No destroy, keep or replace mode here, unlike vanilla's setblock.
        dispatcher.register(literal("setblock").requires(isGamemaster).then(argument("pos", Vec3Argument.vec3()).then(argument("block", new BlockArgument()).executes(c -> {
            BlockPos pos = Vec3Argument.getBlockPos(c, "pos");
            BlockInput block = c.getArgument("block", BlockInput.class);
            ServerLevel level = c.getSource().getLevel();
            if (!level.setBlock(pos, block.block().defaultBlockState(), 3) && block.tag() == null) throw new SimpleCommandExceptionType(new LiteralMessage("Could not set the block")).create();
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null && block.tag() != null) blockEntity.load(block.tag());
            return tell(c.getSource(), "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
        }))));
        // The targets are required here; vanilla's kill with no argument kills the executing
        // entity.
        dispatcher.register(literal("kill").requires(isGamemaster).then(argument("targets", EntityArgument.entities()).executes(c -> {
            List<Entity> targets = EntityArgument.getEntities(c, "targets");
            targets.forEach(entity -> entity.kill((ServerLevel) entity.level()));
            return tell(c.getSource(), targets.size() == 1 ? "Killed " + targets.get(0).getDisplayName().getString() : "Killed " + targets.size() + " entities");
        })));
        // The amount is a whole number, any targets are allowed, and a damage type must be
        // followed by by and an attacker here; vanilla takes a decimal amount, one target, and a
        // damage type alone or with at or by.
        dispatcher.register(literal("damage").requires(isGamemaster).then(argument("target", EntityArgument.entities()).then(argument("amount", IntegerArgumentType.integer(0))
                .executes(c -> damage(c, DamageSource.of("generic", null)))
                .then(argument("damageType", StringArgumentType.word()).then(literal("by").then(argument("attacker", EntityArgument.entities()).executes(c ->
                        damage(c, DamageSource.of(StringArgumentType.getString(c, "damageType"), EntityArgument.getEntities(c, "attacker").get(0))))))))));
        dispatcher.register(literal("execute").requires(isGamemaster).then(argument("subcommands", StringArgumentType.greedyString()).executes(c ->
                execute(c.getSource(), StringArgumentType.getString(c, "subcommands")))));
        dispatcher.register(literal("data").requires(isGamemaster).then(literal("get").then(literal("entity").then(argument("target", EntityArgument.entities())
                .executes(c -> dataGet(c, null))
                .then(argument("path", StringArgumentType.greedyString()).executes(c -> dataGet(c, StringArgumentType.getString(c, "path"))))))));
        // Any word is accepted and success is always reported here; vanilla takes a player profile
        // and fails with Nothing changed when the player is already an operator.
        dispatcher.register(literal("op").requires(isOwner).then(argument("name", StringArgumentType.word()).executes(c -> {
            c.getSource().getServer().getPlayerList().setOp(StringArgumentType.getString(c, "name"), true);
            return tell(c.getSource(), "Made " + StringArgumentType.getString(c, "name") + " a server operator");
        })));
        dispatcher.register(literal("deop").requires(isOwner).then(argument("name", StringArgumentType.word()).executes(c -> {
            c.getSource().getServer().getPlayerList().setOp(StringArgumentType.getString(c, "name"), false);
            return tell(c.getSource(), "Made " + StringArgumentType.getString(c, "name") + " no longer a server operator");
        })));
        // Any word is taken as the mode and the target is required here; vanilla accepts only the
        // four game modes and defaults the target to the executor.
        dispatcher.register(literal("gamemode").requires(isGamemaster).then(argument("mode", StringArgumentType.word()).then(argument("target", EntityArgument.player()).executes(c -> {
            ServerPlayer player = EntityArgument.getPlayer(c, "target");
            player.setGameMode(StringArgumentType.getString(c, "mode"));
            return tell(c.getSource(), "Set " + player.getName().getString() + "'s game mode to " + StringArgumentType.getString(c, "mode"));
        }))));
        dispatcher.register(literal("stop").requires(isOwner).executes(c -> {
            c.getSource().getServer().halt();
            return tell(c.getSource(), "Stopping the server");
        }));
        dispatcher.register(literal("standin").requires(isOwner)
                .then(literal("player").then(argument("name", StringArgumentType.word()).then(argument("pos", Vec3Argument.vec3()).executes(c -> {
                    ServerPlayer player = c.getSource().getServer().getPlayerList().connect(StringArgumentType.getString(c, "name"), c.getSource().getLevel(), Vec3Argument.getVec3(c, "pos"));
                    return tell(c.getSource(), player.getName().getString() + " joined the game");
                }))))
                .then(literal("spawn").then(argument("entity", ResourceArgument.resource(context, Registries.ENTITY_TYPE)).then(argument("pos", Vec3Argument.vec3()).executes(c ->
                        spawnNaturally(c.getSource(), ResourceArgument.getSummonableEntityType(c, "entity").value(), Vec3Argument.getVec3(c, "pos"), EntitySpawnReason.NATURAL)))))
                .then(literal("generate").then(argument("pos", Vec3Argument.vec3()).executes(c -> generate(c.getSource(), Vec3Argument.getVec3(c, "pos")))))
                .then(literal("mobs").executes(c -> listMobs(c.getSource())))
                .then(literal("players").executes(c -> listPlayers(c.getSource())))
                .then(literal("events").executes(c -> listEvents(c.getSource())))
                .then(literal("biome").then(argument("biome", ResourceArgument.resource(context, Registries.BIOME)).executes(c -> {
                    c.getSource().getLevel().setBiome(c.getArgument("biome", net.minecraft.core.Holder.Reference.class).key().identifier());
                    return tell(c.getSource(), "Set the biome");
                })))
                .then(literal("structure").then(argument("structure", ResourceArgument.resource(context, Registries.STRUCTURE)).then(argument("from", Vec3Argument.vec3()).then(argument("to", Vec3Argument.vec3()).executes(c -> {
                    Structure structure = (Structure) c.getArgument("structure", net.minecraft.core.Holder.Reference.class).value();
                    BlockPos from = Vec3Argument.getBlockPos(c, "from"), to = Vec3Argument.getBlockPos(c, "to");
                    c.getSource().getLevel().structureManager().addStructure(structure, new AABB(from.getX(), from.getY(), from.getZ(), to.getX() + 1, to.getY() + 1, to.getZ() + 1));
                    return tell(c.getSource(), "Placed the structure");
                })))))
                .then(literal("sleep").then(argument("player", EntityArgument.player()).executes(c -> {
                    EntityArgument.getPlayer(c, "player").setSleeping(true);
                    return tell(c.getSource(), "Sleeping");
                })))
                .then(literal("suggest").then(argument("command", StringArgumentType.greedyString()).executes(c -> {
                    CommandDispatcher<CommandSourceStack> commands = c.getSource().getServer().getCommands().getDispatcher();
                    return tell(c.getSource(), "Suggestions: " + commands.getCompletionSuggestions(commands.parse(StringArgumentType.getString(c, "command"), c.getSource()))
                            .join().getList().stream().map(suggestion -> suggestion.getText()).collect(Collectors.joining(", ")));
                })))
                .then(literal("as").then(argument("player", EntityArgument.player()).then(argument("command", StringArgumentType.greedyString()).executes(c -> {
                    ServerPlayer player = EntityArgument.getPlayer(c, "player");
                    c.getSource().getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), StringArgumentType.getString(c, "command"));
                    return 1;
                })))));
    }

    private static int tell(CommandSourceStack source, String message) {
        source.sendSuccess(() -> Component.literal(message), true);
        return 1;
    }

    private static int setTime(CommandSourceStack source, long time) {
        source.getServer().getLevelData().setDayTime(time);
        return tell(source, "Set the time to " + time);
    }

    private static int setWeather(CommandSourceStack source, boolean rain, boolean thunder, String name) {
        source.getServer().getLevelData().setRaining(rain);
        source.getServer().getLevelData().setThundering(thunder);
        return tell(source, "Set the weather to " + name);
    }

    private static int damage(CommandContext<CommandSourceStack> c, DamageSource damage) throws CommandSyntaxException {
        int amount = IntegerArgumentType.getInteger(c, "amount");
        for (Entity target : EntityArgument.getEntities(c, "target")) {
            // Non-living targets take nothing, and refused damage still reports success here,
            // where vanilla fails when the target takes no damage.
            if (target instanceof LivingEntity living) living.hurtServer((ServerLevel) target.level(), damage, amount);
            tell(c.getSource(), "Applied " + amount + " damage to " + target.getDisplayName().getString());
        }
        return 1;
    }

    private static int dataGet(CommandContext<CommandSourceStack> c, String path) throws CommandSyntaxException {
        // Only the first match is read here; vanilla's target must select exactly one entity.
        Entity entity = EntityArgument.getEntities(c, "target").get(0);
        CompoundTag tag = entity.saveWithId();
        // The path is looked up as one top-level key, so paths such as Pos[0] or a.b find nothing
        // here, unlike vanilla's NBT paths.
        Object value = path == null ? tag : tag.get(path);
        if (value == null) throw new SimpleCommandExceptionType(new LiteralMessage("Found no elements matching " + path)).create();
        CompoundTag wrapper = new CompoundTag();
        wrapper.put("v", value);
        String text = wrapper.toString();
        return tell(c.getSource(), entity.getDisplayName().getString() + " has the following entity data: " + text.substring(3, text.length() - 1));
    }

    /** The execute sub-commands as, positioned, in, if block and run, chained left to right. */
    private static int execute(CommandSourceStack source, String subcommands) throws CommandSyntaxException {
        StringReader reader = new StringReader(subcommands);
        List<CommandSourceStack> sources = new ArrayList<>(List.of(source));
        while (reader.canRead()) {
            String word = reader.readUnquotedString();
            reader.expect(' ');
            switch (word) {
                case "as" -> {
                    EntityArgument.Selector selector = EntityArgument.entities().parse(reader);
                    List<CommandSourceStack> next = new ArrayList<>();
                    sources.forEach(s -> selector.find(s).forEach(entity -> next.add(s.withEntity(entity))));
                    sources = next;
                }
                case "positioned" -> {
                    WorldCoordinates pos = WorldCoordinates.parse(reader);
                    sources = sources.stream().map(s -> s.withPosition(pos.getPosition(s))).collect(Collectors.toList());
                }
                case "in" -> {
                    int start = reader.getCursor();
                    while (reader.canRead() && reader.peek() != ' ') reader.skip();
                    Identifier id = Identifier.parse(reader.getString().substring(start, reader.getCursor()));
                    ServerLevel level = source.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
                    if (level == null) throw ERROR_SYNTAX.createWithContext(reader);
                    sources = sources.stream().map(s -> s.withLevel(level)).collect(Collectors.toList());
                }
                case "if" -> {
                    if (!reader.readUnquotedString().equals("block")) throw ERROR_SYNTAX.createWithContext(reader);
                    reader.expect(' ');
                    WorldCoordinates pos = WorldCoordinates.parse(reader);
                    reader.expect(' ');
                    BlockInput block = new BlockArgument().parse(reader);
                    sources = sources.stream().filter(s -> s.getLevel().getBlockState(BlockPos.containing(pos.getPosition(s))).is(block.block())).collect(Collectors.toList());
                    if (!reader.canRead()) {
                        if (sources.isEmpty()) throw new SimpleCommandExceptionType(new LiteralMessage("Test failed")).create();
                        return tell(source, "Test passed");
                    }
                }
                case "run" -> {
                    String command = reader.getRemaining();
                    sources.forEach(s -> s.getServer().getCommands().performPrefixedCommand(s, command));
                    return sources.size();
                }
                // Vanilla sub-commands not handled here, such as at, facing, unless and store,
                // fail as a syntax error.
                default -> throw ERROR_SYNTAX.createWithContext(reader);
            }
            if (reader.canRead()) reader.expect(' ');
        }
        return sources.size();
    }

    /** As the game's natural spawner does: create, move to the spot, finish the spawn, add. */
    private static int spawnNaturally(CommandSourceStack source, EntityType<?> type, Vec3 pos, EntitySpawnReason reason) {
        ServerLevel level = source.getLevel();
        Entity entity = type.create(level, reason);
        entity.snapTo(pos.x, pos.y, pos.z, level.getRandom().nextFloat() * 360, 0);
        if (entity instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(entity.blockPosition()), reason, null);
        if (level.tryAddFreshEntityWithPassengers(entity)) return tell(source, "Spawned " + EntityType.getKey(type) + " " + entity.getUUID());
        return tell(source, "Spawn of " + EntityType.getKey(type) + " was refused");
    }

    /** Generates the 3x3 chunks around a position, reporting progress; the new land gets its animals. */
    private static int generate(CommandSourceStack source, Vec3 pos) {
        LoggerChunkProgressListener listener = new LoggerChunkProgressListener(1);
        listener.start();
        EntityType<?>[] animals = {EntityType.COW, EntityType.PIG, EntityType.SHEEP, EntityType.FROG};
        for (int chunk = 0; chunk < 9; chunk++) {
            if (chunk < animals.length) spawnNaturally(source, animals[chunk], pos.add(chunk * 2, 0, 0), EntitySpawnReason.CHUNK_GENERATION);
            listener.onChunkGenerated();
        }
        listener.stop();
        return tell(source, "Generated the area at " + BlockPos.containing(pos));
    }

    private static int listMobs(CommandSourceStack source) {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntityList()) {
                if (!(entity instanceof ServerPlayer)) describe(source, entity);
            }
        }
        return 1;
    }

    private static void describe(CommandSourceStack source, Entity entity) {
        StringBuilder line = new StringBuilder(EntityType.getKey(entity.getType()) + " " + entity.getUUID() + " in " + entity.level().dimension().identifier() + " at " + entity.position());
        if (entity instanceof LivingEntity living) line.append(" health ").append(living.getHealth()).append("/").append(living.getMaxHealth()).append(living.isBaby() ? " baby" : "");
        if (entity.getCustomName() != null) line.append(" name \"").append(entity.getCustomName().getString()).append("\"").append(entity.isCustomNameVisible() ? " shown" : "");
        if (entity.getVehicle() != null) line.append(" riding ").append(EntityType.getKey(entity.getVehicle().getType()));
        if (entity.isOnFire()) line.append(" fire ").append(entity.getRemainingFireTicks());
        if (entity instanceof ItemEntity item) line.append(" item ").append(item.getItem());
        try {
            // The rule a mod gave the mob (its accessor mobControl$getRule), when it has one.
            Object rule = entity.getClass().getMethod("mobControl$getRule").invoke(entity);
            if (rule != null) line.append(" rule ").append(rule.getClass().getField("name").get(rule));
        } catch (ReflectiveOperationException ex) {
            // not a mob, or no rule accessor
        }
        tell(source, line.toString());
        if (entity instanceof Mob mob) {
            tell(source, "  target " + (mob.getTarget() == null ? "none" : EntityType.getKey(mob.getTarget().getType()) + " " + mob.getTarget().getUUID())
                    + " xp " + mob.getXpReward() + (mob.isNoAi() ? " noai" : "") + (mob.isFinalized() ? " finalized" : "") + " motion " + mob.getDeltaMovement()
                    + " swings " + mob.swingCount + (mob.isInvisible() ? " invisible" : ""));
            StringBuilder equipment = new StringBuilder("  equipment");
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = mob.getItemBySlot(slot);
                if (!stack.isEmpty()) equipment.append(" ").append(slot.getName()).append("=").append(stack).append(" drop ").append(mob.getDropChances().getOrDefault(slot, 0f));
            }
            tell(source, equipment.toString());
            tell(source, "  effects " + mob.getActiveEffects().stream().map(Object::toString).collect(Collectors.joining(" ")));
            tell(source, "  attributes " + mob.getAttributes().getInstances().stream().map(a -> a.getAttribute().id() + "=" + a.getValue()).collect(Collectors.joining(" ")));
            tell(source, "  goals " + mob.getGoalSelector().getGoals().stream().map(g -> g.getClass().getSimpleName()).collect(Collectors.joining(" "))
                    + " | " + mob.getTargetSelector().getGoals().stream().map(g -> g.getClass().getSimpleName()).collect(Collectors.joining(" ")));
        }
    }

    private static int listPlayers(CommandSourceStack source) {
        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            tell(source, player.getName().getString() + " in " + player.level().dimension().identifier() + " at " + player.position()
                    + (source.getServer().getPlayerList().isOp(player.getName().getString()) ? " op" : "") + " stats " + player.getStats().customValues());
            player.getBossBars().forEach(bar -> tell(source, "  boss bar \"" + bar.getName().getString() + "\" " + bar.getColor().getName() + " "
                    + bar.getOverlay().getName() + " progress " + bar.getProgress() + (bar.isVisible() ? "" : " hidden")));
        }
        return 1;
    }

    private static int listEvents(CommandSourceStack source) {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            level.events.forEach(event -> tell(source, level.dimension().identifier() + ": " + event));
            level.events.clear();
        }
        return 1;
    }

    private record BlockInput(Block block, CompoundTag tag) {
    }

    /** A block id with optional [properties] (ignored) and optional {block entity data}. */
    private static final class BlockArgument implements ArgumentType<BlockInput> {
        @Override
        public BlockInput parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':')) reader.skip();
            Identifier id = Identifier.tryParse(reader.getString().substring(start, reader.getCursor()));
            Block block = id == null ? null : BuiltInRegistries.BLOCK.getValue(id);
            if (block == null) throw ERROR_UNKNOWN_BLOCK.createWithContext(reader);
            // Block-state properties are skipped unread, so the default state is placed, where
            // vanilla applies them.
            if (reader.canRead() && reader.peek() == '[') {
                while (reader.canRead() && reader.peek() != ']') reader.skip();
                reader.expect(']');
            }
            CompoundTag tag = reader.canRead() && reader.peek() == '{' ? TagParser.readCompound(reader) : null;
            return new BlockInput(block, tag);
        }
    }
}
