/*
 * Installs one JrttReporter as both the ad reporter and the media reporter before the base
 * onCreate runs. It then reads the isReport meta-data into a static switch, which JrttReporter
 * checks before starting AppLog and before reporting purchases.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.oaid.IdsHelper;
import com.belvazo.msdk.SQApplication;

public class JrttApplication extends SQApplication {

	public static boolean isReport = true;
	
	@Override
	public void onCreate() {
		//首先初始化广告的上报类
		JrttReporter reporter = new JrttReporter();
		setReporter(reporter);
		setMediaReporter(reporter);
		super.onCreate();
		//直接获取头条控制是否上报事件
		try {
		    PackageManager pm = getPackageManager();
		    ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		    //读取广告是否上报，去掉前5个字符的前缀
		    String isReport = ai.metaData.getString("isReport").substring(5);
		    Log.i("sqsdk", "onCreate:isReport_ " + isReport);
			if (isReport.equals("false")) {
				JrttApplication.isReport = false;
			}else{
				JrttApplication.isReport = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("sqsdk", "解析失败");
			
		}
	}


	 @Override
	 protected void attachBaseContext(Context base) {
	   super.attachBaseContext(base);
	   IdsHelper.attachBaseContext(base);
	 }
}
