/* Stand-in for Minecraft (not served here): what a command source may do: an operator everything, others level 0. */
package net.minecraft.server.permissions;

public interface PermissionSet {
    PermissionSet ALL_PERMISSIONS = permission -> true;
    PermissionSet NO_PERMISSIONS = permission -> permission instanceof Permission.HasCommandLevel level && level.level() == PermissionLevel.ALL;

    boolean hasPermission(Permission permission);
}
