/* Stand-in for Minecraft (not served here): the structures placed in a level, as boxes. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;

public class StructureManager {
    private final List<Map.Entry<Structure, AABB>> starts = new ArrayList<>();

    public void addStructure(Structure structure, AABB box) {
        starts.add(Map.entry(structure, box));
    }

    /** The structures whose box holds the block, each with the packed positions of its pieces. */
    public Map<Structure, Set<Long>> getAllStructuresAt(BlockPos pos) {
        Map<Structure, Set<Long>> found = new HashMap<>();
        starts.stream().filter(start -> start.getValue().contains(pos.getCenter()))
                .forEach(start -> found.computeIfAbsent(start.getKey(), s -> new HashSet<>()).add(0L));
        return found;
    }
}
