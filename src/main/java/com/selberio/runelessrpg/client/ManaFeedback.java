package com.selberio.runelessrpg.client;

import com.selberio.runelessrpg.api.ManaInsufficientEvent;
import com.selberio.runelessrpg.client.hud.ManaFlash;
import com.selberio.runelessrpg.client.hud.ManaTextFade;
import com.selberio.runelessrpg.item.RunelessItems;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.NeoForge;
import net.spell_engine.client.SpellEngineClient;
import net.spell_engine.client.gui.HudMessages;

/**
 * Insufficient-mana feedback, fired from both sides: {@link #onServerInsufficientMana} is the
 * server's verdict delivered over the network and fires the {@link ManaInsufficientEvent} API
 * event with {@link ManaInsufficientEvent.Source#SERVER}; {@link #onClientInsufficientMana} is the
 * client's local check and fires it with {@link ManaInsufficientEvent.Source#CLIENT}.
 */
public final class ManaFeedback {

    private ManaFeedback() {}

    /** Server verdict: the flash/fade always fire; the HUD error message only when
     *  {@code message} is set and Spell Engine's client config does not hide cast errors. */
    public static void onServerInsufficientMana(double missing, boolean message) {
        // A missing Spell Engine client config counts as showing errors.
        if (message && (SpellEngineClient.config == null || SpellEngineClient.config.showSpellCastErrors)) {
            // Reuses Spell Engine's "missing item" message key, naming the mana item as the
            // missing item.
            String itemName = I18n.get(RunelessItems.MANA.get().getDescriptionId());
            HudMessages.INSTANCE.error(Component.translatable("hud.cast_attempt_error.missing_item", itemName)
                    .withStyle(ChatFormatting.RED));
        }
        // The flash and fade fire even when no message is shown.
        ManaFlash.trigger();
        ManaTextFade.ping();
        // The event is posted after the visual feedback, on the main NeoForge bus. Listeners tell
        // the two paths apart by Source.
        NeoForge.EVENT_BUS.post(new ManaInsufficientEvent(missing, ManaInsufficientEvent.Source.SERVER));
    }

    /** Client check: never shows a message. */
    public static void onClientInsufficientMana(double missing) {
        // Only visual feedback and the CLIENT-sourced event; the server may still report its own
        // verdict separately.
        ManaFlash.trigger();
        ManaTextFade.ping();
        NeoForge.EVENT_BUS.post(new ManaInsufficientEvent(missing, ManaInsufficientEvent.Source.CLIENT));
    }
}
