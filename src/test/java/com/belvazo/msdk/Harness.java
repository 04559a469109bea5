/*
 * Base class for the Robolectric tests. Before each test it starts Backend and resets its shared
 * flags; after each test it clears the SDK singletons; in between, tests drive MainActivity
 * through clicks and dialog answers. Network replies are posted to the main looper, which
 * Robolectric runs only when idled. So the helpers idle it after every action, and await polls
 * until a toast, log line or Backend request appears.
 */
package com.belvazo.msdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.belvazo.main.MainActivity;
import com.belvazo.msdk.api.sdk.SQAdEventManager;
import com.belvazo.stub.Backend;
import com.plugin.core.PluginMultiSdkManager;
import com.sdk.net.HttpUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in and the app as the platform would, and drives its screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startBackend() throws Exception {
		// The host comes from PluginMultiSdkManager, which the application has filled before the
		// test method runs.
		Backend.start(PluginMultiSdkManager.getInstance().getHost());
		Backend.requests.clear();
		// Resets the shared flags so one test's settings do not leak into the next.
		Backend.paid = false;
		Backend.state = 1;
	}

	/** The singletons outlive Robolectric's per-test application. */
	@After
	public void resetSingletons() throws Exception {
		// Nulling sInstance makes the next getInstance build a new object; otherwise a userid,
		// floating button or activity would carry over into the next test.
		for (Class<?> type : new Class<?>[] { BelvaZoCore.class, SQAdEventManager.class, HttpUtil.class }) {
			Field instance = type.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** Gives the device an id, grants the phone-state permission and starts the launcher activity. */
	void start() {
		// ANDROID_ID is set before launch so reportMDev has a device id. Granting the permission
		// makes init start the reporter at once instead of asking.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"a1b2c3d4e5f60718");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Signs in through button's login dialog and returns the userid kept in the prefs. */
	String login(int button, String name) throws InterruptedException {
		click(button);
		answer(name, true);
		await(() -> toast().contains("username:" + name));
		// signIn writes this before the listener's toast, so it is ready here; it is "" if the
		// login failed.
		return activity.getSharedPreferences("sq_prefs", Context.MODE_PRIVATE).getString("userid", "");
	}

	/** Types input into the latest dialog's field, if it has one, and presses OK or cancel. */
	static void answer(String input, boolean ok) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirm dialogs have no view, so input is then ignored.
		View field = shadowOf(dialog).getView();
		if (field instanceof EditText) {
			((EditText) field).setText(input);
		}
		dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs work posted by the click before the caller checks anything.
		shadowOf(getMainLooper()).idle();
	}

	/** Runs the main looper while the requests go out, until done or 5 seconds passed. */
	static void await(BooleanSupplier done) throws InterruptedException {
		shadowOf(getMainLooper()).idle();
		// Up to 100 rounds of 50 ms; a timeout returns quietly and leaves the caller's assertion
		// to fail.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
	}

	static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The last request the backend received on path, or null. */
	static Map<String, String> received(String path) {
		Map<String, String> found = null;
		// Walks a copy because requests can arrive from other threads meanwhile; the last match
		// wins.
		for (Map<String, String> request : new ArrayList<>(Backend.requests)) {
			if (path.equals(request.get("path"))) {
				found = request;
			}
		}
		return found;
	}
}
