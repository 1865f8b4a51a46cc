// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument (not served here): the player argument,
// a selector (@s @p @a @r; @e [type=<id>] only for entities) or a player name, for one player or many.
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND = error("No player was found");
    private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER =
            error("Only one player is allowed, but the provided selector allows more than one");
    private static final SimpleCommandExceptionType ONLY_PLAYERS_ALLOWED =
            error("Only players may be affected by this command, but the provided selector includes entities");

    private static final SimpleCommandExceptionType NO_ENTITIES_FOUND = error("No entity was found");

    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single) {
        this(single, true);
    }

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entities() {
        return new EntityArgument(false, false);
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<? extends Entity> entities = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (entities.isEmpty()) throw NO_ENTITIES_FOUND.create();
        return entities;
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
            if (!reader.canRead()) throw error("Missing selector type").createWithContext(reader);
            char kind = reader.read();
            if (kind == 'e' && !playersOnly) {
                EntityType<?> type = null;
                // Bracket options are read only after @e and only as a single type=<id>; the
                // game's parser takes options such as limit or distance on every selector type.
                if (reader.canRead() && reader.peek() == '[') {
                    reader.skip();
                    int from = reader.getCursor();
                    while (reader.canRead() && reader.peek() != ']') reader.skip();
                    String option = reader.getString().substring(from, reader.getCursor());
                    ResourceLocation id = option.startsWith("type=") ? ResourceLocation.tryParse(option.substring(5)) : null;
                    type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
                    if (type == null || !reader.canRead()) {
                        reader.setCursor(from);
                        throw error("Unknown or invalid selector option '" + option + "'").createWithContext(reader);
                    }
                    reader.skip();
                }
                selector = new EntitySelector(kind, null, type);
            } else if (kind == 'e') {
                reader.setCursor(0);
                throw ONLY_PLAYERS_ALLOWED.createWithContext(reader);
            } else if ("spar".indexOf(kind) < 0) {
                reader.setCursor(start + 1);
                throw error("Unknown selector type '@" + kind + "'").createWithContext(reader);
            } else {
                selector = new EntitySelector(kind, null);
            }
        } else {
            // A UUID is read here as a plain name and matches no player, whereas the game looks
            // the entity up by its UUID.
            String name = reader.readUnquotedString();
            if (name.isEmpty()) throw error("Invalid name or UUID").createWithContext(reader);
            selector = new EntitySelector((char) 0, name);
        }
        if (single && selector.getMaxResults() > 1) {
            reader.setCursor(0);
            throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
        }
        return selector;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Never offers @e, even for entities(), nor a [ after a selector; the game suggests both.
        List<String> options = new ArrayList<>(List.of("@a", "@p", "@r", "@s"));
        if (context.getSource() instanceof SharedSuggestionProvider provider) options.addAll(provider.getOnlinePlayerNames());
        return SharedSuggestionProvider.suggest(options, builder);
    }
}
