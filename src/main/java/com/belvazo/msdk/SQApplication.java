/*
 * Follows the platform's call order: attachBaseContext stores the backend host first, then
 * onCreate copies the subclass's reporters into BelvaZoCore and calls reporter.init.
 */
package com.belvazo.msdk;

import android.app.Application;
import android.content.Context;

import com.belvazo.msdk.api.SQMediaReportInterface;
import com.belvazo.msdk.api.SQReportInterface;
import com.plugin.core.PluginMultiSdkManager;

/**
 * 游戏的Application：子类在super.onCreate()之前注册广告上报类
 */
public class SQApplication extends Application {

	private SQReportInterface reporter;
	private SQMediaReportInterface mediaReporter;

	public void setReporter(SQReportInterface reporter) {
		this.reporter = reporter;
	}

	public void setMediaReporter(SQMediaReportInterface mediaReporter) {
		this.mediaReporter = mediaReporter;
	}

	@Override
	public void onCreate() {
		// Setters called after super.onCreate() come too late, because the copy below has already
		// run.
		super.onCreate();
		BelvaZoCore.getInstance().reporter = reporter;
		BelvaZoCore.getInstance().mediaReporter = mediaReporter;
		if (reporter != null) {
			reporter.init(this);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Stored before onCreate, so every later request finds the host.
		PluginMultiSdkManager.getInstance().setHost(SDKDataUtils.getMetaData(base, "host"));
	}
}
