/*
 * Starts a host in a temporary run directory and checks that the common and server config files
 * are written with expected keys. It then checks that the player starts with 20 mana, and that
 * after 20 ticks the mana command reports 20.0 of 20.0. Finally it stops the host.
 */
package com.selberio.runelessrpg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.runelessrpg.api.RunelessApi;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void theModLoadsAndThePlayerJoinsWithFullMana(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run);
        assertTrue(Files.readString(run.resolve("config/runelessrpg-common.toml")).contains("manaIngredient"));
        assertTrue(Files.readString(run.resolve("config/runelessrpg-server.toml")).contains("baseMaxMana"));
        assertEquals(20.0, RunelessApi.getMana(host.player()));
        host.runCommand("wait 20");
        assertTrue(host.runCommand("/runelessrpg mana @s get").get(0).contains("20.0 / 20.0"));
        host.stop();
    }
}
