// Stand-in for Spell Engine's net.spell_engine.client.input.SpellHotbar (not served here): the client's spell
// hotbar, one slot per spell the player's held items grant.
package net.spell_engine.client.input;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.container.SpellContainerSource;

public class SpellHotbar {
    public static final SpellHotbar INSTANCE = new SpellHotbar();

    public List<Slot> slots = List.of();

    public record Slot(Holder<Spell> spell) {
    }

    public void update(Player player) {
        List<Slot> updated = new ArrayList<>();
        for (SpellContainerSource.SourcedContainer source : SpellContainerSource.sourcesOf(player)) {
            for (String id : source.container().spell_ids()) {
                SpellRegistry.from(player.level()).getHolder(ResourceLocation.parse(id))
                        .ifPresent(spell -> updated.add(new Slot(spell)));
            }
        }
        slots = List.copyOf(updated);
    }
}
