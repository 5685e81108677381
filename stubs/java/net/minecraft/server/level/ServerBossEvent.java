/* Stand-in for Minecraft (not served here): a boss bar shown to some players. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
            player.getBossBars().add(this);
        }
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.getBossBars().remove(this);
    }

    public void removeAllPlayers() {
        new ArrayList<>(players).forEach(this::removePlayer);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /**
     * Only stores the value; Minecraft's version also sends the change to every player of the bar.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
