/*
 * Checks the origin stack and hit records of SpellHitContext and how Overcharge.stamp reads that
 * stack. Origins are pushed and popped as nested frames, a hit captures the origin and source in
 * force when it is pushed, and a stamp inside an indirect frame copies the relay entity's stored
 * snapshot. Each test leaves the stacks empty, since an empty stack is what means DIRECT.
 */
package com.selberio.runelessrpg.impact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.loading.StandInHost;
import net.spell_engine.api.spell.registry.SpellRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpellHitContextTest {
    @TempDir
    static Path run;
    static StandInHost host;

    @BeforeAll
    static void start() throws Exception {
        host = StandInHost.start(run);
    }

    @Test
    void originFramesNestAndAnEmptyStackMeansDirect() {
        // A created but never added zombie serves as any Entity that can act as a source.
        Entity cloud = EntityType.ZOMBIE.create(host.player().level());
        assertEquals(ImpactOrigin.DIRECT, SpellHitContext.origin());
        SpellHitContext.pushOrigin(ImpactOrigin.CLOUD, cloud);
        // Nested frame with a null source: the top frame decides both origin and originSource.
        SpellHitContext.pushOrigin(ImpactOrigin.STASH, null);
        assertEquals(ImpactOrigin.STASH, SpellHitContext.origin());
        assertNull(SpellHitContext.originSource());
        SpellHitContext.popOrigin();
        assertSame(cloud, SpellHitContext.originSource());
        SpellHitContext.popOrigin();
        // The third pop runs on an empty stack; the test expects no error and the origin stays
        // DIRECT.
        SpellHitContext.popOrigin();
        assertEquals(ImpactOrigin.DIRECT, SpellHitContext.origin());
    }

    @Test
    void aHitKeepsTheOriginInForceWhenItWasPushed() {
        Entity cloud = EntityType.ZOMBIE.create(host.player().level());
        SpellHitContext.pushOrigin(ImpactOrigin.CLOUD, cloud);
        SpellHitContext.Hit hit = SpellHitContext.pushHit(host.player(), null);
        // Popping the origin after pushHit leaves the hit unchanged, because it captured CLOUD and
        // its source when pushed.
        SpellHitContext.popOrigin();
        assertSame(hit, SpellHitContext.currentHit());
        assertEquals(ImpactOrigin.CLOUD, hit.origin());
        assertSame(cloud, hit.source());
        SpellHitContext.popHit();
        assertNull(SpellHitContext.currentHit());
    }

    @Test
    void aStampInsideAnIndirectFrameCopiesTheRelaysSnapshot() {
        Entity relay = EntityType.ZOMBIE.create(host.player().level());
        Entity created = EntityType.ZOMBIE.create(host.player().level());
        // The relay holds 1.75, so the created entity can only end up with 1.75 by copying it from
        // the relay.
        Overcharge.storeSnapshot(relay, 1.75);
        SpellHitContext.pushOrigin(ImpactOrigin.SPAWNED, relay);
        try {
            Overcharge.stamp(created, host.player(), SpellRegistry.from(host.player().level())
                    .getHolder(ResourceLocation.parse("spell_engine:arcane_bolt")).orElseThrow());
        } finally {
            // The pop sits in finally so a failing stamp cannot leave SPAWNED on the stack for
            // later tests.
            SpellHitContext.popOrigin();
        }
        assertEquals(1.75, Overcharge.storedSnapshot(created).getAsDouble());
    }
}
