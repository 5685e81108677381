/* Stand-in for Minecraft (not served here): reads and writes a tag as an SNBT file. */
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class NbtIo {
    /** The file's tag, or an empty tag when there is no file. */
    public static CompoundTag read(Path file) {
        try {
            return Files.exists(file) ? TagParser.parseCompoundFully(Files.readString(file)) : new CompoundTag();
        } catch (IOException | CommandSyntaxException ex) {
            throw new IllegalStateException("Unable to read " + file, ex);
        }
    }

    public static void write(Path file, CompoundTag tag) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, tag.toString());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
