/* Stand-in for GlitchCore (not served here): delivers season change events to their listeners. */
package glitchcore.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import sereneseasons.api.season.SeasonChangedEvent;

public class EventManager {
    private static final List<Consumer<SeasonChangedEvent<?>>> LISTENERS = new ArrayList<>();

    public static void addListener(Consumer<SeasonChangedEvent<?>> listener) {
        LISTENERS.add(listener);
    }

    public static void fire(SeasonChangedEvent<?> event) {
        LISTENERS.forEach(listener -> listener.accept(event));
    }
}
