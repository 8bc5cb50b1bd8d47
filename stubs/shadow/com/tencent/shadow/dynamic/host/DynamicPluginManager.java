// Stand-in for the Shadow framework's dynamic host, which Maven Central does not serve.
// Loading a plugin-manager file needs Android's dex loading, which no JVM has: this manager
// fails when there is no manager file, else logs one line naming the file, the fromId and the
// bundle's contents, and starts no plugin.
package com.tencent.shadow.dynamic.host;

import android.content.Context;
import android.os.Bundle;

import com.tencent.shadow.core.common.LoggerFactory;

import java.io.File;
import java.util.TreeSet;

public class DynamicPluginManager implements PluginManager {
    private final File mManagerFile;

    public DynamicPluginManager(File managerFile) {
        mManagerFile = managerFile;
    }

    @Override
    public void enter(Context context, long fromId, Bundle bundle, EnterCallback callback) {
        if (mManagerFile == null || !mManagerFile.isFile()) {
            throw new IllegalStateException("no plugin manager file: " + mManagerFile);
        }
        LoggerFactory.getLogger("DynamicPluginManager").debug(
                "enter " + mManagerFile.getName() + " fromId=" + fromId + " " + describe(bundle));
    }

    private static String describe(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=')
                    .append(value instanceof Bundle ? describe((Bundle) value) : String.valueOf(value));
        }
        return sb.append('}').toString();
    }
}
