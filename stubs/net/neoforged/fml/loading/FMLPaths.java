// Stand-in for NeoForge's FMLPaths: the config folder is "config" inside the game folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path;

    public static void loadAbsolutePaths(Path rootPath) {
        CONFIGDIR.path = rootPath.toAbsolutePath().resolve("config");
    }

    public Path get() {
        return path;
    }
}
