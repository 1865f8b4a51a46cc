// Stand-in for a spell summon of a Spell Engine content mod (not served here): a minion that a SPAWN impact puts
// into the world; once a second it casts Frost Shard at the nearest living entity that is not its owner's side.
package net.spell_engine.entity;

import java.util.Comparator;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.api.spell.summon.SpellSummoned;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellParameters;
import net.spell_engine.internals.delivery.SpellDelivery;
import net.spell_engine.internals.target.SpellTarget;
import org.jetbrains.annotations.Nullable;

public class SummonedMinion extends Mob implements SpellSummoned {
    public static final EntityType<SummonedMinion> ENTITY_TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("spell_engine", "summoned_minion"),
            EntityType.Builder.<SummonedMinion>of(SummonedMinion::new, MobCategory.MISC).sized(0.6F, 1.8F)
                    .build("summoned_minion"));
    private static final ResourceLocation ATTACK = ResourceLocation.fromNamespaceAndPath("spell_engine", "frost_shard");

    @Nullable
    private LivingEntity owner;

    public SummonedMinion(EntityType<? extends SummonedMinion> type, Level level) {
        super(type, level);
    }

    @Override
    public void onSummonedBySpell(Args args) {
        owner = args.owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || owner == null || tickCount % 20 != 0) {
            return;
        }
        Holder<Spell> spell = SpellRegistry.from(level()).getHolder(ATTACK).orElse(null);
        LivingEntity target = SpellTarget.around(this, spell == null ? 0 : spell.value().range, owner).stream()
                .filter(e -> !(e instanceof SummonedMinion))
                .min(Comparator.comparingDouble(e -> e.position().distanceToSqr(position()))).orElse(null);
        if (target != null) {
            SpellDelivery.resolveAndDeliver(level(), this, spell, new SpellTarget.SearchResult(List.of(target),
                    target.position()), new SpellExecution.ImpactContext(SpellParameters.BASE_SPELL_POWER, null), null);
        }
    }
}
