/*
 * Stand-in for Fabric Loader (not served here): the class loader of the game and the mods. It loads
 * their classes itself (child first), passing the bytes through the Sponge Mixin transformer, and
 * leaves everything else (the JDK, libraries, this launcher) to its parent.
 */
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends ClassLoader {
    /** Classes of the game, the mods and the APIs they see: loaded and transformed here. */
    private static final List<String> TRANSFORMED_PREFIXES = List.of(
            "net.minecraft.", "com.mojang.brigadier.", "com.cyvatra.", "net.fabricmc.api.",
            "net.fabricmc.fabric.", "net.fabricmc.loader.api.", "sereneseasons.", "glitchcore.");

    static {
        registerAsParallelCapable();
    }

    private final List<String> mixinPackages;
    private final Set<String> invalidClasses = ConcurrentHashMap.newKeySet();
    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private volatile IMixinTransformer transformer;

    /** mixinPackages: package prefixes ending in '.', whose classes are mixins and never loaded. */
    TransformingClassLoader(ClassLoader parent, List<String> mixinPackages) {
        super("standin-game", parent);
        this.mixinPackages = List.copyOf(mixinPackages);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    void registerInvalidClass(String name) {
        invalidClasses.add(name.replace('/', '.'));
    }

    boolean isClassLoaded(String name) {
        return findLoadedClass(name.replace('/', '.')) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Unlike java.lang.ClassLoader's default parent-first order, a name under one of the
        // transformed prefixes is never asked of the parent, so these classes are defined by this
        // loader and pass through Mixin even though the parent can see their class files.
        if (!isTransformed(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                loaded = findClass(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (!isTransformed(name)) {
            throw new ClassNotFoundException(name);
        }
        for (String mixinPackage : mixinPackages) {
            if (name.startsWith(mixinPackage)) {
                throw new ClassNotFoundException(name + " is a mixin class and is never loaded as a class");
            }
        }
        if (invalidClasses.contains(name)) {
            throw new ClassNotFoundException(name + " was marked invalid by Mixin");
        }
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        byte[] bytes = url != null ? readBytes(url, name) : null;
        IMixinTransformer mixins = transformer;
        if (mixins != null) {
            // If the parent has no such class file, Mixin may still generate the class. With no
            // transformer set, a missing file ends in ClassNotFoundException.
            bytes = bytes != null
                    ? mixins.transformClassBytes(name, name, bytes)
                    : mixins.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        }
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        definePackageOf(name);
        return defineClass(name, bytes, 0, bytes.length, domainOf(url, path));
    }

    private static boolean isTransformed(String name) {
        for (String prefix : TRANSFORMED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] readBytes(URL url, String name) throws ClassNotFoundException {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    private void definePackageOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return;
        }
        String packageName = name.substring(0, dot);
        if (getDefinedPackage(packageName) == null) {
            try {
                definePackage(packageName, null, null, null, null, null, null, null);
            } catch (IllegalArgumentException alreadyDefined) {
                // another thread defined it first
            }
        }
    }

    /** The protection domain of the class path entry (directory or jar) that url was found in. */
    private ProtectionDomain domainOf(URL url, String path) {
        if (url == null) {
            return null;
        }
        String location = url.toString();
        if (location.startsWith("jar:") && location.contains("!/")) {
            location = location.substring(4, location.indexOf("!/"));
        } else if (location.endsWith(path)) {
            location = location.substring(0, location.length() - path.length());
        } else {
            return null;
        }
        return domains.computeIfAbsent(location, this::newDomain);
    }

    private ProtectionDomain newDomain(String location) {
        try {
            CodeSource source = new CodeSource(new URI(location).toURL(), (Certificate[]) null);
            return new ProtectionDomain(source, null, this, null);
        } catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
            return null;
        }
    }
}
