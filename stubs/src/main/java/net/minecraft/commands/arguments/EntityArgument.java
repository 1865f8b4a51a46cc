// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument (not served here): the player argument,
// a selector (@s @p @a @r) or a player name, for one player or many.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND = error("No player was found");
    private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER =
            error("Only one player is allowed, but the provided selector allows more than one");

    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    private static SimpleCommandExceptionType error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message));
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return players.get(0);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            if ("spar".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw error("Unknown selector type '@" + kind + "'").createWithContext(reader);
            }
            selector = new EntitySelector(kind, null);
        } else {
            String name = reader.readUnquotedString();
            if (name.isEmpty()) throw error("Invalid name or UUID").createWithContext(reader);
            selector = new EntitySelector((char) 0, name);
        }
        if (single && selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
        }
        return selector;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> options = new ArrayList<>(List.of("@a", "@p", "@r", "@s"));
        if (context.getSource() instanceof SharedSuggestionProvider provider) options.addAll(provider.getOnlinePlayerNames());
        return SharedSuggestionProvider.suggest(options, builder);
    }
}
