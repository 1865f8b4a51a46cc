// Stand-in for Spell Engine's net.spell_engine.api.spell.container.SpellContainer (not served here): the spells an
// item grants, as listed in data/<item ns>/spell_assignments/<item path>.json.
package net.spell_engine.api.spell.container;

import java.util.List;

public record SpellContainer(List<String> spell_ids) {
    public static final SpellContainer EMPTY = new SpellContainer(List.of());
}
