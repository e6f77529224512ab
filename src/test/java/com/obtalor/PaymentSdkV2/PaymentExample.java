/*
 * Walks a game through one purchase under Robolectric. Constructing OrderServer starts it on a
 * loopback port and points the JVM's HTTP proxy at it. The test then creates the activity, inits
 * PaymentJoy and pays for charge point 1. After the main looper runs, it presses the login
 * dialog's positive button and polls until a callback arrives. Finally it prints the bound account
 * and stops the server.
 */
package com.obtalor.PaymentSdkV2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.obtalor.PaymentSdkV2.model.YSDKActivity;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import orderserver.OrderServer;

// The game's part, run with: mvn -q test -Dtest=PaymentExample
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {
	/**
	 * Both callbacks increment this counter, and the polling loop ends at the first one.
	 */
	private int callbacks = 0;

	@Test
	public void payForChargePoint1() throws Exception {
		ShadowLog.stream = System.out;
		OrderServer server = new OrderServer();
		YSDKActivity activity = Robolectric.setupActivity(YSDKActivity.class);
		PaymentJoy.init(activity, (code, msg, data) -> {
			System.out.println("callback " + code + " " + msg);
			callbacks++;
		});
		HashMap<String, Object> paymentMap = new HashMap<>();
		paymentMap.put("CHARGE_POINT", "1");
		PaymentJoy.pay(paymentMap, (code, msg, data) -> {
			System.out.println("pay callback " + code + " " + msg);
			callbacks++;
		});
		// The login dialog is posted with a delay, so the looper must advance 200 ms before it
		// exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog shown, pressing " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls up to 500 rounds of 10 ms, about 5 s. Each idle() runs whatever the order thread
		// has posted back to the main looper.
		for (int i = 0; i < 500 && callbacks == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("signed in as " + PaymentJoy.thirdLoginAccount);
		// Clears the proxy properties so they do not leak into later runs in the same JVM.
		server.stop();
	}
}
