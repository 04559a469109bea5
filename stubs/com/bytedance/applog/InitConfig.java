// Stand-in for ByteDance's ad-report SDK (not served by any registry here): keeps the settings AppLog.init gets.
package com.bytedance.applog;

public class InitConfig {

	final String aid;
	final String channel;
	int uriConfig;
	boolean enablePlay;
	boolean autoStart;
	ILogger logger;

	public InitConfig(String aid, String channel) {
		this.aid = aid;
		this.channel = channel;
	}

	public void setUriConfig(int uriConfig) {
		this.uriConfig = uriConfig;
	}

	public void setEnablePlay(boolean enablePlay) {
		this.enablePlay = enablePlay;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}
}
