// Stand-in for Minecraft's net.minecraft.locale.Language (not served here): the en_us translation table, read from
// every assets/<namespace>/lang/en_us.json on the class path; a resource pack's lang file can be stacked on top
// with withPack(..) and installed with inject(..).
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

public class Language {
    private static volatile Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        // This loads the table on the first call, whereas the game's class fills its instance with
        // loadDefault() when the class initialises.
        if (instance == null) instance = loadDefault();
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /**
     * Values are stored as written, unlike the game's loadFromJson, which rewrites %d and %f style
     * format codes in each value to %s first.
     */
    public static void loadFromJson(InputStream stream, BiConsumer<String, String> output) {
        JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                .forEach(entry -> output.accept(entry.getKey(), entry.getValue().getAsString()));
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    /** This table with the entries of a pack's lang file on top. */
    public Language withPack(InputStream langFile) {
        Map<String, String> merged = new HashMap<>(table);
        loadFromJson(langFile, merged::put);
        return new Language(merged);
    }

    /** Class path entries load in reverse order, so an earlier entry wins, as a class path lookup does. */
    private static Language loadDefault() {
        Map<String, String> table = new HashMap<>();
        try {
            List<URL> roots = Collections.list(Language.class.getClassLoader().getResources("assets"));
            Collections.reverse(roots);
            for (URL root : roots) {
                if (!root.getProtocol().equals("file")) continue;
                try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                    for (Path lang : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        try (InputStream in = Files.newInputStream(lang)) {
                            loadFromJson(in, table::put);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new Language(table);
    }
}
