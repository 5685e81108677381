package com.cyvatra.mobcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The mod loads in the stand-in server and reads its config. */
class StartTest {
    /**
     * Turns debug on and gives one entry for the undead tag, whose natural rule only holds in
     * EARLY_SPRING. Two tests share it.
     */
    static final String ZOMBIES = """
            [general]
            debug = 1
            [[mob]]
            name = "tag:minecraft:undead"
              [[mob.rule]]
              name = "undead-spring"
              type = "natural"
              season = ["EARLY_SPRING"]
            """;

    @Test
    void loadsTheModAndWritesTheDefaultConfig() throws Exception {
        Path dir = ServerRun.newWorld();
        String output = ServerRun.run(dir, List.of("-Dstandin.auditMixins=true", "-Dmixin.debug.verbose=true"), null, "mobcontrol admin show rules");
        assertTrue(output.contains("Mob Control, Platform: Fabric, Env: production"), output);
        // Counts the distinct class names that follow "Mixing ", so a class mixed twice is counted
        // once.
        assertEquals(21, output.lines().filter(line -> line.contains("(mixin) Mixing ")).map(line -> line.split("Mixing ")[1].split(" ")[0]).distinct().count(), output);
        String written = Files.readString(dir.resolve("config/mobcontrol.toml"));
        // The written file must match the bundled default exactly, decoded here with the platform
        // charset.
        assertEquals(new String(Config.class.getResourceAsStream("/assets/mobcontrol/default/config.toml").readAllBytes()), written);
        assertTrue(output.contains("Rule:allow-all"), output);
    }

    @Test
    void serverStartReadsGeneralAndExpandsEntityTags() throws Exception {
        String output = ServerRun.run(ZOMBIES, "mobcontrol admin show rules");
        assertTrue(output.contains("Debug is on"), output);
        // The tag has been expanded into single mobs such as the husk and the phantom.
        assertTrue(output.contains("Key:minecraft:husk, Type:entity.minecraft.husk, Count:1"), output);
        assertTrue(output.contains("Key:minecraft:phantom"), output);
    }

    @Test
    void sereneSeasonsSubSeasonFiltersSpawns() throws Exception {
        // -Dstandin.mods makes Serene Seasons present. Adding 192000 ticks moves the season on, so
        // the second zombie falls outside EARLY_SPRING.
        String output = ServerRun.run(ServerRun.newWorld(), List.of("-Dstandin.mods=sereneseasons"), ZOMBIES,
                "standin spawn minecraft:zombie 0 64 0", "time add 192000", "tick step 1", "standin spawn minecraft:zombie 0 64 0");
        assertTrue(output.contains("Serene Seasons current season: EARLY_SPRING"), output);
        assertTrue(output.contains("Serene Seasons changed season: MID_SPRING"), output);
        SpawnTest.assertBefore(output, "Spawned minecraft:zombie", "Spawn of minecraft:zombie was refused");
    }

    @Test
    void playerStatsAreRegistered() throws Exception {
        String output = ServerRun.run(null, "standin player Steve 0 64 0", "tick step 3", "standin players");
        // The player's stat list must include the mod's player_ticks entry.
        assertTrue(output.contains("stats {mobcontrol:player_ticks="), output);
    }
}
