package com.selberio.runelessrpg.orb;

import com.selberio.runelessrpg.RunelessRPG;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/**
 * The mana orb content data: per mob or entity type tag, a {@code factor}, a {@code count}
 * and an optional {@code baseChance}, read from JSON files under
 * <code>data/&lt;namespace&gt;/runelessrpg/mana_orbs/</code>:
 * <pre>{@code
 * {
 *   "mobs": {
 *     "minecraft:zombie":  { "factor": 1.75, "count": 16 },
 *     "#runelessrpg:mana_rich": { "factor": 2.5,  "count": 64 },
 *     "minecraft:blaze":  { "baseChance": 100, "factor": 8.0, "count": 32 }
 *   }
 * }
 * }</pre>
 * {@code factor} must be at least 0, {@code count} between 1 and 64, and {@code baseChance},
 * if present, between 0 and 100. Invalid entries are skipped with a warning.
 *
 * <p>An exact entity ID wins over any tag match; among tags, rules from later packs are
 * checked first.
 */
public final class ManaOrbData {
    /**
     * Relative to data/<namespace>/. Every .json file under it, in every namespace, is read.
     */
    private static final String DIRECTORY = "runelessrpg/mana_orbs";

    /** One mob's yield. {@code baseChance} is {@code null} when the entry does not set it. */
    public record Entry(double factor, int count, @Nullable Double baseChance) {}

    private record TagRule(TagKey<EntityType<?>> tag, Entry entry) {}

    /** Parsed state after a reload; an immutable snapshot, replaced completely at once. */
    static record Data(Map<ResourceLocation, Entry> byId, List<TagRule> tags) {}

    /**
     * The reference is swapped as a whole, and volatile makes a reader see either the old or the
     * new snapshot. Until the first reload it is empty, so find returns null for every type.
     */
    private static volatile Data data = new Data(Map.of(), List.of());

    private ManaOrbData() {
    }

    /** Returns null if no rule matches the entity type. */
    @Nullable
    public static Entry find(EntityType<?> type) {
        // Read once into a local, so the id lookup and the tag scan use the same snapshot.
        Data current = data;
        Entry byId = current.byId().get(BuiltInRegistries.ENTITY_TYPE.getKey(type));
        if (byId != null) {
            return byId;
        }
        // The first matching tag wins; the list is already ordered with later packs first.
        for (TagRule rule : current.tags()) {
            if (type.is(rule.tag())) {
                return rule.entry();
            }
        }
        return null;
    }

    /**
     * Reads the top resource of each file's stack from the {@link ResourceManager}, ordered by
     * pack. A malformed file is reported with its id and skipped.
     */
    public static final class Loader extends SimplePreparableReloadListener<Data> {
        @Override
        protected Data prepare(ResourceManager manager, ProfilerFiller profiler) {
            Map<String, Integer> packOrder = new HashMap<>();
            // Positions follow listPacks order, so a later pack gets a higher number.
            List<String> packs = manager.listPacks().map(p -> p.packId()).toList();
            for (int p = 0; p < packs.size(); p++) {
                packOrder.put(packs.get(p), p);
            }

            List<ManaOrbFile> files = new ArrayList<>();
            manager.listResourceStacks(DIRECTORY, id -> id.getPath().endsWith(".json"))
                    .forEach((id, resources) -> {
                        // Only the topmost copy of each file is read. Copies of the same path in
                        // lower packs are ignored, not merged.
                        if (!resources.isEmpty()) {
                            Resource top = resources.get(resources.size() - 1);
                            // A pack missing from listPacks gets -1 and sorts before all others.
                            files.add(new ManaOrbFile(id, top,
                                    packOrder.getOrDefault(top.sourcePackId(), -1)));
                        }
                    });
            // Earlier packs first, then by id, for a reproducible order.
            files.sort(Comparator.comparingInt(ManaOrbFile::pack)
                    .thenComparing(file -> file.id().toString()));

            // Entries are added with put, so for a repeated entity ID the file processed last
            // wins: the later pack, or within one pack the later file id.
            Map<ResourceLocation, Entry> byId = new HashMap<>();
            List<List<TagRule>> tagsPerFile = new ArrayList<>();
            for (ManaOrbFile file : files) {
                List<TagRule> fileTags = new ArrayList<>();
                // If a file fails partway, the entries read before the error are kept: byId
                // already holds them, and fileTags is still added below.
                try (Reader reader = file.resource().openAsReader()) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    // A "mobs" value that is not an object throws and is logged below. A missing
                    // "mobs" key makes the file contribute nothing.
                    JsonObject mobs = root.getAsJsonObject("mobs");
                    if (mobs != null) {
                        for (Map.Entry<String, JsonElement> mob : mobs.entrySet()) {
                            read(mob.getKey(), mob.getValue(), file.id(), byId, fileTags);
                        }
                    }
                } catch (Exception ex) {
                    RunelessRPG.LOGGER.error("Failed to read mana orb data from {} ({})",
                            file.id(), file.resource().sourcePackId(), ex);
                }
                tagsPerFile.add(fileTags);
            }

            // Reverse the file order so that tag rules from later files are checked first.
            List<TagRule> tags = new ArrayList<>();
            for (int p = tagsPerFile.size() - 1; p >= 0; p--) {
                tags.addAll(tagsPerFile.get(p));
            }
            // Immutable copies, so a published snapshot cannot change afterwards.
            return new Data(Map.copyOf(byId), List.copyOf(tags));
        }

        private static void read(String key, JsonElement value, ResourceLocation file,
                                 Map<ResourceLocation, Entry> byId, List<TagRule> tags) {
            boolean tag = key.startsWith("#");
            ResourceLocation id = ResourceLocation.tryParse(tag ? key.substring(1) : key);
            if (id == null || !value.isJsonObject()) {
                RunelessRPG.LOGGER.warn("Ignoring invalid mana orb entry '{}' in {}", key, file);
                return;
            }
            JsonObject object = value.getAsJsonObject();
            // A missing factor or count defaults to 1.
            double factor = number(object, "factor", 1);
            double count = number(object, "count", 1);
            // An absent baseChance stays null. A present but non-numeric one becomes NaN and fails
            // the check below.
            Double baseChance = object.has("baseChance") ? number(object, "baseChance", Double.NaN) : null;
            // Written as a negated "valid" check so NaN values are rejected as well.
            if (!(factor >= 0 && count >= 1 && count <= 64
                    && (baseChance == null || baseChance >= 0 && baseChance <= 100))) {
                RunelessRPG.LOGGER.warn(
                        "Ignoring mana orb entry '{}' in {}: factor >= 0, count 1-64, baseChance 0-100",
                        key, file);
                return;
            }
            // Bounds are checked before rounding, so a fractional count still ends in 1–64; for
            // example, 2.5 rounds to 3.
            Entry entry = new Entry(factor, (int) Math.round(count), baseChance);
            if (tag) {
                // The tag is not checked for existence here; an unknown tag simply never matches.
                tags.add(new TagRule(TagKey.create(Registries.ENTITY_TYPE, id), entry));
            } else {
                byId.put(id, entry);
            }
        }

        /** A non-numeric value yields NaN instead of an exception, which the caller rejects. */
        private static double number(JsonObject object, String name, double fallback) {
            JsonElement element = object.get(name);
            if (element == null) {
                return fallback;
            }
            return element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()
                    ? element.getAsDouble()
                    : Double.NaN;
        }

        @Override
        protected void apply(Data loaded, ResourceManager manager, ProfilerFiller profiler) {
            // Published with a single write, so find never sees a half-applied reload.
            data = loaded;
        }
    }
}
