// Stand-in for Spell Engine's net.spell_engine.internals.cost.SpellCooldowns (not served here): per-player spell
// cooldowns counted in game time, also set on the client's copy of the player.
package net.spell_engine.internals.cost;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.container.SpellContainerSource;

public final class SpellCooldowns {
    private static final Map<Player, Map<ResourceLocation, Long>> COOLING_UNTIL = new WeakHashMap<>();

    private SpellCooldowns() {
    }

    /** Starts the spell's cooldown, scaled by how much of the cast was done (progress 0..1). */
    public static void imposeCooldown(Player player, SpellContainerSource.SourcedContainer source, Holder<Spell> spell,
            float progress) {
        ResourceLocation id = spell.unwrapKey().map(ResourceKey::location).orElse(null);
        long ticks = Math.round(spell.value().cost.cooldown.duration * 20F * Math.max(0F, Math.min(1F, progress)));
        if (id != null && ticks > 0) {
            COOLING_UNTIL.computeIfAbsent(player, p -> new HashMap<>()).put(id, player.level().getGameTime() + ticks);
            // Spell Engine sends the cooldown to the player's client, whose copy of the player lives in this process.
            Player client = Minecraft.getInstance() != null ? Minecraft.getInstance().player : null;
            if (client != null && client != player && client.getUUID().equals(player.getUUID())) {
                COOLING_UNTIL.computeIfAbsent(client, p -> new HashMap<>()).put(id, client.level().getGameTime() + ticks);
            }
        }
    }

    public static float remainingSeconds(Player player, ResourceLocation id) {
        Long until = COOLING_UNTIL.getOrDefault(player, Map.of()).get(id);
        return until == null ? 0F : Math.max(0L, until - player.level().getGameTime()) / 20F;
    }
}
