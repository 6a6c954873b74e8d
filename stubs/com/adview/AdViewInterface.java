/* Stand-in for the ad service's banner callbacks: the ad service is not rebuilt here. */
package com.adview;

public interface AdViewInterface {
	void onClickAd();

	void onDisplayAd();
}
