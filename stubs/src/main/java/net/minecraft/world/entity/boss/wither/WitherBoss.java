// Stand-in for Minecraft's net.minecraft.world.entity.boss.wither.WitherBoss (not served here): a boss mob
// (in the #c:bosses entity type tag).
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class WitherBoss extends Mob {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        this.xpReward = 50;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Only max health is set to 300 here, where vanilla also sets speed, follow range and
        // armour.
        return LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, 300.0);
    }
}
