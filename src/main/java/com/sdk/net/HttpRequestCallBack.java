/*
 * Both methods do nothing by default, so a subclass may override only one.
 */
package com.sdk.net;

/**
 * HttpUtil的回调，在主线程调用；子类覆盖需要的方法
 */
public class HttpRequestCallBack {

	public void onRequestSuccess(String response) {
	}

	public void onRequestError(String errorMsg) {
	}
}
