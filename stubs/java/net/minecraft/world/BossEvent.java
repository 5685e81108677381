/* Stand-in for Minecraft (not served here): a boss bar's name, colour, overlay and progress. */
package net.minecraft.world;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    /**
     * Minecraft lets the name, colour and overlay change later and adds darken, music and fog
     * flags; here they stay fixed.
     */
    private final Component name;
    private final BossBarColor color;
    private final BossBarOverlay overlay;
    protected float progress = 1;
    protected boolean visible = true;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public Component getName() {
        return name;
    }

    public BossBarColor getColor() {
        return color;
    }

    public BossBarOverlay getOverlay() {
        return overlay;
    }

    public float getProgress() {
        return progress;
    }

    public boolean isVisible() {
        return visible;
    }

    public enum BossBarColor {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE;

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum BossBarOverlay {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20;

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
