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
import dev.shadowsoffire.apotheosis.affix.Affix;
import dev.shadowsoffire.apotheosis.affix.AffixRegistry;
import dev.shadowsoffire.apotheosis.affix.AttributeAffix;
import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.minecraft.client.DeltaTracker;
import net.minecraft.world.level.GameType;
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
import com.mojang.blaze3d.vertex.BufferBuilder;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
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
import net.minecraft.world.phys.Vec3;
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
    /** At the console the game keeps drawing between lines, so a screenshot shows animations that have ended. */
    private static boolean interactive;

    static {
        VERBS.put("wait", (host, args) -> host.tick(Integer.parseInt(args[0])));
        VERBS.put("stop", (host, args) -> host.stop());
        VERBS.put("respawn", (host, args) -> host.respawn());
        VERBS.put("dimension", (host, args) -> host.dimension(ResourceLocation.parse(args[0])));
        VERBS.put("relog", (host, args) -> host.relog());
        // The integrated client follows the server player: it joins before the mod hears of a login, respawn or
        // dimension change (the game's login/respawn packets come first), and leaves on logout.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.PlayerLoggedInEvent.class, e -> joinClient(e.getEntity()));
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.PlayerRespawnEvent.class, e -> joinClient(e.getEntity()));
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.PlayerChangedDimensionEvent.class, e -> joinClient(e.getEntity()));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, e -> leaveClient());
        VERBS.put("drink", (host, args) -> host.drink(args[0]));
        VERBS.put("throw", (host, args) -> host.throwPotion(args));
        // Applies the potion as a tipped arrow of it would on hitting the player: each effect at
        // an eighth of its duration, at least one tick, as Minecraft's tipped arrows do, but with
        // no arrow entity and no arrow damage.
        VERBS.put("shoot", (host, args) -> potion(args[0]).value().getEffects().forEach(e -> host.player().addEffect(
                new MobEffectInstance(e.getEffect(), Math.max(e.getDuration() / 8, 1), e.getAmplifier()), host.player())));
        VERBS.put("brew", (host, args) -> host.brew(args[0], args[1]));
        VERBS.put("effects", (host, args) -> host.player().getActiveEffects().forEach(e -> System.out.printf("%s %d (%d ticks)%n",
                e.getEffect().value().getDisplayName().getString(), e.getAmplifier() + 1, e.getDuration())));
        VERBS.put("cast", (host, args) -> host.cast(args));
        VERBS.put("tooltip", (host, args) -> host.tooltip(args));
        VERBS.put("attack", (host, args) -> host.attack(Integer.parseInt(args[0])));
        VERBS.put("entities", (host, args) -> host.player().serverLevel().getAllEntities().forEach(StandInHost::describe));
        VERBS.put("kill", (host, args) -> Arrays.stream(args).forEach(id -> host.kill(Integer.parseInt(id))));
        VERBS.put("reopen", (host, args) -> host.reopen());
        VERBS.put("render", (host, args) -> host.render());
        VERBS.put("frame", (host, args) -> host.frame(Path.of(args[0])));
        VERBS.put("chat", (host, args) -> {
            net.minecraft.client.gui.screens.Screen before = host.minecraft.screen;
            host.minecraft.setScreen(new ChatScreen(""));
            host.reportScreen(before);
        });
        VERBS.put("mouse", (host, args) -> host.mouse(Double.parseDouble(args[0]), Double.parseDouble(args[1])));
        VERBS.put("key", (host, args) -> host.key(args[0], args.length > 1 ? args[1] : ""));
        VERBS.put("click", (host, args) -> host.click(Double.parseDouble(args[0]), Double.parseDouble(args[1]), args.length > 2 && args[2].equals("right") ? 1 : 0));
        VERBS.put("drag", (host, args) -> host.drag(Arrays.stream(args).mapToDouble(Double::parseDouble).toArray()));
        VERBS.put("scroll", (host, args) -> host.scroll(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2])));
        VERBS.put("modconfig", (host, args) -> host.modConfig(args[0]));
        VERBS.put("config", (host, args) -> ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.valueOf(args[0].toUpperCase(java.util.Locale.ROOT)), FMLPaths.CONFIGDIR.get()));
        VERBS.put("console", (host, args) -> host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), String.join(" ", args)));
        VERBS.put("cheats", (host, args) -> host.server.getPlayerList().setAllowCommandsForAllPlayers(args[0].equals("on")));
        VERBS.put("loot", (host, args) -> host.loot(ResourceLocation.parse(args[0])));
        VERBS.put("affix", (host, args) -> affix(ResourceLocation.parse(args[0]), ResourceLocation.parse(args[1]), args.length > 2 ? args[2] : "common"));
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
        interactive = true;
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
                // Falling behind resets the schedule, so missed ticks are dropped; Minecraft's
                // server runs late ticks back to back and skips ahead only when more than two
                // seconds behind.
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
        minecraft.options.load();
        modBus.post(new RegisterGuiLayersEvent(minecraft.gui.getLayers()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        minecraft.getEntityRenderDispatcher().createRenderers();

        MinecraftServer server = new MinecraftServer(runDir);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        // Server configs come from the shared config directory here; NeoForge reads them from the
        // world's serverconfig folder when the server is about to start.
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

    /**
     * Server and client tick one after the other on this thread, with player and entity state
     * copied across after each server tick; in the game the integrated server ticks on its own
     * thread and the client hears of changes only through packets.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> false);
            if (minecraft.player != null && player() != null) mirror(player());
            if (minecraft.level != null && player() != null) mirrorEntities(player().serverLevel());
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
        if (interactive) {
            drawFrame();
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        drawFrame();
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
        drawFrame();
    }

    /** Draws one frame of what the server has sent so far. */
    private void drawFrame() {
        if (minecraft.player != null && player() != null) mirror(player());
        minecraft.gameRenderer.render(DeltaTracker.ZERO, true);
    }

    /** Presses and releases a key by its GLFW name, e.g. f1, escape, left. */
    private void key(String name, String upDown) {
        int code;
        try {
            code = com.mojang.blaze3d.platform.InputConstants.getKey("key.keyboard." + name.toLowerCase(java.util.Locale.ROOT)).getValue();
        } catch (IllegalArgumentException e) {
            System.out.println("Unknown key: " + name);
            return;
        }
        net.minecraft.client.gui.screens.Screen before = minecraft.screen;
        if (!upDown.equals("up")) minecraft.keyboardHandler.keyPress(1L, code, 0, org.lwjgl.glfw.GLFW.GLFW_PRESS, 0);
        if (!upDown.equals("down")) minecraft.keyboardHandler.keyPress(1L, code, 0, org.lwjgl.glfw.GLFW.GLFW_RELEASE, 0);
        reportScreen(before);
    }

    /** Moves the mouse to a GUI point and presses and lets go of a button there (0 left, 1 right). */
    private void click(double x, double y, int button) {
        net.minecraft.client.gui.screens.Screen before = minecraft.screen;
        moveMouse(x, y);
        minecraft.mouseHandler.onPress(1L, button, org.lwjgl.glfw.GLFW.GLFW_PRESS, 0);
        minecraft.mouseHandler.onPress(1L, button, org.lwjgl.glfw.GLFW.GLFW_RELEASE, 0);
        reportScreen(before);
    }

    /** drag x1 y1 x2 y2: left button pressed at the first GUI point, moved in 8 steps to the second, let go. */
    private void drag(double[] p) {
        moveMouse(p[0], p[1]);
        minecraft.mouseHandler.onPress(1L, 0, org.lwjgl.glfw.GLFW.GLFW_PRESS, 0);
        for (int step = 1; step <= 8; step++) moveMouse(p[0] + (p[2] - p[0]) * step / 8, p[1] + (p[3] - p[1]) * step / 8);
        minecraft.mouseHandler.onPress(1L, 0, org.lwjgl.glfw.GLFW.GLFW_RELEASE, 0);
    }

    /** The mouse wheel at a GUI point: positive turns it up (away from the player). */
    private void scroll(double x, double y, double amount) {
        moveMouse(x, y);
        minecraft.mouseHandler.onScroll(1L, 0, amount);
    }

    private void moveMouse(double guiX, double guiY) {
        double scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.onMove(1L, guiX * scale, guiY * scale);
    }

    /** The mod list's Config button: the screen the mod registered through IConfigScreenFactory, over the open one. */
    private void modConfig(String modId) {
        ModContainer mod = ModList.get().getModContainerById(modId).orElse(null);
        net.minecraft.client.gui.screens.Screen screen = mod == null ? null : mod.getCustomExtension(
                net.neoforged.neoforge.client.gui.IConfigScreenFactory.class).map(f -> f.createScreen(mod, minecraft.screen)).orElse(null);
        if (screen == null) System.out.println(mod == null ? "No mod " + modId : modId + " has no config screen");
        else {
            minecraft.setScreen(screen);
            reportScreen(null);
        }
    }

    private void reportScreen(net.minecraft.client.gui.screens.Screen before) {
        if (minecraft.screen != before) System.out.println(minecraft.screen == null ? "Screen closed" : "Screen: " + minecraft.screen.getTitle().getString());
    }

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
        CompoundTag data = entity.saveWithoutId(new CompoundTag());
        data.getAllKeys().removeAll(List.of("Pos", "Motion", "neoforge:attachments"));
        System.out.printf("#%d %s%s at %.1f %.1f %.1f%s%s%n", entity.getId(), entity.getName().getString(), health,
                entity.getX(), entity.getY(), entity.getZ(), entity.isAlive() ? "" : " (dead)",
                entity instanceof LivingEntity || data.isEmpty() ? "" : " " + data);
    }

    /** The player strikes the entity of that id with a blow of its whole health (the kill is the player's). */
    private void kill(int id) {
        if (player().level().getEntity(id) instanceof LivingEntity target) {
            target.hurt(player().damageSources().playerAttack(player()), target.getHealth() + target.getAbsorptionAmount());
            describe(target);
        } else {
            System.out.println("No living entity #" + id);
        }
    }

    /** Save and quit, then open the world again: the level's entities go to world/entities.dat and are loaded back. */
    private void reopen() {
        ServerLevel level = player().serverLevel();
        // All live, savable entities of the level go to one file per dimension and are read
        // straight back before any tick; the game stores entities per chunk in region files under
        // the world's entities folder and loads them as chunks load.
        Path file = server.getServerDirectory().resolve("world/entities/" + level.dimension().location().getPath() + ".dat");
        ListTag saved = new ListTag();
        for (Entity entity : level.getAllEntities()) {
            CompoundTag tag = new CompoundTag();
            if (entity.isAlive() && entity.save(tag)) {
                saved.add(tag);
                entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            }
        }
        CompoundTag root = new CompoundTag();
        root.put("Entities", saved);
        try {
            Files.createDirectories(file.getParent());
            NbtIo.write(root, file);
            for (Tag tag : NbtIo.read(file).getList("Entities", 10)) {
                EntityType.create((CompoundTag) tag, level).ifPresent(level::addFreshEntity);
            }
        } catch (IOException e) {
            System.out.println("Could not save the level: " + e);
            return;
        }
        System.out.println("Saved and reloaded " + saved.size() + " entities (" + file + ")");
    }

    /**
     * The client's copies of the server's entities in the player's level, as entity tracking sends them each tick:
     * added with their synced data, moved, changed synced data applied, removed when gone.
     */
    private void mirrorEntities(ServerLevel level) {
        // Every non-player entity of the level is copied, with no tracking range, and positions
        // are set outright; the game tracks only entities within range and moves client entities
        // smoothly toward positions from packets.
        Map<UUID, Entity> copies = new HashMap<>();
        for (Entity copy : minecraft.level.entitiesForRendering()) {
            if (!(copy instanceof Player) && !copy.isRemoved()) copies.put(copy.getUUID(), copy);
        }
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Player || entity.isRemoved()) continue;
            Entity copy = copies.remove(entity.getUUID());
            List<SynchedEntityData.DataValue<?>> data = entity.getEntityData().packDirty();
            if (copy == null) {
                copy = entity.getType().create(minecraft.level);
                if (copy == null) continue;
                copy.setUUID(entity.getUUID());
                data = entity.getEntityData().getNonDefaultValues();
                minecraft.level.addEntity(copy);
            }
            if (data != null) copy.getEntityData().assignValues(data);
            copy.setPos(entity.getX(), entity.getY(), entity.getZ());
            copy.setYRot(entity.getYRot());
        }
        copies.values().forEach(Entity::discard);
    }

    /** Draws a frame and prints the vertices the entity renderers emitted (positions relative to the camera). */
    private void render() {
        drawFrame();
        for (Map.Entry<RenderType, BufferBuilder> batch : minecraft.renderBuffers().bufferSource().batches().entrySet()) {
            System.out.printf("%s %s: %d vertices%n", batch.getKey().name(), batch.getKey().texture(), batch.getValue().vertices().size());
            for (BufferBuilder.Vertex v : batch.getValue().vertices()) {
                System.out.printf("  %.3f %.3f %.3f alpha %d uv %.2f %.2f%n", v.x, v.y, v.z, v.color >>> 24, v.u, v.v);
            }
        }
    }

    /**
     * cast <spell> [ticks] [entity id|x,y,z|nearest]: the client's cast check, then the cast key held for ticks (default:
     * until the cast ends by itself) and let go; prints the health changes it caused.
     */
    private void cast(String[] args) {
        ServerPlayer player = player();
        mirror(player);
        LocalPlayer client = minecraft.player;
        ResourceLocation id = ResourceLocation.parse(args[0].contains(":") ? args[0] : "spell_engine:" + args[0]);
        String[] spot = args.length > 2 ? args[2].split(",") : new String[0];
        net.minecraft.world.entity.Entity target = spot.length == 1 && !args[2].equals("nearest")
                ? player.level().getEntity(Integer.parseInt(args[2])) : null;
        if (target == null && spot.length == 1 && !args[2].equals("nearest")) {
            System.out.println("No entity #" + args[2]);
            return;
        }
        SpellCast.TargetSnapshot snapshot = spot.length == 3 ? new SpellCast.TargetSnapshot(List.of(), new Vec3(
                Double.parseDouble(spot[0]), Double.parseDouble(spot[1]), Double.parseDouble(spot[2])))
                : target == null ? SpellCast.TargetSnapshot.EMPTY : new SpellCast.TargetSnapshot(List.of(target));
        SpellCast.Attempt attempt = SpellCasting.attempt(client, client.getMainHandItem(), id);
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

    /** tooltip [item [potion]]: the tooltip the game builds for the held item, or for a stack of that item (with that potion). */
    private void tooltip(String[] args) {
        LocalPlayer viewer = minecraft.player;
        ItemStack stack = args.length == 0 ? viewer.getMainHandItem() : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(args[0])));
        if (stack.isEmpty()) System.out.println("Nothing held");
        if (args.length > 1) stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion(args[1])));
        if (!stack.isEmpty()) for (net.minecraft.network.chat.Component line : stack.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.EMPTY, viewer, net.minecraft.world.item.TooltipFlag.NORMAL)) {
            net.minecraft.network.chat.TextColor color = line.getStyle().getColor();
            String name = color == null ? "" : Arrays.stream(net.minecraft.ChatFormatting.values())
                    .filter(f -> f.isColor() && f.getColor() == color.getValue()).findFirst().map(f -> "[" + f.name().toLowerCase(java.util.Locale.ROOT) + "] ").orElse("");
            System.out.println(name + line.getString());
        }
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
        // Placed with no motion at the player's height, the given number of blocks east; in the
        // game a thrown potion is launched along the player's look and flies until it hits
        // something.
        thrown.setPos(player.getX() + (args.length > 1 && !last.equals("lingering") ? Double.parseDouble(last) : 0), player.getY(), player.getZ());
        player.level().addFreshEntity(thrown);
    }

    /** What the brewing stand makes of the ingredient and a bottle of the potion. */
    private void brew(String ingredient, String id) {
        ItemStack bottle = PotionContents.createItemStack(Items.POTION, potion(id));
        ItemStack result = server.potionBrewing().mix(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(ingredient))), bottle);
        System.out.println(result == bottle ? "No brewing recipe for " + ingredient + " on " + id : result.getHoverName().getString() + " ("
                + BuiltInRegistries.POTION.getKey(result.get(DataComponents.POTION_CONTENTS).potion().get().value()) + ")");
    }

    /** The client's copy of the level and a fresh LocalPlayer for the server player, as the login/respawn packets make. */
    private static void joinClient(Player player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !mc.level.dimension().equals(player.level().dimension())) {
            mc.level = new ClientLevel(player.level().dimension(), player.registryAccess());
        }
        if (mc.gameMode == null) mc.gameMode = new MultiPlayerGameMode(mc);
        if (mc.player != null) mc.player.discard();
        mc.player = new LocalPlayer(mc, mc.level, player.getGameProfile());
        mc.level.addEntity(mc.player);
        mirror((ServerPlayer) player);
    }

    /** What the server sends about its player each tick: synced attributes, health, position, inventory and effects. */
    private static void mirror(ServerPlayer player) {
        // Copies everything straight across every tick, replacing all effects and main inventory
        // slots at once; the game sends each kind of change in its own packet, when it changes.
        LocalPlayer local = Minecraft.getInstance().player;
        for (AttributeInstance instance : player.getAttributes().getSyncableAttributes()) {
            AttributeInstance copy = local.getAttribute(instance.getAttribute());
            if (copy != null) copy.replaceFrom(instance);
        }
        local.setHealth(player.getHealth());
        local.setPos(player.getX(), player.getY(), player.getZ());
        local.setYRot(player.getYRot());
        local.setXRot(player.getXRot());
        for (int slot = 0; slot < player.getInventory().items.size(); slot++) local.getInventory().items.set(slot, player.getInventory().items.get(slot).copy());
        local.getInventory().selected = player.getInventory().selected;
        local.getActiveEffects().clear();
        player.getActiveEffects().forEach(effect -> local.addEffect(new MobEffectInstance(effect)));
        Minecraft.getInstance().gameMode.setLocalMode(player.isSpectator() ? GameType.SPECTATOR : player.isCreative() ? GameType.CREATIVE : GameType.SURVIVAL);
        local.getAbilities().instabuild = player.getAbilities().instabuild;
    }

    private static void leaveClient() {
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.gameMode, mc.player));
        mc.player = null;
        mc.level = null;
        mc.gameMode = null;
    }

    /** The Respawn button of the death screen. */
    private void respawn() {
        if (player().isAlive()) {
            System.out.println("Only a dead player can respawn");
            return;
        }
        server.getPlayerList().respawn(player(), false, Entity.RemovalReason.KILLED);
        System.out.println(player().getName().getString() + " respawned");
    }

    /** Through a portal into the level; from the End to the overworld it is the exit portal (a respawn keeping all). */
    private void dimension(ResourceLocation id) {
        ServerPlayer player = player();
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        if (level == null) {
            System.out.println("Unknown dimension " + id);
            return;
        }
        if (player.level().dimension().equals(Level.END) && level.dimension().equals(Level.OVERWORLD)) {
            server.getPlayerList().respawn(player, true, Entity.RemovalReason.CHANGED_DIMENSION);
        } else {
            // Keeps x, y and z as they are; a portal in the game places the player by its own
            // rules, such as scaling horizontal coordinates by eight going into the Nether.
            player.teleportTo(level, player.getX(), player.getY(), player.getZ(), player.getYRot(), 0.0F);
        }
        System.out.println(player.getName().getString() + " is in " + id);
    }

    /** Save and Quit to Title, then back into the world. */
    private void relog() {
        String name = player().getName().getString();
        // Only the player leaves and rejoins, and the server keeps its levels and entities in
        // memory; Save and Quit in the game stops the integrated server, and joining again loads
        // the world from disk.
        server.getPlayerList().remove(player());
        System.out.println(name + " left the game");
        server.getPlayerList().placeNewPlayer(name);
        System.out.println(name + " joined the game");
    }

    /** Rolls a loot table as a chest would (global loot modifiers applied) and prints the stacks. */
    private void loot(ResourceLocation table) {
        ServerLevel level = server.overworld();
        List<ItemStack> stacks = LootDataManager.INSTANCE.getLootTable(table).getRandomItems(new LootContext(level, level.getRandom()));
        System.out.println("Rolled " + table + ": " + stacks.size() + " stacks");
        for (ItemStack stack : stacks) {
            List<String> names = new ArrayList<>();
            for (DataComponentType<ItemEnchantments> type : List.of(DataComponents.ENCHANTMENTS, DataComponents.STORED_ENCHANTMENTS)) {
                ItemEnchantments enchantments = stack.getOrDefault(type, ItemEnchantments.EMPTY);
                enchantments.keySet().forEach(e -> names.add(Enchantment.getFullname(e, enchantments.getLevel(e)).getString()));
            }
            System.out.println("  " + stack.getCount() + " " + stack.getHoverName().getString() + (names.isEmpty() ? "" : " " + names));
        }
    }

    /** Asks Apotheosis whether a loaded affix may go on an item at a rarity, and which modifier range it gives. */
    private static void affix(ResourceLocation id, ResourceLocation itemId, String rarityName) {
        Affix affix = AffixRegistry.INSTANCE.getValue(id);
        LootRarity rarity = LootRarity.BY_ID.get(rarityName.contains(":") ? ResourceLocation.parse(rarityName)
                : ResourceLocation.fromNamespaceAndPath("apotheosis", rarityName));
        if (affix == null || rarity == null) {
            System.out.println(affix == null ? "Unknown affix " + id : "Unknown rarity " + rarityName);
            return;
        }
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
            System.out.println("Unknown item " + itemId);
            return;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(itemId));
        LootCategory category = LootCategory.forItem(stack);
        boolean applies = affix.canApplyTo(stack, category, rarity);
        String line = "Affix " + id + " on " + stack.getHoverName().getString() + " (" + category.name() + ", " + rarity.id() + "): "
                + (applies ? "applies" : "does not apply");
        if (applies && affix instanceof AttributeAffix attributeAffix) {
            AttributeModifier min = attributeAffix.createModifier(rarity, 0), max = attributeAffix.createModifier(rarity, 1);
            line += ", modifier " + min.id() + ": " + min.operation().name().toLowerCase(java.util.Locale.ROOT) + " " + min.amount() + " to "
                    + max.amount() + " " + BuiltInRegistries.ATTRIBUTE.getKey(attributeAffix.getAttribute().value());
        }
        System.out.println(line);
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        System.out.println("Stopping server");
        // Only the player is removed and the stopped hook run; the game's server also saves
        // players and levels as it stops.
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
