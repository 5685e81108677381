/*
 * Stand-in for Minecraft (not served here): a living entity as plain state: health, attributes,
 * effects, equipment, its last attacker and a brain; hurting, dying and dropping its loot.
 */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    protected Brain<?> brain = new Brain<>();
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public int swingCount;
    private float speed;
    private boolean baby;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(type.getDefaultAttributes());
        this.health = getMaxHealth();
    }

    public AttributeMap getAttributes() {
        return attributes;
    }

    public double getAttributeValue(net.minecraft.world.entity.ai.attributes.Attribute attribute) {
        AttributeInstance instance = attributes.getInstance(attribute);
        return instance == null ? 0 : instance.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale((float) getAttributeValue(Attributes.SCALE) * (baby ? 0.5f : 1f));
    }

    public boolean isBaby() {
        return baby;
    }

    protected void setBabyFlag(boolean baby) {
        this.baby = baby;
        refreshDimensions();
    }

    public Brain<?> getBrain() {
        return brain;
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any instance of the same effect and always returns true; the game merges with
        // an existing instance, keeping the stronger or longer one, and refuses effects the entity
        // cannot take.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swingCount++;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity attacker) {
        lastHurtByMob = attacker;
        lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setXxa(float value) {
    }

    public void setYya(float value) {
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    public boolean canAttack(LivingEntity target) {
        return target.isAlive() && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
    }

    /** Takes the damage; an attacker that is a living entity becomes the last one to hurt this one. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDeadOrDying() || isRemoved()) return false;
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        // Damage comes straight off health, with no armour, resistance or brief invulnerability
        // after a hit as in the game.
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, DamageSource.genericKill(), Float.MAX_VALUE);
    }

    public void die(DamageSource source) {
        if (level() instanceof ServerLevel serverLevel) {
            dropFromLootTable(serverLevel, source, source.getEntity() instanceof Player);
        }
        // Removal is immediate here; in the game a dying entity stays in the world through its
        // death animation before it is removed.
        remove(RemovalReason.KILLED);
    }

    /** Drops the type's own loot. */
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKilled) {
        // One of each listed item drops, whatever the damage source and whether a player made the
        // kill.
        for (Item item : getType().getLoot()) {
            level.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(), new ItemStack(item, 1)));
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) aiStep();
        for (Iterator<MobEffectInstance> it = activeEffects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tick()) it.remove();
        }
    }

    public void aiStep() {
    }

    /** Attribute base values are read before Health, so a raised maximum holds the saved health. */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        input.getCompound("attributes").ifPresent(saved -> attributes.getInstances().forEach(instance ->
                saved.getDouble(instance.getAttribute().id()).ifPresent(instance::setBaseValue)));
        input.getDouble("Health").ifPresent(value -> setHealth(value.floatValue()));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        CompoundTag saved = new CompoundTag();
        attributes.getInstances().forEach(instance -> saved.put(instance.getAttribute().id(), instance.getBaseValue()));
        output.put("attributes", saved);
        output.putFloat("Health", health);
    }
}
