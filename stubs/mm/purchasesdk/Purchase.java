// Stand-in for the MM billing SDK's Purchase. It charges nothing: every order is answered as
// unpaid, with a code of its own, and there is no way to make it answer paid.
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

public class Purchase {
	public static final int CODE_INIT_DONE = 1;
	public static final int CODE_UNPAID = 2;

	private static final String LOG_TAG = "Purchase";
	private static Purchase sInstance = null;

	public static Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	public static String getReason(int code) {
		switch (code) {
		case CODE_INIT_DONE:
			return "init done";
		case CODE_UNPAID:
			return "not paid, billing stand-in";
		default:
			return "unknown code " + code;
		}
	}

	public void setAppInfo(String appId, String appKey, int type) {
		Log.d(LOG_TAG, "setAppInfo appId = " + appId);
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(CODE_INIT_DONE);
	}

	public void order(Context context, String payCode, int quantity, OnPurchaseListener listener) {
		Log.d(LOG_TAG, "order payCode = " + payCode + " quantity = " + quantity);
		listener.onBillingFinish(CODE_UNPAID, null);
	}

	public String getSDKVersion(Context context) {
		return "stand-in 1.0";
	}
}
