// Stand-in for Google Mobile Ads (no registry here serves it): only what this app calls.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	/**
	 * Takes no options, unlike the library's builder.
	 */
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
