/*
 * Per-block break tick counter; BlockMix implements it, starting at 1.
 */
package com.cyvatra.mobcontrol.iface;

public interface IBlock {
    /** increases the internal break tick count of a block and returns the new count */
    long mobControl$breakTick();
}
