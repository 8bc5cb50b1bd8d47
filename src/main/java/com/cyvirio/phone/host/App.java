/*
 * Sets up every process of the app at start and filters activity lifecycle callbacks. On API 28
 * and up it turns on StrictMode detection of non-SDK API use and gives each process its own
 * WebView data directory, then installs an Android log backed logger factory. The process whose
 * name ends in ":plugin" only restores the Shadow dynamic runtime, while any other process
 * preloads the splash class and registers a broadcast receiver. Every lifecycle callback is
 * wrapped so that activities from the plugin runtime package never reach it.
 */
package com.cyvirio.phone.host;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.webkit.WebView;

import com.tencent.shadow.core.common.LoggerFactory;
import com.tencent.shadow.dynamic.host.DynamicRuntime;
import com.cyvirio.phone.host.help.AndroidLogLoggerFactory;
import com.cyvirio.phone.host.receive.HostLoginReceive;
import com.cyvirio.phone.host.splash.SplashActivity;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {
    /**
     * Maps each callback handed to registerActivityLifecycleCallbacks to the wrapper the framework
     * actually holds, so unregistering can find that wrapper. Registering the same callback twice
     * overwrites its entry, and only the latest wrapper stays reachable.
     */
    private final Map<ActivityLifecycleCallbacks, ActivityLifecycleCallbacks> mLifecycleWrappers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // 检测开发者的不当API调用
        detectNonSdkApiUsageOnAndroidP();
        // 基于平台的webView沙箱, 独立进程中的WebView的数据目录需要重新隔离
        setWebViewDataDirectorySuffix();
        LoggerFactory.setILoggerFactory(new AndroidLogLoggerFactory());
        // Exactly one branch runs: the plugin process skips the splash preload and the receiver,
        // and every other process skips runtime recovery.
        if (isProcess(this, ":plugin")) {
            // 插件进程 这里仅对插件进程单独处理
            DynamicRuntime.recoveryRuntime(this);
        } else {
            preActivity();
            registerReceiver();
        }
    }

    /**
     * 判断当前进程名是否以指定后缀结尾
     */
    private static boolean isProcess(Context context, String processSuffix) {
        // Stays empty if no running process has this pid, and then endsWith is false for any
        // non-empty suffix.
        String currentProcessName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == android.os.Process.myPid()) {
                currentProcessName = process.processName;
                break;
            }
        }
        return currentProcessName.endsWith(processSuffix);
    }

    @TargetApi(28)
    private static void detectNonSdkApiUsageOnAndroidP() {
        if(Build.VERSION.SDK_INT < 28) {
            return;
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        builder.detectNonSdkApiUsage();
        StrictMode.setVmPolicy(builder.build());
    }


    @TargetApi(28)
    private static void setWebViewDataDirectorySuffix() {
        if(Build.VERSION.SDK_INT < 28) {
            return;
        }
        // From API 28 WebView refuses to share one data directory between processes of an app, so
        // suffixing it with the process name gives each process its own. The suffix must be set
        // before any WebView is created in the process.
        WebView.setDataDirectorySuffix(Application.getProcessName());
    }

    private void preActivity() {
        // The instance is discarded; constructing it only makes the SplashActivity class load and
        // initialize ahead of its first launch. Any Throwable is printed so start-up continues.
        try {
            // 预加载Splash页
            new SplashActivity();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.login");
        intentFilter.addAction("android.intent.action.update");
        // Registered on the application context, so it stays registered for the life of this
        // non-plugin process and handles both actions.
        registerReceiver(new HostLoginReceive(), intentFilter);
    }


    @Override
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Forwards each event to the caller's callback unless the activity's class name starts
        // with the plugin runtime package, so these listeners see only host activities.
        ActivityLifecycleCallbacks wrapper = new ActivityLifecycleCallbacks() {

            public boolean isPluginContainerActivity(Activity activity) {
                return activity.getClass().getName().startsWith("com.cyvirio.phone.plugin.runtime");
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!isPluginContainerActivity(activity)) {
                    callback.onActivityCreated(activity, savedInstanceState);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!isPluginContainerActivity(activity)) {
                    callback.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!isPluginContainerActivity(activity)) {
                    callback.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (!isPluginContainerActivity(activity)) {
                    callback.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!isPluginContainerActivity(activity)) {
                    callback.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (!isPluginContainerActivity(activity)) {
                    callback.onActivitySaveInstanceState(activity, outState);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (!isPluginContainerActivity(activity)) {
                    callback.onActivityDestroyed(activity);
                }
            }
        };
        mLifecycleWrappers.put(callback, wrapper);
        super.registerActivityLifecycleCallbacks(wrapper);
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        ActivityLifecycleCallbacks wrapper = mLifecycleWrappers.remove(callback);
        // Falls back to the caller's callback itself when the map holds no wrapper for it.
        super.unregisterActivityLifecycleCallbacks(wrapper != null ? wrapper : callback);
    }

}
