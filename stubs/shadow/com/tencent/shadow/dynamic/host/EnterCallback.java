// Stand-in for the Shadow framework's dynamic host, which Maven Central does not serve:
// the type of enter's callback; this project always passes null, so it has no members.
package com.tencent.shadow.dynamic.host;

public interface EnterCallback {
}
