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
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.ChatScreen;
import com.mojang.blaze3d.platform.NativeImage;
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
import net.spell_engine.client.gui.HudMessages;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.casting.SpellCastInteractor;
import net.spell_engine.internals.casting.SpellCasting;
import net.minecraft.world.item.Items;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.common.EffectCures;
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
        VERBS.put("drink", (host, args) -> host.drink(args[0]));
        VERBS.put("throw", (host, args) -> host.throwPotion(args));
        VERBS.put("shoot", (host, args) -> host.player().addEffect(arrowEffect(potion(args[0])), host.player()));
        VERBS.put("brew", (host, args) -> host.brew(args[0], args[1]));
        VERBS.put("effects", (host, args) -> host.player().getActiveEffects().forEach(e -> System.out.printf("%s %d (%d ticks)%n",
                e.getEffect().value().getDisplayName().getString(), e.getAmplifier() + 1, e.getDuration())));
        VERBS.put("cast", (host, args) -> host.cast(args));
        VERBS.put("attack", (host, args) -> host.attack(Integer.parseInt(args[0])));
        VERBS.put("entities", (host, args) -> host.player().serverLevel().getAllEntities().forEach(StandInHost::describe));
        VERBS.put("frame", (host, args) -> host.frame(Path.of(args[0])));
        VERBS.put("chat", (host, args) -> host.minecraft.setScreen(new ChatScreen("")));
        VERBS.put("mouse", (host, args) -> host.mouse(Double.parseDouble(args[0]), Double.parseDouble(args[1])));
        VERBS.put("key", (host, args) -> host.key(args[0]));
        VERBS.put("config", (host, args) -> ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.valueOf(args[0].toUpperCase(java.util.Locale.ROOT)), FMLPaths.CONFIGDIR.get()));
        VERBS.put("console", (host, args) -> host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), String.join(" ", args)));
        VERBS.put("cheats", (host, args) -> host.server.getPlayerList().setAllowCommandsForAllPlayers(args[0].equals("on")));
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

    /** Draws the current frame (world, HUD, open screen) and writes it to a PNG. */
    public void frame(Path file) {
        minecraft.gameRenderer.render(DeltaTracker.ZERO, true);
        try (NativeImage image = Screenshot.takeScreenshot(minecraft.getMainRenderTarget())) {
            image.writeToFile(file);
            System.out.println("Saved frame to " + file.toAbsolutePath());
        } catch (IOException e) {
            System.out.println("Could not write " + file + ": " + e.getMessage());
        }
    }

    /** Moves the mouse to a GUI point and draws a frame, as the game redraws under the cursor. */
    private void mouse(double guiX, double guiY) {
        double scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.onMove(1L, guiX * scale, guiY * scale);
        minecraft.gameRenderer.render(DeltaTracker.ZERO, true);
    }

    /** Presses and releases a key by its GLFW name, e.g. f1, escape, left. */
    private void key(String name) {
        int code;
        try {
            code = org.lwjgl.glfw.GLFW.class.getField("GLFW_KEY_" + name.toUpperCase(java.util.Locale.ROOT)).getInt(null);
        } catch (ReflectiveOperationException e) {
            System.out.println("Unknown key: " + name);
            return;
        }
        minecraft.keyboardHandler.keyPress(1L, code, 0, org.lwjgl.glfw.GLFW.GLFW_PRESS, 0);
        minecraft.keyboardHandler.keyPress(1L, code, 0, org.lwjgl.glfw.GLFW.GLFW_RELEASE, 0);
    }

    /**
     * cast <spell> [ticks] [entity id|nearest]: the client's cast check, then the cast key held for ticks (default:
     * until the cast ends by itself) and let go; prints the health changes it caused.
     */
    /** A melee hit with the held item on the entity of that id (as `entities` lists them). */
    private void attack(int id) {
        net.minecraft.world.entity.Entity target = player().level().getEntity(id);
        if (target == null) {
            System.out.println("No entity #" + id);
            return;
        }
        player().attack(target);
        describe(target);
    }

    private static void describe(net.minecraft.world.entity.Entity entity) {
        String health = entity instanceof LivingEntity living ? " " + living.getHealth() + " / " + living.getMaxHealth()
                + " health" + (living.getAbsorptionAmount() > 0 ? " +" + living.getAbsorptionAmount() + " absorption" : "") : "";
        System.out.printf("#%d %s%s at %.1f %.1f %.1f%s%n", entity.getId(), entity.getName().getString(), health,
                entity.getX(), entity.getY(), entity.getZ(), entity.isAlive() ? "" : " (dead)");
    }

    private void cast(String[] args) {
        ServerPlayer player = player();
        ResourceLocation id = ResourceLocation.parse(args[0].contains(":") ? args[0] : "spell_engine:" + args[0]);
        net.minecraft.world.entity.Entity target = args.length > 2 && !args[2].equals("nearest")
                ? player.level().getEntity(Integer.parseInt(args[2])) : null;
        SpellCast.TargetSnapshot snapshot = target == null ? SpellCast.TargetSnapshot.EMPTY : new SpellCast.TargetSnapshot(List.of(target));
        SpellCast.Attempt attempt = SpellCasting.attempt(player, player.getMainHandItem(), id);
        if (attempt.result() == SpellCast.Attempt.Result.NONE) {
            System.out.println("No spell " + id + " on the held item");
        } else if (!attempt.isSuccess()) {
            HudMessages.INSTANCE.castAttemptError(attempt);
        }
        if (!attempt.isSuccess()) return;
        Map<LivingEntity, Float> health = new LinkedHashMap<>();
        player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(64), e -> true)
                .forEach(e -> health.put(e, e.getHealth()));
        SpellCastInteractor interactor = player.getInteractor();
        interactor.requestCast(id, snapshot);
        for (int t = args.length > 1 ? Integer.parseInt(args[1]) : 1200; t > 0 && casting(interactor, id); t--) tick(1);
        if (casting(interactor, id)) interactor.requestEnd(id, snapshot);
        health.forEach((e, before) -> {
            if (e.getHealth() != before) System.out.println(e.getName().getString() + " #" + e.getId() + ": health " + before + " -> " + e.getHealth());
        });
    }

    private static boolean casting(SpellCastInteractor interactor, ResourceLocation id) {
        return interactor.process() != null && interactor.process().id().equals(id);
    }

    private static Holder<Potion> potion(String id) {
        return BuiltInRegistries.POTION.getHolder(ResourceLocation.parse(id)).orElseThrow(() -> new IllegalArgumentException("Unknown potion " + id));
    }

    /** Drinks a potion (instant effects at full strength), or milk: every effect that milk cures ends. */
    private void drink(String id) {
        ServerPlayer player = player();
        if (id.equals("milk")) player.removeEffectsCuredBy(EffectCures.MILK);
        else ((PotionItem) Items.POTION).finishUsingItem(PotionContents.createItemStack(Items.POTION, potion(id)), player.level(), player);
    }

    /** throw <potion> [lingering] [blocks]: a splash (or lingering) potion breaks that far east of the player next tick. */
    private void throwPotion(String[] args) {
        ServerPlayer player = player();
        boolean lingering = List.of(args).contains("lingering");
        ThrownPotion thrown = new ThrownPotion(player.level(), player);
        thrown.setItem(PotionContents.createItemStack(lingering ? Items.LINGERING_POTION : Items.SPLASH_POTION, potion(args[0])));
        String last = args[args.length - 1];
        thrown.setPos(player.getX() + (args.length > 1 && !last.equals("lingering") ? Double.parseDouble(last) : 0), player.getY(), player.getZ());
        player.level().addFreshEntity(thrown);
    }

    /** As a tipped arrow's hit (Arrow.doPostHurtEffects): each effect for an eighth of its duration, at least a tick. */
    private static MobEffectInstance arrowEffect(Holder<Potion> potion) {
        MobEffectInstance effect = potion.value().getEffects().get(0);
        return new MobEffectInstance(effect.getEffect(), Math.max(effect.getDuration() / 8, 1), effect.getAmplifier());
    }

    /** What the brewing stand makes of the ingredient and a bottle of the potion. */
    private void brew(String ingredient, String id) {
        ItemStack bottle = PotionContents.createItemStack(Items.POTION, potion(id));
        ItemStack result = server.potionBrewing().mix(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(ingredient))), bottle);
        System.out.println(result == bottle ? "No brewing recipe for " + ingredient + " on " + id : result.getHoverName().getString() + " ("
                + BuiltInRegistries.POTION.getKey(result.get(DataComponents.POTION_CONTENTS).potion().get().value()) + ")");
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
