// Stand-in for Spell Engine's net.spell_engine.internals.container.SpellContainerSource (not served here): where a
// player's spells come from: the spell containers assigned to the items in the player's hands.
package net.spell_engine.internals.container;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.container.SpellContainer;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

public final class SpellContainerSource {
    private static final String DIRECTORY = "spell_assignments";
    private static final Map<ResourceLocation, SpellContainer> ASSIGNMENTS = new HashMap<>();

    private SpellContainerSource() {
    }

    public record SourcedContainer(String name, @Nullable ItemStack itemStack, SpellContainer container) {
    }

    public static SpellContainer containerOf(ItemStack stack) {
        return stack.isEmpty() ? SpellContainer.EMPTY
                : ASSIGNMENTS.getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()), SpellContainer.EMPTY);
    }

    /** Main hand first, then off hand. */
    public static List<SourcedContainer> sourcesOf(Player player) {
        return List.of(new SourcedContainer("main_hand", player.getMainHandItem(), containerOf(player.getMainHandItem())),
                new SourcedContainer("off_hand", player.getOffhandItem(), containerOf(player.getOffhandItem())));
    }

    @Nullable
    public static SourcedContainer getFirstSourceOfSpell(ResourceLocation id, Player player) {
        return sourcesOf(player).stream().filter(source -> source.container().spell_ids().contains(id.toString()))
                .findFirst().orElse(null);
    }

    /** Reads data/<item ns>/spell_assignments/<item path>.json: {"spell_ids": [...]} for that item. */
    public static class AssignmentLoader extends SimplePreparableReloadListener<Map<ResourceLocation, SpellContainer>> {
        private static final Gson GSON = new Gson();

        @Override
        protected Map<ResourceLocation, SpellContainer> prepare(ResourceManager manager, ProfilerFiller profiler) {
            Map<ResourceLocation, SpellContainer> read = new HashMap<>();
            manager.listResources(DIRECTORY, file -> file.getPath().endsWith(".json")).forEach((file, resource) -> {
                String path = file.getPath();
                ResourceLocation item = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                        path.substring(DIRECTORY.length() + 1, path.length() - ".json".length()));
                try (Reader reader = resource.openAsReader()) {
                    read.put(item, GSON.fromJson(reader, SpellContainer.class));
                } catch (IOException | RuntimeException e) {
                    LoggerFactory.getLogger(SpellContainerSource.class).error("Couldn't read spell assignment {}: {}", file, e.toString());
                }
            });
            return read;
        }

        @Override
        protected void apply(Map<ResourceLocation, SpellContainer> prepared, ResourceManager manager, ProfilerFiller profiler) {
            ASSIGNMENTS.clear();
            ASSIGNMENTS.putAll(prepared);
        }
    }
}
