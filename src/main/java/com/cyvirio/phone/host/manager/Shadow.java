/*
 * Builds a new DynamicPluginManager over the given manager file on each call; nothing is cached
 * between calls.
 */
package com.cyvirio.phone.host.manager;

import com.tencent.shadow.dynamic.host.DynamicPluginManager;
import com.tencent.shadow.dynamic.host.PluginManager;

import java.io.File;

public class Shadow {

    public static PluginManager getPluginManager(File pmFile) {
        return new DynamicPluginManager(pmFile);
    }
}
