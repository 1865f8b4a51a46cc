// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (not served here): a server dimension that counts
// game time and ticks its entities (riders through their vehicle) each server tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        removePlayer(player);
    }

    void removePlayer(ServerPlayer player) {
        entities.remove(player);
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        // Advances only game time; the game's tick also runs weather, day time, chunks and block
        // ticks.
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved() || entity.level() != this) {
                continue;
            }
            Entity vehicle = entity.getVehicle();
            if (vehicle != null) {
                if (!vehicle.isRemoved() && vehicle.getPassengers().contains(entity)) {
                    continue;
                }
                entity.stopRiding();
            }
            tickNonPassenger(entity);
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** Holds exactly one Entity.tick() call: the mod's ServerLevelMixin wraps it. */
    public void tickNonPassenger(Entity entity) {
        // Does not save the old position and rotation before ticking, as the game does here and
        // for each passenger.
        entity.tickCount++;
        entity.tick();
        for (Entity passenger : entity.getPassengers()) {
            tickPassenger(entity, passenger);
        }
    }

    /** Holds exactly one Entity.rideTick() call: the mod's ServerLevelMixin wraps it. */
    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        passenger.tickCount++;
        passenger.rideTick();
        for (Entity rider : passenger.getPassengers()) {
            tickPassenger(passenger, rider);
        }
    }
}
