// Stand-in for Spell Engine's net.spell_engine.internals.casting.SpellCastInteractor (not served here): one player's
// server-side cast state: starts casts, fires channel ticks, releases or clears the running process.
package net.spell_engine.internals.casting;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellParameters;
import net.spell_engine.internals.target.SpellTarget;
import org.jetbrains.annotations.Nullable;

public class SpellCastInteractor {
    private final Player player;
    @Nullable
    private SpellCast.Process process;
    private int channelTickIndex;
    private final Map<ResourceLocation, SpellCast.TargetSnapshot> snapshots = new HashMap<>();

    public SpellCastInteractor(Player player) {
        this.player = player;
    }

    @Nullable
    public SpellCast.Process process() {
        return process;
    }

    public int channelTickIndex() {
        return channelTickIndex;
    }

    @Nullable
    public SpellCast.TargetSnapshot latestSnapshot(ResourceLocation id) {
        return snapshots.get(id);
    }

    public void setProcess(@Nullable SpellCast.Process process) {
        this.process = process;
    }

    public void requestClear() {
        if (process != null) {
            setProcess(null);
        }
    }

    /** Starts casting: an instant spell is released at once, others start a process that tick() advances. */
    public void requestCast(ResourceLocation id, SpellCast.TargetSnapshot target) {
        Holder<Spell> spell = SpellRegistry.from(player.level()).getHolder(id).orElse(null);
        if (spell == null) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        SpellCast.Attempt attempt = SpellCasting.attempt(player, stack, id);
        if (!attempt.isSuccess()) {
            return;
        }
        if (process != null) {
            requestClear();
        }
        snapshots.put(id, target);
        if (SpellCast.Mode.from(spell.value()) == SpellCast.Mode.INSTANT) {
            fire(spell, target, SpellCast.Action.RELEASE, 1F);
            return;
        }
        SpellCast.Process process = new SpellCast.Process(spell, id, SpellParameters.castTicks(spell),
                player.level().getGameTime());
        channelTickIndex = 0;
        setProcess(process);
    }

    /** Releases the running process of this spell (a channel at any point, a charge only when complete). */
    public void requestEnd(ResourceLocation id, SpellCast.TargetSnapshot target) {
        if (process == null || !process.id().equals(id)) {
            return;
        }
        float progress = process.progress(player.level().getGameTime()).ratio();
        if (SpellCast.Mode.from(process.spell().value()) == SpellCast.Mode.CHARGE && progress < 1F) {
            requestClear();
            return;
        }
        fire(process.spell(), target, SpellCast.Action.RELEASE, progress);
    }

    /** Called once per player tick: fires due channel ticks and releases a process whose time is up. */
    public void tick() {
        if (process == null) {
            return;
        }
        long elapsed = player.level().getGameTime() - process.startedAt();
        SpellCast.TargetSnapshot target = snapshots.getOrDefault(process.id(), SpellCast.TargetSnapshot.EMPTY);
        int channelTicks = SpellParameters.channelTicks(player, process.spell());
        if (channelTicks > 0 && channelTickIndex < channelTicks
                && elapsed >= (long) (channelTickIndex + 1) * process.length() / channelTicks) {
            fire(process.spell(), target, SpellCast.Action.CHANNEL, process.progress(player.level().getGameTime()).ratio());
            channelTickIndex++;
        }
        if (process != null && elapsed >= process.length()) {
            requestEnd(process.id(), target);
        }
    }

    private void fire(Holder<Spell> spell, SpellCast.TargetSnapshot target, SpellCast.Action action, float progress) {
        SpellExecution.performSpell(player.level(), player, spell, SpellTarget.findTargets(player, spell.value(), target),
                action, progress);
    }
}
