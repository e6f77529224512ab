/*
 * Drives PaymentJoy end to end under Robolectric against the YSDKApi test class and a local order
 * server. Each test gets a fresh server and a set-up YSDKActivity, and every callback is recorded
 * as "code msg" in a shared list. The tests cover: forced login read at init, login failure
 * messages, the delayed login choice dialog, guest sign-in and the offline refusal, order and pay
 * result mapping, lifecycle forwarding to YSDK, and crash hand-off.
 */
package com.obtalor.PaymentSdkV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RadioGroup;

import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.YSDKActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayRet;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import orderserver.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentJoyTest {
	/**
	 * Synchronized because callbacks can arrive from the order thread while next() reads the list
	 * on the test thread.
	 */
	private final List<String> results = Collections.synchronizedList(new ArrayList<>());
	private final PaymentCallback callback = (code, msg, data) -> results.add(code + " " + msg);
	private OrderServer server;
	private ActivityController<YSDKActivity> controller;
	private YSDKActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new OrderServer();
		// YSDKApi's fields are static and outlive a test, so each test starts with successful
		// logins and the default unpaid answer.
		YSDKApi.loginFlag = 0;
		YSDKApi.payAnswer = null;
		controller = Robolectric.buildActivity(YSDKActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		server.stop();
		// loginControl is static, so a test that set "0" would otherwise lift forced login for
		// later tests.
		PaymentJoy.loginControl = "1";
	}

	private void pay(String chargePoint) {
		HashMap<String, Object> paymentMap = new HashMap<>();
		paymentMap.put("CHARGE_POINT", chargePoint);
		PaymentJoy.pay(paymentMap, callback);
	}

	// the next callback, after the order thread and the main looper have run
	private String next() throws InterruptedException {
		// Polls 500 times at 10 ms, about 5 s; on timeout it returns "no callback" so a test can
		// assert that nothing arrived.
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// remove(0) takes the oldest result and leaves any later ones for the next call.
		return results.isEmpty() ? "no callback" : results.remove(0);
	}

	private AlertDialog loginDialog() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// the waiting payment went on to YSDK's unpaid answer after a login bound on pf
	private void assertPaidAfterLogin(String pf, String payToken) throws Exception {
		// YSDKApi answers unpaid by default, so a payment that reached buyGoods ends in code 101
		// with this message.
		assertTrue(next().startsWith("101 用户取消支付"));
		JSONObject account = new JSONObject(PaymentJoy.thirdLoginAccount);
		assertEquals(pf, account.getString("pf"));
		// The test class numbers tokens per login, so only the prefix is fixed, and the prefix
		// shows which token the account carries.
		assertTrue(account.getString("payToken").startsWith(payToken));
	}

	private List<String> logs(String tag) {
		List<String> msgs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	@Test
	public void initReadsForcedLogin() {
		PaymentJoy.init(activity, callback);
		// Each init reads loginControl when it runs, so the log must show true and then false.
		PaymentJoy.loginControl = "0";
		PaymentJoy.init(activity, callback);
		assertEquals(Arrays.asList("isforcelogin=true", "isforcelogin=false"),
				logs("PaymentSdkV2").stream().filter(msg -> msg.startsWith("isforcelogin")).collect(Collectors.toList()));
	}

	@Test
	public void loginResultBindsTheAccountAndPaysOrFailsWithItsMessage() throws Exception {
		PaymentJoy.init(activity, callback);
		// Pairs each login flag with the message its failure callback must carry; an unknown flag
		// such as 7 falls back to the generic login failure.
		String[][] failures = {{"3100", "token无效"}, {"1001", "用户取消登陆"}, {"2002", "用户取消登陆"}, {"1002", "登录失败"},
				{"2004", "登录失败"}, {"2000", "微信未安装"}, {"2001", "微信客户端不支持"}, {"1003", "网络错误"}, {"7", "登录失败"}};
		for (String[] failure : failures) {
			YSDKApi.loginFlag = Integer.parseInt(failure[0]);
			pay("1");
			// A failed login leaves the player signed out, so every round gets the dialog again.
			loginDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals("101 " + failure[1], next());
			// For 3100 only the callback is checked, not the toast or the stored error.
			if (!failure[0].equals("3100")) {
				assertEquals(failure[1], ShadowToast.getTextOfLatestToast());
				assertEquals(failure[1], new JSONObject(PaymentJoy.thirdLoginErrorMsg).getString("msg"));
			}
		}
		YSDKApi.loginFlag = 0;
		// A login with no payment waiting must bind the account without calling back.
		YSDKApi.login(ePlatform.WX);
		assertEquals("no callback", next());
		pay("1");
		// For WX the account's payToken holds the access token, hence the "accesstoken_" prefix.
		assertPaidAfterLogin("ysdk_WX", "accesstoken_");
	}

	@Test
	public void loginChoiceComesAfter200msAndSignsInWithTheChoice() throws Exception {
		PaymentJoy.init(activity, callback);
		pay("1");
		// At 199 ms the delayed dialog is still missing, and one more millisecond shows it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button cancels the waiting payment with code 102.
		assertEquals("102 支付取消", next());
		// A login after the cancel must not revive the cancelled payment.
		YSDKApi.login(ePlatform.WX);
		assertEquals("no callback", next());
		PaymentJoy.init(activity, callback);
		pay("1");
		AlertDialog dialog = loginDialog();
		assertEquals("请选择登录方式：", shadowOf(dialog).getTitle());
		RadioGroup group = (RadioGroup) shadowOf(dialog).getView();
		// Child 1 is the QQ choice, whose account carries a "paytoken_" token.
		group.check(group.getChildAt(1).getId());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertPaidAfterLogin("ysdk_QQ", "paytoken_");
		YSDKApi.login(ePlatform.QQ);
		assertEquals("no callback", next());
	}

	@Test
	public void payNeedsNetworkAndSignsInAsGuestWhenNotForced() throws Exception {
		// With forced login lifted, pay signs in as Guest and shows no dialog.
		PaymentJoy.loginControl = "0";
		PaymentJoy.init(activity, callback);
		pay("1");
		assertPaidAfterLogin("ysdk_Guest", "paytoken_");
		// With no active network FAUtil reports offline, so the next pay fails with a network
		// message.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		pay("1");
		assertEquals("101 网络不可用", next());
	}

	@Test
	public void orderBuysTheChargePointAndMapsThePayResult() throws Exception {
		PaymentJoy.loginControl = "0";
		PaymentJoy.init(activity, callback);
		// A fresh PayRet is all zeros: ret 0 and payState 0, which maps to paid.
		YSDKApi.payAnswer = new PayRet();
		pay("2");
		assertTrue(next().startsWith("100 用户支付成功"));
		// The request log shows the off_id sent to the order server for charge point 2.
		assertTrue(logs("PaymentSdkV2").stream().anyMatch(msg -> msg.startsWith("request:") && msg.contains("off_id=1450012345")));
		// buyGoods must receive charge point 2's id, name and price from the payment config.
		assertEquals("2", YSDKApi.lastItem.id);
		assertEquals("300钻石", YSDKApi.lastItem.name);
		assertEquals(300, YSDKApi.lastItem.price);
		// Each row is {ret, flag, payState}, matched by index with an expected prefix. For
		// example, {0, 0, 1} and {1, 4001, 0} give the same cancel message, and an unknown flag 7
		// gives the generic error.
		int[][] answers = {{0, 0, 1}, {0, 0, -1}, {0, 0, 2}, {1, -1, 0}, {1, 4001, 0}, {1, 4002, 0}, {1, 3100, 0}, {1, 7, 0}};
		String[] results = {"101 用户取消支付：", "101 用户支付结果未知", "101 支付异常", "101 参数错误", "101 用户取消支付：", "101 参数错误",
				"101 登陆态过期", "101 支付异常"};
		for (int i = 0; i < answers.length; i++) {
			YSDKApi.payAnswer.ret = answers[i][0];
			YSDKApi.payAnswer.flag = answers[i][1];
			YSDKApi.payAnswer.payState = answers[i][2];
			pay("2");
			assertTrue(next().startsWith(results[i]));
		}
		// This server always answers status 0, which the order step must treat as failure.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 12);
			exchange.getResponseBody().write("{\"status\":0}".getBytes());
			exchange.close();
		});
		refusing.start();
		// Only the port changes; http.proxyHost set by OrderServer still points at loopback.
		System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
		pay("2");
		assertEquals("101 下订单失败", next());
		// Once stopped, the proxy port refuses connections, and that failure must give the same
		// callback as status 0.
		refusing.stop(0);
		pay("2");
		assertEquals("101 下订单失败", next());
	}

	@Test
	public void lifecycleReachesYSDK() {
		// Cleared so that only this test's YSDK log lines are compared.
		ShadowLog.clear();
		Intent request = new Intent(Intent.ACTION_PICK);
		// The activity's own result, new intent and lifecycle steps produce the first six entries,
		// and the PaymentJoy calls after init produce the rest. For example, PaymentJoy.onStart
		// must log onResume.
		activity.startActivityForResult(request, 7);
		shadowOf(activity).receiveResult(request, 0, null);
		controller.newIntent(new Intent());
		controller.pause().stop().restart().destroy();
		PaymentJoy.init(activity, callback);
		PaymentJoy.onStart();
		PaymentJoy.onRestart();
		PaymentJoy.onResume();
		PaymentJoy.onPause();
		PaymentJoy.onStop();
		PaymentJoy.onDestroy();
		PaymentJoy.onNewIntent(null);
		PaymentJoy.onActivityResult(7, 0, null);
		assertEquals(Arrays.asList("onActivityResult", "handleIntent", "onPause", "onStop", "onRestart", "onDestroy", "onCreate",
				"onResume", "onRestart", "onResume", "onPause", "onStop", "onDestroy", "handleIntent", "onActivityResult"),
				logs("YSDKApi"));
	}

	@Test
	public void crashIsLoggedAndHandedOn() {
		// The default handler is global, so it is restored afterwards for other tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		// Installed before init so CrashHandler records this lambda as its predecessor, even if an
		// earlier test already installed the singleton.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		PaymentJoy.init(activity, callback);
		RuntimeException crash = new RuntimeException("boom");
		// Calls the now-default handler directly instead of crashing a thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals(Arrays.asList(crash), handedOn);
		List<String> logs = logs("PaymentSdkV2");
		// The last log line must hold the stack trace, with frames from this package.
		assertTrue(logs.get(logs.size() - 1).contains("java.lang.RuntimeException: boom\n\tat com.obtalor.PaymentSdkV2."));
	}
}
