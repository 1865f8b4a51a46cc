package com.selberio.runelessrpg.compat.apotheosis;

import com.selberio.runelessrpg.compat.ApotheosisIntegration;

import dev.shadowsoffire.apotheosis.affix.AffixRegistry;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Registers the filtered attribute affix type with Apotheosis during common setup
 * and marks the integration active, or disables it if registration fails.
 */
public final class ApotheosisCompat {
    public static final ResourceLocation AFFIX_TYPE = ResourceLocation.fromNamespaceAndPath("runelessrpg", "attribute");

    private ApotheosisCompat() {
    }

    public static void init(IEventBus modBus) {
        // enqueueWork defers registration to the main thread after the parallel setup phase. The
        // affix registry is therefore not touched from a worker thread.
        modBus.addListener(FMLCommonSetupEvent.class, event -> event.enqueueWork(ApotheosisCompat::registerAffixType));
    }

    private static void registerAffixType() {
        try {
            AffixRegistry.INSTANCE.registerCodec(AFFIX_TYPE, FilteredAttributeAffix.CODEC);
            ApotheosisIntegration.setActive(true);
        } catch (Exception | LinkageError e) {
            ApotheosisIntegration.disable(e);
        }
    }
}
