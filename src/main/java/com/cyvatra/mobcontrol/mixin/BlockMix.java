/*
 * Keeps one break tick counter on each Block instance. It is pre-incremented, so the first
 * call returns 1 and each later call returns one more.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.iface.IBlock;

import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Used to store an individual break tick counter per block.
 * */
@Mixin(Block.class)
public abstract class BlockMix implements IBlock {
    @Unique long mobControl$currentBreakTick = 0;
    @Override
    public long mobControl$breakTick(){
        return ++mobControl$currentBreakTick;
    }
}
