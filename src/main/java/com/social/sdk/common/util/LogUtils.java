/*
 * Writes info lines under the same sqsdk tag as BelvaZoCore.sendLog.
 */
package com.social.sdk.common.util;

import android.util.Log;

public class LogUtils {

	public static void i(String msg) {
		Log.i("sqsdk", msg);
	}
}
