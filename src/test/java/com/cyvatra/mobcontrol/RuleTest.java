/*
 * Checks the rule logic of Util.isValidMob directly in the test JVM, with no server and no mob
 * placed. Each test rewrites the config through load, changes world state on ConfigTest's level,
 * its level data or Constants, and then asks whether a zombie at (0, 64, 0) may appear for a given
 * reason. A refused or allowed answer is then asserted for each setting.
 */
package com.cyvatra.mobcontrol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The rule checks of Util.isValidMob (no mob, so no placement), run in the test's own JVM. */
class RuleTest {
    /**
     * Only the reason string changes between calls, so the answer depends on the loaded rules and
     * the current world state alone.
     */
    static boolean valid(String reason) {
        return Util.isValidMob(ConfigTest.level, Identifier.withDefaultNamespace("zombie"), new BlockPos(0, 64, 0), reason);
    }

    static void load(String... rules) throws Exception {
        StringBuilder toml = new StringBuilder("[general]\ndebug = 0\n[[mob]]\nname = \"minecraft:zombie\"\n");
        // Each fragment becomes its own [[mob.rule]] named r0, r1 and so on, in argument order.
        // The first argument is therefore the first rule in the file, and the max-per-mob case
        // below counts against "r0".
        for (int i = 0; i < rules.length; i++) toml.append("[[mob.rule]]\nname = \"r").append(i).append("\"\n").append(rules[i]).append("\n");
        ConfigTest.load(toml.toString());
    }

    @Test
    void blockRulesEndTheSearchInFileOrderAndAllRulesSkipEarlierTypes() throws Exception {
        load("type = \"block\"", "type = \"all\"");
        assertFalse(valid("NATURAL"));
        load("type = \"all\"", "type = \"block\"");
        assertTrue(valid("NATURAL"));
        // A natural rule with run = 0 refuses a NATURAL spawn, while a TRIGGERED spawn passes it
        // by and is allowed by the following all rule.
        load("type = \"natural\"\nrun = 0", "type = \"all\"");
        assertFalse(valid("NATURAL"));
        assertTrue(valid("TRIGGERED"));
    }

    @Test
    void eachConditionRefusesAndPasses() throws Exception {
        // Each key is one rule line. Runnable 0 sets a state the rule must refuse, and runnable 1
        // a state it must allow. For example, 24000 ticks refuses day "2,3" and 72000 passes it.
        Map<String, Runnable[]> cases = Map.of(
                "weather = \"rain\"", new Runnable[] {() -> ConfigTest.levelData.setRaining(false), () -> ConfigTest.levelData.setRaining(true)},
                "day = \"2,3\"", new Runnable[] {() -> Constants.SERVER_DATA.setTicks(24000), () -> Constants.SERVER_DATA.setTicks(72000)},
                "time-of-day = \"13000,23000\"", new Runnable[] {() -> ConfigTest.levelData.setDayTime(24000 + 12000), () -> ConfigTest.levelData.setDayTime(24000 + 14000)},
                "moon-phase = 4", new Runnable[] {() -> ConfigTest.levelData.setDayTime(3 * 24000), () -> ConfigTest.levelData.setDayTime(12 * 24000)},
                "max-per-mob = 2", new Runnable[] {() -> Util.mobStat(Identifier.withDefaultNamespace("zombie"), "r0", 2), () -> Constants.MOB_STATS.clear()},
                "max-per-player = 1", new Runnable[] {() -> { }, () -> ConfigTest.level.addNewPlayer(new ServerPlayer(ConfigTest.level.getServer(), ConfigTest.level, "Steve"))},
                "dimension = [\"minecraft:the_end\", \"minecraft:overworld\"]", new Runnable[] {() -> { }, () -> { }});
        // Map.of iterates in an unspecified order, so every case reloads its own config before
        // setting its states.
        for (Map.Entry<String, Runnable[]> condition : cases.entrySet()) {
            load(condition.getKey());
            condition.getValue()[0].run();
            // The dimension case sets no refusing state, so only its passing check runs here; its
            // refusal is checked after the loop with a list holding the end alone.
            if (!condition.getKey().startsWith("dimension")) assertFalse(valid("NATURAL"), condition.getKey());
            condition.getValue()[1].run();
            assertTrue(valid("NATURAL"), condition.getKey());
        }
        load("dimension = \"minecraft:the_end\"");
        assertFalse(valid("NATURAL"));
    }

    @Test
    void repeatTimersSeedFirstAndPassOnceTheirTimeHasCome() throws Exception {
        load("type = \"spawner\"\nrepeat = 5");
        // The first check of a repeat rule is refused even before any ticks are set, as it only
        // seeds the timer.
        assertFalse(valid("SPAWNER"));
        Constants.SERVER_DATA.setTicks(4);
        assertFalse(valid("SPAWNER"));
        Constants.SERVER_DATA.setTicks(5);
        // The rule passes once the tick reaches 5, and a second check at the same tick is refused
        // again.
        assertTrue(valid("SPAWNER"));
        assertFalse(valid("SPAWNER"));
    }
}
