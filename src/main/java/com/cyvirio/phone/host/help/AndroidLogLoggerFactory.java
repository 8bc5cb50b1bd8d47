/*
 * Adapts the plugin framework's ILoggerFactory to Android logging: a single shared factory hands
 * out loggers that write each debug message with Log.d, using the logger's name as the tag.
 */
package com.cyvirio.phone.host.help;

import android.util.Log;

import com.tencent.shadow.core.common.ILoggerFactory;
import com.tencent.shadow.core.common.Logger;

public class AndroidLogLoggerFactory implements ILoggerFactory {

    private static final AndroidLogLoggerFactory sInstance = new AndroidLogLoggerFactory();

    public static AndroidLogLoggerFactory getInstance() {
        return sInstance;
    }

    @Override
    public Logger getLogger(final String name) {
        return new Logger() {
            @Override
            public void debug(String msg) {
                Log.d(name, msg);
            }
        };
    }
}
