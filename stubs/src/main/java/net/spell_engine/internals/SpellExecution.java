// Stand-in for Spell Engine's net.spell_engine.internals.SpellExecution (not served here): performs one cast action
// (channel tick, release or trigger): pays the item cost, delivers the spell and, once delivered, consumes the cost.
package net.spell_engine.internals;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.casting.SpellCaster;
import net.spell_engine.internals.container.SpellContainerSource;
import net.spell_engine.internals.cost.Ammo;
import net.spell_engine.internals.cost.SpellCooldowns;
import net.spell_engine.internals.delivery.SpellDelivery;
import net.spell_engine.internals.target.SpellTarget;
import org.jetbrains.annotations.Nullable;

public final class SpellExecution {
    private SpellExecution() {
    }

    /** What an impact needs besides caster, target and spell: the caster's spell power and where it lands. */
    public record ImpactContext(float power, @Nullable Vec3 position) {
        public ImpactContext at(Vec3 position) {
            return new ImpactContext(power, position);
        }
    }

    public static void performSpell(Level world, Player player, Holder<Spell> spellEntry,
            SpellTarget.SearchResult targetResult, SpellCast.Action action, float progress) {
        ResourceLocation id = spellEntry.unwrapKey().map(ResourceKey::location).orElse(null);
        SpellContainerSource.SourcedContainer source = id == null ? null : SpellContainerSource.getFirstSourceOfSpell(id, player);
        if (source == null) {
            return;
        }
        if (action == SpellCast.Action.RELEASE) {
            ((SpellCaster.Player) player).getInteractor().requestClear();
        }
        Spell spell = spellEntry.value();
        Ammo.Result ammo = Ammo.ammoForSpell(player, spell, player.getMainHandItem());
        if (!ammo.satisfied()) {
            return;
        }
        Consumer<Boolean> completion = delivered -> {
            if (delivered && action != SpellCast.Action.CHANNEL) {
                consume(player, source, spellEntry, ammo, progress);
            }
        };
        if (action == SpellCast.Action.RELEASE && SpellParameters.isChanneled(spell)) {
            completion.accept(true);
            return;
        }
        ImpactContext context = new ImpactContext(SpellParameters.BASE_SPELL_POWER, targetResult.location());
        SpellDelivery.resolveAndDeliver(world, player, spellEntry, targetResult, context, completion);
    }

    private static void consume(Player player, SpellContainerSource.SourcedContainer source, Holder<Spell> spellEntry,
            Ammo.Result ammo, float progress) {
        if (ammo.consume() > 0) {
            ammo.sources().forEach(found -> found.itemStack().shrink(found.found()));
        }
        SpellCooldowns.imposeCooldown(player, source, spellEntry, progress);
        SpellEvents.COST_CONSUME.invoke(listener -> listener.onSpellCostConsume(
                new SpellEvents.SpellCostConsumeEvent.Args(player, spellEntry)));
    }
}
