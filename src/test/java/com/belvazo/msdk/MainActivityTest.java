/*
 * Checks each demo feature end to end: a button or key, the SDK call, the request Backend
 * receives, then the toast, log line or recorded request. Tests that need a session log in first
 * through Harness.login. Tests that touch the network wait with await before asserting.
 */
package com.belvazo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.belvazo.main.MainActivity;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.JrttApplication;
import com.belvazo.msdk.api.sdk.JrttReporter;
import com.sdk.jrtt.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The demo's jobs, each through MainActivity as the app joins it. */
public class MainActivityTest extends Harness {

	@Test
	public void appStartAndInitSendActiveLogAndOaid() throws Exception {
		BelvaZoCore core = BelvaZoCore.getInstance();
		// Checked before start(), because the application set these during its onCreate.
		assertTrue(core.reporter instanceof JrttReporter);
		assertSame(core.reporter, core.mediaReporter);
		assertTrue(JrttApplication.isReport);
		start();
		// Read without waiting, since init reports success synchronously.
		assertEquals("初始化完成", toast());
		assertTrue(logged("init appId=164728 channel=demo"));
		// Both requests go out asynchronously, hence the wait.
		await(() -> received("/toutiao/activeCallback") != null && received("/sdk/mdev") != null);
		assertEquals("tt_ad_10086", received("/toutiao/activeCallback").get("refer"));
		// The oaid matches the ANDROID_ID set in start.
		assertEquals("{\"oaid\":\"a1b2c3d4e5f60718\"}", received("/sdk/mdev").get("mdev"));

		final String[] failure = new String[1];
		// An empty appkey fails before any permission check or request, so the failure is already
		// set when init returns.
		core.init(activity, "", new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
			}

			@Override
			public void onFailture(int code, String msg) {
				failure[0] = msg;
			}
		});
		assertEquals("appkey或gid为空", failure[0]);
	}

	@Test
	public void permissionAnswerStartsTheReporter() {
		// No start(), so the permission stays ungranted and init asks for it instead of starting
		// the reporter.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
		assertFalse(logged("isReportInit"));
		// Any answer starts the reporter, and request logs its URL before sending, so no wait is
		// needed.
		controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(logged("request: https://vt-api.sdk.test:18765/toutiao/activeCallback"));
	}

	@Test
	public void loginKeepsUseridAndReportsNewAccount() throws Exception {
		start();
		click(R.id.loginBtn);
		// An empty name fails locally without any request.
		answer("", true);
		assertEquals("账号不能为空", toast());
		String userid = login(R.id.loginBtn, "alice");
		assertTrue(toast().startsWith("登陆成功") && toast().contains("userid:" + userid) && !userid.isEmpty());
		await(() -> logged("onEventRegister method=mobile success=true"));
		assertTrue(logged("onEventRegister method=mobile success=true"));
		// The register check must carry the uid the login reply gave.
		assertEquals(userid, received("/toutiao/rlogsCallbackCheck").get("uid"));
	}

	@Test
	public void changeAccountAndFloatingSwitch() throws Exception {
		start();
		String bob = login(R.id.changeAccountBtn, "bob");
		assertTrue(toast().startsWith("主动切换账号成功") && toast().contains("userid:" + bob));
		Button floating = BelvaZoCore.getInstance().floatButton;
		// pause hides the button and stop only logs.
		controller.pause().stop();
		assertEquals(View.GONE, floating.getVisibility());
		assertTrue(logged("onStop"));
		controller.restart().resume();
		assertEquals(View.VISIBLE, floating.getVisibility());
		// The floating button reopens the login dialog and reports through the switch listener,
		// hence the different toast prefix.
		floating.performClick();
		answer("carol", true);
		await(() -> toast().contains("username:carol"));
		assertTrue(toast().startsWith("悬浮窗切换账号成功"));
		controller.pause().stop().destroy();
		// destroy detached the button from the content view.
		assertNull(floating.getParent());
	}

	@Test
	public void payNeedsLoginThenReportsPurchaseWithServerAmount() throws Exception {
		start();
		click(R.id.payBtn);
		// No login yet, so pay fails before any request.
		assertEquals("请先登录", toast());
		login(R.id.loginBtn, "dave");
		click(R.id.payBtn);
		await(() -> logged("onEventPurchase"));
		assertEquals("成功发起充值请求(充值结果以服务端为准)", toast());
		assertEquals("RID0001", received("/sdk/pay").get("roleId"));
		Map<String, String> check = received("/toutiao/getCbkLimitState");
		assertEquals("0", check.get("is_success"));
		assertEquals("10086", check.get("cid"));
		// success=false follows Backend.paid being false, channel=1 is the pid, and id is the
		// demo's orderId.
		assertTrue(logged("onEventPurchase type=金币 name=一堆金币 id=2011213 count=10 channel=1 currency=CNY success=false amount=10"));
	}

	@Test
	public void appConfigAndRoleInfo() throws Exception {
		start();
		click(R.id.getappconfigBtn);
		// Matches the gid and pid meta-data and the refer that getRefer builds.
		assertEquals("gid:1000001 \npid:1\nrefer:tt_ad_10086", toast());
		String userid = login(R.id.loginBtn, "erin");
		click(R.id.submitDataBtn);
		await(() -> received("/sdk/role") != null);
		assertEquals("yourRoleName", received("/sdk/role").get("roleName"));
		// Role info carries the login's userid as uid.
		assertEquals(userid, received("/sdk/role").get("uid"));
	}

	@Test
	public void logoutCancelKeepsAccountOkClearsIt() throws Exception {
		start();
		login(R.id.loginBtn, "frank");
		click(R.id.logoutBtn);
		// Cancel keeps the session, and the toast comes from the failure callback.
		answer(null, false);
		assertEquals("取消登出，则不做退出处理，继续游戏", toast());
		final boolean[] done = new boolean[1];
		// Calls logout directly to observe the success callback, which runs when OK is clicked.
		BelvaZoCore.getInstance().logout(activity, new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				done[0] = true;
			}

			@Override
			public void onFailture(int code, String msg) {
			}
		});
		answer(null, true);
		assertTrue(done[0]);
		// OK removed both the stored userid and the floating button.
		assertEquals("", activity.getSharedPreferences("sq_prefs", Context.MODE_PRIVATE).getString("userid", ""));
		assertNull(BelvaZoCore.getInstance().floatButton);
	}

	@Test
	public void actionButtonReachesAppLog() throws Exception {
		start();
		click(R.id.action_fort);
		await(() -> logged("onEventV3 37action_fort"));
		// performFeature wraps the value as JSON, so the string "8" stays quoted.
		assertTrue(logged("onEventV3 37action_fort {\"value\":\"8\"}"));
		assertEquals("{\"value\":\"8\"}", received("/toutiao/eventReport").get("params"));
	}

	@Test
	public void backKeyAsksBeforeFinishing() {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// Back is consumed and opens a confirm dialog: cancel keeps the activity running, OK
		// finishes it.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		answer(null, false);
		assertFalse(activity.isFinishing());
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		answer(null, true);
		assertTrue(activity.isFinishing());
	}
}
