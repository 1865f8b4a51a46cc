// Stand-in for Minecraft's net.minecraft.world.entity.Mob (not served here): a non-player living entity that gives
// experience when a player kills it. No AI runs.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected int xpReward;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    protected int getExperienceReward() {
        // Just xpReward; vanilla adds more for equipped items.
        return xpReward;
    }
}
