/*
 * Checks targeting and per-tick behaviours by starting a server with ServerRun.run, giving it a
 * config built from SpawnTest.mob pieces and a list of console lines, then reading the printed
 * output. Each test places mobs, steps game ticks, then prints the mob listing with "standin mobs"
 * or block checks with "execute if block". The helpers target and targets pull each mob's target
 * type out of that listing, and MobSetupTest.listing returns a whole mob entry for goal and effect
 * checks.
 */
package com.cyvatra.mobcontrol;

import static com.cyvatra.mobcontrol.MobSetupTest.listing;
import static com.cyvatra.mobcontrol.SpawnTest.mob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Targeting and the rule's behaviour, over game ticks. */
class BehaviourTest {
    /**
     * A rule body that only sets run to 100, used for the mobs that are meant to be targeted.
     */
    static final String ALLOW = "run = 100";

    /**
     * Returns the target of the first listed mob of the type; it throws IndexOutOfBoundsException
     * when no such mob is listed.
     */
    static String target(String output, String type) {
        return targets(output, type).get(0);
    }

    /** The target type of each listed mob of the type. */
    static List<String> targets(String output, String type) {
        List<String> lines = output.lines().toList();
        List<String> found = new ArrayList<>();
        // The loop stops one short of the end, so lines.get(i + 1) always exists. The trailing
        // space in the prefix keeps "minecraft:zombie" from matching "minecraft:zombie_villager".
        // From the following line the first nine characters are dropped and the first word is
        // kept; the tests read "none" as no target.
        for (int i = 0; i < lines.size() - 1; i++) {
            if (lines.get(i).startsWith(type + " ")) found.add(lines.get(i + 1).substring(9).split(" ")[0]);
        }
        return found;
    }

    @Test
    void attackListsChooseAndRefuseTargets() throws Exception {
        // Four attack lists run at once. The zombie must pick the cow, the zoglin the pig and the
        // frog the husk, while the husk, whose allow-attack holds only the pig, ends with no
        // target.
        String output = ServerRun.run(mob("minecraft:zombie", "set.attack = [\"minecraft:cow\"]") + mob("minecraft:husk", "set.allow-attack = [\"minecraft:pig\"]")
                        + mob("minecraft:zoglin", "set.attack = [\"minecraft:pig\"]") + mob("minecraft:frog", "set.attack = [\"minecraft:husk\"]")
                        + mob("minecraft:cow", ALLOW) + mob("minecraft:pig", ALLOW),
                "standin player Steve 0 64 0", "summon minecraft:zombie 2 64 0", "summon minecraft:cow 6 64 0", "summon minecraft:husk -2 64 0",
                "summon minecraft:zoglin 0 64 3", "summon minecraft:pig 0 64 12", "summon minecraft:frog -5 64 0", "tick step 2", "standin mobs");
        assertTrue(target(output, "minecraft:zombie").equals("minecraft:cow"), output);
        assertTrue(target(output, "minecraft:husk").equals("none"), output);
        assertTrue(target(output, "minecraft:zoglin").equals("minecraft:pig"), output);
        assertTrue(target(output, "minecraft:frog").equals("minecraft:husk"), output);
    }

    @Test
    void onHurtTargetsTheAttackerAlertsOthersAndSameTypeHurtersAreIgnored() throws Exception {
        // Hurting one cow must set both cows on the player. The slime must target the player
        // through GenericHurtByTargetGoal. Zombie A, hurt by zombie B at 80,64,80 away from the
        // others, must stay without a target.
        String output = ServerRun.run(mob("minecraft:cow", "set.on-hurt = \"all\"") + mob("minecraft:slime", "set.on-hurt = \"self\"")
                        + mob("minecraft:zombie", "set.allow-same-type-target = false"),
                "standin player Steve 0 64 0", "summon minecraft:cow 6 64 0", "summon minecraft:cow 8 64 0",
                "summon minecraft:slime -6 64 0", "summon minecraft:zombie 80 64 80 {CustomName:\"A\"}", "summon minecraft:zombie 81 64 80 {CustomName:\"B\"}",
                "tick step 1", "damage @n[type=minecraft:cow] 1 player_attack by Steve", "damage @n[type=minecraft:slime] 1 player_attack by Steve",
                "damage @e[name=A] 1 mob_attack by @e[name=B]", "tick step 2", "standin mobs");
        assertEquals(List.of("minecraft:player", "minecraft:player"), targets(output, "minecraft:cow"), output);
        assertTrue(target(output, "minecraft:slime").equals("minecraft:player"), output);
        assertTrue(listing(output, "minecraft:slime").contains("GenericHurtByTargetGoal"), output);
        assertTrue(target(output, "minecraft:zombie").equals("none"), output);
    }

    @Test
    void experimentalBrainTargetingUsesTheAttackList() throws Exception {
        String rules = mob("minecraft:frog", "set.attack = [\"minecraft:cow\"]") + mob("minecraft:cow", ALLOW);
        String[] lines = {"summon minecraft:frog 0 64 0", "summon minecraft:cow 11 64 0", "tick step 1", "standin mobs"};
        // Without use-experimental the frog's attack list leaves it without a target; the same
        // rules with use-experimental = 1 make it target the cow.
        assertTrue(target(ServerRun.run(rules, lines), "minecraft:frog").equals("none"));
        String output = ServerRun.run("[general]\nuse-experimental = 1\n" + rules, lines);
        assertTrue(target(output, "minecraft:frog").equals("minecraft:cow"), output);
    }

    @Test
    void breakBlockDigsThroughAndBatsAttackThroughTheGenericGoal() throws Exception {
        // The zombie at 0,64,8 must dig through the cobblestone pair at 0,64,5 while the bedrock
        // pair at 20,64,5 stays, so both execute checks pass and no "Test failed" appears. The bat
        // must kill the cow, which shows as dropped leather and no cow line.
        String output = ServerRun.run(mob("minecraft:zombie", "set.break-block = 100\nset.sunburn = 0") + mob("minecraft:bat", "set.attack = [\"minecraft:cow\"]")
                        + mob("minecraft:cow", ALLOW),
                "standin player Steve 0 64 0", "setblock 0 64 5 cobblestone", "setblock 0 65 5 cobblestone", "setblock 20 64 5 bedrock",
                "setblock 20 65 5 bedrock", "summon minecraft:zombie 0 64 8", "summon minecraft:zombie 20 64 8", "summon minecraft:cow 40 64 40",
                "summon minecraft:bat 43 66 43", "tick step 80", "execute if block 0 64 5 air", "execute if block 20 64 5 bedrock", "standin mobs");
        assertFalse(output.contains("Test failed"), output);
        assertTrue(output.contains("item 1 minecraft:leather") && !output.contains("\nminecraft:cow "), output);
        assertTrue(listing(output, "minecraft:bat").contains("GenericAttackGoal"), output);
        assertTrue(listing(output, "minecraft:zombie").contains("BreakBlocksGoal"), output);
    }

    @Test
    void aiStepBehavioursFollowTheRule() throws Exception {
        String output = ServerRun.run(mob("minecraft:cow", "set.eat-plants = 100\nset.eat-plants-heals = 100\nset.sunburn = 100")
                        + mob("minecraft:chicken", "set.cut-grass = 100") + mob("minecraft:sheep", "set.plant-flowers = 100")
                        + mob("minecraft:pig", "set.plant-trees = 100") + mob("minecraft:husk", ALLOW)
                        + mob("minecraft:zombie", "set.place-block = 100\nset.climb = 100\nset.spread-fire = 100"),
                "setblock 20 64 20 wheat", "summon minecraft:cow 20 64 20", "setblock 25 64 20 wheat", "summon minecraft:husk 25 64 20",
                "setblock 50 64 50 short_grass", "summon minecraft:chicken 50 64 50", "summon minecraft:sheep 30 64 30", "summon minecraft:pig 40 64 40",
                "setblock 0 64 0 stone", "setblock 0 65 0 stone", "standin player Steve 0 66 0", "summon minecraft:zombie 2 64 0", "summon minecraft:husk 2 64 0",
                "tick step 10", "standin mobs", "tick step 110", "execute if block 20 64 20 air", "execute if block 25 64 20 wheat", "execute if block 50 64 50 air",
                "execute if block 30 64 30 dandelion", "execute if block 40 64 40 air", "execute if block 1 64 0 moss_block", "standin mobs");
        // The six execute checks print in this order: wheat eaten by the cow, wheat kept under the
        // husk, grass cut, dandelion planted, then 40,64,40 no longer air where the pig plants
        // trees (hence the one failure), and moss placed by the zombie.
        assertTrue(output.contains("Test passed\nTest passed\nTest passed\nTest passed\nTest failed\nTest passed"), output);
        // Sunburn 100 must set the cow on fire and eat-plants-heals must give it regeneration; the
        // zombie must carry a speed effect and nonzero motion.
        assertTrue(listing(output, "minecraft:cow").contains("fire") && listing(output, "minecraft:cow").contains("minecraft:regeneration"), output);
        String zombie = listing(output, "minecraft:zombie");
        assertTrue(zombie.contains("minecraft:speed(") && !zombie.contains("motion 0.00 0.00 0.00"), zombie);
        // Splitting on the husk prefix puts the second husk line of the whole output at index 2,
        // and that line must show fire.
        assertTrue(output.split("\nminecraft:husk ")[2].split("\n")[0].contains("fire"), output);
    }
}
