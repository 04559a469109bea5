// Stand-in for ByteDance's channel reader: reads the channel that ad packaging would write from the
// manifest meta-data "hume_channel"; "" when absent.
package com.bytedance.hume.readapk;

import android.content.Context;
import android.content.pm.PackageManager;

public class HumeSDK {

	public static String getChannel(Context context) {
		try {
			String channel = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("hume_channel");
			return channel == null ? "" : channel;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getVersion() {
		// This stub always returns a fixed string, while the real SDK returns its own version.
		return "stub-1.0";
	}
}
