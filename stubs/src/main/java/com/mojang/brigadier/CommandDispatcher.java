// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher (not served here): holds the command tree,
// parses a line against it (permissions, literals, typed arguments), runs the matched command and lists
// completions. Error texts are those the game shows.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(
            new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(
            new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw (parse.getContext().getNodes().isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) throw UNKNOWN_COMMAND.createWithContext(reader);
        // Only the last matched node's command runs here; the redirects, forks and result
        // callbacks that the real dispatcher handles are not followed.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContext<>(source, command));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(context.getSource())) continue;
            CommandContext<S> childContext = context.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, childContext);
                if (reader.canRead() && reader.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(reader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, childContext));
            } else {
                potentials.add(new ParseResults<>(childContext, reader, Map.of()));
            }
        }
        if (potentials.isEmpty()) return new ParseResults<>(context, original, errors);
        potentials.sort(Comparator.<ParseResults<S>, Boolean>comparing(p -> p.getReader().canRead())
                .thenComparing(p -> !p.getExceptions().isEmpty()));
        return potentials.get(0);
    }

    /** Completions for the last word of the parsed line, from the children of the node before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) throws CommandSyntaxException {
        String input = parse.getReader().getString();
        S source = parse.getContext().getSource();
        // The word to complete always starts after the last space, even inside quotes, unlike the
        // real dispatcher, which takes it from the parsed node ranges.
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> parent = root;
        CommandContext<S> context = new CommandContext<>(source, input);
        if (start > 0) {
            ParseResults<S> prefix = parse(input.substring(0, start - 1), source);
            if (prefix.getReader().canRead() || prefix.getContext().getNodes().isEmpty()) return Suggestions.empty();
            context = prefix.getContext();
            parent = context.getNodes().get(context.getNodes().size() - 1);
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        List<String> texts = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) continue;
            // Each child's completions are awaited in turn here, while the real dispatcher gathers
            // all the futures and merges them once they complete.
            child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList()
                    .forEach(s -> texts.add(s.getText()));
        }
        texts.stream().distinct().forEach(builder::suggest);
        return builder.buildFuture();
    }
}
