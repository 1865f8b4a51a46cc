/*
 * Starts the host without Apotheosis and checks three things: the integration stays inactive, a
 * data file guarded by the runelessrpg:apotheosis_integration condition would not load, and the
 * affix command does not know the affix.
 */
package com.selberio.runelessrpg.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.conditions.ICondition;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApotheosisCompatOffTest {
    @Test
    void withoutApotheosisTheCompatStaysOffAndTheAffixIsNotLoaded(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run);
        assertFalse(ApotheosisIntegration.isActive());
        // The same condition JSON that ApotheosisCompatTest sees pass while the integration is
        // active.
        assertFalse(ICondition.conditionsMatched(JsonOps.INSTANCE,
                JsonParser.parseString("{\"neoforge:conditions\": [{\"type\": \"runelessrpg:apotheosis_integration\"}]}")));
        assertEquals(List.of("Unknown affix runelessrpg:max_mana"), host.runCommand("affix runelessrpg:max_mana minecraft:iron_sword"));
    }
}
