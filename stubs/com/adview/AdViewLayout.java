/* Stand-in for the ad service's banner: a plain empty view that shows no ads. */
package com.adview;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdViewLayout extends FrameLayout {
	public AdViewLayout(Activity activity, String key) {
		super(activity);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
	}
}
