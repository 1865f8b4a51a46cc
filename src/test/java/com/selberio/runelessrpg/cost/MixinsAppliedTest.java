/*
 * Checks that every mixin named in runelessrpg.mixins.json is woven into its targets. It reads the
 * names from the config on the classpath, forces each target class to load, and then compares the
 * listed names with the ones Mixin reports as applied.
 */
package com.selberio.runelessrpg.cost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.transformer.ClassInfo;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.util.Annotations;

class MixinsAppliedTest {
    @Test
    void everyMixinOfTheConfigIsAppliedToItsTarget() throws Exception {
        JsonObject json;
        try (Reader reader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("runelessrpg.mixins.json"),
                StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Set<String> listed = new TreeSet<>();
        for (String list : List.of("mixins", "client")) {
            // Both the common and the client arrays hold names relative to the config's package,
            // so each name is joined to it to form the full class name that the bytecode provider
            // and ClassInfo expect.
            json.getAsJsonArray(list).forEach(name -> listed.add(json.get("package").getAsString() + "." + name.getAsString()));
        }
        Set<String> applied = new TreeSet<>();
        for (String mixin : listed) {
            ClassNode node = MixinService.getService().getBytecodeProvider().getClassNode(mixin);
            // The targets come from the value of the @Mixin annotation, which is stored as an
            // invisible annotation in the mixin's bytecode.
            for (Type target : Annotations.<List<Type>>getValue(Annotations.getInvisible(node, Mixin.class), "value")) {
                // loading the target weaves it; an injector that finds no target throws here (defaultRequire 1)
                Class.forName(target.getClassName(), false, getClass().getClassLoader());
            }
            // Mixin marks a mixin's own class info once it has been applied to a target
            ClassInfo.forName(mixin).getAppliedMixins().forEach(info -> applied.add(info.getClassName()));
        }
        // The count catches entries dropped from the config, which comparing the two sets alone
        // would not notice.
        assertEquals(9, listed.size());
        assertEquals(listed, applied);
    }
}
