/* Stand-in for Fabric API (not served here): creates events. */
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    /**
     * Creates an event whose invoker is built by invokerFactory from the array of listeners
     * registered so far (rebuilt on each registration).
     */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }
}
