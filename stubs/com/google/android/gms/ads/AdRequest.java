// Stand-in for the ad SDK's request: it only keeps what the caller set.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {

	/**
	 * The SDK's own constant is a different string; this one is only a label.
	 */
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	final boolean childDirected;
	final List<String> testDevices;

	private AdRequest(Builder builder) {
		childDirected = builder.childDirected;
		testDevices = builder.testDevices;
	}

	public static final class Builder {

		boolean childDirected;
		final List<String> testDevices = new ArrayList<String>();

		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			this.childDirected = childDirected;
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
