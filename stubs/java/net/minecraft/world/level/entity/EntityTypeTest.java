/* Stand-in for Minecraft (not served here): a test that an entity is of a class. */
package net.minecraft.world.level.entity;

public record EntityTypeTest<B, T extends B>(Class<T> baseClass) {
    public static <B, T extends B> EntityTypeTest<B, T> forExactClass(Class<T> type) {
        return new EntityTypeTest<>(type);
    }

    public T tryCast(B entity) {
        return entity != null && entity.getClass() == baseClass ? baseClass.cast(entity) : null;
    }
}
