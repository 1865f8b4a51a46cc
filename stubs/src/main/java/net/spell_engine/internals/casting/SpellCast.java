// Stand-in for Spell Engine's net.spell_engine.internals.casting.SpellCast (not served here): the value types of a
// cast: attempt verdicts, the running cast process, cast actions and modes, and the caster's target snapshot.
package net.spell_engine.internals.casting;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellParameters;
import net.spell_engine.internals.cost.Ammo;
import org.jetbrains.annotations.Nullable;

public class SpellCast {
    public enum Action { CHANNEL, RELEASE, TRIGGER }

    public enum Mode {
        INSTANT, CHARGE, CHANNEL;

        public static Mode from(Spell spell) {
            if (SpellParameters.isChanneled(spell)) {
                return CHANNEL;
            }
            return spell.active.cast.duration > 0 ? CHARGE : INSTANT;
        }
    }

    /** A cast in progress: length in ticks, started at a game time. */
    public record Process(Holder<Spell> spell, ResourceLocation id, int length, long startedAt) {
        public Progress progress(long time) {
            return new Progress(length <= 0 ? 1F : Math.min(1F, (time - startedAt) / (float) length));
        }
    }

    public record Progress(float ratio) {
    }

    /** The entities the caster aims at when the cast is requested. */
    /** The aimed entities, or an aimed spot (location) with none. */
    public record TargetSnapshot(List<Entity> entities, @Nullable Vec3 location) {
        public static final TargetSnapshot EMPTY = new TargetSnapshot(List.of());

        public TargetSnapshot(List<Entity> entities) {
            this(entities, null);
        }
    }

    public record Attempt(Result result, @Nullable MissingItemInfo missingItem, @Nullable OnCooldownInfo onCooldown) {
        public enum Result { SUCCESS, MISSING_ITEM, ON_COOLDOWN, NONE }

        public record MissingItemInfo(Ammo.Searched item) {
        }

        public record OnCooldownInfo(float remainingSeconds) {
        }

        public static Attempt success() {
            return new Attempt(Result.SUCCESS, null, null);
        }

        public static Attempt none() {
            return new Attempt(Result.NONE, null, null);
        }

        public boolean isSuccess() {
            return result == Result.SUCCESS;
        }
    }
}
