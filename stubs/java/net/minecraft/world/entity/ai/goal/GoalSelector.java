/*
 * Stand-in for Minecraft (not served here): runs a mob's goals by priority each tick: running
 * goals that cannot go on stop, the others start when they can, and running ones tick.
 */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::priority));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        goals.removeIf(wrapped -> {
            if (!filter.test(wrapped.goal)) return false;
            if (wrapped.running) wrapped.goal.stop();
            return true;
        });
    }

    public List<Goal> getGoals() {
        return goals.stream().map(wrapped -> wrapped.goal).toList();
    }

    /**
     * In this stub every goal that can run does so at once and ticks every tick; Minecraft
     * withholds goals whose control flags a higher-priority running goal holds.
     */
    public void tick() {
        for (WrappedGoal wrapped : new ArrayList<>(goals)) {
            if (wrapped.running && !wrapped.goal.canContinueToUse()) {
                wrapped.running = false;
                wrapped.goal.stop();
            } else if (!wrapped.running && wrapped.goal.canUse()) {
                wrapped.running = true;
                wrapped.goal.start();
            }
            if (wrapped.running) wrapped.goal.tick();
        }
    }

    private static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private int priority() {
            return priority;
        }
    }
}
