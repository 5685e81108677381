/* Stand-in for GlitchCore (not served here): delivers events to their listeners. */
package glitchcore.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventManager {
    private static final List<Consumer<Event>> LISTENERS = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public static <T extends Event> void addListener(Consumer<T> listener) {
        LISTENERS.add((Consumer<Event>) listener);
    }

    public static void fire(Event event) {
        LISTENERS.forEach(listener -> listener.accept(event));
    }
}
