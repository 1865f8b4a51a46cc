// Stand-in for Spell Engine's net.spell_engine.internals.delivery.SpellDelivery (not served here): carries a spell
// to its targets: impacts at once, a projectile or meteor, a cloud, or a stash for the caster's next melee hit.
package net.spell_engine.internals.delivery;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.entity.SpellCloud;
import net.spell_engine.entity.SpellProjectile;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.impact.SpellImpacts;
import net.spell_engine.internals.target.SpellTarget;
import org.jetbrains.annotations.Nullable;

public final class SpellDelivery {
    private SpellDelivery() {
    }

    /** Returns whether anything was delivered, after telling the completion (null for none). */
    public static boolean resolveAndDeliver(Level world, LivingEntity caster, Holder<Spell> spellEntry,
            SpellTarget.SearchResult targets, SpellExecution.ImpactContext context, @Nullable Consumer<Boolean> completion) {
        Spell spell = spellEntry.value();
        Entity first = targets.entities().isEmpty() ? null : targets.entities().get(0);
        boolean delivered = switch (spell.deliver.type) {
            case DIRECT -> {
                boolean any = false;
                for (Entity target : targets.entities()) {
                    any |= SpellImpacts.performImpacts(world, caster, target, caster, spellEntry, spell.impacts, context);
                }
                yield any;
            }
            case PROJECTILE, METEOR -> {
                if (first == null) {
                    yield false;
                }
                boolean meteor = spell.deliver.type == Spell.Delivery.Type.METEOR;
                SpellProjectile projectile = new SpellProjectile(world, caster, spellEntry, context, first, meteor);
                world.addFreshEntity(projectile);
                (meteor ? SpellEvents.PROJECTILE_FALL : SpellEvents.PROJECTILE_SHOOT).invoke(listener ->
                        listener.onProjectileLaunch(new SpellEvents.ProjectileLaunchEvent(projectile, caster, spellEntry)));
                yield true;
            }
            case CLOUD -> {
                Vec3 at = targets.location() != null ? targets.location() : caster.position();
                SpellCloud cloud = new SpellCloud(SpellCloud.ENTITY_TYPE, world);
                cloud.setPos(at.x, at.y, at.z);
                cloud.setOwner(caster);
                cloud.onCreatedFromSpell(spellEntry.unwrapKey().map(ResourceKey::location).orElseThrow(), spell.deliver.cloud,
                        context.at(at), spell.deliver.cloud.time_to_live_seconds, null);
                yield world.addFreshEntity(cloud);
            }
            case STASH_EFFECT -> {
                SpellStashHelper.stash(caster, spellEntry, context);
                yield true;
            }
        };
        if (completion != null) {
            completion.accept(delivered);
        }
        return delivered;
    }
}
