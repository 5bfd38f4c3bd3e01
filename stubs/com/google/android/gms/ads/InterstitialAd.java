// Stand-in for the ad SDK's interstitial: no ad service exists here, so it never loads and
// isLoaded() answers false; callers then take their no-ad branch.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	final Context context;
	String adUnitId;
	AdListener adListener;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	/** Nothing has loaded, so there is nothing to show. */
	public void show() {
	}
}
