/*
 * Full-screen start screen with two buttons that open the uninstall list or the move list with a
 * slide-in animation. Each tap also requests an interstitial ad and shows it once it loads, which
 * can be after the new screen is already up.
 */
package com.ElriNix.Removeapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Home extends Activity {
	private Button uninstallButton, moveButton;
	private InterstitialAd interstitial;
	private AdRequest adRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.home);
		// One interstitial serves both buttons; its unit id comes from the inter string resource.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.inter));
		adRequest = new AdRequest.Builder().build();
		uninstallButton = findViewById(R.id.button1);
		moveButton = findViewById(R.id.button2);
		uninstallButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				interstitial.loadAd(adRequest);
				// The listener replaces any earlier one, so repeated taps keep a single
				// show-on-load callback.
				interstitial.setAdListener(new AdListener() {
					public void onAdLoaded() {
						interstitial.show();
					}
				});

				// The activity starts right away without waiting for the ad;
				// overridePendingTransition must follow startActivity to apply the slide.
				Intent intent = new Intent(Home.this, desinstaller.class);
				startActivity(intent);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);

			}
		});
		moveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				interstitial.loadAd(adRequest);
				interstitial.setAdListener(new AdListener() {
					public void onAdLoaded() {
						interstitial.show();
					}
				});
				Intent intent = new Intent(Home.this, move.class);
				startActivity(intent);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}
		});
	}
}
