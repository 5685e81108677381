/*
 * Stand-in for Minecraft (not served here): the entity types of the stand-in world, each with its
 * size, placement, default attributes and drops, and the creating and loading of entities. As in
 * the game, each type's entities have a class of their own (an empty subclass where none is needed).
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.creaking.Creaking;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.minecart.MinecartSpawner;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

public class EntityType<T extends Entity> {
    public static final EntityType<Monster> ZOMBIE = register("zombie", new EntityType<Monster>((type, level) -> new Monster(type, level) {}, 0.6f, 1.95f).monster().baby().burns().loot("rotten_flesh")
            .attributes(() -> Monster.createMonsterAttributes().add(Attributes.ATTACK_DAMAGE, 3).add(Attributes.FOLLOW_RANGE, 35).add(Attributes.MOVEMENT_SPEED, 0.23)));
    public static final EntityType<Monster> HUSK = register("husk", new EntityType<Monster>((type, level) -> new Monster(type, level) {}, 0.6f, 1.95f).monster().baby().loot("rotten_flesh")
            .attributes(() -> Monster.createMonsterAttributes().add(Attributes.ATTACK_DAMAGE, 3).add(Attributes.MOVEMENT_SPEED, 0.23)));
    public static final EntityType<Monster> SKELETON = register("skeleton", new EntityType<Monster>((type, level) -> new Monster(type, level) {}, 0.6f, 1.99f).monster().burns().loot("bone", "arrow")
            .attributes(() -> Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25)));
    public static final EntityType<Monster> CREEPER = register("creeper", new EntityType<Monster>((type, level) -> new Monster(type, level) {}, 0.6f, 1.7f).monster().loot("gunpowder")
            .attributes(() -> Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25)));
    public static final EntityType<Monster> SPIDER = register("spider", new EntityType<Monster>((type, level) -> new Monster(type, level) {}, 1.4f, 0.9f).monster().loot("string")
            .attributes(() -> Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 16).add(Attributes.MOVEMENT_SPEED, 0.3)));
    public static final EntityType<Monster> VEX = register("vex", new EntityType<Monster>((type, level) -> new Monster(type, level) {}, 0.4f, 0.8f).monster().place(SpawnPlacementTypes.NO_RESTRICTIONS)
            .attributes(() -> Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 14).add(Attributes.ATTACK_DAMAGE, 4)));
    public static final EntityType<Witch> WITCH = register("witch", new EntityType<>(Witch::new, 0.6f, 1.95f).monster().loot("glass_bottle")
            .attributes(() -> Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 26).add(Attributes.MOVEMENT_SPEED, 0.25)));
    public static final EntityType<Slime> SLIME = register("slime", new EntityType<>(Slime::new, 0.52f, 0.52f).monster().loot("slime_ball"));
    public static final EntityType<Zoglin> ZOGLIN = register("zoglin", new EntityType<>(Zoglin::new, 1.4f, 1.4f).monster().baby().loot("rotten_flesh")
            .attributes(() -> Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 40).add(Attributes.ATTACK_DAMAGE, 6).add(Attributes.MOVEMENT_SPEED, 0.3)));
    public static final EntityType<Creaking> CREAKING = register("creaking", new EntityType<>(Creaking::new, 0.9f, 2.7f).monster()
            .attributes(() -> Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 1).add(Attributes.ATTACK_DAMAGE, 3)));
    public static final EntityType<Mob> PHANTOM = register("phantom", new EntityType<>(Mob::new, 0.9f, 0.5f).monster().place(SpawnPlacementTypes.NO_RESTRICTIONS).loot("phantom_membrane"));
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", new EntityType<>(EnderDragon::new, 16f, 8f).place(SpawnPlacementTypes.NO_RESTRICTIONS)
            .attributes(() -> Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 200)));
    public static final EntityType<Animal> COW = register("cow", new EntityType<Animal>((type, level) -> new Animal(type, level) {}, 0.9f, 1.4f).baby().loot("beef", "leather")
            .attributes(() -> Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10).add(Attributes.MOVEMENT_SPEED, 0.2)));
    public static final EntityType<Animal> PIG = register("pig", new EntityType<Animal>((type, level) -> new Animal(type, level) {}, 0.9f, 0.9f).baby().loot("porkchop")
            .attributes(() -> Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10).add(Attributes.MOVEMENT_SPEED, 0.25)));
    public static final EntityType<Animal> SHEEP = register("sheep", new EntityType<Animal>((type, level) -> new Animal(type, level) {}, 0.9f, 1.3f).baby().loot("white_wool", "mutton")
            .attributes(() -> Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 8).add(Attributes.MOVEMENT_SPEED, 0.23)));
    public static final EntityType<Animal> CHICKEN = register("chicken", new EntityType<Animal>((type, level) -> new Animal(type, level) {}, 0.4f, 0.7f).baby().loot("feather", "chicken")
            .attributes(() -> Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 4).add(Attributes.MOVEMENT_SPEED, 0.25)));
    public static final EntityType<Bee> BEE = register("bee", new EntityType<>(Bee::new, 0.7f, 0.6f).baby().place(SpawnPlacementTypes.NO_RESTRICTIONS)
            .attributes(() -> Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10).add(Attributes.FLYING_SPEED, 0.6)));
    public static final EntityType<Frog> FROG = register("frog", new EntityType<>(Frog::new, 0.5f, 0.5f).attributes(() -> Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10)));
    public static final EntityType<Bat> BAT = register("bat", new EntityType<>(Bat::new, 0.5f, 0.9f).attributes(() -> Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 6)));
    public static final EntityType<PathfinderMob> ALLAY = register("allay", new EntityType<PathfinderMob>((type, level) -> new PathfinderMob(type, level) {}, 0.35f, 0.6f).place(SpawnPlacementTypes.NO_RESTRICTIONS)
            .attributes(() -> Mob.createMobAttributes().add(Attributes.FLYING_SPEED, 0.1)));
    public static final EntityType<PathfinderMob> IRON_GOLEM = register("iron_golem", new EntityType<PathfinderMob>((type, level) -> new PathfinderMob(type, level) {}, 1.4f, 2.7f).loot("iron_ingot")
            .attributes(() -> Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 100).add(Attributes.ATTACK_DAMAGE, 15)));
    public static final EntityType<PathfinderMob> SNOW_GOLEM = register("snow_golem", new EntityType<PathfinderMob>((type, level) -> new PathfinderMob(type, level) {}, 0.7f, 1.9f).loot("snowball")
            .attributes(() -> Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 4)));
    public static final EntityType<WaterAnimal> SQUID = register("squid", new EntityType<>(WaterAnimal::new, 0.8f, 0.8f).place(SpawnPlacementTypes.IN_WATER).loot("ink_sac"));
    public static final EntityType<Player> PLAYER = register("player", new EntityType<Player>(null, 0.6f, 1.8f).notSummonable()
            .attributes(() -> AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.ATTACK_DAMAGE, 1).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.SCALE)));
    public static final EntityType<ItemEntity> ITEM = register("item", new EntityType<>(ItemEntity::new, 0.25f, 0.25f));
    public static final EntityType<MinecartSpawner> SPAWNER_MINECART = register("spawner_minecart", new EntityType<>(MinecartSpawner::new, 0.98f, 0.7f));

    static {
        // The undead tag here lists only these five registered types; the game's own tag also
        // holds undead types this stub never registers, such as the drowned and the wither
        // skeleton.
        BuiltInRegistries.ENTITY_TYPE.bindTag(TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("undead")), "zombie", "husk", "skeleton", "zoglin", "phantom");
        // The game's frog_food tag also holds the magma cube, which this stub does not register.
        BuiltInRegistries.ENTITY_TYPE.bindTag(TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("frog_food")), "slime");
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private boolean summonable = true;
    private boolean monster;
    private boolean canBeBaby;
    private boolean burnsInDaylight;
    private SpawnPlacementType placement = SpawnPlacementTypes.ON_GROUND;
    private final List<String> loot = new ArrayList<>();
    private Supplier<AttributeSupplier.Builder> attributes = Mob::createMobAttributes;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.dimensions = new EntityDimensions(width, height);
    }

    public static void bootstrap() {
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityType<T> type) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type);
    }

    private EntityType<T> monster() {
        monster = true;
        return this;
    }

    private EntityType<T> baby() {
        canBeBaby = true;
        return this;
    }

    private EntityType<T> burns() {
        burnsInDaylight = true;
        return this;
    }

    private EntityType<T> notSummonable() {
        summonable = false;
        return this;
    }

    private EntityType<T> place(SpawnPlacementType type) {
        placement = type;
        return this;
    }

    private EntityType<T> loot(String... items) {
        loot.addAll(List.of(items));
        return this;
    }

    private EntityType<T> attributes(Supplier<AttributeSupplier.Builder> builder) {
        attributes = builder;
        return this;
    }

    /** The older form. */
    public T create(Level level) {
        return create(level, null);
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public static Optional<EntityType<?>> byString(String id) {
        Identifier identifier = Identifier.tryParse(id);
        return identifier == null ? Optional.empty() : Optional.ofNullable(BuiltInRegistries.ENTITY_TYPE.getValue(identifier));
    }

    public static Optional<EntityType<?>> by(CompoundTag tag) {
        return byString(tag.getString("id"));
    }

    /** The older form. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> after) {
        return loadEntityRecursive(tag, level, EntitySpawnReason.LOAD, after);
    }

    /** Creates the entity named by "id", loads the tag into it, then its "Passengers". */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, EntitySpawnReason reason, Function<Entity, Entity> after) {
        Entity created = by(tag).map(type -> (Entity) type.create(level, reason)).orElse(null);
        // An unknown or unparsable "id" just gives null here; the game also logs a warning that it
        // skipped such an entity.
        if (created == null) return null;
        created.load(new ValueInput(tag));
        Entity entity = after.apply(created);
        if (entity != null) {
            tag.getList("Passengers").ifPresent(list -> list.forEach(passengerTag -> {
                Entity passenger = loadEntityRecursive((CompoundTag) passengerTag, level, reason, after);
                if (passenger != null) passenger.startRiding(entity, true, false);
            }));
        }
        return entity;
    }

    public String getDescriptionId() {
        Identifier id = getKey(this);
        // The key is rebuilt on every call and any '/' in the path is kept as it is; the game
        // builds it once and turns '/' into '.'.
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public boolean canSummon() {
        return summonable;
    }

    public boolean isMonster() {
        return monster;
    }

    public boolean canBeBaby() {
        return canBeBaby;
    }

    public boolean burnsInDaylight() {
        return burnsInDaylight;
    }

    public SpawnPlacementType placement() {
        return placement;
    }

    public List<Item> getLoot() {
        // Each listed id becomes one item, in the order given to loot(); the game keeps no such
        // list per type and rolls a loot table instead, so drop kinds, counts and chances differ
        // from the game's.
        return loot.stream().map(id -> BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id))).toList();
    }

    public AttributeSupplier getDefaultAttributes() {
        // A new supplier is built from the stored builder on each call; in the game, default
        // attributes come from a separate shared table keyed by type.
        return attributes.get().build();
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
