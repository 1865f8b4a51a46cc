// Stand-in for Spell Engine's net.spell_engine.internals.delivery.EntityPlacements (not served here): puts an entity
// that a spell spawns at its place.
package net.spell_engine.internals.delivery;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.api.spell.Spell;

public final class EntityPlacements {
    private EntityPlacements() {
    }

    public static void applyEntityPlacement(Entity entity, Entity caster, Vec3 position, Spell.EntityPlacement placement) {
        entity.setPos(position.x, position.y + placement.location_offset, position.z);
        entity.setYRot(caster.getYRot());
    }
}
