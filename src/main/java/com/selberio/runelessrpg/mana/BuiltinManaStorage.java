package com.selberio.runelessrpg.mana;

import com.selberio.runelessrpg.api.ManaStorage;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The storage used when no mod replaces it: mana lives on the player as the
 * {@link ManaAttachments#MANA NeoForge attachment}.
 */
public final class BuiltinManaStorage implements ManaStorage {

    /**
     * Single instance. ManaManager tells built-in storage from foreign storage by identity against
     * it, so no second instance may exist.
     */
    public static final BuiltinManaStorage INSTANCE = new BuiltinManaStorage();

    private static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("runelessrpg", "builtin");

    private BuiltinManaStorage() {
    }

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public double getMana(ServerPlayer player) {
        double mana = player.getData(ManaAttachments.MANA);
        // NaN means not yet initialised; seed it on first read.
        return Double.isNaN(mana) ? ManaManager.initialize(player) : mana;
    }

    @Override
    public double getMaxMana(ServerPlayer player) {
        return ManaManager.attributeMax(player);
    }

    @Override
    public void setMana(ServerPlayer player, double mana) {
        player.setData(ManaAttachments.MANA, mana);
    }

    @Override
    public boolean canGoNegative() {
        return true;
    }

    @Override
    public boolean regeneratesItself() {
        return false;
    }

    @Override
    public boolean handlesLifecycle() {
        return false;
    }
}
