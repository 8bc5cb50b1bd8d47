package com.cyvirio.phone.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvirio.android.phone.R;
import com.cyvirio.phone.host.help.PluginHelper;
import com.cyvirio.phone.host.splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The rule replaces PluginHelper's singleton and starts the server before each test, then
     * stops the server afterwards.
     */
    @Rule
    public final HostTestSupport support = new HostTestSupport();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The zip path that every entry carries: plugin.zip in the app's files directory.
     */
    private String zipPath() {
        return new File(app.getFilesDir(), "plugin.zip").getAbsolutePath();
    }

    @Test
    public void launcherPreparesManagerThenEntersLoginPlugin() throws Exception {
        support.servePm("manager");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher must be SplashActivity, because the rest of the test builds that
        // class with this intent.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Read straight after setup, before the looper is idled again, so the text is still the
        // preparing one.
        assertEquals(app.getString(R.string.splash_preparing), HostTestSupport.screen(splash));
        assertEquals(PrePluginService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // fromId 1005 with part key plugin-login is SplashActivity's login entry; pm.apk is the
        // manager file's name.
        assertEquals("enter pm.apk fromId=1005 {KEY_PLUGIN_PART_KEY=plugin-login, pluginZipPath=" + zipPath() + "}",
                HostTestSupport.awaitLog("DynamicPluginManager"));
    }

    @Test
    public void launcherShowsFailureWithoutServer() throws Exception {
        // With the server stopped, preparation fails, so the splash switches to the failure text
        // and no plugin is entered.
        support.server.stop(0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String failed = app.getString(R.string.splash_prepare_fail);
        // await idles the main looper between polls, which runs the runOnUiThread posts from the
        // splash callbacks.
        HostTestSupport.await(() -> failed.equals(HostTestSupport.screen(splash)) ? true : null);
        assertTrue(ShadowLog.getLogsForTag("DynamicPluginManager").isEmpty());
    }

    @Test
    public void updateLoopRunsEveryFiveMinutes() throws Exception {
        support.prepareThroughSplash();
        // singlePool has to be a ScheduledThreadPoolExecutor; after the splash, the head of its
        // queue is the manager update task.
        ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor) PluginHelper.getInstance().singlePool;
        RunnableScheduledFuture<?> loop = (RunnableScheduledFuture<?>) pool.getQueue().peek();
        assertTrue(loop.isPeriodic());
        // The range 290 to 300 seconds leaves room for the time spent since the task was
        // scheduled, so the first run is five minutes out.
        assertTrue(loop.getDelay(TimeUnit.SECONDS) > 290 && loop.getDelay(TimeUnit.SECONDS) <= 300);

        support.servePm("manager v2");
        pool.remove(loop);
        // Runs one pass of the loop at once on the test thread instead of waiting five minutes.
        loop.run();

        // The loop logs this line under my_plugin once the updater hands back a new file, and the
        // file on disk then holds the v2 content.
        assertEquals("loop_newPmFile!=null", HostTestSupport.awaitLog("my_plugin"));
        assertEquals("manager v2", new String(java.nio.file.Files.readAllBytes(
                PluginHelper.getInstance().pluginManagerFile.toPath())));
    }

    @Test
    public void mainActivityButtonsEnterThroughTheManager() throws Exception {
        support.prepareThroughSplash();
        // MainActivity's content holds one container; its second and third children are the
        // preload and start buttons.
        ViewGroup list = (ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(android.R.id.content);
        ViewGroup ll = (ViewGroup) list.getChildAt(0);
        Button preload = (Button) ll.getChildAt(1);
        Button start = (Button) ll.getChildAt(2);

        // A start click before any preload logs no entry.
        start.performClick();
        assertTrue(ShadowLog.getLogsForTag("DynamicPluginManager").isEmpty());
        preload.performClick();
        // fromId 1000 preloads plugin-app and names the plugin's splash activity class.
        assertEquals("enter pm.apk fromId=1000 {KEY_ACTIVITY_CLASSNAME=com.cyvirio.phone.plugin.app.splash.SplashActivity,"
                + " KEY_PLUGIN_PART_KEY=plugin-app, pluginZipPath=" + zipPath() + "}", HostTestSupport.awaitLog("DynamicPluginManager"));
        start.performClick();
        // After preload, start enters with fromId 1002 and a uid of 1 in the extras.
        assertEquals("enter pm.apk fromId=1002 {KEY_ACTIVITY_CLASSNAME=com.cyvirio.phone.plugin.app.splash.SplashActivity,"
                + " KEY_EXTRAS={uid=1}, KEY_PLUGIN_PART_KEY=plugin-app, pluginZipPath=" + zipPath() + "}",
                HostTestSupport.awaitLog("DynamicPluginManager"));
    }

    @Test
    public void loginBroadcastEntersAppPluginWithUidAndToken() throws Exception {
        support.prepareThroughSplash();
        // The action, uid and token extras match what HostLoginReceive reads, and the receiver App
        // registered picks them up.
        app.sendBroadcast(new Intent("android.intent.action.login").putExtra("uid", "42").putExtra("token", "t-1"));
        // Robolectric delivers the broadcast through the main looper, so the looper is idled
        // before awaiting the log.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("enter pm.apk fromId=1006 {KEY_EXTRAS={token=t-1, uid=42}, KEY_PLUGIN_PART_KEY=plugin-app, pluginZipPath="
                + zipPath() + "}", HostTestSupport.awaitLog("DynamicPluginManager"));
    }

    @Test
    public void updateBroadcastLetsManagerCheckPlugins() throws Exception {
        support.prepareThroughSplash();
        app.sendBroadcast(new Intent("android.intent.action.update"));
        shadowOf(Looper.getMainLooper()).idle();
        // The update action sends only the zip path, with fromId 1008.
        assertEquals("enter pm.apk fromId=1008 {pluginZipPath=" + zipPath() + "}",
                HostTestSupport.awaitLog("DynamicPluginManager"));
    }
}
