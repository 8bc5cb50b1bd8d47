package com.cyvirio.phone.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.shadow.dynamic.host.PluginManager;
import com.cyvirio.android.phone.R;
import com.cyvirio.phone.host.help.PluginHelper;
import com.cyvirio.phone.host.manager.Shadow;

public class MainActivity extends Activity {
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
                bundle.putString("pluginZipPath", PluginHelper.getInstance().pluginZipFile.getAbsolutePath());
                bundle.putString("KEY_PLUGIN_PART_KEY", "plugin-app");
                bundle.putString("KEY_ACTIVITY_CLASSNAME", "com.cyvirio.phone.plugin.app.splash.SplashActivity");

                pm = Shadow.getPluginManager(PluginHelper.getInstance().pluginManagerFile);
                pm.enter(MainActivity.this, 1000L, bundle, null);
            }
        });
        ll.addView(btn);
        Button btnAddView = new Button(this);
        btnAddView.setText("启动插件");
        btnAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle hostInfo = new Bundle();
                hostInfo.putString("uid", "1");

                Bundle bundle = new Bundle();
                bundle.putString("pluginZipPath", PluginHelper.getInstance().pluginZipFile.getAbsolutePath());
                bundle.putString("KEY_PLUGIN_PART_KEY", "plugin-app");
                bundle.putString("KEY_ACTIVITY_CLASSNAME", "com.cyvirio.phone.plugin.app.splash.SplashActivity");
                bundle.putBundle("KEY_EXTRAS", hostInfo);
                if (pm != null) {
                    pm.enter(MainActivity.this, 1002L, bundle, null);
                }
            }
        });
        ll.addView(btnAddView);
        setContentView(ll);
    }
}
