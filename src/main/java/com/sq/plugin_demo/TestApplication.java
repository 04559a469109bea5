/*
 * Logs and registers a JrttReporter as media reporter at application start, before SQApplication's
 * own onCreate runs.
 */
package com.sq.plugin_demo;

import com.social.sdk.common.util.LogUtils;
import com.belvazo.msdk.SQApplication;

public class TestApplication extends SQApplication {

    @Override
    public void onCreate() {

        LogUtils.i("TestApplication setMediaReporter");
        JrttReporter jrttReporter = new JrttReporter();
        LogUtils.i("TestApplication jrttReporter " + jrttReporter);
        setMediaReporter(jrttReporter);

        super.onCreate();

    }
}
