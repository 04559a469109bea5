// Stand-in for the phone makers' ID service (a device service): calls back with the device's ANDROID_ID as OAID.
package com.oaid;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class IdsHelper {

	public interface CallBack {
		void OnOAIDAvalid(IdsBean bean);
	}

	public static void attachBaseContext(Context base) {
		Log.i("IdsHelper", "attachBaseContext " + base.getPackageName());
	}

	public void getId(Context context, CallBack callBack) {
		callBack.OnOAIDAvalid(new IdsBean(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
	}
}
