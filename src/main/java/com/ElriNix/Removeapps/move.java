/*
 * Lists launchable installed apps and lets the user queue some, then opens the system app details
 * screen for each queued package in turn. It shares the desinstall database and its REMOVES table
 * with the uninstall screen, so tapping a row here toggles the same queue, and rem tracks the
 * count in the button label. The button sets moving and opens the first entry; each later onResume
 * opens the next and deletes its row. An empty table ends the batch, shows Done if rem was
 * positive and reloads the list.
 */
package com.ElriNix.Removeapps;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class move extends ListActivity {

	private PackageManager packageManager = null;
	private List<ApplicationInfo> applist = null;
	/**
	 * Stays null until LoadApplications finishes, which is why the text watcher checks it.
	 */
	private ApplicationAdapter listadaptor = null;
	private SQLiteDatabase mydb;
	private TextView FreeSpace;
	private CheckBox checkbox;
	private Button remove;
	private LinearLayout removL;
	private AdRequest adRequest;
	/**
	 * Net count of packages queued from this screen; only values above 0 make onResume show the
	 * Done dialog.
	 */
	private int rem = 0;
	// Set by the button, so that onResume goes through the queue only once the user asks.
	private boolean moving = false;
	private EditText inputSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		AdView mAdView = findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mydb = openOrCreateDatabase("desinstall", MODE_PRIVATE, null);
		// IF NOT EXISTS keeps rows left from earlier runs or added on the uninstall screen; each
		// row is one package name.
		mydb.execSQL("CREATE TABLE IF NOT EXISTS REMOVES (id INTEGER PRIMARY KEY AUTOINCREMENT,PACKEGES varchar);");
		FreeSpace = findViewById(R.id.freespace);
		removL = findViewById(R.id.removl);
		remove = findViewById(R.id.button1);
		inputSearch = findViewById(R.id.editText1);
		inputSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				inputSearch.setText("");
			}
		});

		// Lower-cases with the default locale before filtering; the null check covers edits made
		// before the first load ends.
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = inputSearch.getText().toString()
						.toLowerCase(Locale.getDefault());
				if (listadaptor != null) {
					listadaptor.filter(text);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moving = true;
				// LIMIT 1 yields at most one row, so one details screen opens per tap.
				Cursor c = mydb.rawQuery("SELECT * FROM REMOVES LIMIT 1", null);
				if (c.moveToFirst()) {
					do {
						try {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.parse("package:"
									+ c.getString(c.getColumnIndex("PACKEGES"))
											.toString()));
							if (intent != null) {
								startActivity(intent);
							}
						} catch (ActivityNotFoundException e) {
							Toast.makeText(move.this, e.getMessage(),
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast.makeText(move.this, e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						// The row is removed once the screen is started, or if starting threw, so
						// the next resume moves on to the next package.
						mydb.execSQL("DELETE FROM REMOVES WHERE PACKEGES='"
								+ c.getString(c.getColumnIndex("PACKEGES"))
										.toString() + "' ;");
					} while (c.moveToNext());
				} else {
					// Nothing queued: the bar is hidden and the label shows (0).
					removL.setVisibility(View.GONE);
					rem = 0;
					remove.setText(getResources().getString(R.string.move)
							+ " (0)");
				}
				c.close();
			}
		});
		if (savedInstanceState != null) {
			// After a rotation the count, the bar and a batch under way carry on.
			rem = savedInstanceState.getInt("rem");
			moving = savedInstanceState.getBoolean("moving");
			removL.setVisibility(rem == 0 ? View.GONE : View.VISIBLE);
			remove.setText(getResources().getString(R.string.move) + " (" + rem + ")");
		}
		packageManager = getPackageManager();

		FreeSpace.setText(getInternalAvailableSpace());
		new LoadApplications().execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes the rows shown, which a search may have narrowed.
		ApplicationInfo app = listadaptor.getItem(position);
		// A match means the tap takes an already queued package out; otherwise the else branch
		// queues it.
		Cursor c = mydb.rawQuery("SELECT * FROM REMOVES WHERE PACKEGES='"
				+ app.packageName + "'  LIMIT 1", null);
		if (c.moveToFirst()) {
			do {
				rem--;
				// Example: rem 1 drops to 0 and hides the bar; a row from an earlier run or from
				// the uninstall screen takes rem from 0 to -1 and keeps it shown.
				if (rem == 0) {
					removL.setVisibility(View.GONE);
				} else {
					removL.setVisibility(View.VISIBLE);
				}
				remove.setText(getResources().getString(R.string.move) + " ("
						+ rem + ")");
				mydb.execSQL("DELETE FROM REMOVES WHERE PACKEGES='"
						+ app.packageName + "' ;");
				listadaptor.notifyDataSetChanged();
			} while (c.moveToNext());
		} else {
			// Adding: rem 0 becomes 1, the bar shows and the label ends in (1); the row is
			// inserted after the redraw.
			rem++;
			if (rem == 0) {
				removL.setVisibility(View.GONE);
			} else {
				removL.setVisibility(View.VISIBLE);
			}
			remove.setText(getResources().getString(R.string.move) + " (" + rem
					+ ")");
			listadaptor.notifyDataSetChanged();
			mydb.execSQL("insert into REMOVES (PACKEGES) VALUES ('"
					+ app.packageName + "');");
		}
		c.close();
	}

	/**
	 * Filters to packages that have a launch intent; a lookup that throws is logged and that
	 * package is dropped.
	 */
	private List<ApplicationInfo> checkForLaunchIntent(
			List<ApplicationInfo> list) {
		ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : list) {
			try {
				if (null != packageManager
						.getLaunchIntentForPackage(info.packageName)) {
					applist.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return applist;
	}

	/**
	 * onPreExecute shows a progress dialog, doInBackground does the package queries and builds the
	 * adapter off the main thread, and onPostExecute binds it and closes the dialog.
	 */
	private class LoadApplications extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progress = null;

		@Override
		protected Void doInBackground(Void... params) {
			applist = checkForLaunchIntent(packageManager
					.getInstalledApplications(PackageManager.GET_META_DATA));

			listadaptor = new ApplicationAdapter(move.this,
					R.layout.snippet_list_row, applist);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			setListAdapter(listadaptor);
			progress.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(move.this, null,
					getResources().getString(R.string.info));
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once the button has started a batch, each resume opens the details screen for the next
		// queued package until the table is empty.
		Cursor c = mydb.rawQuery("SELECT * FROM REMOVES LIMIT 1", null);
		// Rows queued while moving is false are left alone: neither branch runs.
		if (moving && c.moveToFirst()) {
			do {
				try {
					Intent intent = new Intent(
							android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:"
							+ c.getString(c.getColumnIndex("PACKEGES"))
									.toString()));
					if (intent != null) {
						startActivity(intent);
					}
				} catch (ActivityNotFoundException e) {
					Toast.makeText(move.this, e.getMessage(), Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					Toast.makeText(move.this, e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
				// Deleting the row now, whether or not anything changed on the details screen,
				// lets each resume advance one package.
				mydb.execSQL("DELETE FROM REMOVES WHERE PACKEGES='"
						+ c.getString(c.getColumnIndex("PACKEGES")).toString()
						+ "' ;");
			} while (c.moveToNext());
		} else if (c.getCount() == 0) {
			// A first resume with an empty table also lands here, so a second LoadApplications
			// follows the one from onCreate.
			moving = false;
			if (rem > 0) {
				Done dial = new Done(this);
				dial.show();
				dial.setCancelable(false);
			}
			if (rem == 0) {
				removL.setVisibility(View.GONE);
			} else {
				removL.setVisibility(View.VISIBLE);
			}
			packageManager = getPackageManager();
			new LoadApplications().execute();
			// The count ends at 0 and the bar hidden, whatever the lines above set.
			remove.setText(getResources().getString(R.string.move) + " (0)");
			rem = 0;
			removL.setVisibility(View.GONE);
		}
		c.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("rem", rem);
		outState.putBoolean("moving", moving);
	}

	@Override
	protected void onDestroy() {
		mydb.close();
		super.onDestroy();
	}

	public String getInternalAvailableSpace() {
		String str = "";
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			stat.restat(Environment.getDataDirectory().getPath());
			// Casting to long before multiplying avoids int overflow; the division is integer, so
			// 500,000 blocks of 4096 bytes give 2,048,000,000 / 1,048,576 = 1953 (from 1953.125)
			// and #.## prints 1953.
			double sdAvailSize = (long) stat.getAvailableBlocks()
					* stat.getBlockSize() / 1048576L;
			DecimalFormat df = new DecimalFormat("#.##");
			str = df.format(sdAvailSize);
		} catch (Exception e) {
			// If StatFs fails, str stays empty and the text has no number before MB.
			e.printStackTrace();
		}
		return "Available : "+str+" MB";
	}
}
