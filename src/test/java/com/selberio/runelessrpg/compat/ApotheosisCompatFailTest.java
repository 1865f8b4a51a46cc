/*
 * Starts the host with Apotheosis present after the mod's affix codec id has already been
 * registered, so the integration's setup throws. Output is captured during start so the warning
 * can be checked. The test then checks that the integration is off, the affix is unknown and the
 * mana command still works.
 */
package com.selberio.runelessrpg.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.runelessrpg.compat.apotheosis.ApotheosisCompat;
import com.selberio.runelessrpg.compat.apotheosis.FilteredAttributeAffix;

import dev.shadowsoffire.apotheosis.affix.AffixRegistry;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApotheosisCompatFailTest {
    @Test
    void aFailingInitLogsTheWarningAndTheModStillLoads(@TempDir Path run) throws Exception {
        // System.err is saved and put back after start; during start both System.out and
        // System.err go to the log buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // the host's console copies what was System.out at its start: here the log
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        System.setErr(System.out);
        StandInHost host;
        try {
            // another mod took the affix type first, so registering it again throws
            AffixRegistry.INSTANCE.registerCodec(ApotheosisCompat.AFFIX_TYPE, FilteredAttributeAffix.CODEC);
            host = StandInHost.start(run, "apotheosis");
        } finally {
            System.setErr(err);
        }
        // The duplicate registration surfaces as an IllegalArgumentException, which the mod logs
        // as a warning instead of failing to load.
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("WARN com.selberio.runelessrpg.RunelessRPG - RunelessRPG: Apotheosis "
                + "integration disabled: java.lang.IllegalArgumentException: Duplicate affix codec runelessrpg:attribute"), log.toString());
        assertFalse(ApotheosisIntegration.isActive());
        assertEquals(List.of("Unknown affix runelessrpg:max_mana"), host.runCommand("affix runelessrpg:max_mana minecraft:iron_sword"));
        // Mana still works, at the full default of 20.0 / 20.0.
        assertTrue(host.runCommand("/runelessrpg mana @s get").get(0).contains("20.0 / 20.0"));
    }
}
