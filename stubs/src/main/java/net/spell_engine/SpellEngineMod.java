// Stand-in for Spell Engine's mod class net.spell_engine.SpellEngineMod (not served here): the library's start-up,
// registering the example summon's attributes and its game-bus listeners (player cast ticks, spell assignment data,
// stash triggers, client parts).
package net.spell_engine;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.spell_engine.client.SpellEngineClient;
import net.spell_engine.entity.SummonedMinion;
import net.spell_engine.internals.casting.SpellCaster;
import net.spell_engine.internals.container.SpellContainerSource;
import net.spell_engine.internals.delivery.SpellStashHelper;

public final class SpellEngineMod {
    private SpellEngineMod() {
    }

    public static void init() {
        DefaultAttributes.addModded(SummonedMinion.ENTITY_TYPE, LivingEntity.createLivingAttributes());
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> {
            if (!event.getEntity().level().isClientSide()) {
                ((SpellCaster.Player) event.getEntity()).getInteractor().tick();
            }
        });
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class,
                event -> event.addListener(new SpellContainerSource.AssignmentLoader()));
        NeoForge.EVENT_BUS.addListener(LivingDamageEvent.Post.class, event -> {
            if (event.getSource().is(DamageTypes.PLAYER_ATTACK) && event.getSource().getEntity() instanceof LivingEntity attacker) {
                SpellStashHelper.useStashes(attacker, event.getEntity());
            }
        });
        if (FMLEnvironment.dist == Dist.CLIENT) {
            SpellEngineClient.init();
        }
    }
}
