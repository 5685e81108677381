/*
 * Keeps one break tick counter on each class_2248 instance. It is pre-incremented, so the first
 * call returns 1 and each later call returns one more.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.iface.IBlock;

import net.minecraft.class_2248;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Used to store an individual break tick counter per block.
 * */
@Mixin(class_2248.class)
public abstract class BlockMix implements IBlock {
    @Unique long mobControl$currentBreakTick = 0;
    @Override
    public long mobControl$breakTick(){
        return ++mobControl$currentBreakTick;
    }
}
