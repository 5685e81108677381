package com.cyvatra.mobcontrol.iface;

import net.minecraft.class_2338;

/**
 * Implemented by BatMix, which writes the value straight into the shadowed field_6729.
 */
public interface IBat {
    void mobControl$setTagetPosition(class_2338 pos);
}
