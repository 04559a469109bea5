/*
 * Drives the plug-in through the Harness helpers: start, login, click, await on log lines or
 * toasts, and checks on what was logged. Between steps it changes two inputs. One is the app's
 * manifest meta-data, edited in place through metaData(). The other is the state the Backend stub
 * puts in its answers. Meta-data that the plug-in reads at startup must be set before start() or
 * onCreate().
 */
package com.belvazo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.belvazo.msdk.api.PurchaseReportBean;
import com.belvazo.msdk.api.sdk.JrttApplication;
import com.belvazo.msdk.api.sdk.JrttReporter;
import com.belvazo.stub.Backend;
import com.sdk.jrtt.R;
import com.sdk.net.HttpRequestCallBack;
import com.sdk.net.HttpUtil;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The ad-report plug-in's rules and error paths, through the SDK and the demo as they call it. */
public class PluginTest extends Harness {

	/**
	 * Returns the mutable Bundle inside Robolectric's package record, so later PackageManager
	 * reads see values put here. The mediaRefer test relies on this.
	 */
	private static Bundle metaData() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	@Test
	public void isReportFalseSendsNoActiveLogNorPurchase() throws Exception {
		metaData().putString("isReport", "JRTT_false");
		// Robolectric creates the application before the test body runs, so onCreate is run again
		// by hand for it to read the new isReport value.
		RuntimeEnvironment.getApplication().onCreate();
		assertFalse(JrttApplication.isReport);
		start();
		// The OAID is still fetched when reporting is off, but the plug-in's init must not run.
		assertTrue(logged("开始获取oaid"));
		assertFalse(logged("isReportInit"));
		login(R.id.loginBtn, "gina");
		click(R.id.payBtn);
		// Waits until the pay request is under way, so the absence of the purchase check below is
		// tested after the purchase path has run.
		await(() -> toast().startsWith("成功发起充值请求"));
		assertFalse(logged("checkUploadPayEvent"));
	}

	@Test
	public void syReferReportsPurchaseAtOnce() throws Exception {
		// A refer beginning with sy makes the plug-in report the purchase at once, so the
		// getCbkLimitState server check is expected never to be logged.
		metaData().putString("refer", "sy_0001");
		start();
		login(R.id.loginBtn, "hank");
		click(R.id.payBtn);
		await(() -> logged("onEventPurchase"));
		assertTrue(logged("refer is startwith sy --> sy_0001"));
		assertFalse(logged("getCbkLimitState"));
	}

	@Test
	public void purchaseCheckWithOtherStateReportsNothing() throws Exception {
		start();
		// Set after start so the startup requests still get state 1. Only the purchase check then
		// sees another state, and the plug-in must report nothing.
		Backend.state = 0;
		BelvaZoCore.getInstance().reporter
				.eventPurchase(new PurchaseReportBean("金币", "一堆金币", "2011213", 1, "1", "CNY", true, 6, "2011213"));
		await(() -> logged("请求失败！state != 1"));
		assertTrue(logged("请求失败！state != 1"));
		assertFalse(logged("onEventPurchase"));
	}

	@Test
	public void mediaReferTakesOnlyDigitsUnderscoreDigits() throws Exception {
		JrttReporter reporter = (JrttReporter) BelvaZoCore.getInstance().mediaReporter;
		assertEquals("", reporter.mediaRefer());
		// Only digits, one underscore, then digits pass: "12_34_56" has a second underscore and
		// "12_ab" has letters, so both give "", while "123_456" comes back unchanged.
		for (String channel : new String[] { "12_34_56", "12_ab" }) {
			metaData().putString("hume_channel", channel);
			assertEquals("", reporter.mediaRefer());
		}
		metaData().putString("hume_channel", "123_456");
		assertEquals("123_456", reporter.mediaRefer());
	}

	@Test
	public void httpErrorReachesOnRequestError() throws Exception {
		final String[] error = new String[1];
		// Nothing listens on port 1 of localhost, so the connection is refused. The exception text
		// is expected to reach onRequestError, and the one-slot array carries it out of the
		// anonymous class.
		HttpUtil.getInstance(RuntimeEnvironment.getApplication()).get("http://localhost:1/none", new HashMap<>(),
				new HttpRequestCallBack() {
					@Override
					public void onRequestError(String errorMsg) {
						error[0] = errorMsg;
					}
				});
		await(() -> error[0] != null);
		assertTrue(error[0].contains("ConnectException"));
	}
}
