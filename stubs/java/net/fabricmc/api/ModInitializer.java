/* Stand-in for Fabric Loader (not served here): the entrypoint interface of a mod's "main" entrypoints. */
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
