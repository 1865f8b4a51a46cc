// Stand-in for Spell Engine's net.spell_engine.api.spell.summon.SpellSummoned (not served here): implemented by
// entities that want to know the caster and spell that summoned them.
package net.spell_engine.api.spell.summon;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.spell_engine.api.spell.Spell;

public interface SpellSummoned {
    void onSummonedBySpell(Args args);

    class Args {
        public final LivingEntity owner;
        public final Holder<Spell> spell;

        public Args(LivingEntity owner, Holder<Spell> spell) {
            this.owner = owner;
            this.spell = spell;
        }
    }
}
