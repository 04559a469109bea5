/*
 * Reads SDK settings from the application's manifest meta-data and reads device ids. It returns ""
 * instead of null, so callers can put the values straight into request params. getRefer also folds
 * in the media reporter's value kept on BelvaZoCore.
 */
package com.belvazo.msdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belvazo.msdk.api.SQMediaReportInterface;

/**
 * SDK的设置（manifest的meta-data）和设备信息
 */
public class SDKDataUtils {

	/**
	 * Non-string meta-data, such as a number, comes back through toString; a missing key or
	 * package gives "".
	 */
	static String getMetaData(Context context, String key) {
		try {
			Object value = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getGID(Context context) {
		return getMetaData(context, "gid");
	}

	public static String getPID(Context context) {
		return getMetaData(context, "pid");
	}

	/** refer设置，媒体refer不为空时追加"_" + mediaRefer */
	public static String getRefer(Context context) {
		String refer = getMetaData(context, "refer");
		// Set in SQApplication.onCreate; before that it is null and only the plain refer is
		// returned. For example, refer "a" with media refer "b" gives "a_b".
		SQMediaReportInterface mediaReporter = BelvaZoCore.getInstance().mediaReporter;
		String mediaRefer = mediaReporter == null ? "" : mediaReporter.mediaRefer();
		return TextUtils.isEmpty(mediaRefer) ? refer : refer + "_" + mediaRefer;
	}

	/** 没有电话权限时为空 */
	public static String getIMEI(Context context) {
		// Checked first, so a missing permission returns "" without touching TelephonyManager; the
		// catch below covers the call being refused anyway.
		if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getDev(Context context) {
		// reportMDev sends this value as dev.
		String dev = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return dev == null ? "" : dev;
	}
}
