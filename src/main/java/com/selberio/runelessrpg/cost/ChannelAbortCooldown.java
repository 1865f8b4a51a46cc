package com.selberio.runelessrpg.cost;

import com.selberio.runelessrpg.config.RunelessServerConfig;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.internals.SpellParameters;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.casting.SpellCaster;
import net.spell_engine.internals.container.SpellContainerSource;
import net.spell_engine.internals.cost.SpellCooldowns;

/**
 * Imposes a spell-engine cooldown whenever a channeled spell is stopped before its
 * release (the player lets go mid-channel, or logs out while channeling). When the
 * release did happen, spell-engine imposes the real cooldown itself, so this must
 * not double up.
 * <p>
 * Detection is on process teardown: a process cleared while the current stage is
 * {@link CastContext.Stage#RELEASE} is a real release and is skipped.
 */
public final class ChannelAbortCooldown {
    private ChannelAbortCooldown() {
    }

    /**
     * Cooldown when a process teardown is not part of a release — i.e. the player
     * let go mid-channel (abort). Skipped during a RELEASE payload to avoid doubling up.
     *
     * @param channelTicksDone channel ticks elapsed; 0 means nothing was committed, so no cooldown.
     */
    public static void onProcessCleared(ServerPlayer player, SpellCast.Process process, int channelTicksDone) {
        if (CastContext.current() == CastContext.Stage.RELEASE) {
            return; // a real release; spell-engine imposes the cooldown
        }
        impose(player, process, channelTicksDone);
    }

    /**
     * Cooldown on logout for a spell still being channeled, so the process does not
     * vanish without one.
     */
    public static void onLogout(ServerPlayer player) {
        // This cast assumes every ServerPlayer also implements SpellCaster.Player; otherwise it
        // throws ClassCastException.
        SpellCaster.Player caster = (SpellCaster.Player) player;
        SpellCast.Process process = caster.getInteractor().process();
        if (process != null) {
            // The channel tick index stands in for the number of ticks done, so a logout at index
            // 0 imposes nothing.
            impose(player, process, caster.getInteractor().channelTickIndex());
        }
    }

    private static void impose(ServerPlayer player, SpellCast.Process process, int channelTicksDone) {
        Holder<Spell> spell = process.spell();
        // A null spell, no ticks elapsed, or the config toggle being off all skip the cooldown
        // before the spell definition is read.
        if (spell == null || channelTicksDone <= 0 || !RunelessServerConfig.COOLDOWN_ON_CHANNEL_ABORT.get()) {
            return;
        }
        Spell def = spell.value();
        if (def.active == null || !SpellParameters.isChanneled(def)) {
            return; // instant spells never reached a channel phase
        }

        // A holder with no registry key yields no id. Without an id there is no source to look up,
        // so no cooldown is imposed.
        ResourceLocation id = spell.unwrapKey().map(ResourceKey::location).orElse(null);
        if (id == null) {
            return;
        }

        // Fraction of the charge actually spent, so an early abort earns a proportionally
        // shorter cooldown and a near-complete one nearly the full spell-engine cooldown.
        float progress = process.progress(player.level().getGameTime()).ratio();

        SpellContainerSource.SourcedContainer source =
                SpellContainerSource.getFirstSourceOfSpell(id, player);
        // If no container currently holds the spell, a placeholder source with an empty container
        // is used, so the cooldown still applies.
        if (source == null) {
            source = new SpellContainerSource.SourcedContainer(
                    "runelessrpg_channel_abort", null, SpellContainer.EMPTY);
        }
        SpellCooldowns.imposeCooldown(player, source, spell, progress);
    }
}
