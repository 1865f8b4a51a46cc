// Stand-in for Spell Engine's net.spell_engine.internals.SpellParameters (not served here): cast timing and spell
// power derived from a spell's data.
package net.spell_engine.internals;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Player;
import net.spell_engine.api.spell.Spell;

public final class SpellParameters {
    /** Spell Power's school attributes are not served; every caster has this flat spell power. */
    public static final float BASE_SPELL_POWER = 10F;

    private SpellParameters() {
    }

    public static boolean isChanneled(Spell spell) {
        return spell.active != null && spell.active.cast.channelTicks() > 0;
    }

    /** The number of channel ticks of a channelled cast (0 for other spells). */
    public static int channelTicks(Player player, Holder<Spell> spell) {
        return isChanneled(spell.value()) ? spell.value().active.cast.channelTicks() : 0;
    }

    /** Cast (charge or channel) length in game ticks. */
    public static int castTicks(Holder<Spell> spell) {
        return Math.round(spell.value().active.cast.duration * 20F);
    }
}
