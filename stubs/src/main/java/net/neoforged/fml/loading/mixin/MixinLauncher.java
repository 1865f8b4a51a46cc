// Stand-in for the launch step of NeoForge's mod loader (not served here): runs a main class through
// MixinClassLoader where the JVM flag -Djava.system.class.loader cannot be set (for example exec:java).
package net.neoforged.fml.loading.mixin;

import java.util.Arrays;

public final class MixinLauncher {
    private MixinLauncher() {
    }

    public static void main(String[] args) throws Throwable {
        MixinClassLoader loader = MixinClassLoader.instance() != null
                ? MixinClassLoader.instance() : new MixinClassLoader(MixinLauncher.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        Class<?> main = Class.forName(args[0], true, loader);
        main.getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }
}
