// Stand-in for ByteDance's ad-report SDK (not served by any registry here): logs, under the tag "AppLog"
// and through the config's logger, what the real SDK would send.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AppLog {

	private static InitConfig config;

	public static void init(Context context, InitConfig initConfig) {
		config = initConfig;
		log("init appId=" + initConfig.aid + " channel=" + initConfig.channel + " uriConfig=" + initConfig.uriConfig
				+ " enablePlay=" + initConfig.enablePlay + " autoStart=" + initConfig.autoStart);
	}

	public static void onEventV3(String event, JSONObject params) {
		log("onEventV3 " + event + " " + params);
	}

	static void log(String msg) {
		Log.i("AppLog", msg);
		if (config != null && config.logger != null) {
			config.logger.log(msg, null);
		}
	}
}
