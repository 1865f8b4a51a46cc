// Stand-in for the NeoForge/FML launcher and the singleplayer game loop (not served here): loads the mod from the
// class path, fires the loading events, runs an integrated server with one player and reads console lines.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforgespi.language.IModInfo;
import net.spell_engine.SpellEngineMod;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public final class StandInHost {
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";
    private static final Map<String, String> LIBRARY_MODS = Map.of(
            "minecraft", "Minecraft", "neoforge", "NeoForge", "spell_engine", "Spell Engine",
            "apotheosis", "Apotheosis");
    /** Console verbs besides commands: one line each. */
    private static final Map<String, Verb> VERBS = new LinkedHashMap<>();
    private static Tee out;

    static {
        VERBS.put("wait", (host, args) -> host.tick(Integer.parseInt(args[0])));
        VERBS.put("stop", (host, args) -> host.stop());
    }

    interface Verb {
        void run(StandInHost host, String[] args);
    }

    private final MinecraftServer server;
    private final Minecraft minecraft;
    private final UUID playerId;
    private boolean stopped;

    private StandInHost(MinecraftServer server, Minecraft minecraft, UUID playerId) {
        this.server = server;
        this.minecraft = minecraft;
        this.playerId = playerId;
    }

    public static void main(String[] args) throws IOException {
        StandInHost host = start(Path.of("run"), args);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // end of input either way
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (!host.stopped) {
            for (String line; !host.stopped && (line = lines.poll()) != null; ) host.runCommand(line);
            if (host.stopped) break;
            host.tick(1);
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    break;
                }
            } else {
                next = System.nanoTime();
            }
        }
        System.exit(0);
    }

    /** Starts the game in-process as the start command does; extraMods are library mods reported as loaded. */
    public static StandInHost start(Path runDir, String... extraMods) throws IOException {
        System.setProperty("org.slf4j.simpleLogger.logFile", System.getProperty("org.slf4j.simpleLogger.logFile", "System.out"));
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        if (out == null) {
            out = new Tee(System.out);
            System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        }
        FMLPaths.loadAbsolutePaths(runDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        FMLEnvironment.dist = Dist.CLIENT;
        SpellEngineMod.init();
        Items.AIR.getClass();
        Potions.WATER.getClass();

        IEventBus modBus = BusBuilder.builder().build();
        List<ModContainer> containers = new ArrayList<>();
        Map<String, Path> roots = new HashMap<>();
        for (URL url : Collections.list(StandInHost.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            Path root = root(url);
            for (Config mod : readToml(url).<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                containers.add(new ModContainer(info(modId, mod.getOrElse("displayName", modId), mod.getOrElse("version", "0")), modBus));
                roots.put(modId, root);
            }
        }
        List<ModContainer> mods = List.copyOf(containers);
        LIBRARY_MODS.forEach((modId, name) -> {
            if (!modId.equals("apotheosis") || List.of(extraMods).contains(modId)) containers.add(new ModContainer(info(modId, name, "0"), null));
        });
        ModList.of(containers);

        for (ModContainer mod : mods) {
            for (Class<?> modClass : modClasses(roots.get(mod.getModId()), mod.getModId())) {
                try {
                    modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, mod);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not construct " + modClass.getName(), e);
                }
            }
        }

        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        for (ModConfig.Type type : List.of(ModConfig.Type.STARTUP, ModConfig.Type.COMMON, ModConfig.Type.CLIENT)) {
            ConfigTracker.INSTANCE.loadConfigs(type, FMLPaths.CONFIGDIR.get());
        }
        Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> attributes = new HashMap<>();
        modBus.post(new EntityAttributeModificationEvent(attributes));
        attributes.forEach(DefaultAttributes::addModded);
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent());
        List<PackResources> clientPacks = new ArrayList<>(PathPackResources.fromClassPath());
        for (ResourceLocation pack : modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES)).getPacks()) {
            PathPackResources resources = new PathPackResources(pack.toString(), roots.get(pack.getNamespace()).resolve(pack.getPath()));
            clientPacks.add(resources);
            for (String namespace : resources.getNamespaces(PackType.CLIENT_RESOURCES)) {
                IoSupplier<InputStream> lang = resources.getResource(PackType.CLIENT_RESOURCES,
                        ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json"));
                if (lang == null) continue;
                try (InputStream in = lang.get()) {
                    Language.inject(Language.getInstance().withPack(in));
                }
            }
        }
        Minecraft minecraft = new Minecraft(runDir.toFile(), new MultiPackResourceManager(PackType.CLIENT_RESOURCES, clientPacks), 854, 480, 2);
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        modBus.post(new RegisterGuiLayersEvent(minecraft.gui.getLayers()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        minecraft.getEntityRenderDispatcher().createRenderers();

        MinecraftServer server = new MinecraftServer(runDir);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, FMLPaths.CONFIGDIR.get());
        server.reloadResources();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        ServerPlayer player = server.getPlayerList().placeNewPlayer("Dev");
        System.out.println(player.getName().getString() + " joined the game");
        return new StandInHost(server, minecraft, player.getUUID());
    }

    public MinecraftServer server() {
        return server;
    }

    /** The logged-in player; a new object after a respawn. */
    public ServerPlayer player() {
        return server.getPlayerList().getPlayer(playerId);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> false);
            minecraft.tick();
        }
    }

    /** Runs one console line (a /command as the player, or a verb) and returns the lines it printed. */
    public List<String> runCommand(String line) {
        out.capture();
        String trimmed = line.strip();
        try {
            if (trimmed.startsWith("/")) {
                server.getCommands().performPrefixedCommand(player().createCommandSourceStack(), trimmed);
            } else if (!trimmed.isEmpty()) {
                String[] words = trimmed.split("\\s+");
                Verb verb = VERBS.get(words[0]);
                if (verb == null) {
                    System.out.println("Unknown console line: " + trimmed + " (verbs: " + String.join(", ", VERBS.keySet()) + ")");
                } else {
                    verb.run(this, Arrays.copyOfRange(words, 1, words.length));
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Error: " + e);
        }
        return out.release();
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        System.out.println("Stopping server");
        server.getPlayerList().remove(player());
        ServerLifecycleHooks.handleServerStopped(server);
    }

    private static IModInfo info(String modId, String displayName, String version) {
        ArtifactVersion artifactVersion = new DefaultArtifactVersion(version);
        return new IModInfo() {
            public String getModId() {
                return modId;
            }

            public String getDisplayName() {
                return displayName;
            }

            public ArtifactVersion getVersion() {
                return artifactVersion;
            }
        };
    }

    private static Config readToml(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new TomlParser().parse(reader);
        }
    }

    private static Path root(URL toml) {
        try {
            return Path.of(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The classes in the mod file annotated @Mod(modId) for this dist, common ones first. */
    private static List<Class<?>> modClasses(Path root, String modId) throws IOException {
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(MOD_DESCRIPTOR)) continue;
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                try {
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, StandInHost.class.getClassLoader());
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId) && List.of(mod.dist()).contains(FMLEnvironment.dist)) {
                        found.add(type);
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        found.sort(Comparator.comparingInt((Class<?> type) -> type.getAnnotation(Mod.class).dist().length).reversed()
                .thenComparing(Class::getName));
        return found;
    }

    /** Copies standard output and, while a console line runs, keeps the lines it prints. */
    private static final class Tee extends OutputStream {
        private final PrintStream target;
        private ByteArrayOutputStream captured;

        Tee(PrintStream target) {
            this.target = target;
        }

        @Override
        public synchronized void write(int b) {
            target.write(b);
            if (captured != null) captured.write(b);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) {
            target.write(buf, off, len);
            if (captured != null) captured.write(buf, off, len);
        }

        @Override
        public void flush() {
            target.flush();
        }

        synchronized void capture() {
            captured = new ByteArrayOutputStream();
        }

        synchronized List<String> release() {
            String text = captured.toString(StandardCharsets.UTF_8);
            captured = null;
            return text.isEmpty() ? List.of() : List.of(text.split("\\R"));
        }
    }
}
