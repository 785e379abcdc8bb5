/*
 * Checks IAPMMBilling against the stub SDK and plug-in wrapper by reading what they write to
 * ShadowLog. Each test calls the plug-in, idles the main looper so posted work runs, then compares
 * the last log line under a tag. A tag is "IAPMMBilling" for the plug-in, "Purchase" for orders
 * and "IAPWrapper" for pay results. setUp builds a fresh plug-in in debug mode for each test.
 * carrierTypeOf builds a new instance after changing the subscriber id.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IAPMMBillingTest {
	private Context context;
	private IAPMMBilling plugin;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		plugin = newPlugin();
		plugin.setDebugMode(true);
	}

	@Test
	public void configureInitsTheSdk() {
		// The stub's getReason(CODE_INIT_DONE) is "init done", so the expected line is
		// "mOnPurchaseListener onInitFinish Init Result:init done".
		plugin.configDeveloperInfo(new Hashtable<String, String>());
		idle();
		assertEquals("mOnPurchaseListener onInitFinish Init Result:" + Purchase.getReason(Purchase.CODE_INIT_DONE),
				lastLog("IAPMMBilling"));
	}

	@Test
	public void payOrdersTheProductOrFails() {
		// The stub order always answers CODE_UNPAID with null order info, so after logging the
		// order the wrapper is expected to receive ret 1.
		pay("7");
		assertEquals("order payCode = 30000902578810 quantity = 1", lastLog("Purchase"));
		assertTrue(lastLog("IAPWrapper").startsWith("onPayResult ret = 1 msg = PayResult:"));

		// For an empty or unknown pay code, only the wrapper's message is checked, not whether an
		// order was logged.
		pay("");
		assertEquals("onPayResult ret = 1 msg = product id error", lastLog("IAPWrapper"));
		pay("x");
		assertEquals("onPayResult ret = 1 msg = Pay failed", lastLog("IAPWrapper"));

		pay("14");
		assertEquals("order payCode = 30000902578805 quantity = 1", lastLog("Purchase"));
	}

	@Test
	public void billingFinishReportsPaidOrTheReason() {
		// Calls the listener directly because the stub order never reports a paid result or passes
		// order info.
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("OrderId", "A1");
		info.put("TradeID", " ");
		plugin.mOnPurchaseListener.onBillingFinish(102, info);
		assertEquals("onPayResult ret = 0 msg = PayResult: code = 102,OrderID : A1", lastLog("IAPWrapper"));

		// 401 is not in the stub's getReason switch, so the expected message is "PayResult:unknown
		// code 401 ,code = 401".
		plugin.mOnPurchaseListener.onBillingFinish(401, info);
		assertEquals("onPayResult ret = 1 msg = PayResult:" + Purchase.getReason(401) + " ,code = 401",
				lastLog("IAPWrapper"));
	}

	@Test
	public void showHintShowsAToast() {
		plugin.showHint("hello");
		idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void carrierTypeFollowsTheImsi() {
		// Each answer differs from the one before, since an unlisted network keeps the last type.
		assertEquals(IAPMMBilling.CARRIET_TYPE_CM, carrierTypeOf("460001234567890"));
		// The leading digits 46000, 46001 and 46003 are expected to give CM, CU and CT. A
		// different prefix, a null id or the bare five digits "46000" are expected to give
		// unknown.
		assertEquals(IAPMMBilling.CARRIET_TYPE_UNKNOWN, carrierTypeOf("310001234567890"));
		assertEquals(IAPMMBilling.CARRIET_TYPE_CU, carrierTypeOf("460011234567890"));
		assertEquals(IAPMMBilling.CARRIET_TYPE_UNKNOWN, carrierTypeOf(null));
		assertEquals(IAPMMBilling.CARRIET_TYPE_CT, carrierTypeOf("460031234567890"));
		assertEquals(IAPMMBilling.CARRIET_TYPE_UNKNOWN, carrierTypeOf("46000"));
	}

	@Test
	public void debugOffLogsNothing() {
		// Debug is turned off before any call, and only the plug-in's own tag is checked, since
		// the stubs log regardless.
		plugin.setDebugMode(false);
		plugin.configDeveloperInfo(new Hashtable<String, String>());
		pay("x");
		assertTrue(ShadowLog.getLogsForTag("IAPMMBilling").isEmpty());
	}

	/**
	 * Idles after construction so that anything the constructor posted has run before the instance
	 * is used.
	 */
	private IAPMMBilling newPlugin() {
		IAPMMBilling made = new IAPMMBilling(context);
		idle();
		return made;
	}

	private void pay(String payCode) {
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("payCode", payCode);
		plugin.payForProduct(product);
		idle();
	}

	/**
	 * The subscriber id is set before the plug-in is built, and the type is read from that new
	 * instance.
	 */
	private int carrierTypeOf(String imsi) {
		shadowOf(context.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		return newPlugin().getCarrietType();
	}

	/**
	 * Throws if nothing was logged under the tag, which fails the calling test.
	 */
	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
