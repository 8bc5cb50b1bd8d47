// The start example: the Android host's part of a run, under Robolectric. The application comes
// from the manifest, the launcher activity is created and resumed as Android would, and it prints
// what the screen shows and the log lines. The README's start command runs it, with the
// config-server stand-in in stubs/ serving example/server.
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cyvirio.android.phone.R;
import com.cyvirio.phone.host.HostTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("screen: " + HostTestSupport.screen(launcher));
        String preparing = app.getString(R.string.splash_preparing);
        HostTestSupport.await(() -> !ShadowLog.getLogsForTag("DynamicPluginManager").isEmpty()
                || !preparing.equals(HostTestSupport.screen(launcher)) ? true : null);
        System.out.println("screen: " + HostTestSupport.screen(launcher));
    }
}
