/*
 * Robolectric checks of the host App's startup and manifest. A main-process start installs a
 * logger factory that writes to Android's log and registers one HostLoginReceive for the login and
 * update actions, without logging a runtime recovery. A start in the :plugin process logs a
 * recovery attempt and adds no second receiver. Further tests check that callbacks registered
 * through App never hear about PluginContainerActivity, that loggers keep their name and debug
 * level, and that both plugin services are declared in the :plugin process.
 */
package com.cyvirio.phone.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.cyvirio.phone.host.help.AndroidLogLoggerFactory;
import com.cyvirio.phone.host.receive.HostLoginReceive;
import com.cyvirio.phone.plugin.runtime.PluginContainerActivity;
import com.tencent.shadow.core.common.LoggerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The application Robolectric built from the manifest, already through onCreate in the main
     * process, cast to App.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Narrows the receivers Robolectric recorded on the app to HostLoginReceive instances, so the
     * counts ignore any other receivers App registers.
     */
    private List<ShadowApplication.Wrapper> loginReceivers() {
        List<ShadowApplication.Wrapper> found = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof HostLoginReceive) {
                found.add(wrapper);
            }
        }
        return found;
    }

    @Test
    public void mainProcessStartInstallsLoggerAndRegistersReceiver() {
        // The framework's static LoggerFactory; the message turning up in ShadowLog under the
        // logger name shows that App installed an Android-log factory at start.
        LoggerFactory.getLogger("start").debug("hello");
        assertEquals("hello", ShadowLog.getLogsForTag("start").get(0).msg);

        List<ShadowApplication.Wrapper> receivers = loginReceivers();
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0).intentFilter.hasAction("android.intent.action.login"));
        assertTrue(receivers.get(0).intentFilter.hasAction("android.intent.action.update"));
        // No DynamicRuntime line means the main-process start did not attempt runtime recovery.
        assertTrue(ShadowLog.getLogsForTag("DynamicRuntime").isEmpty());
    }

    @Test
    public void pluginProcessStartRecoversRuntimeOnly() {
        // Reports this pid's process as <package>:plugin through the ActivityManager shadow, which
        // is what the second onCreate below sees.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":plugin", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));

        // A second onCreate on the same app; afterwards the receiver from the first, main-process
        // start is still the only one.
        app.onCreate();

        assertEquals("recoveryRuntime: no runtime installed", ShadowLog.getLogsForTag("DynamicRuntime").get(0).msg);
        assertEquals(1, loginReceivers().size());
    }

    @Test
    public void lifecycleCallbacksSkipPluginContainerActivities() {
        List<String> created = new ArrayList<>();
        Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                created.add(activity.getClass().getSimpleName());
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        };
        app.registerActivityLifecycleCallbacks(callback);

        // This activity class must be filtered out by App before it reaches the registered
        // callback.
        Robolectric.buildActivity(PluginContainerActivity.class).create();
        Robolectric.buildActivity(MainActivity.class).create();

        assertEquals(Collections.singletonList("MainActivity"), created);

        // A later MainActivity creation leaves the list unchanged, so unregistering through App
        // really detaches the callback.
        app.unregisterActivityLifecycleCallbacks(callback);
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(Collections.singletonList("MainActivity"), created);
    }

    @Test
    public void androidLogLoggerWritesUnderItsName() {
        AndroidLogLoggerFactory.getInstance().getLogger("my_plugin").debug("message");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("my_plugin").get(0);
        // Log.d is recorded with DEBUG priority.
        assertEquals(android.util.Log.DEBUG, item.type);
        assertEquals("message", item.msg);
    }

    @Test
    public void pluginServicesRunInThePluginProcess() throws Exception {
        PackageManager pm = app.getPackageManager();
        // getServiceInfo throws NameNotFoundException if a service is missing from the manifest;
        // each one found must name the :plugin process.
        for (Class<?> service : new Class<?>[] {PrePluginService.class, com.cyvirio.phone.host.help.PluginProcessPPS.class}) {
            assertEquals(app.getPackageName() + ":plugin",
                    pm.getServiceInfo(new ComponentName(app, service), 0).processName);
        }
    }
}
