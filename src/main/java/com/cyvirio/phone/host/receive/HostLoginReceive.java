/*
 * Enters the plugin manager, built from PluginHelper's current manager file, whenever one of two
 * broadcast actions arrives, and always passes the plugin zip path. A login action adds the main
 * app plugin's part key and nests the intent's uid and token in an extras bundle. An update action
 * enters with the updater from-id and the zip path alone. Any other action builds the manager and
 * the bundle, then enters nothing.
 */
package com.cyvirio.phone.host.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.shadow.dynamic.host.PluginManager;
import com.cyvirio.phone.constant.Constant;
import com.cyvirio.phone.host.help.PluginHelper;
import com.cyvirio.phone.host.manager.Shadow;

public class HostLoginReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PluginHelper helper = PluginHelper.getInstance();
        PluginManager pm = Shadow.getPluginManager(helper.pluginManagerFile);
        Bundle bundle = new Bundle();
        bundle.putString(Constant.KEY_PLUGIN_ZIP_PATH, helper.pluginZipFile.getAbsolutePath());
        if ("android.intent.action.login".equals(intent.getAction())) {
            // 登录成功 带上uid和token进入主插件
            Bundle extras = new Bundle();
            extras.putString(Constant.UID, intent.getStringExtra(Constant.UID));
            extras.putString(Constant.TOKEN, intent.getStringExtra(Constant.TOKEN));
            bundle.putString(Constant.KEY_PLUGIN_PART_KEY, Constant.PART_KEY_PLUGIN_MAIN_APP);
            bundle.putBundle(Constant.KEY_EXTRAS, extras);
            pm.enter(context, Constant.FROM_ID_START_APP, bundle, null);
        } else if ("android.intent.action.update".equals(intent.getAction())) {
            // 让插件管理器检查插件更新
            pm.enter(context, Constant.FROM_ID_LOOP_PLUGIN_UPDATER, bundle, null);
        }
    }
}
