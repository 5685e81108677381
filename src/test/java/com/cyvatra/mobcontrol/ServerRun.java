package com.cyvatra.mobcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server through the stand-in Fabric loader, as the README's run command does,
 * types the given lines and "stop" at its console, and returns what it printed.
 */
final class ServerRun {
    private ServerRun() {
    }

    static Path newWorld() throws IOException {
        return Files.createTempDirectory("mobcontrol-run");
    }

    /** A fresh run folder with this config (null for none). */
    static String run(String config, String... lines) throws Exception {
        return run(newWorld(), List.of(), config, lines);
    }

    static String run(Path dir, List<String> jvmOptions, String config, String... lines) throws Exception {
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/mobcontrol.toml"), config);
        }
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(jvmOptions);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.ServerLauncher"));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        try (OutputStream console = process.getOutputStream()) {
            console.write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor(60, TimeUnit.SECONDS);
        assertEquals(0, process.exitValue(), output);
        return output;
    }
}
