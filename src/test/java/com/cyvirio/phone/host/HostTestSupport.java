package com.cyvirio.phone.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvirio.phone.host.help.PluginHelper;
import com.cyvirio.phone.host.splash.SplashActivity;
import com.sun.net.httpserver.HttpServer;
import configserver.ConfigServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

/** The config-server stand-in on the address that the build sets, and waits on the main looper. */
public class HostTestSupport extends ExternalResource {
    public Path folder;
    public HttpServer server;

    @Override
    protected void before() throws Throwable {
        folder = Files.createTempDirectory("config-server");
        server = ConfigServer.start(URI.create(System.getProperty("cyvirio.http.url")).getPort(), folder);
        // a fresh PluginHelper, as in a newly started process
        Constructor<PluginHelper> constructor = PluginHelper.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = PluginHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** Serves {@code content} as the plugin-manager file. */
    public void servePm(String content) throws Exception {
        Files.write(folder.resolve("request_pm"), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Downloads get {@code code} and {@code body} instead of the served file. */
    public void answerDownloads(int code, String body) {
        server.removeContext("/files/");
        server.createContext("/files/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    public static <T> T await(Callable<T> result) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The last log line under {@code tag}, once there is one. */
    public static String awaitLog(String tag) throws Exception {
        return await(() -> {
            java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
            return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
        });
    }

    /** Starts the launcher with a served manager file and waits for its entry into the login plugin. */
    public void prepareThroughSplash() throws Exception {
        servePm("manager");
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitLog("DynamicPluginManager");
        ShadowLog.clear();
    }

    /** The texts that the activity's content shows, in order. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.findViewById(android.R.id.content), sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
