/* Stand-in for Minecraft (not served here): the command permission levels, 0 to 4. */
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS
}
