/* Stand-in for Minecraft (not served here): SNBT text to a tag. */
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class NbtUtils {
    public static CompoundTag snbtToStructure(String text) throws CommandSyntaxException {
        return TagParser.parseCompoundFully(text);
    }
}
