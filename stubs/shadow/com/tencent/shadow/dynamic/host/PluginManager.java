// Stand-in for the Shadow framework's dynamic host, which Maven Central does not serve:
// only the members that this project calls.
package com.tencent.shadow.dynamic.host;

import android.content.Context;
import android.os.Bundle;

public interface PluginManager {
    void enter(Context context, long fromId, Bundle bundle, EnterCallback callback);
}
