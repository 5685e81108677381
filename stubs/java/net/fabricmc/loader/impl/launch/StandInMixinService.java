/*
 * Stand-in for Fabric Loader (not served here): the Sponge Mixin service of the stand-in launcher.
 * It reads class bytes from the class path, loads classes through the transforming class loader
 * and keeps the mixin transformer that Mixin offers at bootstrap.
 */
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class StandInMixinService extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, IClassTracker {
    /** Set by the launcher before Mixin is bootstrapped. */
    static volatile TransformingClassLoader gameLoader;

    private volatile IMixinTransformer transformer;

    IMixinTransformer transformer() {
        return transformer;
    }

    @Override
    public String getName() {
        return "Stand-in Fabric launcher";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformer = factory.createTransformer();
        }
        super.offer(internal);
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return this;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return launcherLoader().getResourceAsStream(name);
    }

    @Override
    protected ILogger createLogger(String name) {
        return new Log4jLogger(name);
    }

    // IClassProvider

    @Override
    @SuppressWarnings("deprecation")
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        ClassLoader loader = gameLoader != null ? gameLoader : launcherLoader();
        return Class.forName(name, initialize, loader);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, launcherLoader());
    }

    // IClassBytecodeProvider

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        // runTransformers is ignored: the node always comes from the untransformed bytes on the
        // launcher's class path, although Mixin's interface lets a provider run transformers
        // first.
        String path = name.replace('.', '/') + ".class";
        try (InputStream in = launcherLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }

    // IClassTracker

    @Override
    public void registerInvalidClass(String name) {
        if (gameLoader != null) {
            gameLoader.registerInvalidClass(name);
        }
    }

    @Override
    public boolean isClassLoaded(String name) {
        return gameLoader != null && gameLoader.isClassLoaded(name);
    }

    @Override
    public String getClassRestrictions(String name) {
        return "";
    }

    private static ClassLoader launcherLoader() {
        return StandInMixinService.class.getClassLoader();
    }

    /** Sends Mixin's log messages to log4j. */
    private static final class Log4jLogger extends LoggerAdapterAbstract {
        private final Logger logger;

        Log4jLogger(String name) {
            super(name);
            this.logger = LogManager.getLogger(name);
        }

        @Override
        public String getType() {
            return "Log4j";
        }

        @Override
        public void catching(Level level, Throwable t) {
            logger.catching(toLog4j(level), t);
        }

        @Override
        public void log(Level level, String message, Object... params) {
            logger.log(toLog4j(level), message, params);
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            logger.log(toLog4j(level), message, t);
        }

        @Override
        public <T extends Throwable> T throwing(T t) {
            return logger.throwing(t);
        }

        private static org.apache.logging.log4j.Level toLog4j(Level level) {
            return org.apache.logging.log4j.Level.valueOf(level.name());
        }
    }
}
