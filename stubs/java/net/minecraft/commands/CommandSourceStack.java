/* Stand-in for Minecraft (not served here): who runs a command, where, with what permissions, and where its output goes. */
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Each with... method returns a changed copy; all output passes through sendSystemMessage, which a
 * silent copy drops.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final Vec3 position;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final String textName;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, Vec3 position, ServerLevel level, PermissionSet permissions, String textName, Entity entity) {
        this(server, position, level, permissions, textName, entity, false);
    }

    private CommandSourceStack(MinecraftServer server, Vec3 position, ServerLevel level, PermissionSet permissions, String textName, Entity entity, boolean silent) {
        this.server = server;
        this.position = position;
        this.level = level;
        this.permissions = permissions;
        this.textName = textName;
        this.entity = entity;
        this.silent = silent;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public CommandSourceStack withPermission(PermissionSet permissions) {
        return new CommandSourceStack(server, position, level, permissions, textName, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, position, level, permissions, textName, entity, true);
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(server, position, level, permissions, entity.getName().getString(), entity, silent);
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(server, position, level, permissions, textName, entity, silent);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(server, position, level, permissions, textName, entity, silent);
    }

    /**
     * broadcastToAdmins is ignored here; Minecraft can also relay the message to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        if (silent) return;
        // Output goes to the entity when it is a player, else to the server; Minecraft sends it to
        // the original source even after withEntity.
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(message);
        else server.sendSystemMessage(message);
    }
}
