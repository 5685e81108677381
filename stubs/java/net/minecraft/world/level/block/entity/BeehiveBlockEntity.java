/*
 * Stand-in for Minecraft (not served here): a beehive holding bees ("bees" list of
 * {entity_data, ticks_in_hive, min_ticks_in_hive}); each tick a bee that has stayed long enough
 * leaves through the hive's south face.
 */
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BeehiveBlockEntity extends BlockEntity {
    private final List<CompoundTag> bees = new ArrayList<>();

    public BeehiveBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BeehiveBlockEntity hive) {
        for (CompoundTag bee : new ArrayList<>(hive.bees)) {
            int ticks = bee.getInt("ticks_in_hive").orElse(0) + 1;
            bee.putInt("ticks_in_hive", ticks);
            if (ticks > bee.getInt("min_ticks_in_hive").orElse(0)) {
                hive.bees.remove(bee);
                Entity entity = EntityType.loadEntityRecursive(bee.getCompound("entity_data").orElseGet(CompoundTag::new), level, EntitySpawnReason.LOAD, e -> e);
                if (entity != null) {
                    // Bees always leave on the south side here, at any hour; Minecraft uses the
                    // face the hive looks toward and keeps bees in at night and in rain.
                    entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 1.5, entity.getYRot(), entity.getXRot());
                    level.addFreshEntity(entity);
                }
            }
        }
    }

    @Override
    public void tick() {
        serverTick(level, worldPosition, blockState, this);
    }

    @Override
    public void load(CompoundTag tag) {
        tag.getList("bees").ifPresent(list -> list.forEach(bee -> bees.add(((CompoundTag) bee).copy())));
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        tag.put("bees", new ArrayList<Object>(bees));
    }
}
