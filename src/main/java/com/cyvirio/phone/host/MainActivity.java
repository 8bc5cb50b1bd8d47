/*
 * Host screen with two buttons that hand the plugin zip to the Shadow plugin manager. The first
 * button loads the manager from the file PluginHelper prepared, keeps it in pm and calls enter
 * with the no-op id. The second works only after that, calling enter with the start-activity id
 * plus a nested host bundle, so the plugin's splash activity is launched.
 */
package com.cyvirio.phone.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.shadow.dynamic.host.PluginManager;
import com.cyvirio.android.phone.R;
import com.cyvirio.phone.constant.Constant;
import com.cyvirio.phone.host.help.PluginHelper;
import com.cyvirio.phone.host.manager.Shadow;

public class MainActivity extends Activity {
    /**
     * Null until the first button is pressed; while it is null the second button does nothing.
     */
    PluginManager pm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.HostTheme);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        tv.setText(R.string.main_activity_info);
        ll.addView(tv);
        Button btn = new Button(this);
        btn.setText("插件预加载");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Precondition: PluginHelper.preparePluginManager must have run, or pluginZipFile
                // is null and getAbsolutePath throws; pluginManagerFile is set only after that
                // method's background task has succeeded.
                bundle.putString(Constant.KEY_PLUGIN_ZIP_PATH, PluginHelper.getInstance().pluginZipFile.getAbsolutePath());
                bundle.putString(Constant.KEY_PLUGIN_PART_KEY, Constant.PART_KEY_PLUGIN_MAIN_APP);
                bundle.putString(Constant.KEY_ACTIVITY_CLASSNAME, "com.cyvirio.phone.plugin.app.splash.SplashActivity");

                pm = Shadow.getPluginManager(PluginHelper.getInstance().pluginManagerFile);
                pm.enter(MainActivity.this, Constant.FROM_ID_NOOP, bundle, null);
            }
        });
        ll.addView(btn);
        Button btnAddView = new Button(this);
        btnAddView.setText("启动插件");
        btnAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle hostInfo = new Bundle();
                hostInfo.putString(Constant.UID, "1");

                Bundle bundle = new Bundle();
                bundle.putString(Constant.KEY_PLUGIN_ZIP_PATH, PluginHelper.getInstance().pluginZipFile.getAbsolutePath());
                bundle.putString(Constant.KEY_PLUGIN_PART_KEY, Constant.PART_KEY_PLUGIN_MAIN_APP);
                bundle.putString(Constant.KEY_ACTIVITY_CLASSNAME, "com.cyvirio.phone.plugin.app.splash.SplashActivity");
                // The host data, here a uid of "1", travels to the plugin as a bundle nested under
                // the extras key.
                bundle.putBundle(Constant.KEY_EXTRAS, hostInfo);
                if (pm != null) {
                    pm.enter(MainActivity.this, Constant.FROM_ID_START_ACTIVITY, bundle, null);
                }
            }
        });
        ll.addView(btnAddView);
        setContentView(ll);
    }
}
