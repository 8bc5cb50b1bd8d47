// Stand-in for the Shadow framework's common logger, which Maven Central does not serve:
// only the members that this project calls.
package com.tencent.shadow.core.common;

public interface ILoggerFactory {
    Logger getLogger(String name);
}
