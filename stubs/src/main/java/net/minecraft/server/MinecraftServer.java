// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (not served here): the integrated server on one thread,
// with the overworld, the Nether and the End, a task queue run at the next tick, and the tick counter.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dev.shadowsoffire.apotheosis.affix.AffixRegistry;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagLoader;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.spell_engine.api.spell.registry.SpellRegistry;

public class MinecraftServer implements CommandSource, Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    /**
     * The server thread is whichever thread builds this object in this stub, unlike Minecraft,
     * whose constructor is handed a dedicated thread that runs the tick loop.
     */
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Path serverDirectory;
    private RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final PotionBrewing potionBrewing = PotionBrewing.bootstrap();
    private int tickCount;

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        // Only these three levels exist here, unlike Minecraft, which also creates a level for
        // each dimension that data packs define.
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /**
     * Loads the data packs on the class path and, on top, the world's (each folder in world/datapacks): rebuilds the
     * data-driven registries, runs the reload listeners added through AddReloadListenerEvent, then posts
     * OnDatapackSyncEvent for every player.
     */
    public void reloadResources() {
        List<PackResources> packs = new ArrayList<>(PathPackResources.fromClassPath());
        Path worldPacks = serverDirectory.resolve("world/datapacks");
        try (Stream<Path> dirs = Files.list(Files.createDirectories(worldPacks))) {
            dirs.filter(Files::isDirectory).sorted()
                    .forEach(dir -> packs.add(new PathPackResources("file/" + dir.getFileName(), dir)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ResourceManager manager = new MultiPackResourceManager(PackType.SERVER_DATA, packs);
        Map<ResourceKey<?>, Registry<?>> loaded = new HashMap<>();
        // These registries are rebuilt on every call in this stub, unlike Minecraft, which loads
        // data-driven registries once when the world starts and keeps them through a reload.
        for (Registry<?> registry : List.of(SpellRegistry.load(manager),
                RegistryDataLoader.load(manager, Registries.DAMAGE_TYPE, DamageType.DIRECT_CODEC),
                RegistryDataLoader.load(manager, Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC))) {
            loaded.put(registry.key(), registry);
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            TagLoader.loadAndBind(manager, registry);
        }
        RegistryAccess builtIn = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        registryAccess = new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<E> data = (Registry<E>) loaded.get(key);
                return data != null ? Optional.of(data) : builtIn.registry(key);
            }
        };
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(registryAccess));
        List<PreparableReloadListener> listeners = new ArrayList<>(List.of(LootDataManager.INSTANCE, LootModifierManager.INSTANCE));
        if (ModList.get().isLoaded("apotheosis")) {
            listeners.add(AffixRegistry.INSTANCE);
        }
        listeners.addAll(event.getListeners());
        for (PreparableReloadListener listener : listeners) {
            listener.reload(CompletableFuture::completedFuture, manager, InactiveProfiler.INSTANCE,
                    InactiveProfiler.INSTANCE, Runnable::run, Runnable::run).join();
        }
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
    }

    public PotionBrewing potionBrewing() {
        return potionBrewing;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The server console as a command source: operator level 4, no player. */
    public CommandSourceStack createCommandSourceStack() {
        // The source sits at the origin here, unlike Minecraft, which places the console source at
        // the overworld's shared spawn position.
        return new CommandSourceStack(this, Vec3.ZERO, overworld(), 4, "Server", Component.literal("Server"), this, null);
    }

    /** Messages to the server console go to the log. */
    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Queues the task; it runs on the server thread at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        // Always queued in this stub, unlike Minecraft, whose event loop runs the task at once
        // when called on the server thread outside another queued task.
        tasks.add(task);
    }

    /** One server tick: queued tasks, ServerTickEvent.Pre, every level (entities included), ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (int queued = tasks.size(); queued > 0; queued--) {
            tasks.remove().run();
        }
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : levels.values()) {
            level.tick(hasTimeLeft);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }
}
