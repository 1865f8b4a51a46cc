// Stand-in for Spell Engine's net.spell_engine.internals.target.SpellTarget (not served here): picks a cast's targets
// from the spell's target type: the caster, everyone around, or the aimed entity (else the nearest in range).
package net.spell_engine.internals.target;

import java.util.Comparator;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.casting.SpellCast;
import org.jetbrains.annotations.Nullable;

public final class SpellTarget {
    private SpellTarget() {
    }

    public record SearchResult(List<Entity> entities, @Nullable Vec3 location) {
    }

    public static SearchResult findTargets(LivingEntity caster, Spell spell, SpellCast.TargetSnapshot snapshot) {
        List<Entity> targets = switch (spell.target.type) {
            case CASTER -> List.of(caster);
            case AREA -> List.copyOf(around(caster, spell.range, caster));
            case AIM -> {
                List<Entity> aimed = snapshot.entities().stream().filter(Entity::isAlive).toList();
                yield !aimed.isEmpty() || snapshot.location() != null ? aimed : around(caster, spell.range, caster).stream()
                        .min(Comparator.comparingDouble(e -> e.position().distanceToSqr(caster.position())))
                        .<List<Entity>>map(List::of).orElse(List.of());
            }
        };
        Vec3 location = spell.target.type == Spell.Target.Type.AIM
                ? targets.stream().findFirst().map(Entity::position).orElse(snapshot.location()) : caster.position();
        return new SearchResult(targets, location);
    }

    /** Living entities within radius of the center entity, except one. */
    public static List<LivingEntity> around(Entity center, double radius, @Nullable Entity exclude) {
        return center.level().getEntitiesOfClass(LivingEntity.class, center.getBoundingBox().inflate(radius),
                e -> e != exclude && e.isAlive() && e.position().distanceToSqr(center.position()) <= radius * radius);
    }
}
