package com.selberio.runelessrpg.impact;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.loading.StandInHost;
import net.spell_engine.internals.casting.SpellCast;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImpactScratchTest {
    @Test
    void scratch(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run);
        var p = host.player();
        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BOOK));
        var z = EntityType.ZOMBIE.create(p.level());
        z.setPos(3, 0, 0);
        p.level().addFreshEntity(z);
        for (String s : List.of("arcane_bolt", "summon_minion", "arcane_strike")) {
            p.getInteractor().requestCast(ResourceLocation.parse("spell_engine:" + s), new SpellCast.TargetSnapshot(List.of(z)));
            host.tick(40);
            System.out.println("AFTER " + s + " zombie " + z.getHealth() + " mana " + host.runCommand("/runelessrpg mana @s get"));
        }
        p.attack(z);
        System.out.println("after attack " + z.getHealth());
        for (var e : p.level().getEntities(null, p.getBoundingBox().inflate(50), e -> true)) System.out.println(e.getId() + " " + e.getType() + " " + e.position() + " " + com.selberio.runelessrpg.impact.Overcharge.originOf(e) + " " + com.selberio.runelessrpg.impact.Overcharge.storedSnapshot(e));
        host.stop();
    }
}
