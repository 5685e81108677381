/*
 * Stand-in for Minecraft (not served here): the dedicated server. It creates the three levels,
 * loads the saved world (time, weather, set blocks, entities), prepares the spawn area, fires SERVER_STARTED, then runs each console
 * line as a command from the console until "stop" or the end of input, and saves the world. Game
 * time only moves on "tick step".
 */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.progress.LoggerChunkProgressListener;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final Path worldPath;
    private final ServerLevelData levelData = new ServerLevelData();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private PlayerList playerList;
    private Commands commands;
    private boolean running = true;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    public Path getWorldPath() {
        return worldPath;
    }

    public ServerLevelData getLevelData() {
        return levelData;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public List<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        // The console stands at a fixed spot here, where Minecraft places it at the overworld's
        // spawn point.
        return new CommandSourceStack(this, new Vec3(0.5, Level.SURFACE_Y + 1, 0.5), overworld(), PermissionSet.ALL_PERMISSIONS, "Server", null);
    }

    public synchronized void printLine(String text) {
        System.out.println(text.replaceAll("§.", ""));
        System.out.flush();
    }

    public void sendSystemMessage(Component message) {
        printLine(message.getString());
    }

    public void run(BufferedReader console) throws IOException {
        Bootstrap.bootStrap();
        Stats.bootstrap();
        Files.createDirectories(worldPath);
        Path data = worldPath.resolve("data");
        levels.put(Level.OVERWORLD, new ServerLevel(this, levelData, Level.OVERWORLD, Blocks.GRASS_BLOCK, true, "plains", data));
        levels.put(Level.NETHER, new ServerLevel(this, levelData, Level.NETHER, Blocks.NETHERRACK, false, "nether_wastes", data.resolve("the_nether")));
        levels.put(Level.END, new ServerLevel(this, levelData, Level.END, Blocks.END_STONE, false, "the_end", data.resolve("the_end")));
        playerList = new PlayerList(this);
        loadWorld();
        LoggerChunkProgressListener listener = new LoggerChunkProgressListener(1);
        listener.start();
        for (int chunk = 0; chunk < 9; chunk++) listener.onChunkGenerated();
        listener.stop();
        commands = new Commands(Commands.CommandSelection.DEDICATED, CommandBuildContext.simple(RegistryAccess.INSTANCE, FeatureFlags.VANILLA_SET));
        LOGGER.info("Done! Type commands at the console; \"stop\" ends the server");
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        String line;
        while (running && (line = console.readLine()) != null) {
            if (!line.isBlank()) commands.performPrefixedCommand(createCommandSourceStack(), line.trim());
        }
        stopServer();
    }

    /** One game tick: the clock moves on, then every level ticks. */
    public void tickServer() {
        levelData.setGameTime(levelData.getGameTime() + 1);
        // Day time always advances here, where Minecraft holds it still while the daylight cycle
        // game rule is off.
        levelData.setDayTime(levelData.getDayTime() + 1);
        levels.values().forEach(level -> level.tick(() -> true));
    }

    public void halt() {
        running = false;
    }

    private void stopServer() {
        LOGGER.info("Stopping server");
        overworld().getDataStorage().save();
        playerList.saveAll();
        CompoundTag world = new CompoundTag();
        world.putLong("Time", levelData.getGameTime());
        world.putLong("DayTime", levelData.getDayTime());
        world.putBoolean("raining", levelData.isRaining());
        world.putBoolean("thundering", levelData.isThundering());
        // World state goes to a plain SNBT text file here, where Minecraft writes compressed
        // binary NBT to level.dat.
        NbtIo.write(worldPath.resolve("level.snbt"), world);
        for (ServerLevel level : levels.values()) {
            CompoundTag dimension = new CompoundTag();
            dimension.put("Blocks", level.saveBlocks());
            dimension.put("Entities", new ArrayList<Object>(level.getAllEntityList().stream().filter(e -> !(e instanceof ServerPlayer) && !e.isRemoved()).map(Entity::saveWithId).toList()));
            NbtIo.write(dimensionFile(level), dimension);
            level.close();
        }
    }

    private void loadWorld() {
        CompoundTag world = NbtIo.read(worldPath.resolve("level.snbt"));
        levelData.setGameTime(world.getLong("Time"));
        levelData.setDayTime(world.getLong("DayTime"));
        levelData.setRaining(world.getLong("raining") != 0);
        levelData.setThundering(world.getLong("thundering") != 0);
        for (ServerLevel level : levels.values()) {
            CompoundTag dimension = NbtIo.read(dimensionFile(level));
            dimension.getList("Blocks").ifPresent(level::loadBlocks);
            dimension.getList("Entities").ifPresent(list -> list.forEach(tag -> {
                Entity entity = EntityType.loadEntityRecursive((CompoundTag) tag, level, EntitySpawnReason.LOAD, e -> e);
                if (entity != null) level.addLoadedEntity(entity);
            }));
        }
    }

    private Path dimensionFile(ServerLevel level) {
        return worldPath.resolve("dimensions").resolve(level.dimension().identifier().getPath() + ".snbt");
    }
}
