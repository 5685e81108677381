/* Stand-in for Minecraft (not served here): a permission a command may require. */
package net.minecraft.server.permissions;

public interface Permission {
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
