/*
 * Process-wide holder for the backend host: SQApplication.attachBaseContext sets it, and every
 * request URL reads it. It is null until set.
 */
package com.plugin.core;

/**
 * 插件的宿主信息：后端的host（manifest的meta-data "host"）
 */
public class PluginMultiSdkManager {

	private static final PluginMultiSdkManager sInstance = new PluginMultiSdkManager();

	private String host;

	public static PluginMultiSdkManager getInstance() {
		return sInstance;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}
}
