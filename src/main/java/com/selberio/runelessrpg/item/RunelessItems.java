/*
 * Registers the mod's items under the runelessrpg namespace: one plain item, held in a deferred
 * register that only reaches the game once register is given the mod event bus.
 */
package com.selberio.runelessrpg.item;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RunelessItems {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("runelessrpg");

    /**
     * Resolves only after the registry event has fired.
     */
    public static final DeferredItem<Item> MANA = ITEMS.registerSimpleItem("mana");

    private RunelessItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
