/* Stand-in for Mojang Brigadier (not served here): holds the command tree, parses, executes and completes input. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the built literal to the root (merging with an existing one of the same name) and returns the root's node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Brigadier returns the node that was just built. This stub returns the root's child of
        // that name instead, which is the merged node when one already existed.
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public ParseResults<S> parse(String command, S source) {
        return parseFrom(root, new StringReader(command), new CommandContextBuilder<>(source, root));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        Command<S> command = parse.getContext().getCommand();
        // Brigadier may report a different error when several children failed. This stub rethrows
        // the first stored exception, and it runs the command without the redirects and forks that
        // Brigadier follows.
        if (reader.canRead() || command == null) {
            if (!parse.getExceptions().isEmpty()) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        return command.run(context);
    }

    /** Suggests completions for the last (partly typed) word of the parsed input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        S source = parse.getContext().getSource();
        // The word is taken to start after the last space. Brigadier finds that start from the
        // parsed nodes, so an argument holding spaces completes only from its last word here.
        int start = input.lastIndexOf(' ') + 1;
        CommandContextBuilder<S> context;
        if (start == 0) {
            context = new CommandContextBuilder<>(source, root);
        } else {
            ParseResults<S> head = parse(input.substring(0, start - 1), source);
            if (head.getReader().canRead()) {
                return Suggestions.empty();
            }
            context = head.getContext();
        }
        CommandNode<S> parent = context.getLastNode();
        CommandContext<S> built = context.build(input);
        String typed = input.substring(start).toLowerCase(Locale.ROOT);

        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(typed)) {
                    literals.suggest(literal.getLiteral());
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                try {
                    futures.add(argument.getCustomSuggestions() != null
                            ? argument.getCustomSuggestions().getSuggestions(built, builder)
                            : argument.getType().listSuggestions(built, builder));
                } catch (CommandSyntaxException e) {
                    // a provider that cannot suggest contributes nothing
                }
            }
        }
        futures.add(literals.buildFuture());
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0]))
                .thenApply(ignored -> merge(futures));
    }

    private static Suggestions merge(List<CompletableFuture<Suggestions>> futures) {
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        for (CompletableFuture<Suggestions> future : futures) {
            for (Suggestion suggestion : future.join().getList()) {
                byText.putIfAbsent(suggestion.getText(), suggestion);
            }
        }
        List<Suggestion> list = new ArrayList<>(byText.values());
        list.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return new Suggestions(list);
    }

    // Tries each usable child of node at the reader's position (literals first) and keeps the best path.
    private ParseResults<S> parseFrom(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context) {
        S source = context.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : orderedChildren(node)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader childReader = new StringReader(reader);
            CommandContextBuilder<S> childContext = context.copy();
            if (child instanceof LiteralCommandNode<S> literal) {
                if (!matchLiteral(literal.getLiteral(), childReader)) {
                    continue;
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                int start = childReader.getCursor();
                try {
                    Object value = argument.getType().parse(childReader);
                    if (childReader.canRead() && childReader.peek() != ' ') {
                        throw EXPECTED_SEPARATOR.createWithContext(childReader);
                    }
                    childContext.withArgument(argument.getName(),
                            new ParsedArgument<S, Object>(start, childReader.getCursor(), value));
                } catch (CommandSyntaxException e) {
                    errors.put(child, e);
                    continue;
                }
            } else {
                continue;
            }
            childContext.withNode(child).withCommand(child.getCommand());
            ParseResults<S> result;
            if (childReader.canRead(2)) {
                childReader.skip();
                result = parseFrom(child, childReader, childContext);
            } else {
                result = new ParseResults<>(childContext, childReader, Map.of());
            }
            if (best == null || isBetter(result, best)) {
                best = result;
            }
        }
        if (best != null) {
            return best;
        }
        return new ParseResults<>(context, reader, errors);
    }

    private static boolean matchLiteral(String literal, StringReader reader) {
        String input = reader.getString();
        int start = reader.getCursor();
        int end = start + literal.length();
        if (!input.startsWith(literal, start) || end < input.length() && input.charAt(end) != ' ') {
            return false;
        }
        reader.setCursor(end);
        return true;
    }

    private List<CommandNode<S>> orderedChildren(CommandNode<S> node) {
        List<CommandNode<S>> ordered = new ArrayList<>();
        List<CommandNode<S>> others = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            (child instanceof LiteralCommandNode ? ordered : others).add(child);
        }
        ordered.addAll(others);
        return ordered;
    }

    // Fully consumed and runnable beats fully consumed, which beats reading further; ties keep the earlier path.
    private boolean isBetter(ParseResults<S> candidate, ParseResults<S> current) {
        int candidateRank = rank(candidate);
        int currentRank = rank(current);
        if (candidateRank != currentRank) {
            return candidateRank > currentRank;
        }
        return candidate.getReader().getCursor() > current.getReader().getCursor();
    }

    private int rank(ParseResults<S> result) {
        if (result.getReader().canRead()) {
            return 0;
        }
        return result.getContext().getCommand() != null ? 2 : 1;
    }
}
