// Stand-in for the ad SDK's banner view: no ad service exists here, so it stays an empty strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	AdSize adSize;
	String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** Nothing is served here, so no ad is ever shown. */
	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
