/* Stand-in for the push message service: it receives nothing. */
package com.kuguo.ad;

import android.content.Context;

public class PushAdsManager {
	private static PushAdsManager instance = new PushAdsManager();

	public static PushAdsManager getInstance() {
		return instance;
	}

	public void receivePushMessage(Context context, boolean show) {
	}
}
