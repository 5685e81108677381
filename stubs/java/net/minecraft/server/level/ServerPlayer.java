/*
 * Stand-in for Minecraft (not served here): a connected player. What the player is told is
 * printed to the console as "[to <name>] <text>"; a player who dies stands up again at once.
 */
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final ServerStatsCounter stats;
    private final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();
    private boolean sleeping;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        // Minecraft keeps stats as JSON named by the player's UUID; this stub names the file after
        // the player instead.
        this.stats = new ServerStatsCounter(server.getWorldPath().resolve("stats").resolve(name + ".snbt"));
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public Set<ServerBossEvent> getBossBars() {
        return bossBars;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public PermissionSet permissions() {
        // Minecraft gives an operator the permission level stored for it in the ops list; here any
        // operator gets every permission.
        return server.getPlayerList().isOp(getName().getString()) ? PermissionSet.ALL_PERMISSIONS : PermissionSet.NO_PERMISSIONS;
    }

    /** The source of a command this player types. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, position(), level(), permissions(), getName().getString(), this);
    }

    public void sendSystemMessage(Component message) {
        server.printLine("[to " + getName().getString() + "] " + message.getString());
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public void die(DamageSource source) {
        server.printLine(getName().getString() + " died");
        setHealth(getMaxHealth());
    }
}
