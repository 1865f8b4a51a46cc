// Stand-in for how NeoForge's mod loader (FML) applies mixins (not served here): a child-first system class
// loader that sends every class from a classes directory through the real Mixin transformer before defining it.
package net.neoforged.fml.loading.mixin;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class MixinClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.asm.", "com.llamalad7.mixinextras.", "net.neoforged.fml.loading.mixin."};
    private static MixinClassLoader instance;
    private static IMixinTransformer transformer;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
        instance = this;
    }

    public static MixinClassLoader instance() {
        return instance;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                URL url = directoryClass(name);
                if (url == null) {
                    return super.loadClass(name, resolve);
                }
                loaded = define(name, url);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    /** Classes that Mixin invents (anonymous classes of mixins, generated argument classes). */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = transformer().generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /**
     * Only classes that the parent loader finds as plain files are sent through Mixin, so classes
     * inside jars load untransformed, unlike NeoForge, which applies mixins to classes in mod
     * jars.
     */
    private URL directoryClass(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return null;
            }
        }
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        return url != null && "file".equals(url.getProtocol()) ? url : null;
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        try (InputStream in = url.openStream()) {
            byte[] bytes = transformer().transformClass(MixinEnvironment.getCurrentEnvironment(), name, in.readAllBytes());
            String full = url.toString();
            URL root = new URL(full.substring(0, full.length() - (name.replace('.', '/') + ".class").length()));
            ProtectionDomain domain = new ProtectionDomain(new CodeSource(root, (Certificate[]) null), null);
            return defineClass(name, bytes, 0, bytes.length, domain);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /**
     * The mixin configs come from the comma-separated mixinglue.configs property, which falls back
     * to one fixed config, instead of from each mod's metadata as in NeoForge, and the side comes
     * from mixinglue.side, defaulting to CLIENT.
     */
    static synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment()
                    .setSide(MixinEnvironment.Side.valueOf(System.getProperty("mixinglue.side", "CLIENT")));
            for (String config : System.getProperty("mixinglue.configs", "runelessrpg.mixins.json").split(",")) {
                Mixins.addConfiguration(config.trim());
            }
            transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
            MixinExtrasBootstrap.init();
            // The Mixin phases are stepped to INIT and then DEFAULT by reflection here, because no
            // launcher in this JVM advances them.
            try {
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot enter the Mixin DEFAULT phase", e);
            }
        }
        return transformer;
    }
}
