// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (not served here): a named living entity with
// abilities; each tick it touches nearby entities (pickups) and posts NeoForge's PlayerTickEvent.Post.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.spell_engine.internals.casting.SpellCastInteractor;
import net.spell_engine.internals.casting.SpellCaster;

/** Implements Spell Engine's SpellCaster.Player, as the library's mixin into players does. */
public abstract class Player extends LivingEntity implements SpellCaster.Player {
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory, true, this);
    private final GameProfile gameProfile;
    private final SpellCastInteractor spellCastInteractor = new SpellCastInteractor(this);

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0);
    }

    @Override
    public void tick() {
        super.tick();
        if (isAlive() && !isSpectator()) {
            // The box grows by 1 on every axis, where vanilla grows it by only 0.5 vertically.
            for (Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0), e -> !e.isRemoved())) {
                entity.playerTouch(this);
            }
        }
        // Only Post is posted, where NeoForge also posts PlayerTickEvent.Pre before the player's
        // tick.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public SpellCastInteractor getInteractor() {
        return spellCastInteractor;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    @Override
    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Only generic_kill gets past invulnerable here, where vanilla lets the whole
        // bypasses_invulnerability tag through.
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypes.GENERIC_KILL);
    }

    /** A melee hit with the player's attack damage. */
    public void attack(Entity target) {
        if (target.isAttackable()) {
            // Flat attribute damage only, where vanilla scales by attack cooldown and adds crits,
            // enchantments, knockback and sweeps.
            target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }
}
