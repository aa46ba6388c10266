// Stand-in for the Google Mobile Ads SDK (not served by any registry): only what this game calls; no network.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
