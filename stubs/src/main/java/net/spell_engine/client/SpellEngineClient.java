// Stand-in for Spell Engine's net.spell_engine.client.SpellEngineClient (not served here): the client side of the
// library: its config and the client listeners (spell tooltips, hotbar refresh).
package net.spell_engine.client;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.spell_engine.client.gui.SpellTooltip;
import net.spell_engine.client.input.SpellHotbar;

public final class SpellEngineClient {
    public static ClientConfig config = new ClientConfig();

    private SpellEngineClient() {
    }

    public static class ClientConfig {
        public boolean showSpellCastErrors = true;
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, event -> {
            if (event.getEntity() != null) {
                SpellTooltip.addSpellLines(event.getItemStack(), event.getEntity(), event.getToolTip());
            }
        });
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> {
            if (Minecraft.getInstance().player != null) {
                SpellHotbar.INSTANCE.update(Minecraft.getInstance().player);
            }
        });
    }
}
