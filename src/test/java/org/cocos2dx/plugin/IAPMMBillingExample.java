// The start: does the host game's part, making the plug-in with a Context and calling it as the
// game would through plugin-x. Run with the command in README.md.
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric supplies working Android classes such as Looper, Toast and TelephonyManager on the
 * plain JVM, so the plug-in runs without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class IAPMMBillingExample {
	@Test
	public void run() {
		// Sends android.util.Log output to standard output, so the log lines from the plug-in and
		// the stubs appear in the run.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		IAPMMBilling plugin = new IAPMMBilling(context);
		// Work posted to the main looper through PluginWrapper.runOnMainThread waits in the queue
		// until the looper is idled, so each plug-in call is followed by idle() before its effects
		// are read.
		idle();
		plugin.setDebugMode(true);
		// An empty developer info table is enough here, because the stub Purchase ignores its app
		// info and always reports init done.
		plugin.configDeveloperInfo(new Hashtable<String, String>());
		idle();

		// A limit of -1 keeps empty fields, so "7," orders "7" and then "", and a missing property
		// still gives one order with an empty pay code.
		for (String payCode : System.getProperty("payCodes", "").split(",", -1)) {
			Hashtable<String, String> product = new Hashtable<String, String>();
			product.put("payCode", payCode);
			plugin.payForProduct(product);
			idle();
		}

		System.out.println("SDK version: " + plugin.getSDKVersion());
		System.out.println("plug-in version: " + plugin.getPluginVersion());

		plugin.showHint(System.getProperty("hint", ""));
		idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		// When no imsi property is given, the subscriber id is set to null.
		shadowOf(context.getSystemService(TelephonyManager.class)).setSubscriberId(System.getProperty("imsi"));
		System.out.println("carrier type: " + plugin.getCarrietType());
	}

	/**
	 * Runs every task that is due on the main looper, including tasks those tasks post, before it
	 * returns.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
