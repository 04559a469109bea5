/*
 * Callbacks BelvaZoCore makes on the registered reporter: init at app start, then the permission,
 * register and purchase events.
 */
package com.belvazo.msdk.api;

import android.content.Context;

/**
 * 广告上报接口，由SQApplication.setReporter注册
 */
public interface SQReportInterface {

	void init(Context context);

	/** 电话权限请求有结果之后调用 */
	void afterPermission(Context context);

	void eventPurchase(PurchaseReportBean purchaseReportBean);

	void eventRegister(RegisterReportBean registerReportBean);
}
