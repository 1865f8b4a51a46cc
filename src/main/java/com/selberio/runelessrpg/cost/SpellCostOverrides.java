package com.selberio.runelessrpg.cost;

import com.selberio.runelessrpg.RunelessRPG;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.ByteBuf;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.spell_engine.api.spell.registry.SpellRegistry;

/**
 * Spell cost overrides, parsed from the {@value #DIRECTORY} datapack directory.
 *
 * <p>Each file may name exact costs ({@code costs}) or factors on the tier cost
 * ({@code factors}) per spell id. Files from later packs override earlier ones.
 */
public final class SpellCostOverrides {
    private SpellCostOverrides() {}

    private static final String DIRECTORY = "runelessrpg/spell_costs";
    /**
     * Entries from the pack with this id are marked builtin. Entries from every other pack count
     * as datapack entries.
     */
    private static final String OWN_PACK_ID = "mod/runelessrpg";

    /**
     * One override, either the spell's exact cost or the factor it scales by.
     * {@code builtin} marks whether it has been declared in RunelessRPG's own defaults,
     * instead of another datapack.
     */
    public record Value(double amount, boolean factor, boolean builtin) {
        public static final StreamCodec<ByteBuf, Value> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.DOUBLE, Value::amount,
                ByteBufCodecs.BOOL, Value::factor,
                ByteBufCodecs.BOOL, Value::builtin,
                Value::new
        );
    }

    // Built by Loader on reload, read on every cast.
    private static volatile Map<ResourceLocation, Value> serverValues = Map.of();
    /**
     * Each map is replaced whole and never changed in place. volatile lets readers see a finished
     * map.
     */
    private static volatile Map<ResourceLocation, Value> clientValues = Map.of();

    public static Optional<Value> get(boolean clientSide, ResourceLocation spellId) {
        // An unknown id gives empty. On the client this holds for every id until the server has
        // sent values.
        return Optional.ofNullable((clientSide ? clientValues : serverValues).get(spellId));
    }

    public static Map<ResourceLocation, Value> serverValues() {
        return serverValues;
    }

    /** Sets the values the client uses, as received from the server. */
    public static void setClientValues(Map<ResourceLocation, Value> values) {
        // Map.copyOf isolates the caller's map and throws on null keys or values.
        clientValues = Map.copyOf(values);
    }

    /**
     * Reads the override files on reload and keeps the entries for registered spells.
     */
    public static final class Loader extends SimplePreparableReloadListener<Map<ResourceLocation, Value>> {
        private final RegistryAccess registryAccess;

        public Loader(RegistryAccess registryAccess) {
            this.registryAccess = registryAccess;
        }

        // Files are applied in pack order, so later packs override earlier ones.
        @Override
        protected Map<ResourceLocation, Value> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
            // Position in listPacks order. A higher index means a later pack.
            var packOrder = new HashMap<String, Integer>();
            var packs = resourceManager.listPacks().map(pack -> pack.packId()).toList();
            for (int i = 0; i < packs.size(); i++) {
                packOrder.put(packs.get(i), i);
            }

            var entries = new ArrayList<LoaderEntry>();
            resourceManager.listResourceStacks(DIRECTORY, id -> id.getPath().endsWith(".json"))
                    .forEach((file, stack) -> {
                        // Only the top resource of each path is read. The same path in lower packs
                        // is ignored, not merged.
                        if (!stack.isEmpty()) {
                            var top = stack.get(stack.size() - 1);
                            // A pack missing from the order sorts first, at -1.
                            entries.add(new LoaderEntry(file, top, packOrder.getOrDefault(top.sourcePackId(), -1)));
                        }
                    });
            // Applied in pack order, then by path, so later puts win: a later pack beats an
            // earlier one, and within a pack the later path wins.
            entries.sort(Comparator.comparingInt(LoaderEntry::pack)
                    .thenComparing(entry -> entry.file().toString()));

            var result = new HashMap<ResourceLocation, Value>();
            for (var entry : entries) {
                var builtin = OWN_PACK_ID.equals(entry.resource().sourcePackId());
                try (Reader reader = entry.resource().openAsReader()) {
                    var root = JsonParser.parseReader(reader).getAsJsonObject();
                    // Factors are read before costs, so a cost for the same id in the same file
                    // replaces its factor. A missing section is skipped.
                    read(root.getAsJsonObject("factors"), true, builtin, entry.file(), result);
                    read(root.getAsJsonObject("costs"), false, builtin, entry.file(), result);
                } catch (Exception exception) {
                    RunelessRPG.LOGGER.error("Failed to read spell costs from {} ({})", entry.file(), entry.resource().sourcePackId(), exception);
                }
            }
            return result;
        }

        private static void read(JsonObject object, boolean factor, boolean builtin, ResourceLocation file,
                                 Map<ResourceLocation, Value> into) {
            if (object == null) {
                return;
            }
            for (var entry : object.entrySet()) {
                var id = ResourceLocation.tryParse(entry.getKey());
                // Non-numeric values become NaN so the check below rejects them.
                var amount = entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isNumber()
                        ? entry.getValue().getAsDouble() : Double.NaN;
                // Rejects NaN and negatives in one test. Zero is allowed, both as a cost and as a
                // factor.
                if (id == null || !(amount >= 0.0)) {
                    RunelessRPG.LOGGER.warn("Ignoring invalid spell cost {} '{}' in {}",
                            factor ? "factor" : "entry", entry.getKey(), file);
                    continue;
                }
                // Replaces any earlier entry for this id, whatever its kind.
                into.put(id, new Value(amount, factor, builtin));
            }
        }

        @Override
        protected void apply(Map<ResourceLocation, Value> resolved, ResourceManager resourceManager, ProfilerFiller profiler) {
            // Keep only entries naming a registered spell, or all of them when the registry is missing
            var spells = registryAccess.registry(SpellRegistry.KEY);
            // Filtering waits for apply so that the registry is read against the live registry
            // access.
            var filtered = new HashMap<ResourceLocation, Value>();
            resolved.forEach((id, value) -> {
                // A missing spell registry keeps every entry instead of dropping all of them.
                if (spells.isEmpty() || spells.get().containsKey(id)) {
                    filtered.put(id, value);
                }
            });
            // Published as one immutable snapshot in a single write.
            serverValues = Map.copyOf(filtered);
        }
    }
}
