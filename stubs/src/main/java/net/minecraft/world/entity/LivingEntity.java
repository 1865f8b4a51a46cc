// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (not served here): health, absorption, attributes,
// mob effects that tick down and expire, equipment, damage and death, posting the NeoForge events the game posts.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    // Keyed by the effect itself, so a DeferredHolder and a registry holder find the same instance.
    private final Map<MobEffect, MobEffectInstance> activeEffects = new IdentityHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private boolean dead;
    private int deathTime;
    @Nullable
    private LivingEntity lastHurtByMob;
    @Nullable
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // Adds only max health, whereas vanilla's living set also has armour, movement speed,
        // knockback resistance and more.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (!level().isClientSide) {
            detectEquipmentUpdates();
            tickEffects();
            if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) {
                lastHurtByPlayer = null;
            }
            if (isDeadOrDying() && ++deathTime >= 20) {
                remove(RemovalReason.KILLED);
            }
        }
    }

    // Attributes

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    // Health

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float absorptionAmount) {
        this.absorptionAmount = Math.max(0.0F, absorptionAmount);
    }

    /**
     * Posts no LivingHealEvent, through which NeoForge lets listeners change or cancel the heal.
     */
    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    // Mob effects

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /**
     * Asks no canBeAffected and posts no MobEffectEvent.Applicable or Added, as NeoForge does, so
     * nothing can refuse an effect here.
     */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(instance.getEffect().value());
        if (old == null) {
            activeEffects.put(instance.getEffect().value(), instance);
            instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
            return true;
        }
        if (old.update(instance)) {
            old.getEffect().value().removeAttributeModifiers(attributes);
            old.getEffect().value().addAttributeModifiers(attributes, old.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect, null)).isCanceled()) {
            return false;
        }
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed != null) {
            onEffectRemoved(removed);
        }
        return removed != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean removeAllEffects() {
        boolean removed = false;
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            if (!NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, instance.getEffect(), null)).isCanceled()) {
                activeEffects.remove(instance.getEffect().value());
                onEffectRemoved(instance);
                removed = true;
            }
        }
        return removed;
    }

    /** NeoForge: removes every effect the cure (milk, ...) cures. */
    public boolean removeEffectsCuredBy(EffectCure cure) {
        boolean removed = false;
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            if (instance.getCures().contains(cure)
                    && !NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, instance.getEffect(), cure)).isCanceled()) {
                activeEffects.remove(instance.getEffect().value());
                onEffectRemoved(instance);
                removed = true;
            }
        }
        return removed;
    }

    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (activeEffects.get(instance.getEffect().value()) == instance && !instance.tick(this)
                    && !NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance)).isCanceled()) {
                activeEffects.remove(instance.getEffect().value());
                onEffectRemoved(instance);
            }
        }
    }

    private void onEffectRemoved(MobEffectInstance instance) {
        instance.getEffect().value().removeAttributeModifiers(attributes);
    }

    // Equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** As vanilla each tick: equipment that changed swaps the attribute modifiers it gives in its slot. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = getItemBySlot(slot);
            // Posts no LivingEquipmentChangeEvent, which NeoForge fires for each changed slot.
            if (!ItemStack.matches(current, last)) {
                last.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = getAttribute(attribute);
                    if (instance != null) {
                        instance.removeModifier(modifier.id());
                    }
                });
                current.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = getAttribute(attribute);
                    if (instance != null) {
                        instance.removeModifier(modifier.id());
                        instance.addTransientModifier(modifier);
                    }
                });
                lastEquipment.put(slot, current.copy());
            }
        }
    }

    // Damage and death

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) {
            return false;
        }
        // lastHurtByMob is never cleared here, whereas vanilla forgets it after 100 ticks or once
        // the attacker dies.
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            if (attacker instanceof Player player) {
                lastHurtByPlayer = player;
                lastHurtByPlayerTime = 100;
            }
        }
        // Skips the hurt cooldown, LivingIncomingDamageEvent, shield blocking and the armour,
        // enchantment and Resistance reductions of NeoForge's hurt, so only Pre listeners and
        // absorption change the amount.
        DamageContainer container = new DamageContainer(source, amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        container.setReduction(DamageContainer.Reduction.ABSORPTION,
                Math.min(getAbsorptionAmount(), container.getNewDamage()));
        setAbsorptionAmount(getAbsorptionAmount() - container.getReduction(DamageContainer.Reduction.ABSORPTION));
        if (container.getNewDamage() != 0.0F) {
            setHealth(getHealth() - container.getNewDamage());
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
        // Dies without first trying a totem of undying, as vanilla does.
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        // Drops no loot or equipment, which vanilla's die does.
        if (!level().isClientSide && lastHurtByPlayerTime > 0) {
            NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, getExperienceReward()));
        }
    }

    protected int getExperienceReward() {
        return 0;
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Nullable
    public LivingEntity getKillCredit() {
        return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob;
    }

    /**
     * Saves nothing, so health, effects and attributes are lost on reload, whereas vanilla writes
     * them.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
