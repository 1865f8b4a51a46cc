// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector (not served here): a parsed
// selector (@s, @p, @a, @r, @e with an optional [type=<id>], or a player name) resolved against the server's
// players, or for @e against the entities of the source's level.
package net.minecraft.commands.arguments.selector;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public class EntitySelector {
    /** 's', 'p', 'a', 'r' or 'e'; 0 for a player name. */
    private final char kind;
    @Nullable
    private final String playerName;
    @Nullable
    private final EntityType<?> type;

    public EntitySelector(char kind, @Nullable String playerName) {
        this(kind, playerName, null);
    }

    public EntitySelector(char kind, @Nullable String playerName, @Nullable EntityType<?> type) {
        this.kind = kind;
        this.playerName = playerName;
        this.type = type;
    }

    public int getMaxResults() {
        return kind == 'a' || kind == 'e' ? Integer.MAX_VALUE : 1;
    }

    /** @e: the living (not removed) entities of the source's level, of the type if one was given; else the players. */
    public List<? extends Entity> findEntities(CommandSourceStack source) {
        // @s here gives only a player, so @s run by another entity finds nothing; the game selects
        // that entity.
        if (kind != 'e') return findPlayers(source);
        AABB all = new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7);
        // Only the source's level is searched; without position options the game's @e searches
        // every level.
        return source.getLevel().getEntities(null, all, entity -> type == null || entity.getType() == type);
    }

    /** @p and @r skip spectators; @p takes the player nearest to the source's position. */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        return switch (kind) {
            case 's' -> source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
            case 'a' -> List.copyOf(players);
            case 'p' -> players.stream().filter(p -> !p.isSpectator())
                    .min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition())))
                    .map(List::of).orElse(List.of());
            case 'r' -> {
                List<ServerPlayer> candidates = players.stream().filter(p -> !p.isSpectator()).toList();
                yield candidates.isEmpty() ? List.of()
                        : List.of(candidates.get(ThreadLocalRandom.current().nextInt(candidates.size())));
            }
            // Names must match exactly, case included; the game's name lookup ignores case.
            default -> players.stream().filter(p -> p.getName().getString().equals(playerName)).limit(1).toList();
        };
    }
}
