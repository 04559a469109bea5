/*
 * Runs the demo as one test driven by system properties, printing the log, toasts and dialog
 * messages to standard output. Each click is compared with the dialog that was showing before it,
 * so only a dialog the click opened gets answered.
 */
package com.belvazo.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts the backend stand-in and the demo app, prints the SDK log, toasts and
 * dialogs, and clicks the button ids in -Dclicks in order ("back" for the back key, "float" for the SDK's
 * floating button, ":cancel" after a name to cancel its dialog), typing the names in -Dinput into login fields.
 */
public class Launch extends Harness {

	private int toasts;

	@Test
	public void run() throws Exception {
		// Prints lines logged during application startup, then streams later ones as they come.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
		ShadowLog.stream = System.out;
		start();
		String[] inputs = System.getProperty("input", "player").split(",");
		int input = 0;
		showToasts();
		for (String click : System.getProperty("clicks", "").split(",")) {
			System.out.println("> " + click);
			String name = click.replace(":cancel", "");
			// Kept so a dialog opened by this click can be told apart from an older one.
			Object dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (name.equals("back")) {
				activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (name.equals("float")) {
				BelvaZoCore.getInstance().floatButton.performClick();
			} else {
				click(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
			}
			if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
				ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
				System.out.println("[dialog] " + shown.getMessage());
				boolean field = shown.getView() instanceof EditText;
				// The input index advances only for dialogs with a field and stays on the last
				// name: with "a,b", three login dialogs get a, b, b.
				answer(field ? inputs[Math.min(input++, inputs.length - 1)] : null, !click.endsWith(":cancel"));
			}
			showToasts();
		}
		// Runs the looper for the full 5 seconds so late replies still print.
		await(() -> false);
	}

	private void showToasts() throws InterruptedException {
		// Waits up to 5 seconds for a new toast, so clicks that show none take that long; only the
		// latest text is printed.
		await(() -> ShadowToast.shownToastCount() > toasts);
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("[toast] " + toast());
		}
	}
}
