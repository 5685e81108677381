/*
 * Stand-in for Minecraft (not served here): walks a mob in a straight line towards a point or an
 * entity, a fraction of a block a tick; a solid block in the way leaves it stuck.
 */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private final Level level;
    private Vec3 goal;
    private Entity goalEntity;
    private double speedModifier;
    private boolean stuck;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Always accepts the goal and returns true here; Minecraft returns false when it finds no
     * path.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        goal = new Vec3(x, y, z);
        goalEntity = null;
        speedModifier = speed;
        stuck = false;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        goalEntity = entity;
        return true;
    }

    public boolean isDone() {
        return goal == null;
    }

    public boolean isStuck() {
        return stuck;
    }

    public void stop() {
        goal = null;
        goalEntity = null;
    }

    public void recomputePath() {
        stuck = false;
    }

    /**
     * Moves straight along x and z with no pathfinding or change of height; Minecraft follows a
     * computed path of nodes.
     */
    public void tick() {
        if (goal == null) return;
        if (goalEntity != null) goal = goalEntity.position();
        double dx = goal.x - mob.getX(), dz = goal.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 0.5) {
            stop();
            return;
        }
        double step = Math.min(distance, Math.max(0.1, mob.getSpeed() > 0 ? mob.getSpeed() : 0.25 * speedModifier));
        double x = mob.getX() + dx / distance * step, z = mob.getZ() + dz / distance * step;
        BlockPos feet = BlockPos.containing(x, mob.getY(), z);
        if (level.getBlockState(feet).isFaceSturdy(level, feet, null, null) || level.getBlockState(feet.above()).isFaceSturdy(level, feet.above(), null, null)) {
            stuck = true;
            return;
        }
        stuck = false;
        mob.setPos(x, mob.getY(), z);
    }
}
