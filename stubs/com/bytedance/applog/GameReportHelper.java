// Stand-in for ByteDance's ad-report SDK (not served by any registry here): logs the game events through AppLog.
package com.bytedance.applog;

public class GameReportHelper {

	public static void onEventPurchase(String type, String name, String id, int count, String channel,
			String currency, boolean isSuccess, int amount) {
		AppLog.log("onEventPurchase type=" + type + " name=" + name + " id=" + id + " count=" + count + " channel="
				+ channel + " currency=" + currency + " success=" + isSuccess + " amount=" + amount);
	}

	public static void onEventRegister(String method, boolean isSuccess) {
		AppLog.log("onEventRegister method=" + method + " success=" + isSuccess);
	}
}
