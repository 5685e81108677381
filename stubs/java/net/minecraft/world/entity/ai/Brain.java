/*
 * Stand-in for Minecraft (not served here): a mob's memories and sensors. Each brain tick first
 * records the living entities within 16 blocks, nearest first, then runs the sensors.
 */
package net.minecraft.world.entity.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.ai.sensing.Sensor;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final List<Sensor<LivingEntity>> sensors = new ArrayList<>();

    public void addSensors(List<Sensor<LivingEntity>> added) {
        sensors.addAll(added);
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.get(type) != null;
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Object value = memories.get(type);
        if (value instanceof LivingEntity living && !living.isAlive()) return Optional.empty();
        return Optional.ofNullable((U) value);
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        memories.put(type, value);
    }

    public void eraseMemory(MemoryModuleType<?> type) {
        memories.remove(type);
    }

    public void tick(ServerLevel level, LivingEntity owner) {
        // Unlike the game, which fills this memory from a sensor that checks line of sight, every
        // living entity in range is recorded, seen or not.
        List<LivingEntity> seen = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(16), other -> other != owner && other.isAlive()));
        seen.sort(Comparator.comparingDouble(owner::distanceToSqr));
        setMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES, new NearestVisibleLivingEntities(seen));
        sensors.forEach(sensor -> sensor.tick(level, owner));
    }
}
