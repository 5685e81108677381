/* Stand-in for Minecraft (not served here): a minecart carrying a spawner. */
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;

public class MinecartSpawner extends Entity {
    private final BaseSpawner spawner = new BaseSpawner();

    public MinecartSpawner(EntityType<? extends MinecartSpawner> type, Level level) {
        super(type, level);
    }

    public BaseSpawner getSpawner() {
        return spawner;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server side ticks the spawner in this stub, while Minecraft's spawner minecart
        // also runs the spawner's client tick for its particles.
        if (level() instanceof ServerLevel serverLevel) spawner.serverTick(serverLevel, blockPosition());
    }
}
