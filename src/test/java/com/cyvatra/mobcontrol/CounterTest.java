/*
 * Checks the server and player day counters and the live mob counts by running a server with
 * zombie rules. It reads "show next-ticks", the spawn replies and the player stats. Where a world
 * folder is reused, it restarts to see that the counters were saved.
 */
package com.cyvatra.mobcontrol;

import static com.cyvatra.mobcontrol.SpawnTest.assertBefore;
import static com.cyvatra.mobcontrol.SpawnTest.mob;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The day counters and live mob counts are kept and saved. */
class CounterTest {
    @Test
    void serverDaysCountTicksJumpOnSleepAndSurviveARestart() throws Exception {
        Path dir = ServerRun.newWorld();
        String config = mob("minecraft:zombie", "type = \"natural\"\nday = 1");
        // With day = 1 the spawn at tick 10 is refused. Sleeping moves the tick to 24000 and the
        // next spawn succeeds, and a restart on the same world continues from 24000 to 24005.
        String output = ServerRun.run(dir, List.of(), config, "tick step 10", "mobcontrol admin show next-ticks", "standin spawn minecraft:zombie 200 64 200",
                "standin player Steve 0 64 0", "standin sleep Steve", "tick step 1", "mobcontrol admin show next-ticks", "standin spawn minecraft:zombie 200 64 200");
        assertBefore(output, "Current Tick: 10", "Spawn of minecraft:zombie was refused");
        assertBefore(output, "Current Tick: 24000", "Spawned minecraft:zombie");
        output = ServerRun.run(dir, List.of(), config, "tick step 5", "mobcontrol admin show next-ticks");
        assertTrue(output.contains("Current Tick: 24005"), output);
    }

    @Test
    void oldSpawnerTimersArePrunedEvery48000Ticks() throws Exception {
        // The spawner's timer entry at 3,64,3 is still listed at tick 48005 after its block is
        // gone. At 96005 the list is empty, so the next output line is the server stopping.
        String output = ServerRun.run(mob("minecraft:zombie", "name = \"spawned\"\ntype = \"spawner\"\nrepeat = 10"), "standin player Steve 0 64 0",
                "setblock 3 64 3 spawner{SpawnData:{entity:{id:\"minecraft:zombie\"}}}", "tick step 5", "setblock 3 64 3 air", "tick step 48000",
                "mobcontrol admin show next-ticks", "tick step 48000", "mobcontrol admin show next-ticks");
        assertBefore(output, "Current Tick: 48005\n  SPAWNER:spawned:10:10:minecraft:zombie:minecraft:overworld@3,64,3", "Current Tick: 96005");
        assertTrue(output.split("Current Tick: 96005")[1].startsWith("\nStopping the server"), output);
    }

    @Test
    void playerTicksRollIntoDaysAreReadNearThePlayerAndAreSaved() throws Exception {
        Path dir = ServerRun.newWorld();
        String config = mob("minecraft:zombie", "type = \"natural\"\nday = 1");
        // Server days are set to 5, yet the spawn beside Steve is refused until his 24001 ticks
        // roll into one player day with ticks back at 0. Afterwards a spawn beside him succeeds
        // and one at 300,64,300 is refused, and the restart keeps player_days=1.
        String output = ServerRun.run(dir, List.of(), config, "standin player Steve 0 64 0", "mobcontrol admin days server 5", "standin spawn minecraft:zombie 5 64 5",
                "tick step 24001", "standin players", "standin spawn minecraft:zombie 5 64 5", "standin spawn minecraft:zombie 300 64 300");
        assertTrue(output.contains("stats {mobcontrol:player_ticks=0, mobcontrol:player_days=1}"), output);
        assertBefore(output, "Spawn of minecraft:zombie was refused", "Spawned minecraft:zombie");
        assertTrue(output.trim().split("Spawned minecraft:zombie")[1].contains("Spawn of minecraft:zombie was refused"), output);
        output = ServerRun.run(dir, List.of(), config, "standin player Steve 0 64 0", "tick step 3", "standin players");
        assertTrue(output.contains("mobcontrol:player_days=1"), output);
    }

    @Test
    void liveCountsFollowMobsEnteringAndLeaving() throws Exception {
        // max-per-mob = 2 refuses the third zombie while two are counted; killing one drops the
        // count to 1 and the next spawn succeeds.
        String output = ServerRun.run(mob("minecraft:zombie", "name = \"pair\"\ntype = \"natural\"\nmax-per-mob = 2"),
                "standin spawn minecraft:zombie 0 64 0", "standin spawn minecraft:zombie 3 64 0", "standin spawn minecraft:zombie 6 64 0",
                "mobcontrol admin show mobs", "kill @n[type=minecraft:zombie]", "mobcontrol admin show mobs", "standin spawn minecraft:zombie 6 64 0");
        assertBefore(output, "Spawn of minecraft:zombie was refused", "zombie: 2, pair");
        assertBefore(output, "zombie: 1, pair", "Spawned minecraft:zombie");
    }
}
