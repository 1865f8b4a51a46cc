// Stand-in for Spell Engine's net.spell_engine.client.gui.HudMessages (not served here): the red cast error shown
// above the hotbar; here it is printed to the console, as the stand-in host shows the HUD.
package net.spell_engine.client.gui;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.spell_engine.client.SpellEngineClient;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.cost.Ammo;

public class HudMessages {
    public static final HudMessages INSTANCE = new HudMessages();

    public void error(Component message) {
        System.out.println("[HUD] " + message.getString());
    }

    /** Shows why a cast was refused, unless the client config hides cast errors. */
    public void castAttemptError(SpellCast.Attempt attempt) {
        if (SpellEngineClient.config != null && !SpellEngineClient.config.showSpellCastErrors) {
            return;
        }
        switch (attempt.result()) {
            case MISSING_ITEM -> {
                if (attempt.missingItem() != null && attempt.missingItem().item() != null) {
                    error(Component.translatable("hud.cast_attempt_error.missing_item", itemName(attempt.missingItem().item()))
                            .withStyle(ChatFormatting.RED));
                }
            }
            case ON_COOLDOWN -> error(Component.translatable("hud.cast_attempt_error.on_cooldown")
                    .withStyle(ChatFormatting.RED));
            default -> {
            }
        }
    }

    static Component itemName(Ammo.Searched searched) {
        return searched.item() != null ? Component.translatable(searched.item().getDescriptionId())
                : Component.literal("#" + searched.tag().location());
    }
}
