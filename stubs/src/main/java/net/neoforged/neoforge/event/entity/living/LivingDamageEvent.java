// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDamageEvent (not served here): Pre is
// posted before damage is applied (the amount may change), Post after, with the final figures.
package net.neoforged.neoforge.event.entity.living;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingDamageEvent extends LivingEvent {
    public LivingDamageEvent(LivingEntity entity) {
        super(entity);
    }

    public static class Pre extends LivingDamageEvent {
        private final DamageContainer container;

        public Pre(LivingEntity entity, DamageContainer container) {
            super(entity);
            this.container = container;
        }

        public DamageContainer getContainer() {
            return container;
        }

        public float getNewDamage() {
            return container.getNewDamage();
        }

        public void setNewDamage(float newDamage) {
            container.setNewDamage(newDamage);
        }

        public DamageSource getSource() {
            return container.getSource();
        }
    }

    public static class Post extends LivingDamageEvent {
        private final float newDamage;
        private final DamageSource source;
        private final Map<DamageContainer.Reduction, Float> reductions = new EnumMap<>(DamageContainer.Reduction.class);

        public Post(LivingEntity entity, DamageContainer container) {
            super(entity);
            this.newDamage = container.getNewDamage();
            this.source = container.getSource();
            for (DamageContainer.Reduction reduction : DamageContainer.Reduction.values()) {
                reductions.put(reduction, container.getReduction(reduction));
            }
        }

        public float getNewDamage() {
            return newDamage;
        }

        public DamageSource getSource() {
            return source;
        }

        public float getReduction(DamageContainer.Reduction type) {
            return reductions.get(type);
        }
    }
}
