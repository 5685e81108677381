/* Stand-in for Minecraft (not served here): three coordinates, each absolute or ~relative to the source. */
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/**
 * Reads three space-separated axes, each a number or a ~ offset from the source position, bare ~
 * meaning 0.
 */
public record WorldCoordinates(double[] values, boolean[] relative) {
    public static WorldCoordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) reader.expect(' ');
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) reader.skip();
            values[i] = relative[i] && (!reader.canRead() || reader.peek() == ' ') ? 0 : reader.readDouble();
        }
        return new WorldCoordinates(values, relative);
    }

    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 base = source.getPosition();
        return new Vec3(values[0] + (relative[0] ? base.x : 0), values[1] + (relative[1] ? base.y : 0), values[2] + (relative[2] ? base.z : 0));
    }
}
