/*
 * Holds one shared SDK state: the host activity, the appkey, the logged-in userid, the floating
 * button, the switch listener and the reporters. Every game call goes through that state. init
 * stores the activity and appkey, and it must run before login, pay or any request, because
 * request reads gid and pid through that activity. Login, change account and the floating button
 * all open the same name dialog and sign in through /sdk/login, and logout clears the userid.
 * Every backend call goes through request, which adds gid, pid, time and an MD5 sign, then passes
 * the parsed data to a callback on the main thread.
 */
package com.belvazo.msdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.belvazo.msdk.api.PurchaseReportBean;
import com.belvazo.msdk.api.RegisterReportBean;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQMediaReportInterface;
import com.belvazo.msdk.api.SQReportInterface;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.SQAdEventManager;
import com.plugin.core.PluginMultiSdkManager;
import com.sdk.net.HttpRequestCallBack;
import com.sdk.net.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：初始化、登录与切换账号（含悬浮窗）、充值、角色信息、登出、游戏行为，以及主Activity转发的事件。
 * 请求经HttpUtil发往后端（host设置），带gid、pid和用appkey做的签名。
 */
public class BelvaZoCore {

	private static final String TAG = "sqsdk";
	/**
	 * Request code given to requestPermissions; onRequestPermissionsResult reacts only to this
	 * value.
	 */
	private static final int REQUEST_PHONE_STATE = 37;
	/**
	 * Every onFailture call passes this one code, so callers can tell failures apart only by their
	 * message.
	 */
	private static final int ERROR = -1;

	private static BelvaZoCore sInstance;

	/**
	 * Set by SQApplication.onCreate and null when the app registered none, which is why every use
	 * checks for null.
	 */
	SQReportInterface reporter;
	/**
	 * Also set by SQApplication.onCreate; SDKDataUtils.getRefer reads it to extend the refer.
	 */
	SQMediaReportInterface mediaReporter;
	/** 登录后显示的悬浮窗按钮 */
	Button floatButton;

	/**
	 * Taken from init; request, getAppConfig and the floating button all read it, so none of them
	 * may run before init.
	 */
	private Activity activity;
	private String appkey;
	/**
	 * Null while signed out; pay refuses to run then, and submitRoleInfo sends "" as uid instead.
	 */
	private String userid;
	/**
	 * Read when the floating button is clicked, not when it is built, so a later
	 * setSwitchAccountListener still takes effect.
	 */
	private SQResultListener switchAccountListener;

	public static synchronized BelvaZoCore getInstance() {
		if (sInstance == null) {
			sInstance = new BelvaZoCore();
		}
		return sInstance;
	}

	public static void sendLog(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * The activity and appkey are stored even when the check below fails. Success is reported at
	 * once, without waiting for the permission answer, which arrives later through
	 * onRequestPermissionsResult.
	 */
	public void init(Activity activity, String appkey, SQResultListener listener) {
		this.activity = activity;
		this.appkey = appkey;
		// gid comes from manifest meta-data; if either value is empty, init reports failure and
		// nothing else runs.
		if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(SDKDataUtils.getGID(activity))) {
			listener.onFailture(ERROR, "appkey或gid为空");
			return;
		}
		// If the permission is already granted, the reporter starts now; otherwise it starts once
		// the permission answer comes back.
		if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			afterPermission();
		} else {
			activity.requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, REQUEST_PHONE_STATE);
		}
		listener.onSuccess(new Bundle());
	}

	private void afterPermission() {
		if (reporter != null) {
			reporter.afterPermission(activity);
		}
	}

	/**
	 * The activity must forward this call. afterPermission runs for REQUEST_PHONE_STATE whatever
	 * the grant results are, so a denial still starts the reporter.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		sendLog("onRequestPermissionsResult " + requestCode);
		if (requestCode == REQUEST_PHONE_STATE) {
			afterPermission();
		}
	}

	public void setSwitchAccountListener(SQResultListener listener) {
		switchAccountListener = listener;
	}

	public void login(Context context, SQResultListener listener) {
		showLoginDialog(context, listener);
	}

	public void changeAccount(Context context, SQResultListener listener) {
		showLoginDialog(context, listener);
	}

	/**
	 * The text is read and trimmed only when OK is pressed, so " bob " signs in as "bob".
	 */
	private void showLoginDialog(final Context context, final SQResultListener listener) {
		final EditText name = new EditText(context);
		name.setHint("账号");
		showDialog(context, "请输入账号", name,
				(dialog, which) -> signIn(context, name.getText().toString().trim(), listener), listener, "取消登录");
	}

	/**
	 * A blank name fails here without any request. On success the userid goes into memory and into
	 * the sq_prefs preferences before the listener is called.
	 */
	private void signIn(final Context context, String username, final SQResultListener listener) {
		if (username.isEmpty()) {
			listener.onFailture(ERROR, "账号不能为空");
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("username", username);
		request("/sdk/login", params, listener, data -> {
			userid = data.getString("userid");
			context.getSharedPreferences("sq_prefs", Context.MODE_PRIVATE).edit().putString("userid", userid).apply();
			Bundle bundle = new Bundle();
			bundle.putString("token", data.getString("token"));
			bundle.putString("userid", userid);
			bundle.putString("username", data.getString("username"));
			bundle.putString("gid", SDKDataUtils.getGID(context));
			bundle.putString("pid", SDKDataUtils.getPID(context));
			showFloatButton();
			// optInt gives 0 when is_new is missing, so such replies count as existing accounts
			// and send no register events.
			if (data.optInt("is_new") == 1) {
				if (reporter != null) {
					reporter.eventRegister(new RegisterReportBean());
				}
				SQAdEventManager.getInstance(context.getApplicationContext()).uploadRegisterLog();
			}
			listener.onSuccess(bundle);
		});
	}

	/**
	 * Built once on the init activity and placed over its content at the right edge, centered
	 * vertically; later logins only make it visible again.
	 */
	private void showFloatButton() {
		if (floatButton == null) {
			floatButton = new Button(activity);
			floatButton.setText("切换账号");
			floatButton.setOnClickListener(v -> showLoginDialog(activity, switchAccountListener));
			activity.addContentView(floatButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
		}
		floatButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Detaches the button and drops it, so the next login builds a new one on the current
	 * activity.
	 */
	private void removeFloatButton() {
		if (floatButton != null) {
			((ViewGroup) floatButton.getParent()).removeView(floatButton);
			floatButton = null;
		}
	}

	/**
	 * The listener hears success before the purchase is reported. The report gets goodsName as
	 * type, goodsDesc as name, orderId as both id and order id, pid as channel, and money cast to
	 * int (6.99 becomes 6). Its success flag follows the reply's paid field, not the request's
	 * outcome.
	 */
	public void pay(final Context context, final String orderId, final String goodsDesc, final String goodsName,
			String serverId, String serverName, String extend, String roleId, String roleName, int roleLevel,
			final float money, final int count, final SQResultListener listener) {
		if (userid == null) {
			listener.onFailture(ERROR, "请先登录");
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("uid", userid);
		params.put("orderId", orderId);
		params.put("goodsDesc", goodsDesc);
		params.put("goodsName", goodsName);
		params.put("serverId", serverId);
		params.put("serverName", serverName);
		params.put("extend", extend);
		params.put("roleId", roleId);
		params.put("roleName", roleName);
		params.put("roleLevel", String.valueOf(roleLevel));
		// String.valueOf of a float, so 10 is sent as "10.0".
		params.put("money", String.valueOf(money));
		params.put("count", String.valueOf(count));
		request("/sdk/pay", params, listener, data -> {
			listener.onSuccess(new Bundle());
			if (reporter != null) {
				reporter.eventPurchase(new PurchaseReportBean(goodsName, goodsDesc, orderId, count,
						SDKDataUtils.getPID(context), "CNY", data.optInt("paid") == 1, (int) money, orderId));
			}
		});
	}

	/**
	 * Reads the meta-data again on every call, through the init activity; refer may carry the
	 * media suffix.
	 */
	public SQAppConfig getAppConfig() {
		return new SQAppConfig(SDKDataUtils.getGID(activity), SDKDataUtils.getPID(activity),
				SDKDataUtils.getRefer(activity));
	}

	/**
	 * Copies the map so the caller's map does not receive uid, gid, pid, time or sign. With no
	 * listener, failures are only logged.
	 */
	public void submitRoleInfo(Map<String, String> roleInfo) {
		Map<String, String> params = new HashMap<>(roleInfo);
		params.put("uid", userid == null ? "" : userid);
		request("/sdk/role", params, null, null);
	}

	/**
	 * Sends the given mdev together with this device's ANDROID_ID; like submitRoleInfo, it has no
	 * listener.
	 */
	public void reportMDev(String mdev) {
		Map<String, String> params = new HashMap<>();
		params.put("mdev", mdev);
		params.put("dev", SDKDataUtils.getDev(activity));
		request("/sdk/mdev", params, null, null);
	}

	/**
	 * Only OK clears the account; cancel reports "取消登出" as a failure. Once cleared, the next pay
	 * fails with "请先登录".
	 */
	public void logout(final Context context, final SQResultListener listener) {
		showDialog(context, "确定要登出吗？", null, (dialog, which) -> {
			userid = null;
			context.getSharedPreferences("sq_prefs", Context.MODE_PRIVATE).edit().remove("userid").apply();
			removeFloatButton();
			listener.onSuccess(new Bundle());
		}, listener, "取消登出");
	}

	/**
	 * OK only reports success; closing the game is up to the listener.
	 */
	public void showExitDailog(Context context, final SQResultListener listener) {
		showDialog(context, "确定要退出游戏吗？", null, (dialog, which) -> listener.onSuccess(new Bundle()), listener,
				"取消退出");
	}

	/**
	 * Not cancelable, so back or an outside tap cannot close the dialog without the listener
	 * hearing. Cancel always becomes onFailture with cancelMsg, and a null view gives a plain
	 * confirm dialog.
	 */
	private void showDialog(Context context, String message, View view, DialogInterface.OnClickListener ok,
			final SQResultListener listener, final String cancelMsg) {
		new AlertDialog.Builder(context).setMessage(message).setView(view).setPositiveButton("确定", ok)
				.setNegativeButton("取消", (dialog, which) -> listener.onFailture(ERROR, cancelMsg))
				.setCancelable(false).show();
	}

	/** 游戏行为：交给广告上报，参数是含value的JSON对象 */
	public void performFeature(Context context, String name, String value, SQResultListener listener) {
		// The value stays a string, so "8" is sent as {"value":"8"}. put declares JSONException,
		// which is only logged here.
		try {
			SQAdEventManager.getInstance(context.getApplicationContext()).uploadEventLog(name,
					new JSONObject().put("value", value));
		} catch (JSONException e) {
			sendLog("performFeature " + e);
		}
	}

	/**
	 * Pairs with onPause: the activity forwards both, so the button shows only while the activity
	 * is resumed.
	 */
	public void onResume() {
		if (floatButton != null) {
			floatButton.setVisibility(View.VISIBLE);
		}
	}

	public void onPause() {
		if (floatButton != null) {
			floatButton.setVisibility(View.GONE);
		}
	}

	public void onStop() {
		sendLog("onStop");
	}

	/**
	 * The next login after this builds a fresh button.
	 */
	public void onDestroy() {
		removeFloatButton();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		sendLog("onActivityResult " + requestCode + " " + resultCode + " " + data);
	}

	public void onNewIntent(Intent intent) {
		sendLog("onNewIntent " + intent);
	}

	public void startActivity(Intent intent) {
		sendLog("startActivity " + intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		sendLog("startActivityForResult " + intent + " " + requestCode);
	}

	/** 没有加载插件包，返回宿主的Resources */
	public Resources getResources(Resources resources) {
		return resources;
	}

	/** 没有加载插件包，返回宿主的ClassLoader */
	public ClassLoader getClassLoader(ClassLoader classLoader) {
		return classLoader;
	}

	/**
	 * Receives the reply's data object; a JSONException thrown here is reported as "解析数据失败".
	 */
	private interface Answer {
		void onData(JSONObject data) throws JSONException;
	}

	/**
	 * Adds the common fields to params in place. The sign is the MD5 of all key=value pairs sorted
	 * by key and joined with no separator, followed by appkey: {username=bob, gid=g, pid=p,
	 * time=t} signs "gid=gpid=ptime=tusername=bob" plus appkey. sign is added afterwards, so it is
	 * not part of the signed text.
	 */
	private void request(String path, Map<String, String> params, final SQResultListener listener,
			final Answer answer) {
		params.put("gid", SDKDataUtils.getGID(activity));
		params.put("pid", SDKDataUtils.getPID(activity));
		// Seconds, not milliseconds.
		params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder signStr = new StringBuilder();
		// TreeMap fixes the key order whatever order the HashMap iterates in.
		for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
			signStr.append(entry.getKey()).append('=').append(entry.getValue());
		}
		params.put("sign", DecodeUtils.Md5(signStr + appkey));
		// host is whatever SQApplication stored from the meta-data.
		final String url = "https://" + PluginMultiSdkManager.getInstance().getHost() + path;
		sendLog("request: " + url + ", " + params);
		HttpUtil.getInstance(activity).get(url, params, new HttpRequestCallBack() {
			@Override
			public void onRequestSuccess(String response) {
				sendLog("response: > " + url + "\n   " + DecodeUtils.encodingtoStr(response));
				try {
					JSONObject ret = new JSONObject(response);
					// A state other than 1 fails with the whole reply in the message; a missing
					// state key throws and becomes "解析数据失败".
					if (ret.getInt("state") != 1) {
						fail(listener, "服务端返回失败：" + response);
					} else if (answer != null) {
						answer.onData(ret.getJSONObject("data"));
					}
				} catch (JSONException e) {
					fail(listener, "解析数据失败");
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				fail(listener, "请求失败！ errorMsg = " + errorMsg);
			}
		});
	}

	/**
	 * Always logged; a null listener hears nothing.
	 */
	private static void fail(SQResultListener listener, String msg) {
		sendLog(msg);
		if (listener != null) {
			listener.onFailture(ERROR, msg);
		}
	}
}
