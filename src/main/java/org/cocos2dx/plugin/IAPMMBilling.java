/*
 * Bridges a plugin's in-app purchase calls to the Purchase SDK and reports each outcome back
 * through IAPWrapper.onPayResult, with 0 for success and 1 for failure. The constructor fetches
 * the Purchase instance on the main thread, configDeveloperInfo then sets the app id and key and
 * registers mOnPurchaseListener, and only after that can payForProduct place orders. An order's
 * result arrives later in onBillingFinish, which builds a message and calls payResult. Separately,
 * getSubscriberId and getCarrietType read the phone's subscriber id and sort it into one of the
 * CARRIET_TYPE values, kept in static fields.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Hashtable;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPMMBilling implements InterfaceIAP{
	
	/**
	 * Numeric values that callers send as the "payCode" entry; addPayment maps each one to the
	 * PAY_TYPE string below.
	 */
	public static final int PAY_INDEX_DIAMOND1 = 1;
	public static final int PAY_INDEX_DIAMOND2 = 2;
	public static final int PAY_INDEX_DIAMOND3 = 3;
	public static final int PAY_INDEX_DIAMOND4 = 4;
	public static final int PAY_INDEX_DIAMOND5 = 5;
	public static final int PAY_INDEX_FISH_LIBAO = 6;
	public static final int PAY_INDEX_EXIT_LIBAO = 7;
	public static final int PAY_INDEX_FISH_LIBAO2 = 8;
	public static final int PAY_INDEX_FISH_LIBAO3 = 9;
	public static final int PAY_INDEX_DENGLU_LIBAO = 10;
	public static final int PAY_INDEX_FIRST_LIBAO = 11;
	public static final int PAY_INDEX_MAINMENU_LIBAO = 12;
	public static final int PAY_INDEX_MIDWAY_LIBAO = 13;
	
	/**
	 * Codes passed to Purchase.order; indices 10 to 13 share one string, so they all order the
	 * same item.
	 */
	public static final String PAY_TYPE_DIAMOND1 = "30000902578805";
	public static final String PAY_TYPE_DIAMOND2 = "30000902578801";
	public static final String PAY_TYPE_DIAMOND3 = "30000902578802";
	public static final String PAY_TYPE_DIAMOND4 = "30000902578803";
	public static final String PAY_TYPE_DIAMOND5 = "30000902578804";
	public static final String PAY_TYPE_FISH_LIBAO = "30000902578807";
	public static final String PAY_TYPE_EXIT_LIBAO = "30000902578810";
	public static final String PAY_TYPE_FISH_LIBAO2 = "30000902578808";
	public static final String PAY_TYPE_FISH_LIBAO3 = "30000902578809";
	public static final String PAY_TYPE_DENGLU_LIBAO = "30000902578806";
	public static final String PAY_TYPE_FIRST_LIBAO = "30000902578806";
	public static final String PAY_TYPE_MAINMENU_LIBAO = "30000902578806";
	public static final String PAY_TYPE_MIDWAY_LIBAO = "30000902578806";
	
	private final static String APPID = "YOUR_MM_APPID";
	private final static String APPKEY = "YOUR_MM_APPKEY";
	
	private static final String LOG_TAG = "IAPMMBilling";
	
	/**
	 * Set by the constructor and read by the static payResult as the plugin instance reported to
	 * IAPWrapper, so the most recently built instance receives every result.
	 */
	private static IAPMMBilling mMmBilling = null;
	private static boolean mbDebug = false;
	/**
	 * Static and shared, so each payForProduct call replaces the product that a pending
	 * main-thread task will read.
	 */
	private static Hashtable<String, String> curProductInfo = null;
	
	private Context mContext;
	/**
	 * Stays null until the constructor's main-thread task runs, and stays null if getInstance
	 * throws; every later SDK call dereferences it.
	 */
	private Purchase mPurchase = null;
	
	IAPMMBilling(Context context) {
		mContext = context;
		mMmBilling = this;
		
		if (mPurchase == null){
			// Purchase.getInstance runs on the main thread, so mPurchase is filled in after the
			// constructor has already returned.
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						mPurchase = Purchase.getInstance();
					}
					catch (Exception e) {
						LogE("IAPMMBilling init is wrong!" + "e = " + e.getLocalizedMessage());
					}
				}
			});
		}
	}
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("IAPMMBilling configDeveloperInfo " + cpInfo.toString());
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					mPurchase.setAppInfo(APPID, APPKEY, 1);
					mPurchase.init(mContext, mOnPurchaseListener);
				}
				catch (Exception e) { 
					LogE("Developer info is wrong!e = " + e.getLocalizedMessage());
				}
			}
		});
	}
	
	@Override
	public void payForProduct(Hashtable<String, String> cpInfo) {
		// The runnable reads the static field when it runs rather than capturing cpInfo, so if two
		// calls come in quickly, both runs can order the later product.
		curProductInfo = cpInfo;

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				addPayment(curProductInfo);
			}
		});
	}
	
	/**
	 * For example, payCode "3" parses to 3 and orders PAY_TYPE_DIAMOND3; a missing or empty
	 * payCode reports failure at once, and a non-numeric one throws NumberFormatException, which
	 * the catch turns into "Pay failed".
	 */
	protected void addPayment(Hashtable<String, String> cpInfo) {
		try {
			LogD("IAPMMBilling addPayment " + cpInfo.toString());
			
			curProductInfo = cpInfo;
			
			String id = curProductInfo.get("payCode");
			if (id == null || id.length() == 0) {
				payResult(1, "product id error");
				return;
			}
			
			int payIndex = Integer.valueOf(id);
			
			String payId = "";
			
			switch (payIndex) {
			case PAY_INDEX_DIAMOND1:
				payId = PAY_TYPE_DIAMOND1;
				break;
			case PAY_INDEX_DIAMOND2:
				payId = PAY_TYPE_DIAMOND2;
				break;
			case PAY_INDEX_DIAMOND3:
				payId = PAY_TYPE_DIAMOND3;
				break;
			case PAY_INDEX_DIAMOND4:
				payId = PAY_TYPE_DIAMOND4;
				break;
			case PAY_INDEX_DIAMOND5:
				payId = PAY_TYPE_DIAMOND5;
				break;
			case PAY_INDEX_FISH_LIBAO:
				payId = PAY_TYPE_FISH_LIBAO;
				break;
			case PAY_INDEX_EXIT_LIBAO:
				payId = PAY_TYPE_EXIT_LIBAO;
				break;
			case PAY_INDEX_FISH_LIBAO2:
				payId = PAY_TYPE_FISH_LIBAO2;
				break;
			case PAY_INDEX_FISH_LIBAO3:
				payId = PAY_TYPE_FISH_LIBAO3;
				break;
			case PAY_INDEX_DENGLU_LIBAO:
				payId = PAY_TYPE_DENGLU_LIBAO;
				break;
			case PAY_INDEX_FIRST_LIBAO:
				payId = PAY_TYPE_FIRST_LIBAO;
				break;
			case PAY_INDEX_MAINMENU_LIBAO:
				payId = PAY_TYPE_MAINMENU_LIBAO;
				break;
			case PAY_INDEX_MIDWAY_LIBAO:
				payId = PAY_TYPE_MIDWAY_LIBAO;
				break;
			// Any number outside 1 to 13, such as 0 or 14, still places an order, for
			// PAY_TYPE_DIAMOND1.
			default:
				payId = PAY_TYPE_DIAMOND1;
				break;
			}
			
			// Quantity is fixed at 1; success or failure is reported later through
			// onBillingFinish, not by this call.
			mPurchase.order(mContext, payId, 1, mOnPurchaseListener);
		} catch (Exception e) {
			LogE("Error during payment e" + e.getLocalizedMessage());
			payResult(1, "Pay failed");
		}
	}
	
	public static int CARRIET_TYPE_UNKNOWN = 0;    //未知
	public static int CARRIET_TYPE_CM = 1;          //中国移动
	public static int CARRIET_TYPE_CU = 2;          //中国联通
	public static int CARRIET_TYPE_CT = 3;          //中国电信
	//! 运营商类型
	public static int mCarrietType = CARRIET_TYPE_UNKNOWN;
	
	/**
	 * ret is 0 for a completed purchase and 1 for any failure; the message goes to IAPWrapper
	 * unchanged.
	 */
	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mMmBilling, ret, msg);
		LogD("IAPMMBilling payResult : " + ret + " msg : " + msg);
	}
	
	@Override
	public void setDebugMode(boolean debug) {
		mbDebug = debug;
	}
	
	@Override
	public String getSDKVersion() {
		return mPurchase.getSDKVersion(mContext);
	}
	
	@Override
	public String getPluginVersion() {
		return "0.1";
	}
	
	/**
	 * Both log helpers print nothing unless setDebugMode(true) has been called.
	 */
	protected static void LogD(String msg) {
		if (mbDebug) {
			Log.d(LOG_TAG, msg);
		}
	}
	
	protected void LogE(String msg) {
		if (mbDebug) {
			Log.e(LOG_TAG, msg);
		}
	}
	
	protected OnPurchaseListener mOnPurchaseListener = new OnPurchaseListener() {

		@Override
		public void onUnsubscribeFinish(int arg0) {
		}
		
		@Override
		public void onQueryFinish(int code, HashMap arg1) {
		}

		@Override
		public void onInitFinish(int code) {
			String msg = "Init Result:" + Purchase.getReason(code);
			LogD("mOnPurchaseListener onInitFinish " + msg);
		}
		
		@Override
		public void onBillingFinish(int code, HashMap orderInfo) {
			String result = "PayResult: code = " + code;
			// Only these three codes count as success; any other code is reported as failure along
			// with the SDK's reason text.
			if (code == 102 || code == 104 || code == 1001) {
				// Each non-blank order field is appended, e.g. "PayResult: code = 102,OrderID :
				// X,Paycode:Y"; a null map still reports success with only the code.
				if (null != orderInfo) {
					String inf = (String) orderInfo.get("LeftDay");
					if (inf != null && inf.trim().length() != 0) {
						result = result + ",Remain Time: " + inf;
					}
					inf = (String) orderInfo.get("OrderId");
					if (inf != null && inf.trim().length() != 0) {
						result = result + ",OrderID : " + inf;
					}
					inf = (String) orderInfo.get("Paycode");
					if (inf != null && inf.trim().length() != 0) {
						result = result + ",Paycode:" + inf;
					}
					inf = (String) orderInfo.get("TradeID");
					if (inf != null && inf.trim().length() != 0) {
						result = result + ",tradeID:" + inf;
					}
					inf = (String) orderInfo.get("OrderType");
					if (inf != null && inf.trim().length() != 0) {
						result = result + ",ORDERTYPE:" + inf;
					}
				}
				payResult(0, result);
			}
			else {
				result = "PayResult:" + Purchase.getReason(code) + " ,code = " + code;
				payResult(1, result);
			}

			LogD(result);
		}

		@Override
		public void onBeforeApply() {
		}

		@Override
		public void onAfterApply() {
		}

		@Override
		public void onBeforeDownload() {
		}

		@Override
		public void onAfterDownload() {
		}
		
	};
	
	/**
	 * The toast is posted to the main thread because the Toast must be shown from the UI thread;
	 * the catch covers only the posting, not the toast itself.
	 */
	public void showHint(String hint) {
    	LogD("showHint invoked! event : ");
    	
	    try {
		    PluginWrapper.runOnMainThread(new Runnable() {
		        @Override
		        public void run() {
			    	Toast.makeText(mContext, hint, Toast.LENGTH_SHORT).show();
		        }
		    });
	    } catch (Exception e) {
	    	LogE("Exception in initializeAppUsGameNameSpCp e = " + e.getLocalizedMessage());
	    }
    }
	
	//! 手机IMSI
	public String mSubscriberId = null;
	
	//! 获取手机IMSI
	public void getSubscriberId() {
		// A null id becomes "" so that the getCarrietType call below sees a non-null value and
		// does not call back into this method; on any exception the id is "" and the type unknown.
		// These logs bypass the mbDebug switch.
		try {
			TelephonyManager tm = 
				(TelephonyManager)mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);  
	        mSubscriberId = tm.getSubscriberId();
	        
	        Log.i("IAPMMPay", "getSubscriberId mSubscriberId = " + mSubscriberId);
	        
	        if (mSubscriberId == null) {
	        	mSubscriberId = "";
    		}
	        
	        getCarrietType();
		}
		catch (Exception e) {
			mSubscriberId = "";
        	Log.e("IAPMMPay", "getSubscriberId Exception e = " + e.getLocalizedMessage());
        	mCarrietType = CARRIET_TYPE_UNKNOWN;
		}
	}
	
	//! 获取运营商类型
	public int getCarrietType() {
		// After this call mSubscriberId is never null, and getSubscriberId has already run this
		// method once itself.
		if (mSubscriberId == null) {
			getSubscriberId();
		}
		
		if (mSubscriberId.length() == 0) {
			mCarrietType = CARRIET_TYPE_UNKNOWN;
		}
		else if (mSubscriberId != null && mSubscriberId.length() >= 10) {
			String mcc = mSubscriberId.substring(0, 3);
			String mnc = mSubscriberId.substring(3, 5);
		    if (mcc.equals("460")) {
		    	try {
			    	int nMNC = Integer.parseInt(mnc);
			    	// A two-digit value in none of these lists, such as 04, leaves mCarrietType at
			    	// whatever it held before.
			    	if (nMNC == 0 || nMNC == 2 || nMNC == 7) {
			    		mCarrietType = CARRIET_TYPE_CM;
			    	}
			    	else if (nMNC == 1 || nMNC == 6) {
			    		mCarrietType = CARRIET_TYPE_CU;
			    	}
			    	else if (nMNC == 3 || nMNC == 5 || nMNC == 11) {
			    		mCarrietType = CARRIET_TYPE_CT;
			    	}
		    	}
		    	catch (Exception e) {
		    		mCarrietType = CARRIET_TYPE_UNKNOWN;
		    	}
		    }
		    else {
		    	mCarrietType = CARRIET_TYPE_UNKNOWN;
			}
		}
		else {
			mCarrietType = CARRIET_TYPE_UNKNOWN;
		}
		
		return mCarrietType;
	}
}
