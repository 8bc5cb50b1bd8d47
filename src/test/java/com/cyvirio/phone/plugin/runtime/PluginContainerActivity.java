package com.cyvirio.phone.plugin.runtime;

import android.app.Activity;

/** Stands for the plugin framework's container activities, which the host's lifecycle callbacks skip. */
public class PluginContainerActivity extends Activity {
}
