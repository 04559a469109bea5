/*
 * Runs the demo under its own TestApplication and checks that the app-config button toasts exactly
 * this gid, pid and refer.
 */
package com.belvazo.msdk;

import static org.junit.Assert.assertEquals;

import com.sdk.jrtt.R;
import com.sq.plugin_demo.TestApplication;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(application = TestApplication.class)
public class TestApplicationTest extends Harness {

	@Test
	public void mediaReferEndsUpInTheRefer() {
		start();
		click(R.id.getappconfigBtn);
		assertEquals("gid:1000001 \npid:1\nrefer:tt_ad_10086_1234_5678", toast());
	}
}
