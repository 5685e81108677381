/*
 * Stand-in for Minecraft (not served here): a mob with goals, a target, navigation, drop chances
 * and the AI step; the methods the mod hooks are here with plain bodies.
 */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Mob extends LivingEntity {
    protected int xpReward;
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    private final LookControl lookControl;
    private LivingEntity target;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private boolean noAi;
    private boolean finalized;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this, level);
        this.lookControl = new LookControl(this);
        registerGoals();
    }

    protected void registerGoals() {
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.SCALE).add(Attributes.ATTACK_KNOCKBACK).add(Attributes.FOLLOW_RANGE, 16);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    protected LivingEntity getTargetFromBrain() {
        return brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        goalSelector.removeAllGoals(filter);
    }

    public GoalSelector getGoalSelector() {
        return goalSelector;
    }

    public GoalSelector getTargetSelector() {
        return targetSelector;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isFinalized() {
        return finalized;
    }

    public int getXpReward() {
        return xpReward;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public Map<EquipmentSlot, Float> getDropChances() {
        return dropChances;
    }

    public void setBaby(boolean baby) {
        if (getType().canBeBaby()) setBabyFlag(baby);
    }

    public boolean isAlliedTo(Entity other) {
        // Always false in this stub; the game treats mobs on the same team as allies.
        return false;
    }

    /** Marks the spawn as finished; the stand-in gives no random equipment. */
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
        finalized = true;
        return data;
    }

    /** The older form, with a tag. */
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data, net.minecraft.nbt.CompoundTag tag) {
        return finalizeSpawn(level, difficulty, reason, data);
    }

    public boolean doHurtTarget(Entity target) {
        if (target instanceof LivingEntity living && level() instanceof ServerLevel serverLevel) {
            // Deals only the attack damage; the game also applies knockback and enchantment
            // effects such as fire aspect.
            return living.hurtServer(serverLevel, DamageSource.mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
        return false;
    }

    public void spawnAnim() {
        if (level() instanceof ServerLevel serverLevel) serverLevel.broadcastEntityEvent(this, (byte) 20);
    }

    /** Turns this mob into one of another type at the same place. */
    public <T extends Mob> T convertTo(EntityType<T> type, ConversionParams params, EntitySpawnReason reason, ConversionParams.AfterConversion<T> after) {
        if (isRemoved()) return null;
        T converted = type.create(level(), reason);
        if (converted == null) return null;
        // The params are ignored, so only position and rotation carry over; the game also copies
        // equipment, name and other state as the params ask.
        converted.snapTo(getX(), getY(), getZ(), getYRot(), getXRot());
        after.finalizeConversion(converted);
        level().addFreshEntity(converted);
        discard();
        return converted;
    }

    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKilled) {
        super.dropFromLootTable(level, source, playerKilled);
    }

    protected boolean isSunBurnTick() {
        // Unlike the game, there is no light-level threshold or random roll, so a burning type
        // ignites on each such tick.
        return level().isBrightOutside() && level().canSeeSky(blockPosition()) && !isInWaterOrRain();
    }

    @Override
    public void baseTick() {
        super.baseTick();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // A helmet does not shield the mob from burning here, unlike the game.
        if (getType().burnsInDaylight() && isSunBurnTick()) igniteForSeconds(8);
        if (!isNoAi() && level() instanceof ServerLevel serverLevel) serverAiStep(serverLevel);
    }

    protected void serverAiStep(ServerLevel level) {
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep(level);
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.getBoolean("NoAI").ifPresent(this::setNoAi);
        input.getBoolean("IsBaby").ifPresent(this::setBaby);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("NoAI", noAi);
        output.putBoolean("IsBaby", isBaby());
    }
}
