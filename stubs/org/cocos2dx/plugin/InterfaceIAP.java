// Stand-in for cocos2d-x plugin-x's InterfaceIAP, the protocol through which the host game calls an
// IAP plug-in. It holds only the members that IAPMMBilling implements.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceIAP {
	public void configDeveloperInfo(Hashtable<String, String> cpInfo);
	public void payForProduct(Hashtable<String, String> cpInfo);
	public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginVersion();
}
