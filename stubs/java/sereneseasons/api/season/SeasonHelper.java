/* Stand-in for Serene Seasons (not served here): the season follows the day count, 8 days a sub-season. */
package sereneseasons.api.season;

import net.minecraft.world.level.Level;

public class SeasonHelper {
    public static final int DAYS_PER_SUB_SEASON = 8;

    public static ISeasonState getSeasonState(Level level) {
        long day = level.getDayTime() / 24000L;
        Season.SubSeason subSeason = Season.SubSeason.values()[(int) ((day / DAYS_PER_SUB_SEASON) % 12)];
        return () -> subSeason;
    }
}
