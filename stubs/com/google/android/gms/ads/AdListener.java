// Stand-in for Google Mobile Ads (no registry here serves it): only what this app calls.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here; the library has more callbacks.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
