// Stand-in for Spell Engine's net.spell_engine.entity.SpellCloud (not served here): a lingering spell area that
// performs the spell's impacts on everything inside it at a fixed interval until its time runs out.
package net.spell_engine.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.impact.SpellImpacts;
import org.jetbrains.annotations.Nullable;

public class SpellCloud extends Entity {
    public static final EntityType<SpellCloud> ENTITY_TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("spell_engine", "spell_area_effect"),
            EntityType.Builder.<SpellCloud>of(SpellCloud::new, MobCategory.MISC).sized(6F, 0.5F).build("spell_area_effect"));

    @Nullable
    private LivingEntity owner;
    private Holder<Spell> spellEntry;
    private Spell.Delivery.Cloud cloudData;
    private SpellExecution.ImpactContext context;
    private int timeToLiveTicks;

    public SpellCloud(EntityType<? extends SpellCloud> type, Level level) {
        super(type, level);
    }

    public void onCreatedFromSpell(ResourceLocation spellId, Spell.Delivery.Cloud cloudData,
            SpellExecution.ImpactContext context, float timeToLive, @Nullable Spell.Modifier.Cloud cloudModifier) {
        this.spellEntry = SpellRegistry.from(level()).getHolder(spellId).orElseThrow();
        this.cloudData = cloudData;
        this.context = context;
        this.timeToLiveTicks = Math.round(timeToLive * 20F);
    }

    public void setOwner(@Nullable LivingEntity owner) {
        this.owner = owner;
    }

    @Nullable
    public Entity getOwner() {
        return owner;
    }

    public Holder<Spell> getSpellEntry() {
        return spellEntry;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || spellEntry == null) {
            return;
        }
        if (owner != null && tickCount % Math.max(1, cloudData.impact_tick_interval) == 0) {
            Float radius = cloudData.volume.radius;
            SpellImpacts.lookupAndPerformAreaImpact(cloudData.volume, spellEntry, owner, null, this,
                    spellEntry.value().impacts, context, false, radius);
        }
        if (tickCount >= timeToLiveTicks) {
            discard();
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
