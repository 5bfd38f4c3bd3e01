// Stand-in for the ad SDK's banner sizes.
package com.google.android.gms.ads;

public final class AdSize {

	/** Full screen width, height chosen by the device. */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
