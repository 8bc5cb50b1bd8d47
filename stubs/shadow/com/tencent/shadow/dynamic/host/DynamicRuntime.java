// Stand-in for the Shadow framework's dynamic host, which Maven Central does not serve.
// No plugin runtime is ever installed here, so there is none to recover: it logs the call.
package com.tencent.shadow.dynamic.host;

import android.content.Context;

import com.tencent.shadow.core.common.LoggerFactory;

public final class DynamicRuntime {
    private DynamicRuntime() {
    }

    public static boolean recoveryRuntime(Context context) {
        LoggerFactory.getLogger("DynamicRuntime").debug("recoveryRuntime: no runtime installed");
        return false;
    }
}
