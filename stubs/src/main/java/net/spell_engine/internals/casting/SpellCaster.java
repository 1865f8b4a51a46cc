// Stand-in for Spell Engine's net.spell_engine.internals.casting.SpellCaster (not served here): the interface the
// library mixes into players to give each one its cast state.
package net.spell_engine.internals.casting;

public final class SpellCaster {
    private SpellCaster() {
    }

    public interface Player {
        SpellCastInteractor getInteractor();
    }
}
