/*
 * Stand-in for Minecraft (not served here): a flat level as plain state. Below the surface (y 63)
 * it is solid ground; blocks that were set are kept in a map. Light, sky, weather and time are
 * answered from that state, and what players would see or hear is recorded in `events`.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    public static final int SURFACE_Y = 63;

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final ServerLevelData levelData;
    private final RandomSource random = RandomSource.create();
    private final Block surface;
    private final boolean hasSkyLight;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private Holder<Biome> biome;
    /** What players would see or hear: sounds, particles, level events; `standin events` prints them. */
    public final List<String> events = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, ServerLevelData levelData, Block surface, boolean hasSkyLight, String biome) {
        // Every level in this stub is server side, whereas Minecraft also has client levels.
        this.isClientSide = false;
        this.dimension = dimension;
        this.levelData = levelData;
        this.surface = surface;
        this.hasSkyLight = hasSkyLight;
        setBiome(Identifier.withDefaultNamespace(biome));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.INSTANCE;
    }

    public RandomSource getRandom() {
        return random;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public abstract List<? extends Player> players();

    public int getMinY() {
        return dimension == OVERWORLD ? -64 : 0;
    }

    public int getMaxY() {
        return dimension == OVERWORLD ? 319 : 255;
    }

    public static boolean isInSpawnableBounds(BlockPos pos) {
        return pos.getY() >= -20000000 && pos.getY() < 20000000 && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = blocks.get(pos);
        if (placed != null) return placed;
        int y = pos.getY();
        if (y < getMinY() || y > SURFACE_Y) return Blocks.AIR.defaultBlockState();
        if (y == getMinY()) return Blocks.BEDROCK.defaultBlockState();
        return (y == SURFACE_Y ? surface : surface == Blocks.GRASS_BLOCK ? Blocks.DIRT : surface).defaultBlockState();
    }

    /**
     * The flags and recursion limit are ignored here, so no neighbour updates, client block
     * updates or removal callbacks happen, unlike Minecraft.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        blockEntities.remove(pos);
        BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
        if (blockEntity != null) {
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
        }
        state.getBlock().onPlace(this, pos);
        return true;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Breaks the block; with dropBlock its item (when it has one) is dropped. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Drops the item that shares the block's id rather than rolling the block's loot table as
        // Minecraft does, and the breaker is ignored.
        Item item = BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        if (dropBlock && item != null) addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, new ItemStack(item, 1)));
        events.add("break " + state + " at " + pos);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        events.add("break progress " + progress + " at " + pos);
    }

    /** The blocks that were set, each {x, y, z, id} with its block entity's data. */
    public List<Object> saveBlocks() {
        List<Object> saved = new ArrayList<>();
        blocks.forEach((pos, state) -> {
            BlockEntity blockEntity = blockEntities.get(pos);
            CompoundTag tag = blockEntity != null ? blockEntity.saveWithFullMetadata(registryAccess()) : new CompoundTag();
            tag.putString("id", state.toString());
            tag.putInt("x", pos.getX());
            tag.putInt("y", pos.getY());
            tag.putInt("z", pos.getZ());
            saved.add(tag);
        });
        return saved;
    }

    public void loadBlocks(List<?> saved) {
        for (Object entry : saved) {
            CompoundTag tag = (CompoundTag) entry;
            BlockPos pos = new BlockPos(tag.getInt("x").orElse(0), tag.getInt("y").orElse(0), tag.getInt("z").orElse(0));
            setBlock(pos, BuiltInRegistries.BLOCK.getValue(Identifier.parse(tag.getString("id"))).defaultBlockState(), 2);
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null) blockEntity.load(tag);
        }
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    protected List<BlockEntity> getBlockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean noCollision(Entity entity, AABB box) {
        return BlockPos.betweenClosedStream(box).noneMatch(pos -> getBlockState(pos).getCollisionShape(this, pos).move(pos.getX(), pos.getY(), pos.getZ()).boxes().stream().anyMatch(box::intersects));
    }

    public boolean containsAnyLiquid(AABB box) {
        return BlockPos.betweenClosedStream(box).anyMatch(pos -> !getFluidState(pos).isEmpty());
    }

    /**
     * The heightmap type is ignored, so any non-air block counts, where Minecraft's types differ
     * on fluids, leaves and blocks that do not block motion.
     */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return new BlockPos(pos.getX(), y + 1, pos.getZ());
        }
        return new BlockPos(pos.getX(), getMinY(), pos.getZ());
    }

    public boolean canSeeSky(BlockPos pos) {
        // Positions at or below y 63 never see sky, even under a dug-out hole, unlike Minecraft,
        // which compares against the column's heightmap.
        if (pos.getY() <= SURFACE_Y) return false;
        return blocks.entrySet().stream().noneMatch(e -> e.getKey().getX() == pos.getX() && e.getKey().getZ() == pos.getZ() && e.getKey().getY() > pos.getY() && !e.getValue().isAir());
    }

    /** Sky light is 15 under open sky in a level with a sky; block light falls by one a block from each light source. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Sky light is only 15 or 0 here, with no spread into covered spaces. Block light passes
        // through solid blocks, being the strongest source's emission minus its Manhattan
        // distance. For example, a torch (14) three blocks away along x and one block up gives 10.
        if (layer == LightLayer.SKY) return hasSkyLight && canSeeSky(pos) ? 15 : 0;
        int light = 0;
        for (Map.Entry<BlockPos, BlockState> placed : blocks.entrySet()) {
            int emission = placed.getValue().getBlock().getLightEmission();
            if (emission > 0) {
                BlockPos at = placed.getKey();
                int distance = Math.abs(at.getX() - pos.getX()) + Math.abs(at.getY() - pos.getY()) + Math.abs(at.getZ() - pos.getZ());
                light = Math.max(light, emission - distance);
            }
        }
        return light;
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        // Sky darkening here is all or nothing, 11 at night or in thunder and 0 otherwise, while
        // Minecraft's darkening changes gradually with time and also with rain.
        return Math.max(getBrightness(LightLayer.SKY, pos) - (isBrightOutside() ? 0 : 11), getBrightness(LightLayer.BLOCK, pos));
    }

    public long getGameTime() {
        return levelData.getGameTime();
    }

    public long getDayTime() {
        return levelData.getDayTime();
    }

    public boolean isRaining() {
        return hasSkyLight && levelData.isRaining();
    }

    public boolean isThundering() {
        return hasSkyLight && levelData.isThundering();
    }

    /** Day runs from clock time 0 to 12999; a thunderstorm darkens it. */
    public boolean isBrightOutside() {
        return hasSkyLight && getDayTime() % 24000 < 13000 && !isThundering();
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // One biome covers the whole level here; the position is ignored.
        return biome;
    }

    public void setBiome(Identifier id) {
        biome = BuiltInRegistries.BIOME.get(id).orElseThrow(() -> new IllegalArgumentException("Unknown biome " + id));
    }

    public BiomeManager getBiomeManager() {
        return new BiomeManager(this);
    }

    public abstract List<Entity> getAllEntityList();

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntityList()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public abstract boolean addFreshEntity(Entity entity);

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSeededSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, Holder.direct(sound), source, volume, pitch, random.nextInt(Integer.MAX_VALUE));
    }

    public abstract void playSeededSound(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed);

    public void gameEvent(Entity entity, GameEvent event, BlockPos pos) {
        // Only recorded; no listeners such as sculk sensors are notified, unlike Minecraft.
        events.add("game event " + event.name() + " at " + pos);
    }
}
