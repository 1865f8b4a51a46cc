// Stand-in for Spell Engine's net.spell_engine.internals.delivery.SpellStashHelper (not served here): spells stashed
// on a caster that strike the target of the caster's next melee hit.
package net.spell_engine.internals.delivery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.impact.SpellImpacts;

public final class SpellStashHelper {
    private record Stash(Holder<Spell> spell, SpellExecution.ImpactContext context) {
    }

    private static final Map<LivingEntity, List<Stash>> STASHES = new WeakHashMap<>();

    private SpellStashHelper() {
    }

    static void stash(LivingEntity caster, Holder<Spell> spell, SpellExecution.ImpactContext context) {
        STASHES.computeIfAbsent(caster, c -> new ArrayList<>()).add(new Stash(spell, context));
    }

    /** The caster hit the target in melee: every stashed spell performs its impacts on it, once. */
    public static void useStashes(LivingEntity caster, Entity target) {
        List<Stash> stashes = STASHES.remove(caster);
        if (stashes == null) {
            return;
        }
        for (Stash stash : stashes) {
            SpellImpacts.performImpacts(caster.level(), caster, target, caster, stash.spell(), stash.spell().value().impacts,
                    stash.context().at(target.position()));
        }
    }
}
