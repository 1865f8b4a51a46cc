// Stand-in for Spell Engine's net.spell_engine.api.spell.Spell (not served here): a spell definition as read from
// data/<ns>/spell/*.json (public fields, snake_case like the library's JSON), a subset of the library's schema.
package net.spell_engine.api.spell;

import java.util.List;

public class Spell {
    public Type type = Type.ACTIVE;
    public int tier = 1;
    /** Damage school; its id names the damage type the spell deals (Spell Power's spell_power:arcane etc.). */
    public String school = "spell_power:arcane";
    public float range = 16;
    public Active active;
    public Target target = new Target();
    public Delivery deliver = new Delivery();
    public AreaImpact area_impact;
    public List<Impact> impacts = List.of();
    public List<Modifier> modifiers = List.of();
    public Cost cost = new Cost();

    public enum Type { ACTIVE, PASSIVE }

    public static class Active {
        public Cast cast = new Cast();

        public static class Cast {
            /** Cast or channel time in seconds; 0 is an instant cast. */
            public float duration;
            /** How many channel ticks fire over the duration; above 0 makes the spell channelled. */
            public int channel_ticks;

            public int channelTicks() {
                return channel_ticks;
            }
        }
    }

    public static class Target {
        public Type type = Type.AIM;

        public enum Type { AIM, AREA, CASTER }
    }

    public static class Delivery {
        public Type type = Type.DIRECT;
        public Projectile projectile = new Projectile();
        public Cloud cloud = new Cloud();

        public enum Type { DIRECT, PROJECTILE, METEOR, CLOUD, STASH_EFFECT }

        public static class Projectile {
            /** Blocks per tick. */
            public float velocity = 1;
        }

        public static class Cloud {
            public AreaImpact volume = new AreaImpact();
            public float time_to_live_seconds = 5;
            public int impact_tick_interval = 10;
        }
    }

    public static class AreaImpact {
        public float radius = 2;
    }

    public static class Impact {
        public Action action = new Action();

        public static class Action {
            public Type type = Type.DAMAGE;
            public Damage damage = new Damage();
            public Heal heal = new Heal();
            public Spawn spawn = new Spawn();

            public enum Type { DAMAGE, HEAL, SPAWN }

            public static class Damage {
                public float spell_power_coefficient = 1;
            }

            public static class Heal {
                public float spell_power_coefficient = 1;
            }

            public static class Spawn {
                public String entity_type_id;
                public EntityPlacement placement = new EntityPlacement();
            }
        }
    }

    public static class EntityPlacement {
        /** Height above the target point. */
        public float location_offset;
    }

    /** Changes this spell applies to other spells (only their impacts are modelled). */
    public static class Modifier {
        public List<Impact> impacts = List.of();

        /** Cloud changes; the stand-in models none, so the type only carries the call signature. */
        public static class Cloud {
        }
    }

    public static class Cost {
        public Item item;
        public Cooldown cooldown = new Cooldown();

        public static class Item {
            /** An item id, or #tag. */
            public String id;
            public int amount = 1;
            public boolean consume = true;
        }

        public static class Cooldown {
            /** Seconds. */
            public float duration;
        }
    }
}
