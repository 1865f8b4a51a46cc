/*
 * Carries one spell's mana cost through event listeners. Player, spell, category and base cost are
 * fixed, while any listener can replace the cost.
 */
package com.selberio.runelessrpg.api;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.spell_engine.api.spell.Spell;

/**
 * Posted before a mana check. Listeners may replace the cost; a new cost is clamped to zero
 * or more.
 */
public class ManaCostEvent extends Event {
    private final Player player;
    private final Holder<Spell> spell;
    private final ManaCategory category;
    private final double baseCost;
    private double cost;

    public ManaCostEvent(Player player, Holder<Spell> spell, ManaCategory category, double baseCost, double cost) {
        this.player = player;
        this.spell = spell;
        this.category = category;
        this.baseCost = baseCost;
        this.cost = cost;
    }

    public Player getPlayer() { return player; }
    public Holder<Spell> getSpell() { return spell; }
    public ManaCategory getCategory() { return category; }
    public double getBaseCost() { return baseCost; }
    public double getCost() { return cost; }
    /**
     * Only this setter clamps, so a cost of -5 becomes 0; the constructor stores its cost argument
     * as given.
     */
    public void setCost(double cost) { this.cost = Math.max(0, cost); }
}
