/*
 * Singleton that sends three kinds of signed GET requests to backend callback endpoints: an
 * activation log, a registration check and a game-event report. Each request takes gid, pid, refer
 * and dev from SDKDataUtils, derives cid from refer, and MD5-signs an alphabetical key=value
 * concatenation with the event key appended. Only the registration and event replies are acted on,
 * by calling GameReportHelper.onEventRegister or AppLog.onEventV3 when the server returns state 1.
 * The Context from the first getInstance call serves every later call.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.plugin.core.PluginMultiSdkManager;
import com.sdk.net.HttpRequestCallBack;
import com.sdk.net.HttpUtil;
import com.belvazo.msdk.DecodeUtils;
import com.belvazo.msdk.SDKDataUtils;
import com.belvazo.msdk.BelvaZoCore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告上报接口管理类
 */
public class SQAdEventManager {

	private static SQAdEventManager sInstance;
	private Context mContext;

	/**
	 * The first context passed is the one kept; later arguments are ignored.
	 */
	public static SQAdEventManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SQAdEventManager(context);
		}
		return sInstance;
	}

	private SQAdEventManager(Context context) {
		mContext = context;
	}


	/**
	 * 上传激活日志
	 */
	public void uploadActiveLog() {
		final String url = "https://vt-api."
				+ PluginMultiSdkManager.getInstance().getHost()
				+ "/toutiao/activeCallback";
		String imei = SDKDataUtils.getIMEI(mContext);
		String gid = SDKDataUtils.getGID(mContext);
		String pid = SDKDataUtils.getPID(mContext);
		String refer = SDKDataUtils.getRefer(mContext);
		String[] checkArr = refer.split("_");
		String cid;
		// cid is the third underscore part only when refer has at least four parts, e.g. a_b_c_d
		// gives c while a_b_c gives 0; the other two uploads repeat this rule.
		if (checkArr.length < 4) {
			cid = "0";
		} else {
			cid = checkArr[2];
		}
		String dev = SDKDataUtils.getDev(mContext);
		String time = "" + System.currentTimeMillis() / 1000;
		//签名串：cid、dev、gid、imei、pid、refer、time依次拼接后追加密钥
		String signStr = "cid=" + cid + "dev=" + dev + "gid=" + gid
				+ "imei=" + imei + "pid=" + pid + "refer=" + refer
				+ "time=" + time + "YOUR_EVENT_SIGN_KEY";
		// Here the key is already inside signStr, whereas JrttReporter appends its key at the MD5
		// call; the order cid, dev, gid, imei, pid, refer, time must match the server's.
		String sign = DecodeUtils.Md5(signStr);
		Map<String, String> params = new HashMap<String, String>();
		params.put("imei", imei);
		params.put("gid", gid);
		params.put("pid", pid);
		params.put("cid", cid);
		params.put("refer", refer);
		params.put("dev", dev);
		params.put("time", time);
		params.put("sign", sign);
		BelvaZoCore.sendLog("request: " + url + ", " + params.toString());
		HttpUtil.getInstance(mContext).get(url, params, new HttpRequestCallBack() {
			@Override
			public void onRequestSuccess(String response) {
				// The reply is only logged; activation is never forwarded to AppLog from here.
				super.onRequestSuccess(response);
				BelvaZoCore.sendLog("response: > " + url + "\n   " +DecodeUtils.encodingtoStr(response));
			}

			@Override
			public void onRequestError(String errorNo) {
				super.onRequestError(errorNo);
				BelvaZoCore.sendLog("请求失败！ errorNo = " + errorNo);
			}
		});
	}
	
	/**
	 * 请求后端判断是否需要上报注册事件给头条
	 */
	public void uploadRegisterLog() {
		BelvaZoCore.sendLog("上传注册事件到后端");
		// This request and eventReport use the atj-api host prefix, while activation uses vt-api.
		final String url = "https://atj-api."
				+ PluginMultiSdkManager.getInstance().getHost()
				+ "/toutiao/rlogsCallbackCheck";
		Map<String, String> params = new HashMap<String, String>();
		String uid = getUserid(mContext);
		String gid = SDKDataUtils.getGID(mContext);
		String pid = SDKDataUtils.getPID(mContext);
		String refer = SDKDataUtils.getRefer(mContext);
		String[] checkArr = refer.split("_");
		String cid;
		if (checkArr.length < 4) {
			cid = "0";
		} else {
			cid = checkArr[2];
		}
		String dev = SDKDataUtils.getDev(mContext);
		String time = "" + System.currentTimeMillis() / 1000;
		//签名串：cid、dev、gid、pid、refer、time、uid依次拼接后追加密钥
		String signStr = "cid=" + cid + "dev=" + dev + "gid=" + gid + "pid=" 
				+ pid + "refer=" + refer
				+ "time=" + time + "uid=" + uid + "YOUR_EVENT_SIGN_KEY";
		String sign = DecodeUtils.Md5(signStr);
		params.put("uid", getUserid(mContext));
		params.put("gid", gid);
		params.put("pid", pid);
		params.put("cid", cid);
		params.put("refer", refer);
		params.put("dev", dev);
		params.put("time", time);
		params.put("sign", sign);
		HttpUtil.getInstance(mContext).get(url, params, new HttpRequestCallBack() {  
		    @Override  
			public void onRequestSuccess(String response) {
				try {
					BelvaZoCore.sendLog("response: > " + url + "\n   " + DecodeUtils.encodingtoStr(response));
					JSONObject jObjectRet = new JSONObject(response);
					int state = jObjectRet.getInt("state");
					if(state == 1) {
						JSONObject dataObject = jObjectRet.getJSONObject("data");
						//解析数据
						int isEventCheckUpload = dataObject.optInt("is_callback");
						// Only is_callback equal to 1 triggers the report; a missing field yields
						// 0 and suppresses it.
						boolean isUpload = (isEventCheckUpload == 1);
						BelvaZoCore.sendLog("是否要上报注册事件给头条？" + (isUpload ? "要" : "不要"));
						if(isUpload) {
							BelvaZoCore.sendLog("上报注册事件给头条");
							// Method and success are fixed values for every registration reported
							// here.
							GameReportHelper.onEventRegister("mobile", true);
						}
					} else {
						BelvaZoCore.sendLog("请求失败！state != 1");
					}
				} catch (Exception e) {
					BelvaZoCore.sendLog("解析数据失败");
					e.printStackTrace();
				}
            }
            @Override  
		    public void onRequestError(String errorMsg) {
		        BelvaZoCore.sendLog("请求失败！ errorMsg = " + errorMsg);
		    }  
		}); 
		
		BelvaZoCore.sendLog("request: " + url + ", " + params.toString());
	}
	
	/**
	 * Same lookup as JrttReporter.getUserid: empty string when no userid is stored.
	 */
	public String getUserid(Context context) {
        final String SQ_PREFS = "sq_prefs";
        final String USERID = "userid";
    	SharedPreferences prefs = context.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
    	return prefs.getString(USERID, "");
    }

	/**
	 * paramsData must be non-null, and its toString must be JSON object text. The same text is
	 * signed, sent as params and, on state 1, parsed again by reportEventLog before reaching
	 * AppLog.
	 */
	public void uploadEventLog(final String event, final Object paramsData) {
		BelvaZoCore.sendLog("上传游戏行为事件到后端: " + event + " - " + paramsData);
		final String url = "https://atj-api."
				+ PluginMultiSdkManager.getInstance().getHost()
				+ "/toutiao/eventReport";
		Map<String, String> params = new HashMap<String, String>();
		String uid = getUserid(mContext);
		String gid = SDKDataUtils.getGID(mContext);
		String pid = SDKDataUtils.getPID(mContext);
		String refer = SDKDataUtils.getRefer(mContext);
		String[] checkArr = refer.split("_");
		String cid;
		if (checkArr.length < 4) {
			cid = "0";
		} else {
			cid = checkArr[2];
		}
		String dev = SDKDataUtils.getDev(mContext);
		String time = "" + System.currentTimeMillis() / 1000;
		//签名串：cid、dev、event、gid、params、pid、refer、time、uid依次拼接后追加密钥
		String signStr = "cid=" + cid + "dev=" + dev + "event=" + event + "gid=" + gid
						+ "params=" + paramsData + "pid=" + pid + "refer=" + refer
						+ "time=" + time + "uid=" + uid + "YOUR_EVENT_SIGN_KEY";
		// event and params slot in among the other keys so the signed string stays in alphabetical
		// key order.
		String sign = DecodeUtils.Md5(signStr);
		params.put("uid", getUserid(mContext));
		params.put("gid", gid);
		params.put("pid", pid);
		params.put("cid", cid);
		params.put("refer", refer);
		params.put("event", event);
		params.put("params", paramsData.toString());
		params.put("dev", dev);
		params.put("time", time);
		params.put("sign", sign);

		HttpUtil.getInstance(mContext).get(url, params, new HttpRequestCallBack() {
			@Override  
			public void onRequestSuccess(String response) {
				try {
					BelvaZoCore.sendLog("response: > " + url + "\n   " + DecodeUtils.encodingtoStr(response));
					JSONObject jObjectRet = new JSONObject(response);
					int state = jObjectRet.getInt("state");
					// Unlike registration, no is_callback flag is read: any state 1 reply forwards
					// the event.
					if(state == 1) {
						BelvaZoCore.sendLog("上报游戏行为事件给头条: " + event);
						reportEventLog(event, paramsData.toString());
					} else {
						BelvaZoCore.sendLog("上报失败！");
					}
				} catch (Exception e) {
					BelvaZoCore.sendLog("解析数据失败");
					e.printStackTrace();
				}
			}
 
			@Override  
			public void onRequestError(String errorMsg) {
				BelvaZoCore.sendLog("请求失败！"+errorMsg);
			}  
		}); 
		
		BelvaZoCore.sendLog("request: " + url + ", " + params.toString());
	} 
	
	/**
	 * Text that is not a JSON object, such as [1,2] or plain words, throws JSONException, and the
	 * event is dropped after the stack trace is printed.
	 */
	private void reportEventLog(String event, String paramsData) {
		BelvaZoCore.sendLog(event + " --- " + paramsData);
		try {
			JSONObject json = new JSONObject(paramsData);
			AppLog.onEventV3(event, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
