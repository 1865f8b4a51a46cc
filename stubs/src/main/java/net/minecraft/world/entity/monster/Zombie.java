// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie (not served here): a common hostile mob
// (category MONSTER).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Mob {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Only attack damage is set to 3 here, where vanilla also sets speed, follow range, armour
        // and reinforcements.
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 3.0);
    }
}
