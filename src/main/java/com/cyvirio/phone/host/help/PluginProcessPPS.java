/*
 * Subclass of Shadow's PluginProcessService that adds no members of its own.
 */
package com.cyvirio.phone.host.help;

import com.tencent.shadow.dynamic.host.PluginProcessService;

public class PluginProcessPPS extends PluginProcessService {
}
