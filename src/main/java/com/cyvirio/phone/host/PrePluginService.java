/*
 * Service with no behavior of its own; onBind returns null, so clients that bind get no interface.
 */
package com.cyvirio.phone.host;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PrePluginService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
