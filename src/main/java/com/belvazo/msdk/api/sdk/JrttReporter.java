/*
 * Connects the host SDK's report interfaces to the ByteDance AppLog library. afterPermission
 * starts AppLog from manifest meta-data and fires the activation callback through SQAdEventManager
 * when JrttApplication.isReport allows, then always requests an OAID that goes to
 * BelvaZoCore.reportMDev. Purchases reach GameReportHelper directly when the stored refer starts
 * with sy, and otherwise only after the getCbkLimitState endpoint approves them. init must run
 * first, because the purchase path and mediaRefer use the Context it stores.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.oaid.IdsBean;
import com.oaid.IdsHelper;
import com.plugin.core.PluginMultiSdkManager;
import com.sdk.net.HttpRequestCallBack;
import com.sdk.net.HttpUtil;
import com.belvazo.msdk.DecodeUtils;
import com.belvazo.msdk.SDKDataUtils;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.PurchaseReportBean;
import com.belvazo.msdk.api.RegisterReportBean;
import com.belvazo.msdk.api.SQMediaReportInterface;
import com.belvazo.msdk.api.SQReportInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JrttReporter implements SQReportInterface, SQMediaReportInterface {
	
	/**是否需要上传付费数据*/
	private boolean isUploadPayData = true;
	
	/**上下文*/
	private Context context;
	
	private String refer;				//记录上报付费时的refer
	
	/**
	 * Built once at class initialisation, so the host is read then and later host changes never
	 * reach this URL.
	 */
	private static final String URL_INIT_JRTT_PARAM = "https://vt-api."
		+ PluginMultiSdkManager.getInstance().getHost()
		+ "/toutiao/getCbkLimitState"; 		//使用getCbkLimitState接口来获取付费上报控制参数
	
	@Override
	public void init(Context context) {
		this.context = context;
        BelvaZoCore.sendLog("JrttReporter init");
	}
	
	
	@Override
	public void afterPermission(Context context) {
		if(JrttApplication.isReport) {
            BelvaZoCore.sendLog("isReportInit");
			//之前读取过jrtt的广告控制参数，如果为false，则广告不上报
			//初始化头条SDK
		    initJrttSDK(context);
		    //初始化后开启激活上报
			SQAdEventManager.getInstance(context.getApplicationContext()).uploadActiveLog();
		}

		//去获取oaid，oaid采用回调的形式。
		BelvaZoCore.sendLog("开始获取oaid");
		IdsHelper mIdsHelper = new IdsHelper();
		mIdsHelper.getId(context.getApplicationContext(), new IdsHelper.CallBack() {
			@Override
			public void OnOAIDAvalid(IdsBean bean) {
				BelvaZoCore.sendLog("获取到oaid --> " + bean);
				BelvaZoCore.getInstance().reportMDev(bean.toString());
			}
		});

	}
	
	/**
	 * 初始化头条的SDK
	 * @param context
	 */
	private void initJrttSDK(Context context) {
		try {
		    PackageManager pm = context.getPackageManager();
		    ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    //读取appId和channel
			String aid = ai.metaData.getString("appId").replace("APPID_", "");
			String channel = ai.metaData.getString("channel").replace("CHANNEL_", "");
			Log.e("TeaLog", "appId: " + aid + ", channel: " + channel);
			InitConfig config = new InitConfig(aid, channel);
			// 可选，设置UriConfig
			config.setUriConfig(0);
			// 可选，是否开启play上报
			config.setEnablePlay(true);
			// 可选，是否自动启动
			config.setAutoStart(true);
			// 可选，设置日志输出类。
			config.setLogger(new ILogger() {
				@Override
				public void log(String msg, Throwable e) {
					BelvaZoCore.sendLog("ttsdk-->" + msg);
				}
			});
			// 进行初始化
			AppLog.init(context, config);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

   //仅仅上报付费事件
	@Override
	public void eventPurchase(final PurchaseReportBean purchaseReportBean) {
		// With isReport false the purchase is dropped entirely, with no backend request.
		if(JrttApplication.isReport) {
            BelvaZoCore.sendLog("isReporteventPurchase");
			checkUploadPayEvent(purchaseReportBean);
		}
	}

	@Override
	public void eventRegister(final RegisterReportBean registerReportBean) {

	}
	
	/**
	 * 检查是否需要上传付费数据
	 * @param purchaseReportBean
	 */
	private void checkUploadPayEvent(final PurchaseReportBean purchaseReportBean) {
        BelvaZoCore.sendLog("checkUploadPayEvent");
		// A null refer, or one with fewer than three underscore parts, throws inside this try, so
		// it is only logged and the purchase goes unreported.
		try {
			String uid = getUserid(context);
			String gid = SDKDataUtils.getGID(context);
			String pid = SDKDataUtils.getPID(context);
			refer = SDKDataUtils.getRefer(context);
			//判断refer是否sy开始
			if( refer.startsWith("sy")) {
				BelvaZoCore.sendLog("refer is startwith sy --> " + refer);
				GameReportHelper.onEventPurchase(purchaseReportBean.getProductType(),
						purchaseReportBean.getProductName(), purchaseReportBean.getProductId(),
						purchaseReportBean.getCount(), purchaseReportBean.getChannel(),
						purchaseReportBean.getCurrency(), purchaseReportBean.isSuccess(),
						purchaseReportBean.getPrice());
				return;
			} else {
				// Third underscore part, e.g. ab_1_77 gives 77; SQAdEventManager instead falls
				// back to 0 below four parts.
				String cid = refer.split("_")[2];
				// Unix seconds: 1234567890123 ms becomes 1234567890.
				String time = "" + System.currentTimeMillis() / 1000;
				String amount = "" + purchaseReportBean.getPrice();
				String isSuccess = purchaseReportBean.isSuccess() ? "1" : "0";
				//签名串：cid、gid、pid、refer、time、uid依次拼接后追加密钥
				String signStr = "cid=" + cid  + "gid=" + gid + "pid=" + pid
						+ "refer=" + refer + "time=" + time + "uid=" + uid;
				HashMap<String, String> params = new HashMap<String, String>();
				// Keys are concatenated in alphabetical order with no separators, and the key is
				// appended before MD5. amount, is_success and moid are sent unsigned, so the
				// server must rebuild exactly this string.
				String sign = DecodeUtils.Md5(signStr + "YOUR_PURCHASE_SIGN_KEY");
				BelvaZoCore.sendLog("JRTT before signed: " + signStr);
				BelvaZoCore.sendLog("JRTT after signed: " + sign);
				params.put("gid", gid);
				params.put("pid", pid);
				params.put("refer", refer);
				params.put("uid", uid);
				params.put("cid", cid);
				params.put("sign", sign);
				params.put("time", time);
				params.put("amount", amount);
				params.put("is_success", isSuccess);
				params.put("moid", purchaseReportBean.getOrderId());
				BelvaZoCore.sendLog("request: > " + URL_INIT_JRTT_PARAM + "\n    " + params.toString());
				// Nothing reaches AppLog until the server answers; an error or a state other than
				// 1 means the purchase is never reported.
				HttpUtil.getInstance(context).get(URL_INIT_JRTT_PARAM, params, new HttpRequestCallBack() {
					@Override
					public void onRequestSuccess(String response) {
						try {
							BelvaZoCore.sendLog("response: > " + URL_INIT_JRTT_PARAM + "\n   " + DecodeUtils.encodingtoStr(response));
							JSONObject jObjectRet = new JSONObject(response);
							int state = jObjectRet.getInt("state");
							if(state == 1) {
								JSONObject dataObject = jObjectRet.getJSONObject("data");
								//解析数据
								int isUploadPayData = dataObject.optInt("is_callback");
								// The server's amount, not the bean's price, goes to AppLog; a
								// missing is_callback gives 0 from optInt and blocks the report.
								int amount = dataObject.optInt("amount");
								JrttReporter.this.isUploadPayData = (isUploadPayData == 1);
								if(JrttReporter.this.isUploadPayData) {
									GameReportHelper.onEventPurchase(purchaseReportBean.getProductType(),
											purchaseReportBean.getProductName(), purchaseReportBean.getProductId(),
											purchaseReportBean.getCount(), purchaseReportBean.getChannel(),
											purchaseReportBean.getCurrency(), purchaseReportBean.isSuccess(),
											amount);
								}
							} else {
								BelvaZoCore.sendLog("请求失败！state != 1");
							}
						} catch (JSONException e) {
							BelvaZoCore.sendLog("解析数据失败");
							e.printStackTrace();
						}
                    }  
 
                    @Override
                    public void onRequestError(String errorMsg) {
                    	BelvaZoCore.sendLog("请求失败！ errorMsg = " + errorMsg);
                    }
                });
			}
		} catch(Exception e) {
			BelvaZoCore.sendLog("请求控制参数出错！");
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty string when sq_prefs holds no userid; SQAdEventManager repeats this lookup, so both
	 * must keep the same file and key.
	 */
	public String getUserid(Context context) {
        final String SQ_PREFS = "sq_prefs";
        final String USERID = "userid";
    	SharedPreferences prefs = context.getSharedPreferences(SQ_PREFS, Context.MODE_PRIVATE);
    	return prefs.getString(USERID, "");
    }

	/**
	 * Returns the HumeSDK channel only when it is two numeric parts joined by an underscore, e.g.
	 * 123_456, and otherwise an empty string; it needs the Context from init.
	 */
	@Override
	public String mediaRefer() {
		if(context == null) {
			BelvaZoCore.sendLog("测试获取到头条渠道号传入的context为null");
			return "";
		}
		String channel = HumeSDK.getChannel(context);
		BelvaZoCore.sendLog("获取到头条渠道号： " + channel + " version:" + HumeSDK.getVersion());

		try {
			if (TextUtils.isEmpty(channel)) {
				BelvaZoCore.sendLog("mediaRefer: 从渠道获取渠道号为空");
				return "";
			}
			// split drops trailing empties, so 123_ gives one part and is rejected, while _123
			// gives two and fails parsing.
			String[] content = channel.split("_");
			//只允许xxx_xxx
			if(content.length != 2) {
				BelvaZoCore.sendLog("mediaRefer: 从渠道获取渠道号有误，不是xxx_xxx格式");
				return "";
			}
			for(String str : content) {
				// Parsed only to validate; 123_abc or a part too large for a long throws and
				// yields an empty string.
				Long.parseLong(str);
			}
			return channel;
		} catch (Exception e) {
			BelvaZoCore.sendLog("mediaRefer: 从渠道获取渠道号有误，解析出错");
			e.printStackTrace();
			return "";
		}
	}
}
