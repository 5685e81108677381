/*
 * Stand-in for Minecraft (not served here): the end's dragon fight. A dragon is made on the first
 * tick unless one was killed before; its death opens the exit portal and a gateway.
 */
package net.minecraft.world.level.dimension.end;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndPodiumFeature;

public class EndDragonFight {
    private final ServerBossEvent dragonEvent = new ServerBossEvent(Component.translatable("entity.minecraft.ender_dragon"), BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean dragonKilled;
    private boolean previouslyKilled;
    private UUID dragonUUID;
    private int gateways;

    public EndDragonFight(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public void tick() {
        if (!previouslyKilled && dragonUUID == null) {
            EnderDragon dragon = EntityType.ENDER_DRAGON.create(level, EntitySpawnReason.EVENT);
            dragon.snapTo(origin.getX(), 128 + origin.getY(), origin.getZ(), level.getRandom().nextFloat() * 360, 0);
            level.addFreshEntity(dragon);
            dragonUUID = dragon.getUUID();
        }
    }

    public void setDragonKilled(EnderDragon dragon) {
        if (dragon != null && dragon.getUUID().equals(dragonUUID)) {
            dragonEvent.setProgress(0);
            dragonEvent.setVisible(false);
            spawnExitPortal(true);
            spawnNewGateway();
            if (!previouslyKilled) {
                level.setBlockAndUpdate(level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, EndPodiumFeature.getLocation(origin)), Blocks.DRAGON_EGG.defaultBlockState());
            }
            previouslyKilled = true;
            dragonKilled = true;
        }
    }

    /** The exit portal's bedrock frame at the podium. */
    protected void spawnExitPortal(boolean active) {
        // Sets one bedrock block at the origin and ignores active; Minecraft builds the whole
        // podium and fills it with portal when active.
        level.setBlockAndUpdate(origin, Blocks.BEDROCK.defaultBlockState());
    }

    /** A gateway on the ring around the island. */
    protected void spawnNewGateway() {
        // Gateways come in ring order and repeat after twenty; Minecraft shuffles the twenty spots
        // and adds none once all are used.
        double angle = 2 * Math.PI * gateways++ / 20;
        level.setBlockAndUpdate(BlockPos.containing(96 * Math.cos(angle), 75, 96 * Math.sin(angle)), Blocks.END_GATEWAY.defaultBlockState());
    }

}
