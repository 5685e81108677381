/* Stand-in for Minecraft (not served here): the connected players and the operators (kept in world/ops.txt). */
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<String> ops = new LinkedHashSet<>();
    private final Path opsFile;

    public PlayerList(MinecraftServer server) {
        this.server = server;
        this.opsFile = server.getWorldPath().resolve("ops.txt");
        try {
            // Minecraft reads operators from ops.json with a UUID and level each; here each line
            // is just a name.
            if (Files.exists(opsFile)) ops.addAll(Files.readAllLines(opsFile));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getName().getString().equals(name)).findFirst().orElse(null);
    }

    /** Connects a player by name at a position. */
    public ServerPlayer connect(String name, ServerLevel level, Vec3 pos) {
        ServerPlayer player = new ServerPlayer(server, level, name);
        player.snapTo(pos.x, pos.y, pos.z, 0, 0);
        players.add(player);
        level.addNewPlayer(player);
        return player;
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }

    public void setOp(String name, boolean op) {
        // Minecraft writes its ops file on every change; here the set reaches disk only through
        // saveAll.
        if (op) ops.add(name);
        else ops.remove(name);
    }

    public void saveAll() {
        players.forEach(player -> player.getStats().save());
        try {
            Files.write(opsFile, ops);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
