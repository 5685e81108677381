/* Stand-in for Serene Seasons (not served here): a level's season. */
package sereneseasons.api.season;

public interface ISeasonState {
    Season.SubSeason getSubSeason();
}
