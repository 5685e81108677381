/*
 * Holds one configured mob entry, either a concrete entity id or a wildcard pattern, together with
 * its named rules. The constructor normalizes the name into a lowercase namespace:path pair.
 * isWild decides whether the entry stays a pattern or resolves to an EntityType. addRule also
 * files each rule under its spawn groups in the shared Config.rulesByGroup map.
 */
package com.cyvatra.mobcontrol.rule;

import com.cyvatra.mobcontrol.Config;
import com.cyvatra.mobcontrol.Constants;
import com.cyvatra.mobcontrol.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.EntityType;

public class MobEx implements Serializable {
    private final String name;
    private final String namespace;
    private final String path;
    EntityType<?> entityType = null;
    /**
     * Rules keyed by name, in the order they were added.
     */
    private final Map<String, MobExRule> ruleByName = new LinkedHashMap<>();

    public MobEx(String name) {
        // " Minecraft : Zombie " becomes minecraft:zombie; with split limit -1, a name like a:b:c
        // keeps only a and b. A name without a colon, such as zombie, becomes zombie:* and counts
        // as wild.
        if (name.contains(":")) {
            String[] parts = name.split(":", -1);
            this.namespace = parts[0].trim().toLowerCase();
            this.path = parts[1].trim().toLowerCase();
        } else {
            this.namespace = name.trim().toLowerCase();
            this.path = "*";
        }
        this.name = namespace + ":" + path;
    }

    public static int randomFromRange(int min, int max) {
        // max is incremented before the comparison and then serves as the exclusive bound, so
        // randomFromRange(3, 5) draws 3, 4 or 5. When min is exactly one above max, min is
        // returned directly.
        if (min == ++max) return min;
        else return Util.random.nextInt(min, max);
    }

    public static boolean can(Integer number) {
        if (number == null) return false;
        // Values of 100 or more always pass, and 0 or below always fail. Otherwise a draw from 0
        // to 99 must not exceed number, so can(25) passes on draws 0 through 25.
        if (number > 99) return true;
        else return number > 0 && Util.random.nextInt(100) <= number;
    }

    public String name() {
        return this.name;
    }

    @SuppressWarnings("all")
    public EntityType<?> entityType() {
        // The lookup is cached once it succeeds; an unknown id leaves the field null and is looked
        // up again on the next call.
        if (this.entityType == null && !this.isWild()) {
            Optional<EntityType<?>> optional = EntityType.byString(this.name);
            optional.ifPresent(entityType -> {
                this.entityType = entityType;
            });
        }
        return this.entityType;
    }

    public void addRule(MobExRule rule) {
        // Only the first rule with a given name is kept, and only that rule gets its groups
        // registered.
        if (this.ruleByName.containsKey(rule.name)) {
            Constants.LOG.warn("Skipping duplicate rule name: {}", rule.name);
            return;
        }
        this.ruleByName.put(rule.name, rule);

        if (rule.spawn.group != null) {
            rule.spawn.group.forEach(s -> Config.rulesByGroup.computeIfAbsent(s, x -> new ArrayList<>()).add(rule));
        }
    }

    public MobExRule getRule(String name) {
        return this.ruleByName.get(name);
    }

    public Collection<MobExRule> getAllRules() {
        return this.ruleByName.values();
    }

    /**
     * A * anywhere in either part marks the entry as a pattern, so it is never resolved to a type.
     */
    public boolean isWild() {
        return this.namespace.contains("*") || this.path.contains("*");
    }
}
