package com.cyvatra.mobcontrol;

import static com.cyvatra.mobcontrol.CommandTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Every kind of spawn is decided by the rules. */
class SpawnTest {
    static String mob(String name, String rule) {
        // Writes one [[mob]] entry with a single [[mob.rule]] holding the given key lines. An
        // empty rule string gives a rule with no keys, as the dragon test uses for the cow.
        return "[[mob]]\nname = \"" + name + "\"\n  [[mob.rule]]\n" + rule + "\n";
    }

    /** Both texts were printed, the first one earlier. */
    static void assertBefore(String output, String first, String then) {
        int at = output.indexOf(first);
        // then is searched from the index of first, so it must start after the first match. If
        // first is missing, at is -1 and the check fails with the whole output in the message.
        assertTrue(at >= 0 && output.indexOf(then, at) > at, first + " before " + then + "\n" + output);
    }

    static List<String> lines(String output, String prefix) {
        // Callers end the prefix with a space, so "minecraft:zombie " does not also match longer
        // ids that start the same way.
        return output.lines().filter(line -> line.startsWith(prefix)).toList();
    }

    static double[] position(String listing) {
        // Reads the three numbers after the first " at ". A listing like "... at 2.5 64.0 0.5 ..."
        // gives {2.5, 64.0, 0.5}, and anything after the third number is ignored.
        String[] at = listing.split(" at ")[1].split(" ");
        return new double[] {Double.parseDouble(at[0]), Double.parseDouble(at[1]), Double.parseDouble(at[2])};
    }

    @Test
    void naturalSpawnsAreAllowedOrRefusedAndUnlistedMobsRemoved() throws Exception {
        // The zombie rule needs light-block 0. The first zombie, in the dark, spawns; once
        // glowstone sits beside (0, 64, 0), the same spawn is refused. The pig has no entry and is
        // refused.
        String output = ServerRun.run(mob("minecraft:zombie", "type = \"natural\"\nlight-block = 0"),
                "standin spawn minecraft:zombie 0 64 0", "setblock 1 64 0 glowstone", "standin spawn minecraft:zombie 0 64 0",
                "standin spawn minecraft:pig 5 64 5");
        assertBefore(output, "Spawned minecraft:zombie", "Spawn of minecraft:zombie was refused");
        assertTrue(output.contains("Spawn of minecraft:pig was refused"), output);
    }

    @Test
    void positionalConditionsReadTheWorld() throws Exception {
        // The vex and cow are summoned first as neighbours for the nearby counts. Every positional
        // check is then tried once on the bare world, and again after the stone roofs, the forest
        // biome and the village box are set up.
        String output = ServerRun.run(mob("minecraft:skeleton", "can-see-sky = false") + mob("minecraft:creeper", "biome = \"minecraft:forest\"")
                        + mob("minecraft:witch", "biome-tag = \"minecraft:is_forest\"") + mob("minecraft:spider", "structure = [\"minecraft:village_plains\"]")
                        + mob("minecraft:husk", "max-nearby = 1\nmax-nearby-range = 5") + mob("minecraft:zombie", "light-sky = \"<5\"")
                        + mob("minecraft:pig", "max-nearby = 1\nmax-nearby-range = 5") + mob("minecraft:vex", "type = \"command\"") + mob("minecraft:cow", "type = \"command\""),
                "summon minecraft:vex 30 64 32", "summon minecraft:cow 50 64 50", "standin spawn minecraft:pig 51 64 50",
                "standin spawn minecraft:skeleton 5 64 5", "standin spawn minecraft:creeper 0 64 9", "standin spawn minecraft:witch 0 64 12",
                "standin spawn minecraft:spider 20 64 20", "standin spawn minecraft:zombie 30 64 40", "standin spawn minecraft:husk 30 64 30",
                "setblock 5 70 5 stone", "setblock 30 70 40 stone", "standin biome minecraft:forest", "standin structure minecraft:village_plains 15 60 15 25 70 25",
                "standin spawn minecraft:skeleton 5 64 5", "standin spawn minecraft:creeper 0 64 9", "standin spawn minecraft:witch 0 64 12",
                "standin spawn minecraft:spider 20 64 20", "standin spawn minecraft:zombie 30 64 40", "standin spawn minecraft:husk 31 64 30");
        for (String type : List.of("skeleton", "creeper", "witch", "spider", "zombie")) {
            // Each of these five is refused in the first round and spawned in the second, once the
            // world meets its condition.
            assertBefore(output, "Spawn of minecraft:" + type + " was refused", "Spawned minecraft:" + type);
        }
        // The first husk spawns, though the vex stands two blocks away. The second husk, one block
        // from the first, is refused under max-nearby 1.
        assertBefore(output, "Spawned minecraft:husk", "Spawn of minecraft:husk was refused");
        // The pig spawns one block from the cow, so the cow does not use up the pig's max-nearby
        // of 1.
        assertTrue(output.contains("Spawned minecraft:pig"), output);
    }

    @Test
    void coolDownNameFilterAndBabyDecideToo() throws Exception {
        // The cows have a 100-tick cool-down. The zombie entry applies only to names matching
        // "boss", and its rule requires a baby.
        String config = mob("minecraft:cow", "cool-down = 100") + "[[mob]]\nname = \"minecraft:zombie\"\nname-filter = \"boss\"\n  [[mob.rule]]\n  is-baby = true\n";
        String output = ServerRun.run(config, "standin spawn minecraft:cow 0 64 0", "standin spawn minecraft:cow 0 64 0", "tick step 101",
                "standin spawn minecraft:cow 0 64 0", "summon minecraft:zombie 5 64 5 {CustomName:\"Boss\"}",
                "summon minecraft:zombie 5 64 5 {CustomName:\"Boss\",IsBaby:1b}", "summon minecraft:zombie 5 64 5 {IsBaby:1b}");
        // The spawn lines carry extra text, so each "Spawned" line is cut down to that word.
        // Expected: the first cow spawns, the second is refused within the cool-down, and the
        // third spawns after 101 ticks.
        assertEquals(List.of("Spawned", "Spawn of minecraft:cow was refused", "Spawned"),
                lines(output, "Spawn").stream().map(line -> line.startsWith("Spawned") ? "Spawned" : line).toList(), output);
        // A named adult and an unnamed baby are both refused. Only the baby named Boss is
        // summoned.
        assertEquals(List.of("Unable to summon entity", "Summoned new Boss", "Unable to summon entity"),
                output.lines().filter(line -> line.startsWith("Unable") || line.startsWith("Summoned")).toList(), output);
    }

    @Test
    void countAndPlacementFollowTheSpawnKeys() throws Exception {
        // Each rule is summoned by its rule name. The herd is three cows between 2 and 4 blocks
        // away at y 64. Mossy pigs need a moss block as spawn point, and dark zombies run
        // additional checks one block out.
        String output = ServerRun.run(mob("minecraft:cow", "name = \"herd\"\nspawn.count = 3\nspawn.count-spread = 1\nspawn.distance = \"2,4\"\nspawn.at-y = 64")
                        + mob("minecraft:pig", "name = \"mossy\"\nspawn.point = [\"block:minecraft:moss_block\"]\nspawn.distance = 1\nspawn.tries = 20")
                        + mob("minecraft:zombie", "name = \"dark\"\nspawn.additional-checks = 1\nspawn.distance = 1\nspawn.at-y = 64"),
                "setblock 0 65 0 glowstone", "mobcontrol admin summon minecraft:zombie dark", "setblock 0 65 0 air", "mobcontrol admin summon minecraft:zombie dark",
                "mobcontrol admin summon minecraft:cow herd", "tick step 1", "mobcontrol admin summon minecraft:pig mossy",
                "setblock 1 63 0 moss_block", "setblock -1 63 0 moss_block", "setblock 0 63 1 moss_block", "setblock 0 63 -1 moss_block",
                "mobcontrol admin summon minecraft:pig mossy", "standin mobs");
        // The commands summon "dark" twice, first under glowstone and then without it. They summon
        // "mossy" first with no moss and then with four moss blocks around the origin.
        List<String> cows = lines(output, "minecraft:cow ");
        assertEquals(3, cows.size(), output);
        for (String cow : cows) {
            double[] at = position(cow);
            double distance = Math.hypot(at[0] - 0.5, at[2] - 0.5);
            // The distance is taken from the centre of block (0, 0), at 0.5, 0.5. The accepted
            // band of 1.2 to 5 is wider than the configured 2 to 4.
            assertTrue(at[1] == 64 && distance >= 1.2 && distance <= 5, cow);
        }
        // Only one of the two dark summons may have placed a zombie.
        assertEquals(1, lines(output, "minecraft:zombie ").size(), output);
        List<String> pigs = lines(output, "minecraft:pig ");
        assertEquals(1, pigs.size(), output);
        // The pig must stand on one of the four moss columns beside the origin. For example, x 1.5
        // and z 0.5 give 1 + 0 = 1.
        assertEquals(1, Math.abs(position(pigs.get(0))[0] - 0.5) + Math.abs(position(pigs.get(0))[2] - 0.5), pigs.get(0));
    }

    @Test
    void vanillaSummonGoesThroughTheRules() throws Exception {
        String output = ServerRun.run(mob("minecraft:cow", "type = \"command\"") + mob("minecraft:pig", "type = \"block\""),
                "summon minecraft:cow", "summon minecraft:pig");
        // A command-only rule lets the vanilla summon of a cow through, while a block-only rule
        // makes the pig summon fail.
        assertTrue(output.contains("Summoned new Cow") && output.contains("Unable to summon entity"), output);
    }

    @Test
    void spawnerSpawnsByRuleCountsAndIsReplacedWhenUsedUp() throws Exception {
        // A spawner with a player nearby runs for 30 ticks under repeat 10. It is capped at 2
        // spawns, and cobblestone is set to replace it when it is used up.
        String output = ServerRun.run(mob("minecraft:zombie", "type = \"spawner\"\nrepeat = 10\nmax-spawner = 2\nmax-spawner-block = \"minecraft:cobblestone\"\nspawn.count = 2"),
                "standin player Steve 0 64 0", "setblock 3 64 3 spawner{SpawnData:{entity:{id:\"minecraft:zombie\"}}}", "tick step 30",
                "kill @n[type=minecraft:zombie]", "mobcontrol admin show max-spawner-counts", "standin events",
                "kill @e[type=minecraft:zombie]", "mobcontrol admin show max-spawner-counts", "execute if block 3 64 3 cobblestone");
        // Counts are keyed by dimension and block position. Two spawns and the one kill made so
        // far must be listed.
        assertTrue(output.contains("minecraft:overworld@3,64,3 @ 3 64 3") && output.contains("Spawned:2: Killed:1"), output);
        assertTrue(output.contains("level event 2004 at 3 64 3"), output);
        // After every zombie is killed, the counts show "(none)" and the execute check finds
        // cobblestone where the spawner stood.
        assertTrue(output.contains("  (none)") && output.contains("Test passed"), output);
    }

    @Test
    void spawnerCountsSurviveARestartAndReplacingTheBlockDropsThem() throws Exception {
        // Both runs share one world folder, so the second server starts with the counts the first
        // one saved.
        Path dir = ServerRun.newWorld();
        String config = mob("minecraft:zombie", "type = \"spawner\"\nrepeat = 10\nmax-spawner = 2\nspawn.count = 2");
        ServerRun.run(dir, List.of(), config, "standin player Steve 0 64 0", "setblock 3 64 3 spawner{SpawnData:{entity:{id:\"minecraft:zombie\"}}}", "tick step 30");
        String output = ServerRun.run(dir, List.of(), config, "standin player Steve 0 64 0", "gamemode creative Steve", "tick step 30",
                "kill @n[type=minecraft:zombie]", "mobcontrol admin show max-spawner-counts", "setblock 3 64 3 air", "setblock 3 64 3 spawner{SpawnData:{entity:{id:\"minecraft:zombie\"}}}",
                "tick step 30", "mobcontrol admin show max-spawner-counts");
        // After the restart the saved count takes the kill. Replacing the spawner block then
        // starts a fresh count, with no kills.
        assertBefore(output, "Spawned:2: Killed:1", "Spawned:2: Killed:0");
    }

    @Test
    void spawnerCountsOnlyTheCopiesItPlaced() throws Exception {
        // The spawner hangs at y 100, where the only ground one block away is the stone at (1, 99,
        // 0). Many of the six copies per try can therefore find no place.
        String output = ServerRun.run(mob("minecraft:zombie", "type = \"spawner\"\nrepeat = 10\nmax-spawner = 6\nspawn.count = 6\nspawn.distance = \"1,1\"\nspawn.point = [\"mobcontrol:ground\"]"),
                "standin player Steve 0 95 0", "gamemode creative Steve", "setblock 1 99 0 stone", "setblock 0 100 0 spawner{SpawnData:{entity:{id:\"minecraft:zombie\"}}}",
                "tick step 300", "standin mobs", "mobcontrol admin show max-spawner-counts");
        int zombies = lines(output, "minecraft:zombie ").size();
        // The recorded spawn count must equal the number of zombies actually listed, and at least
        // one must exist.
        assertTrue(zombies > 0 && output.contains("Spawned:" + zombies + ": Killed:0"), output);
    }

    @Test
    void aSpawnerTakesTheRuleOfItsNewMobType() throws Exception {
        // Only pigs have a rule. The spawner first holds a cow, then is reset to a pig, and only
        // the pig rule is expected to produce a mob.
        String output = ServerRun.run(mob("minecraft:pig", "type = \"spawner\"\nrepeat = 10"), "standin player Steve 0 64 0", "gamemode creative Steve",
                "setblock 3 64 3 spawner{SpawnData:{entity:{id:\"minecraft:cow\"}}}", "tick step 30",
                "setblock 3 64 3 spawner{SpawnData:{entity:{id:\"minecraft:pig\"}}}", "tick step 60", "standin mobs");
        assertTrue(output.contains("minecraft:pig "), output);
    }

    @Test
    void controlSpawnsAroundPlayersOnTheirTimer() throws Exception {
        // A control rule with repeat 20 runs for 45 ticks around a player standing at the origin.
        String output = ServerRun.run(mob("minecraft:zombie", "type = \"control\"\nrepeat = 20"), "standin player Steve 0 64 0", "gamemode creative Steve", "tick step 45", "standin mobs");
        List<String> zombies = lines(output, "minecraft:zombie ");
        assertEquals(2, zombies.size(), output);
        double[] at = position(zombies.get(0));
        // Math.hypot(x, z) measures the horizontal distance from the player's column at (0, 0).
        assertTrue(Math.hypot(at[0], at[2]) >= 23, zombies.get(0));
    }

    @Test
    void golemsCountAsTriggerAndHivesReleaseBeesOnlyWhereAllowed() throws Exception {
        // Golems are built from blocks, and the hive holds one bee that may leave after 5 ticks.
        // The mobs are listed once before the rain and once after.
        String output = ServerRun.run(mob("minecraft:iron_golem", "type = \"trigger\"") + mob("minecraft:snow_golem", "type = \"natural\"")
                        + mob("minecraft:bee", "weather = \"rain\""),
                "setblock 10 64 10 iron_block", "setblock 10 65 10 iron_block", "setblock 9 65 10 iron_block", "setblock 11 65 10 iron_block",
                "setblock 10 66 10 carved_pumpkin", "setblock 0 64 0 snow_block", "setblock 0 65 0 snow_block", "setblock 0 66 0 carved_pumpkin",
                "setblock 20 64 20 beehive{bees:[{entity_data:{id:\"minecraft:bee\"},min_ticks_in_hive:5}]}", "tick step 10", "standin mobs",
                "weather rain", "tick step 10", "standin mobs");
        // Across both listings, the iron golem appears in each, the natural-only snow golem in
        // neither, and the bee only in the listing taken after rain starts.
        assertEquals(2, count(output, "minecraft:iron_golem "), output);
        assertEquals(0, count(output, "minecraft:snow_golem "), output);
        assertEquals(1, count(output, "minecraft:bee "), output);
    }

    @Test
    void generationCheckSkipsTheRulesWhileGenerating() throws Exception {
        // With use-generation-check on, the sheep made while "standin generate" runs is spawned
        // without any rule. The pig spawned afterwards is refused, as it has no entry.
        String output = ServerRun.run("[general]\nuse-generation-check = 1\n" + mob("minecraft:cow", "type = \"natural\""),
                "standin generate 100 64 100", "standin spawn minecraft:pig 0 64 0", "tick step 1", "standin mobs");
        assertTrue(output.contains("Spawned minecraft:sheep") && output.contains("Spawn of minecraft:pig was refused"), output);
        // Only one listed mob is in the overworld.
        assertEquals(1, count(output, " in minecraft:overworld "), output);
    }

    @Test
    void aNaturalDragonThatNoRuleAllowsEndsTheFight() throws Exception {
        // With no config, the default is written, and the natural dragon stays in the end.
        String output = ServerRun.run(null, "tick step 1", "standin mobs", "execute in minecraft:the_end if block 0 65 0 dragon_egg");
        assertTrue(output.contains("minecraft:ender_dragon "), output);
        // Only the cow has a rule, so no rule allows the dragon.
        output = ServerRun.run(mob("minecraft:cow", ""), "tick step 1", "execute in minecraft:the_end if block 0 64 0 bedrock",
                "execute in minecraft:the_end if block 96 75 0 end_gateway", "execute in minecraft:the_end if block 0 65 0 dragon_egg",
                "execute in minecraft:the_end if block 91 75 29 end_gateway", "tick step 3", "standin mobs");
        assertEquals(0, count(output, "minecraft:ender_dragon "), output);
        // The four execute checks report in order: bedrock, the first gateway and the egg are
        // present; the gateway at 91 75 29 is absent.
        assertEquals(List.of("Test passed", "Test passed", "Test passed", "Test failed"), lines(output, "Test "), output);
    }
}
