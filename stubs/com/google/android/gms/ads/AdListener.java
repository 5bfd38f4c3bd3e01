// Stand-in for the ad SDK's listener.
package com.google.android.gms.ads;

public abstract class AdListener {

	/** Called when a shown full-screen ad is dismissed. */
	public void onAdClosed() {
	}
}
