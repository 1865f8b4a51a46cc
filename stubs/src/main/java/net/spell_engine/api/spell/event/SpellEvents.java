// Stand-in for Spell Engine's net.spell_engine.api.spell.event.SpellEvents (not served here): the library's events
// for spell cost consumption and spell projectile launches.
package net.spell_engine.api.spell.event;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.spell_engine.api.event.Event;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.entity.SpellProjectile;

public final class SpellEvents {
    /** After a cast was paid: item cost taken and cooldown started. */
    public static final Event<SpellCostConsumeEvent> COST_CONSUME = new Event<>();
    public static final Event<ProjectileLaunch> PROJECTILE_SHOOT = new Event<>();
    public static final Event<ProjectileLaunch> PROJECTILE_FALL = new Event<>();

    private SpellEvents() {
    }

    public interface SpellCostConsumeEvent {
        void onSpellCostConsume(Args args);

        record Args(Player caster, Holder<Spell> spell) {
        }
    }

    public interface ProjectileLaunch {
        void onProjectileLaunch(ProjectileLaunchEvent event);
    }

    public record ProjectileLaunchEvent(SpellProjectile projectile, LivingEntity caster, Holder<Spell> spell) {
    }
}
