/*
 * Launcher screen: it shows the preparing text, starts PrePluginService and has PluginHelper
 * prepare the manager file, which reports back through this activity's callbacks. On success it
 * enters the login plugin through a manager built from the prepared file, passing the zip path and
 * the login part key, then starts PluginHelper's manager loop. On failure it shows the failure
 * text. Both callbacks do their work through runOnUiThread, so view changes and the entry run on
 * the main thread whichever thread reports.
 */
package com.cyvirio.phone.host.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvirio.android.phone.R;
import com.cyvirio.phone.constant.Constant;
import com.cyvirio.phone.host.PrePluginService;
import com.cyvirio.phone.host.help.PluginHelper;
import com.cyvirio.phone.host.manager.Shadow;

public class SplashActivity extends Activity implements PluginHelper.PMFilePrepareCallBack {
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextView = new TextView(this);
        mTextView.setText(R.string.splash_preparing);
        setContentView(mTextView);
        // 提前拉起插件进程
        startService(new Intent(this, PrePluginService.class));
        // Registered before preparation starts, so a result reported while preparePluginManager
        // runs still reaches this activity.
        PluginHelper.getInstance().setPMFilePrepareCallBack(this);
        PluginHelper.getInstance().preparePluginManager(getApplicationContext());
    }

    @Override
    public void prePareSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PluginHelper helper = PluginHelper.getInstance();
                Bundle bundle = new Bundle();
                bundle.putString(Constant.KEY_PLUGIN_ZIP_PATH, helper.pluginZipFile.getAbsolutePath());
                bundle.putString(Constant.KEY_PLUGIN_PART_KEY, Constant.PART_KEY_PLUGIN_LOGIN);
                Shadow.getPluginManager(helper.pluginManagerFile)
                        .enter(SplashActivity.this, Constant.FROM_ID_START_LOGIN, bundle, null);
                helper.loopPluginManager();
            }
        });
    }

    @Override
    public void prePareFail(Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextView.setText(R.string.splash_prepare_fail);
            }
        });
    }
}
