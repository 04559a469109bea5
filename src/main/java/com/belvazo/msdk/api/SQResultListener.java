/*
 * Every BelvaZoCore failure passes code -1 and a message.
 */
package com.belvazo.msdk.api;

import android.os.Bundle;

/**
 * SDK调用结果回调
 */
public interface SQResultListener {

	void onSuccess(Bundle bundle);

	void onFailture(int code, String msg);
}
