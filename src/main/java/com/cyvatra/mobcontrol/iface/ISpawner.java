/*
 * Implemented by BaseSpawnerMix; the id is the key Util.getSpawnerKey gives for the spawner's
 * level and position.
 */
package com.cyvatra.mobcontrol.iface;

public interface ISpawner {
    /** returns the spawner's id; only its toString() is used */
    Object mobControl$getId();
}
