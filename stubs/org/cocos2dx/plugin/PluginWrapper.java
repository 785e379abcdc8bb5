// Stand-in for cocos2d-x plugin-x's PluginWrapper, part of the host game: it posts work to the
// Android main thread.
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
