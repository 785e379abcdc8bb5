// Stand-in for the MM billing SDK's OnPurchaseListener: the callbacks through which the SDK
// reports back to the app.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	public void onInitFinish(int code);
	public void onBillingFinish(int code, HashMap orderInfo);
	public void onQueryFinish(int code, HashMap arg1);
	public void onUnsubscribeFinish(int code);
	public void onBeforeApply();
	public void onAfterApply();
	public void onBeforeDownload();
	public void onAfterDownload();
}
