/* Stand-in for Minecraft (not served here): an entry of a registry, named by its id. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;

/**
 * Reads an id and looks it up in the registry found at construction; an id that is malformed or
 * absent is a syntax error.
 */
public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {
    private static final DynamicCommandExceptionType ERROR_NOT_SUMMONABLE = new DynamicCommandExceptionType(id -> new LiteralMessage("Entity " + id + " cannot be summoned"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN = new DynamicCommandExceptionType(id -> new LiteralMessage("Can't find element '" + id + "'"));
    private final Registry<T> registry;

    private ResourceArgument(CommandBuildContext context, ResourceKey<? extends Registry<T>> key) {
        this.registry = context.registries().lookupOrThrow(key);
    }

    public static <T> ResourceArgument<T> resource(CommandBuildContext context, ResourceKey<? extends Registry<T>> key) {
        return new ResourceArgument<>(context, key);
    }

    @SuppressWarnings("unchecked")
    public static Holder.Reference<EntityType<?>> getSummonableEntityType(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Holder.Reference<EntityType<?>> type = context.getArgument(name, Holder.Reference.class);
        if (!type.value().canSummon()) throw ERROR_NOT_SUMMONABLE.create(type.key().identifier());
        return type;
    }

    @Override
    public Holder.Reference<T> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/')) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        Identifier id = Identifier.tryParse(text);
        if (id == null) throw ERROR_UNKNOWN.createWithContext(reader, text);
        return registry.get(id).orElseThrow(() -> ERROR_UNKNOWN.createWithContext(reader, id));
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Matches only the full id text, so zom suggests nothing; Minecraft also matches ids
        // without their minecraft: namespace.
        registry.keySet().stream().map(Identifier::toString).filter(id -> id.startsWith(builder.getRemaining())).forEach(builder::suggest);
        return builder.buildFuture();
    }
}
