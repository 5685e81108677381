/* Stand-in for Serene Seasons (not served here): the season of a level changed. */
package sereneseasons.api.season;

import glitchcore.event.Event;

public abstract class SeasonChangedEvent<T> extends Event {
    private final T newSeason;

    protected SeasonChangedEvent(T newSeason) {
        this.newSeason = newSeason;
    }

    public T getNewSeason() {
        return newSeason;
    }

    /** A change of sub-season. */
    public static class Standard extends SeasonChangedEvent<Season.SubSeason> {
        public Standard(Season.SubSeason newSeason) {
            super(newSeason);
        }
    }
}
