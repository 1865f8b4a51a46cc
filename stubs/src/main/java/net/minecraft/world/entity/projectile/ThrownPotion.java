// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrownPotion (not served here): a thrown splash or
// lingering potion. It does not fly: it breaks on its first tick where it is, as on hitting the ground there.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public class ThrownPotion extends Projectile {
    private ItemStack item = ItemStack.EMPTY;

    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity shooter) {
        this(EntityType.POTION, level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getY(), shooter.getZ());
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }
        PotionContents contents = item.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        if (item.is(Items.LINGERING_POTION)) {
            // No radius, wait time or shrink rate is set, where vanilla sets radius 3 and a
            // 10-tick wait and shrinks the cloud on use and over time.
            AreaEffectCloud cloud = new AreaEffectCloud(level(), getX(), getY(), getZ());
            if (getOwner() instanceof LivingEntity owner) {
                cloud.setOwner(owner);
            }
            contents.forEachEffect(cloud::addEffect);
            level().addFreshEntity(cloud);
        } else {
            applySplash(contents);
        }
        discard();
    }

    /** Strength falls from 1 at the impact to 0 at 4 blocks; lasting effects get that share of their duration. */
    private void applySplash(PotionContents contents) {
        // The box grows by 4 on every axis, where vanilla grows it by only 2 vertically, skips
        // entities potions don't affect, and gives a directly hit entity full strength.
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0),
                e -> true)) {
            double distanceSqr = position().distanceToSqr(target.position());
            if (distanceSqr >= 16.0) {
                continue;
            }
            double strength = 1.0 - Math.sqrt(distanceSqr) / 4.0;
            for (MobEffectInstance effect : contents.getAllEffects()) {
                MobEffect mobEffect = effect.getEffect().value();
                if (mobEffect.isInstantenous()) {
                    mobEffect.applyInstantenousEffect(this, getOwner(), target, effect.getAmplifier(), strength);
                } else {
                    int duration = (int) (strength * effect.getDuration() + 0.5);
                    if (duration > 20) {
                        target.addEffect(new MobEffectInstance(effect.getEffect(), duration, effect.getAmplifier()), getOwner());
                    }
                }
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
