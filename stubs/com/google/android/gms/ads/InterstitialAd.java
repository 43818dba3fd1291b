// Stand-in for the ad service's interstitial: nothing is fetched; loading marks it loaded and
// show() only counts the showing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	// How many times an interstitial was shown in this process.
	public static int shownCount;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * The unit id is ignored, unlike the real InterstitialAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		shownCount++;
	}
}
