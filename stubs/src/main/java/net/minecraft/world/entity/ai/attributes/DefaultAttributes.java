// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes (not served here): the attribute
// supplier of each living entity type, plus NeoForge's merge of the attributes mods add.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    /**
     * Only the player, zombie and wither have suppliers here, so getSupplier gives null for any
     * other type, where vanilla lists every living entity type.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(
            EntityType.PLAYER, Player.createAttributes().build(),
            EntityType.ZOMBIE, Zombie.createAttributes().build(),
            EntityType.WITHER, WitherBoss.createAttributes().build()));

    private DefaultAttributes() {
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        return SUPPLIERS.get(type);
    }

    /** The merge NeoForge does after EntityAttributeModificationEvent: added attributes join the type's defaults. */
    public static void addModded(EntityType<? extends LivingEntity> type, AttributeSupplier.Builder added) {
        Map<Holder<Attribute>, Double> merged = new LinkedHashMap<>();
        AttributeSupplier old = SUPPLIERS.get(type);
        if (old != null) {
            merged.putAll(old.baseValues);
        }
        merged.putAll(added.baseValues);
        SUPPLIERS.put(type, new AttributeSupplier(merged));
    }
}
