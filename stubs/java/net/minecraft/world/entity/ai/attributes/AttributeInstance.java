/* Stand-in for Minecraft (not served here): one attribute's value on an entity. */
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        baseValue = value;
    }

    /**
     * Gives the base value unchanged in this stub; Minecraft applies modifiers and the attribute's
     * range.
     */
    public double getValue() {
        return baseValue;
    }
}
