/*
 * Player tracking hooks; BaseSpawnerMix divides the tick count by 24000 to get whole days.
 */
package com.cyvatra.mobcontrol.iface;

public interface IPlayer {
    /** updates the tracked days of a player */
    void mobControl$updateDays(int days, boolean add);

    /** returns the ticks a player has been in game */
    long mobControl$ticks();
}
