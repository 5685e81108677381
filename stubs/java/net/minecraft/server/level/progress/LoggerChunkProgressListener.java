/* Stand-in for Minecraft (not served here): reports how much of an area has been generated. */
package net.minecraft.server.level.progress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerChunkProgressListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoggerChunkProgressListener.class);
    private final int maxCount;
    private int count;

    public LoggerChunkProgressListener(int radius) {
        int diameter = radius * 2 + 1;
        this.maxCount = diameter * diameter;
    }

    public void start() {
        count = 0;
        LOGGER.info("Preparing spawn area: {}%", getProgress());
    }

    /** One more chunk is done; the end of the area is logged. */
    public void onChunkGenerated() {
        count++;
        if (getProgress() == 100) LOGGER.info("Preparing spawn area: 100%");
    }

    public int getProgress() {
        return count * 100 / maxCount;
    }

    public void stop() {
        LOGGER.info("Time elapsed: generation finished");
    }
}
