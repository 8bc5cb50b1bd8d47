// Stand-in for the Shadow framework's common logger, which Maven Central does not serve:
// the host installs its factory here and the stand-ins in stubs/ log through it.
package com.tencent.shadow.core.common;

public final class LoggerFactory {
    private static volatile ILoggerFactory sFactory;

    private LoggerFactory() {
    }

    public static void setILoggerFactory(ILoggerFactory factory) {
        sFactory = factory;
    }

    public static Logger getLogger(String name) {
        return sFactory.getLogger(name);
    }
}
