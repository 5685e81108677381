/*
 * Stand-in for Minecraft (not served here): a level on the server: its entities and players, the
 * game tick, saved data, structures and the dragon fight (in the end).
 */
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level implements AutoCloseable {
    private static final double TRACKING_RANGE = 64;
    private final MinecraftServer server;
    private final ServerLevelData serverLevelData;
    private final PersistentEntitySectionManager<Entity> entityManager = new PersistentEntitySectionManager<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager = new StructureManager();
    private final ChunkSource chunkSource = new ChunkSource();
    private final EndDragonFight dragonFight;

    public ServerLevel(MinecraftServer server, ServerLevelData levelData, ResourceKey<Level> dimension, Block surface, boolean hasSkyLight, String biome, Path dataFolder) {
        super(dimension, levelData, surface, hasSkyLight, biome);
        this.server = server;
        this.serverLevelData = levelData;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.dragonFight = dimension == END ? new EndDragonFight(this, new BlockPos(0, SURFACE_Y + 1, 0)) : null;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public EndDragonFight getDragonFight() {
        return dragonFight;
    }

    /**
     * Always a fresh default instance that ignores pos; Minecraft derives it from the difficulty,
     * the day time and how long the local chunk has been inhabited.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    /** The overworld's clock time. */
    public long getOverworldClockTime() {
        return levelData.getDayTime();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        return addEntity(entity);
    }

    private boolean addEntity(Entity entity) {
        return entityManager.addNewEntity(entity);
    }

    /** Adds the entity and what rides it, unless an entity with its UUID is already here. */
    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        // Checks only the root entity's UUID and adds only its direct passengers, ignoring their
        // results; Minecraft checks the UUID of every entity in the stack and adds them all.
        if (entityManager.get(entity.getUUID()) != null || !addFreshEntity(entity)) return false;
        entity.getPassengers().forEach(this::addFreshEntity);
        return true;
    }

    /** Puts a loaded entity back without treating it as a new one. */
    public void addLoadedEntity(Entity entity) {
        entityManager.addNewEntity(entity);
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        entityManager.addNewEntity(player);
    }

    /** Called when an entity is removed: it leaves the level and the players' view. */
    public void removeEntity(Entity entity) {
        entityManager.removeEntity(entity);
        players.remove(entity);
        for (ServerPlayer player : new ArrayList<>(entity.seenBy)) {
            entity.seenBy.remove(player);
            entity.stopSeenByPlayer(player);
        }
    }

    public Entity getEntity(UUID uuid) {
        return entityManager.get(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        return entityManager.getAll();
    }

    @Override
    public List<Entity> getAllEntityList() {
        return entityManager.getAll();
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entityManager.getAll()) {
            T cast = test.tryCast(entity);
            if (cast != null && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(cast)) found.add(cast);
        }
        return found;
    }

    public Player getNearestPlayer(TargetingConditions conditions, double x, double y, double z) {
        Vec3 from = new Vec3(x, y, z);
        return players.stream().filter(player -> conditions.test(this, null, player, from)).min(Comparator.comparingDouble(player -> player.distanceToSqr(from))).orElse(null);
    }

    public <T extends LivingEntity> List<T> getNearbyEntities(Class<T> type, TargetingConditions conditions, LivingEntity attacker, AABB box) {
        return getEntitiesOfClass(type, box, entity -> conditions.test(this, attacker, entity, null));
    }

    public boolean hasNearbyAlivePlayer(double x, double y, double z, double range) {
        // A negative range still limits the distance here, whereas Minecraft treats a negative
        // range as no limit.
        return players.stream().anyMatch(player -> player.isAlive() && !player.isSpectator() && player.distanceToSqr(x, y, z) < range * range);
    }

    /** One game tick: sleeping, the dragon fight, block entities, entities, then who sees whom. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // Skips the night as soon as every player is sleeping, with none of the deep-sleep wait,
        // sleeping percentage or game rule that Minecraft checks.
        if (!players.isEmpty() && players.stream().allMatch(ServerPlayer::isSleeping)) {
            long dayTime = serverLevelData.getDayTime();
            serverLevelData.setDayTime(dayTime + 24000L - dayTime % 24000L);
            wakeUpAllPlayers();
        }
        if (dragonFight != null) dragonFight.tick();
        getBlockEntities().forEach(BlockEntity::tick);
        for (Entity entity : entityManager.getAll()) {
            if (!entity.isRemoved()) entity.tick();
        }
        for (Entity entity : entityManager.getAll()) {
            for (ServerPlayer player : players) {
                // One fixed 64-block range for all entities; in Minecraft the tracking range
                // depends on the entity type and the view distance.
                boolean inRange = entity != player && !entity.isRemoved() && entity.distanceToSqr(player) < TRACKING_RANGE * TRACKING_RANGE;
                if (inRange && entity.seenBy.add(player)) entity.startSeenByPlayer(player);
                else if (!inRange && entity.seenBy.remove(player)) entity.stopSeenByPlayer(player);
            }
        }
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(this);
    }

    private void wakeUpAllPlayers() {
        players.forEach(player -> player.setSleeping(false));
    }

    public void levelEvent(int type, BlockPos pos, int data) {
        // Like the entity event and sound methods below, this only records a text line in events;
        // Minecraft sends these to nearby players as packets.
        events.add("level event " + type + " at " + pos);
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
        events.add("entity event " + event + " for " + entity.getType() + " at " + entity.blockPosition());
    }

    @Override
    public void playSeededSound(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
        events.add("sound " + sound.value().location() + " at " + BlockPos.containing(x, y, z));
    }

    public void playSeededSound(Player player, Entity entity, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
        events.add("sound " + sound.value().location() + " at " + entity.blockPosition());
    }

    @Override
    public void close() {
        // Only forgets the players; Minecraft's close also closes the entity manager.
        players.clear();
    }
}
