// Stand-in for FML's net.neoforged.fml.loading.FMLPaths (not served here): game and config directories under the run dir.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path rootPath) {
        for (FMLPaths path : values()) {
            path.absolute = rootPath.resolve(path.relative).toAbsolutePath().normalize();
        }
    }

    public Path get() {
        return absolute;
    }
}
