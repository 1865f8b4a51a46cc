/*
 * Common entry point for the mod. Its constructor registers the server and common configs, then
 * hands the mod event bus to each feature's register method, while a few features register without
 * the bus. The Apotheosis compatibility layer is started only when that mod is loaded, and any
 * error from it is caught. A pack finder adds a built-in client resource pack, and command
 * registration is hooked onto the game event bus.
 */
package com.selberio.runelessrpg;

import com.selberio.runelessrpg.attribute.RunelessAttributes;
import com.selberio.runelessrpg.command.RunelessCommands;
import com.selberio.runelessrpg.compat.ApotheosisIntegration;
import com.selberio.runelessrpg.compat.apotheosis.ApotheosisCompat;
import com.selberio.runelessrpg.config.RunelessCommonConfig;
import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.cost.CostEvents;
import com.selberio.runelessrpg.enchantment.DisabledEnchantmentsLootModifier;
import com.selberio.runelessrpg.enchantment.LeechEnchantments;
import com.selberio.runelessrpg.impact.ManaLeech;
import com.selberio.runelessrpg.impact.Overcharge;
import com.selberio.runelessrpg.item.RunelessItems;
import com.selberio.runelessrpg.mana.ManaAttachments;
import com.selberio.runelessrpg.mana.ManaEvents;
import com.selberio.runelessrpg.network.RunelessNetwork;
import com.selberio.runelessrpg.orb.ManaOrbs;
import com.selberio.runelessrpg.potion.RunelessPotions;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.slf4j.Logger;

@Mod(RunelessRPG.MODID)
public class RunelessRPG {
    /**
     * Namespace for every ResourceLocation the mod builds here, including the built-in pack path.
     */
    public static final String MODID = "runelessrpg";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once at mod construction, so every registration and listener below is in place before
     * the events they listen for are posted.
     */
    public RunelessRPG(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, RunelessServerConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.COMMON, RunelessCommonConfig.SPEC);
        RunelessAttributes.register(modEventBus);
        RunelessItems.register(modEventBus);
        RunelessPotions.register(modEventBus);
        ManaOrbs.register(modEventBus);
        ManaAttachments.register(modEventBus);
        RunelessNetwork.register(modEventBus);
        ManaEvents.register(modEventBus);
        CostEvents.register(modEventBus);
        ManaLeech.register();
        LeechEnchantments.register();
        DisabledEnchantmentsLootModifier.register(modEventBus);
        Overcharge.register();
        ApotheosisIntegration.register(modEventBus);
        // ApotheosisCompat is referenced only inside this check, so its classes are loaded only
        // when Apotheosis is present; LinkageError is caught as well because missing or changed
        // classes surface as that error, not as an Exception.
        if (ModList.get().isLoaded("apotheosis")) {
            try {
                ApotheosisCompat.init(modEventBus);
            } catch (Exception | LinkageError e) {
                // Any failure in the optional Apotheosis integration disables it instead of stopping the mod.
                ApotheosisIntegration.disable(e);
            }
        }

        modEventBus.addListener(RunelessRPG::onAddPackFinders);

        // Commands go on the game event bus, not the mod bus, because command registration is
        // posted there.
        NeoForge.EVENT_BUS.addListener(RunelessCommands::onRegisterCommands);

        LOGGER.info("RunelessRPG {} loaded", modContainer.getModInfo().getVersion());
    }

    private static void onAddPackFinders(AddPackFindersEvent event) {
        // The pack is listed as built-in, always enabled (the true flag) and placed at the top, so
        // its client resources override those of lower packs at the same paths.
        event.addPackFinders(ResourceLocation.fromNamespaceAndPath(MODID, "resourcepacks/spell_infinity_text"),
                PackType.CLIENT_RESOURCES, Component.literal("RunelessRPG Spell Infinity text"),
                PackSource.BUILT_IN, true, Pack.Position.TOP);
    }
}
