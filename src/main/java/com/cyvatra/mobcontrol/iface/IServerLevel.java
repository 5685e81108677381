/*
 * Gives code holding a server level access to its saved data.
 */
package com.cyvatra.mobcontrol.iface;

import com.cyvatra.mobcontrol.data.ServerSavedData;

public interface IServerLevel {
    ServerSavedData mobControl$savedData();
}
