/* Stand-in for Serene Seasons (not served here): the season of a level changed. */
package sereneseasons.api.season;

import glitchcore.event.Event;
import net.minecraft.world.level.Level;

public abstract class SeasonChangedEvent<T> extends Event {
    private final Level level;
    private final T prevSeason;
    private final T newSeason;

    protected SeasonChangedEvent(Level level, T prevSeason, T newSeason) {
        this.level = level;
        this.prevSeason = prevSeason;
        this.newSeason = newSeason;
    }

    public T getNewSeason() {
        return newSeason;
    }

    /** A change of sub-season. */
    public static class Standard extends SeasonChangedEvent<Season.SubSeason> {
        public Standard(Level level, Season.SubSeason prevSeason, Season.SubSeason newSeason) {
            super(level, prevSeason, newSeason);
        }
    }
}
