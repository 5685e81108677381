/* Stand-in for Minecraft (not served here): the entities a level holds; tracking starts on add and stops on removal. */
package net.minecraft.world.level.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PersistentEntitySectionManager<T extends EntityAccess> {
    private final Map<UUID, T> entities = new LinkedHashMap<>();

    public boolean addNewEntity(T entity) {
        if (entities.putIfAbsent(entity.getUUID(), entity) != null) return false;
        startTracking(entity);
        return true;
    }

    public void removeEntity(T entity) {
        if (entities.remove(entity.getUUID(), entity)) stopTracking(entity);
    }

    void startTracking(T entity) {
    }

    void stopTracking(T entity) {
    }

    public List<T> getAll() {
        return new ArrayList<>(entities.values());
    }

    public T get(UUID uuid) {
        return entities.get(uuid);
    }
}
