// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector (not served here): a parsed
// player selector (@s, @p, @a, @r or a player name) resolved against the server's players.
package net.minecraft.commands.arguments.selector;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class EntitySelector {
    /** 's', 'p', 'a' or 'r'; 0 for a player name. */
    private final char kind;
    @Nullable
    private final String playerName;

    public EntitySelector(char kind, @Nullable String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    public int getMaxResults() {
        return kind == 'a' ? Integer.MAX_VALUE : 1;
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
            default -> players.stream().filter(p -> p.getName().getString().equals(playerName)).limit(1).toList();
        };
    }
}
