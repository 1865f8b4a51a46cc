// Stand-in for Minecraft's net.minecraft.server.packs.PathPackResources (not served here): a pack read from a folder (or jar)
// holding assets/ and data/; fromClassPath() makes one per class-path root, which is how mod and stand-in resources load.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;
import org.jetbrains.annotations.Nullable;

public class PathPackResources implements PackResources {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    private final String id;
    private final Path root;

    public PathPackResources(String id, Path root) {
        this.id = id;
        this.root = root;
    }

    /**
     * One pack per class-path root holding assets/ or data/, lowest priority first (the first class-path entry is the top
     * pack). A root with META-INF/neoforge.mods.toml is the pack "mod/<first modId>", others are "file/<folder name>".
     */
    public static List<PackResources> fromClassPath() {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            ClassLoader loader = PathPackResources.class.getClassLoader();
            for (PackType type : PackType.values()) {
                for (URL url : Collections.list(loader.getResources(type.getDirectory()))) {
                    roots.add(path(url.toURI()).getParent());
                }
            }
            List<PackResources> packs = new ArrayList<>();
            for (Path root : roots) {
                Path toml = root.resolve("META-INF/neoforge.mods.toml");
                Matcher modId = MOD_ID.matcher(Files.exists(toml) ? Files.readString(toml) : "");
                Path name = root.getFileName();
                packs.add(0, new PathPackResources(modId.find() ? "mod/" + modId.group(1)
                        : "file/" + (name == null ? root : name).toString().replace("/", ""), root));
            }
            return packs;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path path(URI uri) throws IOException {
        if ("jar".equals(uri.getScheme())) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // opened by an earlier call
            }
        }
        return Path.of(uri);
    }

    @Override
    public String packId() {
        return id;
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Path dir = root.resolve(type.getDirectory());
        if (!Files.isDirectory(dir)) {
            return Set.of();
        }
        try (Stream<Path> children = Files.list(dir)) {
            Set<String> namespaces = new TreeSet<>();
            // Every subdirectory becomes a namespace here, while Minecraft's PathPackResources
            // skips, with a warning, folder names that are not valid namespaces.
            children.filter(Files::isDirectory).forEach(child -> namespaces.add(child.getFileName().toString().replace("/", "")));
            return namespaces;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    @Nullable
    public IoSupplier<InputStream> getResource(PackType type, ResourceLocation id) {
        // The id's path is resolved as-is, while Minecraft's PathPackResources first splits it
        // into segments and returns null, logging an error, when a segment is invalid.
        Path file = root.resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath());
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        Path base = root.resolve(type.getDirectory()).resolve(namespace);
        Path dir = base.resolve(path);
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                String relative = base.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                ResourceLocation id = ResourceLocation.tryParse(namespace + ":" + relative);
                if (id != null) {
                    output.accept(id, () -> Files.newInputStream(file));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String toString() {
        return "Pack[" + id + " @ " + root + "]";
    }
}
