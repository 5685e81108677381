/* Stand-in for Minecraft (not served here): the living entities a mob sees, nearest first. */
package net.minecraft.world.entity.ai.memory;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.world.entity.LivingEntity;

public class NearestVisibleLivingEntities {
    private final List<LivingEntity> entities;

    public NearestVisibleLivingEntities(List<LivingEntity> entities) {
        this.entities = entities;
    }

    public static NearestVisibleLivingEntities empty() {
        return new NearestVisibleLivingEntities(List.of());
    }

    /**
     * Takes the first match in list order and tests no line of sight, unlike Minecraft.
     */
    public Optional<LivingEntity> findClosest(Predicate<LivingEntity> filter) {
        return entities.stream().filter(filter).findFirst();
    }

    public Stream<LivingEntity> find(Predicate<LivingEntity> filter) {
        return entities.stream().filter(filter);
    }
}
