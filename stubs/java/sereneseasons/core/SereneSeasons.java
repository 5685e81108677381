/* Stand-in for Serene Seasons (not served here): the mod's entrypoint; fires an event when the overworld's sub-season changes. */
package sereneseasons.core;

import glitchcore.event.EventManager;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.world.level.Level;
import sereneseasons.api.season.Season;
import sereneseasons.api.season.SeasonChangedEvent;
import sereneseasons.api.season.SeasonHelper;

public class SereneSeasons implements ModInitializer {
    private Season.SubSeason last;

    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> last = SeasonHelper.getSeasonState(server.overworld()).getSubSeason());
        ServerTickEvents.END_WORLD_TICK.register(level -> {
            if (level.dimension() != Level.OVERWORLD) return;
            // The sub-season comes from the day time here, whereas the mod keeps its own saved
            // season time.
            Season.SubSeason now = SeasonHelper.getSeasonState(level).getSubSeason();
            if (last != now) EventManager.fire(new SeasonChangedEvent.Standard(now));
            last = now;
        });
    }
}
