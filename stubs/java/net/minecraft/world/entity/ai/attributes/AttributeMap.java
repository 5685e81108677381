/* Stand-in for Minecraft (not served here): an entity's attributes. */
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        // Makes an instance for every supplied attribute at once; Minecraft creates each lazily on
        // first lookup.
        supplier.values().forEach((attribute, value) -> instances.put(attribute, new AttributeInstance(attribute, value)));
    }

    /** Null when the entity has no such attribute. */
    public AttributeInstance getInstance(Attribute attribute) {
        return instances.get(attribute);
    }

    public double getValue(Attribute attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.id());
        return instance.getValue();
    }

    public Collection<AttributeInstance> getInstances() {
        return instances.values();
    }
}
