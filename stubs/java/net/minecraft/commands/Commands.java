/* Stand-in for Minecraft (not served here): the server's command dispatcher with its vanilla commands. */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.StandInCommands;
import net.minecraft.server.commands.SummonCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a Brigadier dispatcher filled once at construction and runs command lines on it, returning
 * errors to the source.
 */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        // Only these two sets register and selection is ignored, unlike Minecraft's full,
        // selection-filtered command set.
        SummonCommand.register(dispatcher, context);
        StandInCommands.register(dispatcher, context);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line (a leading "/" is dropped); errors go back to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException ex) {
            source.sendFailure(Component.literal(ex.getMessage()));
        } catch (RuntimeException ex) {
            LOGGER.error("Command exception: /{}", line, ex);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + ex));
        }
    }

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
