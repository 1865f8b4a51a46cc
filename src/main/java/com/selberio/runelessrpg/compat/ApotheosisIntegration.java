package com.selberio.runelessrpg.compat;

import com.selberio.runelessrpg.RunelessRPG;
import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Optional Apotheosis support. Tracks whether the integration is active and
 * provides a datapack condition, {@code runelessrpg:apotheosis_integration},
 * that holds only while it is.
 */
public final class ApotheosisIntegration {
    /**
     * Condition codecs live under the runelessrpg namespace. The static block below queues the
     * entry when the class loads, and register(modBus) then attaches it.
     */
    private static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "runelessrpg");

    static {
        CONDITIONS.register("apotheosis_integration", () -> Condition.CODEC);
    }

    /** Set by {@code ApotheosisCompat} once the affix type is registered; cleared on failure. */
    private static volatile boolean active;

    private ApotheosisIntegration() {
    }

    /** Registers the condition codec on the mod bus. */
    public static void register(IEventBus modBus) {
        CONDITIONS.register(modBus);
    }

    /** Whether the Apotheosis-dependent content is usable this launch. */
    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    /** Turns the integration off and logs the cause. */
    public static void disable(Throwable cause) {
        // Clearing the flag makes the datapack condition evaluate false from here on.
        active = false;
        RunelessRPG.LOGGER.warn("RunelessRPG: Apotheosis integration disabled: {}", cause.toString());
    }

    /** Datapack condition that holds while the integration is active. */
    public record Condition() implements ICondition {
        /**
         * A single stateless instance is enough. MapCodec.unit means the condition JSON needs no
         * fields beyond its type.
         */
        public static final Condition INSTANCE = new Condition();
        public static final MapCodec<Condition> CODEC = MapCodec.unit(INSTANCE);

        @Override
        public boolean test(ICondition.IContext context) {
            // The flag is read on every evaluation. A datapack load that happens before common
            // setup finishes therefore sees the condition as false.
            return active;
        }

        @Override
        public MapCodec<? extends ICondition> codec() {
            return CODEC;
        }
    }
}
