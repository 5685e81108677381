/*
 * Stand-in for Minecraft (not served here): an entity as plain state (position, rotation, motion,
 * name, fire, riding), with the moves, ticks and save/load the mod hooks into.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements EntityAccess {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    public int tickCount;
    public boolean isInPowderSnow;
    public boolean wasInPowderSnow;
    public double fallDistance;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private Component customName;
    private boolean customNameVisible;
    private boolean invisible;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private EntityDimensions dimensions;
    /** The players this entity is currently shown to (kept by the level's tracking). */
    public final Set<ServerPlayer> seenBy = new HashSet<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    @Override
    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + dimensions.height() * 0.85;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    /** The newer name of moveTo. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z, yRot, xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public Pose getPose() {
        // Minecraft returns the entity's synced pose, such as crouching or sleeping; this stub
        // always reports standing.
        return Pose.STANDING;
    }

    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public AABB getBoundingBox() {
        return dimensions.makeBoundingBox(position());
    }

    public double distanceToSqr(double x, double y, double z) {
        return position().distanceToSqr(new Vec3(x, y, z));
    }

    public double distanceToSqr(Vec3 pos) {
        return position().distanceToSqr(pos);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        passengers.forEach(passenger -> passenger.vehicle = null);
        passengers.clear();
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
        if (level instanceof ServerLevel serverLevel) serverLevel.removeEntity(this);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isSpectator() {
        return false;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        // Minecraft adds team colours and a hover event to the display name; here it is the plain
        // name.
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks((int) (seconds * 20));
    }

    public void igniteForTicks(int ticks) {
        remainingFireTicks = Math.max(remainingFireTicks, ticks);
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public boolean isInWaterOrRain() {
        BlockPos pos = blockPosition();
        return level.getFluidState(pos).is(Fluids.WATER) || (level.isRaining() && level.canSeeSky(pos));
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        // Minecraft dismounts an entity from its current vehicle first and asks whether the
        // vehicle takes passengers; this stub refuses any entity already riding and ignores force
        // and sendEvent.
        if (vehicle == this || this.vehicle != null) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.playSeededSound(null, this, Holder.direct(sound), getSoundSource(), volume, pitch, 0L);
        }
    }

    public CommandSourceStack createCommandSourceStackForNameResolution(ServerLevel level) {
        return new CommandSourceStack(level.getServer(), position(), level, PermissionSet.NO_PERMISSIONS, getName().getString(), this);
    }

    /** Runs once a game tick. */
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        tickCount++;
        // Minecraft's base tick also burns an entity on fire every second, puts the fire out in
        // water and handles portals; here the fire only counts down.
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    /** Applies the keys present in the input; a key that is absent leaves that value alone. */
    public final void load(ValueInput input) {
        input.getList("Pos").ifPresent(pos -> setPos(((Number) pos.get(0)).doubleValue(), ((Number) pos.get(1)).doubleValue(), ((Number) pos.get(2)).doubleValue()));
        input.getList("Rotation").ifPresent(rot -> {
            setYRot(((Number) rot.get(0)).floatValue());
            setXRot(((Number) rot.get(1)).floatValue());
        });
        input.getString("UUID").ifPresent(text -> uuid = UUID.fromString(text));
        input.getString("CustomName").ifPresent(name -> customName = Component.literal(name));
        input.getBoolean("CustomNameVisible").ifPresent(this::setCustomNameVisible);
        input.getBoolean("Invisible").ifPresent(this::setInvisible);
        input.getInt("Fire").ifPresent(fire -> remainingFireTicks = fire);
        readAdditionalSaveData(input);
        setOldPosAndRot();
    }

    public void saveWithoutId(ValueOutput output) {
        // Minecraft also saves motion, fall distance, air, tags and passengers, and stores the
        // UUID as an int array; this stub writes only these keys, so motion and riding are lost on
        // reload.
        output.put("Pos", new ArrayList<Object>(List.of(x, y, z)));
        output.put("Rotation", new ArrayList<Object>(List.of(yRot, xRot)));
        output.putString("UUID", uuid.toString());
        if (customName != null) output.putString("CustomName", customName.getString());
        output.putBoolean("CustomNameVisible", customNameVisible);
        output.putBoolean("Invisible", invisible);
        output.putInt("Fire", remainingFireTicks);
        addAdditionalSaveData(output);
    }

    /** The entity's id and saved data, as written to the world. */
    public CompoundTag saveWithId() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(EntityType.getKey(type)));
        saveWithoutId(new ValueOutput(tag));
        return tag;
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
