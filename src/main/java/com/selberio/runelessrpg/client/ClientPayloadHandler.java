package com.selberio.runelessrpg.client;

import com.selberio.runelessrpg.client.hud.ManaTextFade;
import com.selberio.runelessrpg.cost.CostSettings;
import com.selberio.runelessrpg.cost.SpellCostOverrides;
import com.selberio.runelessrpg.mana.ManaAttachments;
import com.selberio.runelessrpg.network.CostSettingsPayload;
import com.selberio.runelessrpg.network.ManaInsufficientPayload;
import com.selberio.runelessrpg.network.ManaSyncPayload;
import com.selberio.runelessrpg.network.SpellCostOverridesPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-side handlers for the clientbound payloads. Kept on the client to avoid loading
 * client-only classes on a dedicated server.
 */
public final class ClientPayloadHandler {

    private ClientPayloadHandler() {}

    public static void handleManaSync(ManaSyncPayload payload) {
        // The value is always stored; notable only decides whether the text fade is pinged.
        ClientManaState.set(payload.mana(), payload.maxMana());
        if (payload.notable()) {
            ManaTextFade.ping();
        }
        // Mirror into the local attachment so client-side code that reads the
        // attachment sees the current value.
        LocalPlayer player = Minecraft.getInstance().player;
        // The player is null while no world is loaded. The static cache still takes the value
        // then, but the attachment does not.
        if (player != null) {
            player.setData(ManaAttachments.MANA, payload.mana());
        }
    }

    public static void handleCostSettings(CostSettingsPayload payload) {
        // Replaces the client copy with the server's settings; client-side checks such as orb
        // fullness and overcharge healing read it.
        CostSettings.setClient(payload.settings());
    }

    public static void handleSpellCosts(SpellCostOverridesPayload payload) {
        // Replaces the client copy of the per-spell cost overrides.
        SpellCostOverrides.setClientValues(payload.costs());
    }

    public static void handleManaInsufficient(ManaInsufficientPayload payload) {
        // The server decides whether a HUD message is shown; the missing amount is passed through
        // unchanged.
        ManaFeedback.onServerInsufficientMana(payload.missing(), payload.message());
    }
}
