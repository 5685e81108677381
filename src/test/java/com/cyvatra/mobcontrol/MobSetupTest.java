/*
 * Checks that a mob given a rule is set up from it: equipment, attributes, effects, boss bar,
 * loot, mount, group, conversion, command override, spawn sound and poof, and saving the rule with
 * the mob. Each test force-summons or spawns mobs on a running server, steps a tick or two, and
 * reads the mob's entry from "standin mobs" through listing, which BehaviourTest also uses.
 */
package com.cyvatra.mobcontrol;

import static com.cyvatra.mobcontrol.CommandTest.count;
import static com.cyvatra.mobcontrol.SpawnTest.mob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A mob that got a rule is set up from it. */
class MobSetupTest {
    /**
     * Finds the mob's own line by its leading newline and trailing space, then returns it through
     * the end of the first "  goals" line after it. A missing type fails with the whole output.
     */
    static String listing(String output, String type) {
        int at = output.indexOf("\n" + type + " ");
        assertTrue(at >= 0, type + "\n" + output);
        int goals = output.indexOf("\n  goals", at);
        return output.substring(at + 1, output.indexOf('\n', goals + 1));
    }

    @Test
    void equipmentTablesFillTheSlots() throws Exception {
        String output = ServerRun.run(mob("minecraft:zombie", """
                name = "armed"
                  [[mob.rule.head]]
                  name = "minecraft:iron_helmet[damage=5]"
                  drop = 25
                  [[mob.rule.mainhand]]
                  name = "minecraft:diamond_sword, minecraft:iron_axe"
                  group = "weapon"
                  [[mob.rule.offhand]]
                  name = "minecraft:no_such_item"
                """), "mobcontrol admin force-summon minecraft:zombie armed", "tick step 1", "standin mobs");
        String zombie = listing(output, "minecraft:zombie");
        // drop = 25 shows as 0.25 and the [damage=5] component carries over. The weapon group
        // yields exactly one of its two items, and the unknown offhand item leaves the slot empty
        // and logs an error.
        assertTrue(zombie.contains("head=1 minecraft:iron_helmet damage 5 drop 0.25"), zombie);
        assertEquals(1, count(zombie, "mainhand=1 minecraft:diamond_sword") + count(zombie, "mainhand=1 minecraft:iron_axe"), zombie);
        assertFalse(zombie.contains("offhand="), zombie);
        assertTrue(output.contains("Error getting item stack"), output);
    }

    @Test
    void attributesAndLooksAreSet() throws Exception {
        String output = ServerRun.run(mob("minecraft:zombie", """
                name = "boss"
                set.health = 40
                set.damage = 7
                set.knockback = 2
                set.movement-speed = 30
                set.follow-range = 20
                set.size = 150
                set.xp = 12
                set.baby = 100
                set.name = "Big Bob"
                set.name-always-shown = 1
                  [[mob.rule.effect]]
                  name = "minecraft:speed"
                  duration = 200
                  amplifier = 1
                """) + mob("minecraft:bee", "name = \"fast\"\nset.flying-speed = 90"),
                "mobcontrol admin force-summon minecraft:zombie boss", "mobcontrol admin force-summon minecraft:bee fast", "tick step 1", "standin mobs");
        String zombie = listing(output, "minecraft:zombie");
        // Percent values are divided by 100: movement-speed 30 gives 0.3, size 150 gives scale 1.5
        // and flying-speed 90 gives 0.9. The 200-tick effect reads 199 after one tick.
        for (String expected : List.of("health 40.0/40.0 baby name \"Big Bob\" shown", "xp 12", "minecraft:speed(199,1)", "max_health=40.0",
                "movement_speed=0.3", "scale=1.5", "attack_knockback=2.0", "follow_range=20.0", "attack_damage=7.0")) {
            assertTrue(zombie.contains(expected), expected + "\n" + zombie);
        }
        assertTrue(listing(output, "minecraft:bee").contains("flying_speed=0.9"), output);
    }

    @Test
    void bossBarFollowsHealthAndGoesWithTheMob() throws Exception {
        String output = ServerRun.run(mob("minecraft:zombie", "name = \"boss\"\nset.boss-bar = \"Bob:blue:notched_6\""),
                "standin player Steve 0 64 0", "gamemode creative Steve", "mobcontrol admin force-summon minecraft:zombie boss", "tick step 1",
                "damage @e[type=minecraft:zombie] 5", "tick step 1", "standin players", "kill @e[type=minecraft:zombie]", "standin players");
        // Five damage on 20 health leaves 15, so progress is 15 / 20 = 0.75. After the kill the
        // bar is gone, so "boss bar" appears only once.
        assertTrue(output.contains("  boss bar \"Bob\" blue notched_6 progress 0.75"), output);
        assertEquals(1, count(output, "boss bar"), output);
    }

    @Test
    void lootTablesReplaceTheDrops() throws Exception {
        String output = ServerRun.run(mob("minecraft:zombie", "name = \"rich\"\n  [[mob.rule.loot]]\n  name = \"minecraft:diamond\"\n  quantity = 3")
                        + mob("minecraft:husk", "name = \"plain\""),
                "mobcontrol admin force-summon minecraft:zombie rich", "mobcontrol admin force-summon minecraft:husk plain", "tick step 1",
                "kill @e[type=minecraft:zombie]", "kill @e[type=minecraft:husk]", "standin mobs");
        // Exactly three diamonds and one rotten flesh must drop: the zombie's loot table gives the
        // diamonds, and the husk's rule has no loot table.
        assertEquals(1, count(output, "item 3 minecraft:diamond"), output);
        assertEquals(1, count(output, "item 1 minecraft:rotten_flesh"), output);
    }

    @Test
    void mountGroupConvertCommandSnbtSoundPoofAndFinalize() throws Exception {
        // The cmd and to-dolly rules are appended right after the cow's mob block, so they are
        // further rules of the cow.
        String output = ServerRun.run(mob("minecraft:zombie", """
                name = "leader"
                set.mount = "minecraft:pig"
                spawn.group = ["pack"]
                spawn.sound = "minecraft:entity.zombie.ambient"
                spawn.poof = 100
                spawn.finalize = true
                """) + mob("minecraft:pig", "name = \"pig\"\nspawn.finalize = false") + mob("minecraft:skeleton", "name = \"packmate\"\nspawn.group = [\"pack\"]")
                        + mob("minecraft:cow", "name = \"to-sheep\"\nspawn.convert = \"minecraft:sheep\"")
                        + "  [[mob.rule]]\n  name = \"cmd\"\n  command-override = \"setblock <x> <y> <z> stone\"\n"
                        + "  [[mob.rule]]\n  name = \"to-dolly\"\n  spawn.convert = \"sheep\"\n"
                        + mob("minecraft:sheep", "name = \"sheep\"\nset.health = \"20,60\"\nset.snbt = \"{CustomName:\\\"Dolly\\\"}\""),
                "standin spawn minecraft:zombie 0 64 0", "mobcontrol admin force-summon minecraft:cow to-sheep", "tick step 2",
                "mobcontrol admin force-summon minecraft:cow to-dolly", "execute positioned 8 64 8 run mobcontrol admin force-summon minecraft:cow cmd",
                "tick step 2", "standin mobs", "standin events", "execute if block 8 64 8 stone");
        // The zombie must ride a pig and be finalized, while the pig, whose rule turns finalize
        // off, is not. The pack group brings exactly one skeleton, and no cow is left after both
        // conversions and the command override.
        assertTrue(listing(output, "minecraft:zombie").contains("riding minecraft:pig"), output);
        assertTrue(listing(output, "minecraft:zombie").contains("finalized"), output);
        assertFalse(listing(output, "minecraft:pig").contains("finalized"), output);
        assertEquals(1, count(output, "minecraft:skeleton "), output);
        assertEquals(0, count(output, "minecraft:cow "), output);
        assertTrue(listing(output, "minecraft:sheep").contains("name \"Dolly\""), output);
        List<String> sheep = SpawnTest.lines(output, "minecraft:sheep ");
        // Both converted cows become sheep, and each sheep's health is full and between 20 and 60
        // from the "20,60" range.
        assertEquals(2, sheep.size(), output);
        for (String one : sheep) {
            String[] health = one.split(" health ")[1].split(" ")[0].split("/");
            double max = Double.parseDouble(health[1]);
            assertTrue(health[0].equals(health[1]) && max >= 20 && max <= 60, one);
        }
        // The spawn sound plays at the zombie's spot 0 64 0, and the poof shows as entity event 20
        // for the zombie. The last execute check confirms the stone placed by the command at 8 64
        // 8.
        assertTrue(output.contains("sound minecraft:entity.zombie.ambient at 0 64 0") && output.contains("entity event 20 for entity.minecraft.zombie"), output);
        assertTrue(output.contains("Test passed"), output);
    }

    @Test
    void unknownMountAndConvertTargetsLeaveTheMobAsItIs() throws Exception {
        String output = ServerRun.run(mob("minecraft:zombie", "name = \"odd\"\nset.mount = \"minecraft:unicorn\"\nspawn.convert = \"minecraft:dragonfly\""),
                "mobcontrol admin force-summon minecraft:zombie odd", "tick step 2", "standin mobs");
        // With an unknown mount and conversion target, the zombie is the only mob listed and it is
        // not riding.
        assertEquals(1, count(output, " in minecraft:overworld at "), output);
        assertFalse(listing(output, "minecraft:zombie").contains("riding"), output);
    }

    @Test
    void theRuleIsSavedWithTheMobAndRestored() throws Exception {
        Path dir = ServerRun.newWorld();
        String config = mob("minecraft:zombie", "name = \"boss\"\nset.health = 40\nset.name = \"Big Bob\"");
        // The rule is stored in the entity's data under mobcontrol:rule. After a restart on the
        // same world the zombie keeps its 40 health and name, still shows rule boss, and is
        // counted again.
        String output = ServerRun.run(dir, List.of(), config, "mobcontrol admin force-summon minecraft:zombie boss", "tick step 1",
                "data get entity @n[type=minecraft:zombie] mobcontrol:rule");
        assertTrue(output.contains("\"name\":\"boss\""), output);
        output = ServerRun.run(dir, List.of(), config, "tick step 1", "standin mobs", "mobcontrol admin show mobs");
        assertTrue(listing(output, "minecraft:zombie").contains("health 40.0/40.0 name \"Big Bob\"") && output.contains(" rule boss\n"), output);
        assertTrue(output.contains("zombie: 1, boss"), output);
    }
}
