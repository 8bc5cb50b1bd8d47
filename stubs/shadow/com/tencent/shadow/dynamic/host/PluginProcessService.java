// Stand-in for the Shadow framework's dynamic host, which Maven Central does not serve:
// the service that the plugin process runs, here with nothing to bind.
package com.tencent.shadow.dynamic.host;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PluginProcessService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
