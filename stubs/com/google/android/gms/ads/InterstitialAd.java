// Stand-in for the Google Mobile Ads SDK (not served by any registry): only what this game calls; no network.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	// A load succeeds at once.
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	// Showing uses the load up; the next show needs a new load.
	public void show() {
		loaded = false;
	}
}
