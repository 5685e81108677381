package com.cyvatra.mobcontrol.iface;

import net.minecraft.core.BlockPos;

/**
 * Implemented by BatMix, which writes the value straight into the shadowed targetPosition.
 */
public interface IBat {
    void mobControl$setTargetPosition(BlockPos pos);
}
