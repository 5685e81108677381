/*
 * Stand-in for Minecraft (not served here): an entity target: a player name, a UUID, or a selector
 * @e, @a, @p, @n, @s with the options type=, name=, limit=.
 */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Parses a name, UUID or @-selector into a Selector that is matched against the source only when
 * the command runs.
 */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private final boolean playersOnly;
    private final boolean single;

    private EntityArgument(boolean playersOnly, boolean single) {
        this.playersOnly = playersOnly;
        this.single = single;
    }

    public static EntityArgument player() {
        return new EntityArgument(true, true);
    }

    public static EntityArgument entities() {
        return new EntityArgument(false, false);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).find(context.getSource()).stream()
                .filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).findFirst().orElseThrow(NO_PLAYERS::create);
    }

    public static List<Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) throw NO_ENTITIES.create();
        return found;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != '@') return new Selector(reader.readUnquotedString(), 'n', null, null, single ? 1 : Integer.MAX_VALUE, playersOnly);
        reader.skip();
        char kind = reader.read();
        String type = null, name = null;
        int limit = kind == 'p' || kind == 'n' || kind == 's' || single ? 1 : Integer.MAX_VALUE;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                String key = reader.readUnquotedString();
                reader.expect('=');
                int start = reader.getCursor();
                while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') reader.skip();
                String value = reader.getString().substring(start, reader.getCursor());
                // Only type, name and limit are known, each taken raw up to the next comma or
                // bracket; Minecraft has many more options and allows ! before type and name.
                switch (key) {
                    case "type" -> type = value;
                    case "name" -> name = value;
                    // There is no range check here; Minecraft rejects a limit below 1 as a syntax
                    // error.
                    case "limit" -> limit = Integer.parseInt(value);
                    default -> throw new SimpleCommandExceptionType(new LiteralMessage("Unknown option '" + key + "'")).createWithContext(reader);
                }
                if (reader.canRead() && reader.peek() == ',') reader.skip();
            }
            reader.expect(']');
        }
        return new Selector(null, kind, type, name, limit, playersOnly || kind == 'a' || kind == 'p');
    }

    /** A parsed target; found against the source when the command runs. */
    public record Selector(String playerName, char kind, String type, String name, int limit, boolean playersOnly) {
        public List<Entity> find(CommandSourceStack source) {
            if (playerName != null) {
                ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
                if (player != null) return List.of(player);
                try {
                    UUID uuid = UUID.fromString(playerName);
                    // With a players-only target a UUID finds nothing here, unlike Minecraft,
                    // which looks the player up by that UUID.
                    return source.getServer().getAllLevels().stream().map(level -> level.getEntity(uuid)).filter(e -> e != null && !playersOnly).toList();
                } catch (IllegalArgumentException ex) {
                    return List.of();
                }
            }
            if (kind == 's') return source.getEntity() == null ? List.of() : List.of(source.getEntity());
            Stream<Entity> candidates = playersOnly ? source.getServer().getPlayerList().getPlayers().stream().map(Entity.class::cast)
                    : source.getServer().getAllLevels().stream().flatMap(level -> level.getAllEntityList().stream());
            List<Entity> found = new ArrayList<>(candidates.filter(e -> !e.isRemoved()
                    && (type == null || e.getType() == EntityType.byString(type).orElse(null))
                    && (name == null || e.getName().getString().equals(name))).toList());
            if (kind == 'p' || kind == 'n') found.sort(Comparator.comparingDouble(e -> e.level() == source.getLevel() ? e.distanceToSqr(source.getPosition()) : Double.MAX_VALUE));
            return found.subList(0, Math.min(limit, found.size()));
        }
    }
}
