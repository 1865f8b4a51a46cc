// Stand-in for Spell Engine's net.spell_engine.internals.casting.SpellCasting (not served here): whether a player
// may cast a spell now: owns it in a spell container, is off cooldown and carries the item cost.
package net.spell_engine.internals.casting;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.container.SpellContainerSource;
import net.spell_engine.internals.cost.Ammo;
import net.spell_engine.internals.cost.SpellCooldowns;

public final class SpellCasting {
    private SpellCasting() {
    }

    public static SpellCast.Attempt attempt(Player player, ItemStack stack, ResourceLocation id) {
        Holder<Spell> spell = SpellRegistry.from(player.level()).getHolder(id).orElse(null);
        if (spell == null || spell.value().active == null || SpellContainerSource.getFirstSourceOfSpell(id, player) == null) {
            return SpellCast.Attempt.none();
        }
        float cooldown = SpellCooldowns.remainingSeconds(player, id);
        if (cooldown > 0) {
            return new SpellCast.Attempt(SpellCast.Attempt.Result.ON_COOLDOWN, null,
                    new SpellCast.Attempt.OnCooldownInfo(cooldown));
        }
        Ammo.Result ammo = Ammo.ammoForSpell(player, spell.value(), stack);
        if (!ammo.satisfied()) {
            return new SpellCast.Attempt(SpellCast.Attempt.Result.MISSING_ITEM,
                    new SpellCast.Attempt.MissingItemInfo(ammo.item()), null);
        }
        return SpellCast.Attempt.success();
    }
}
