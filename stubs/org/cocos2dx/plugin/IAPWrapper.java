// Stand-in for cocos2d-x plugin-x's IAPWrapper, where the host game receives each pay result. It
// only logs the result, so that a run shows it.
package org.cocos2dx.plugin;

import android.util.Log;

public class IAPWrapper {
	private static final String LOG_TAG = "IAPWrapper";

	public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
		Log.d(LOG_TAG, "onPayResult ret = " + ret + " msg = " + msg);
	}
}
