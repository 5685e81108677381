/* Stand-in for Minecraft (not served here): the world's clock and weather, shared by its levels. */
package net.minecraft.world.level.storage;

/**
 * A plain class starting at time zero with clear weather, where the game's ServerLevelData is an
 * interface.
 */
public class ServerLevelData {
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean value) {
        raining = value;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean value) {
        thundering = value;
    }
}
