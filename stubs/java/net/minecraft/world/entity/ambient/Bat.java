/* Stand-in for Minecraft (not served here): a bat, flying towards its target position. */
package net.minecraft.world.entity.ambient;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Bat extends Mob {
    private BlockPos targetPosition;

    public Bat(EntityType<? extends Bat> type, Level level) {
        super(type, level);
    }

    /** Flies up to half a block a tick straight towards the target position. */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (targetPosition != null) {
            Vec3 way = Vec3.atCenterOf(targetPosition).subtract(position());
            double length = Math.sqrt(way.x * way.x + way.y * way.y + way.z * way.z);
            if (length > 0.1) {
                double step = Math.min(length, 0.5) / length;
                setPos(getX() + way.x * step, getY() + way.y * step, getZ() + way.z * step);
            }
        }
    }
}
