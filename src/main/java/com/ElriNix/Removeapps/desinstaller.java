/*
 * Lists launchable installed apps, lets the user queue them for uninstall and walks the queue one
 * system uninstall prompt at a time. Tapping a row toggles its package name in the REMOVES table
 * of the desinstall database, which the move screen also opens, and rem and the button label track
 * the count. The button sets removing and starts the first prompt; each later onResume starts the
 * next, deleting each row as its prompt launches. Once the table is empty, onResume ends the
 * batch, shows Done if rem was positive and reloads the list.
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

public class desinstaller extends ListActivity {

	private PackageManager packageManager = null;
	private List<ApplicationInfo> applist = null;
	/**
	 * Assigned on the background thread and bound to the list in onPostExecute; onListItemClick
	 * reads rows through it.
	 */
	private ApplicationAdapter listadaptor = null;
	/**
	 * Opened in onCreate and closed in onDestroy; its REMOVES table is the uninstall queue.
	 */
	private SQLiteDatabase mydb;
	private TextView FreeSpace;
	private CheckBox checkbox;
	private Button remove;
	private LinearLayout removL;
	/**
	 * Net count of packages queued from this screen, shown in the button label; onResume puts it
	 * back to 0 once the queue is empty.
	 */
	private int rem = 0;
	// Set by the button, so that onResume goes through the queue only once the user asks.
	private boolean removing = false;
	private EditText inputSearch;
	private AdRequest adRequest;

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
		remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removing = true;
				// LIMIT 1 returns at most one row, so each tap launches one prompt and the
				// do-while body runs once.
				Cursor c = mydb.rawQuery("SELECT * FROM REMOVES LIMIT 1", null);
				if (c.moveToFirst()) {
					do {
						try {
							Intent intent = new Intent(Intent.ACTION_DELETE);
							intent.setData(Uri.parse("package:"
									+ c.getString(c.getColumnIndex("PACKEGES"))
											.toString()));
							if (intent != null) {
								startActivity(intent);
							}
						} catch (ActivityNotFoundException e) {
							Toast.makeText(desinstaller.this, e.getMessage(),
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast.makeText(desinstaller.this, e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						// The row goes as soon as the prompt is started, whatever the user chooses
						// or if starting it threw, so the next resume reads the next package.
						mydb.execSQL("DELETE FROM REMOVES WHERE PACKEGES='"
								+ c.getString(c.getColumnIndex("PACKEGES"))
										.toString() + "' ;");
					} while (c.moveToNext());
				} else {
					// With nothing queued, a tap hides the bar and zeroes rem but leaves the label
					// text as it was.
					removL.setVisibility(View.GONE);
					rem = 0;
				}
				c.close();
			}
		});
		if (savedInstanceState != null) {
			// After a rotation the count, the bar and a batch under way carry on.
			rem = savedInstanceState.getInt("rem");
			removing = savedInstanceState.getBoolean("removing");
			removL.setVisibility(rem == 0 ? View.GONE : View.VISIBLE);
			remove.setText(getResources().getString(R.string.uninstall) + " (" + rem + ")");
		}
		packageManager = getPackageManager();
		FreeSpace.setText(getInternalAvailableSpace());
		new LoadApplications().execute();
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = inputSearch.getText().toString()
						.toLowerCase(Locale.getDefault());
				// listadaptor is null until LoadApplications finishes, for example when a rotation
				// restores the search text.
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
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes the rows shown, which a search may have narrowed.
		ApplicationInfo app = listadaptor.getItem(position);
		// A match means the package is already queued, so this tap takes it out; no match adds it
		// in the else branch.
		Cursor c = mydb.rawQuery("SELECT * FROM REMOVES WHERE PACKEGES='"
				+ app.packageName + "'  LIMIT 1", null);
		if (c.moveToFirst()) {
			do {
				// rem only counts clicks made since this screen opened. Rows left over from an
				// earlier run are in the table but not in rem.
				rem--;
				// Example: rem 2 becomes 1 and the bar stays; a row left from an earlier run takes
				// rem from 0 to -1, which also keeps the bar shown.
				if (rem == 0) {
					removL.setVisibility(View.GONE);
				} else {
					removL.setVisibility(View.VISIBLE);
				}
				remove.setText(getResources().getString(R.string.uninstall)
						+ " (" + rem + ")");
				mydb.execSQL("DELETE FROM REMOVES WHERE PACKEGES='"
						+ app.packageName + "' ;");
				listadaptor.notifyDataSetChanged();
			} while (c.moveToNext());
		} else {
			// Adding: rem 0 becomes 1, the bar appears and the label ends in (1) before the row is
			// inserted.
			rem++;
			if (rem == 0) {
				removL.setVisibility(View.GONE);
			} else {
				removL.setVisibility(View.VISIBLE);
			}
			remove.setText(getResources().getString(R.string.uninstall) + " ("
					+ rem + ")");
			listadaptor.notifyDataSetChanged();
			mydb.execSQL("insert into REMOVES (PACKEGES) VALUES ('"
					+ app.packageName + "');");
		}
		c.close();
	}

	/**
	 * Keeps only packages for which the package manager returns a launch intent; a package whose
	 * lookup throws is logged and left out.
	 */
	private List<ApplicationInfo> checkForLaunchIntent(
			List<ApplicationInfo> list) {
		ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : list) {
			try {
				if (null != packageManager.getLaunchIntentForPackage(info.packageName)) {
					applist.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return applist;
	}

	/**
	 * onPreExecute shows a progress dialog on the main thread, doInBackground filters installed
	 * apps and builds the adapter, and onPostExecute binds it and dismisses the dialog back on the
	 * main thread.
	 */
	private class LoadApplications extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progress = null;

		@Override
		protected Void doInBackground(Void... params) {
			applist = checkForLaunchIntent(packageManager
					.getInstalledApplications(PackageManager.GET_META_DATA));

			listadaptor = new ApplicationAdapter(desinstaller.this,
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
			progress = ProgressDialog.show(desinstaller.this, null, getResources().getString(R.string.info));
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
		// Once the button has started a batch, this runs on every return from an uninstall prompt,
		// so the queue keeps going one package at a time until it is empty.
		Cursor c = mydb.rawQuery("SELECT * FROM REMOVES LIMIT 1", null);
		// With rows queued but removing false, neither branch runs, so a resume changes nothing
		// until the button is tapped.
		if (removing && c.moveToFirst()) {
			do {
				try {
					Intent intent = new Intent(Intent.ACTION_DELETE);
					intent.setData(Uri.parse("package:" + c.getString(c.getColumnIndex("PACKEGES")).toString()));
					if (intent != null) {
						startActivity(intent);
					}
				} catch (ActivityNotFoundException e) {
					Toast.makeText(desinstaller.this, e.getMessage(),
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(desinstaller.this, e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
				mydb.execSQL("DELETE FROM REMOVES WHERE PACKEGES='"
						+ c.getString(c.getColumnIndex("PACKEGES")).toString()
						+ "' ;");
			} while (c.moveToNext());
		} else if (c.getCount() == 0) {
			// This branch also runs on the first resume when nothing is queued, so a second
			// LoadApplications follows the one onCreate started.
			removing = false;
			if (rem > 0) {
				Done dial = new Done(this);
				dial.show();
				dial.setCancelable(false);
				removL.setVisibility(View.VISIBLE);
			} else {
				removL.setVisibility(View.GONE);
			}
			packageManager = getPackageManager();
			new LoadApplications().execute();
			remove.setText(getResources().getString(R.string.uninstall) + " (0)");
			// Whatever the lines above set, the count ends at 0 and the bar is hidden.
			rem = 0;
			removL.setVisibility(View.GONE);
		}
		c.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("rem", rem);
		outState.putBoolean("removing", removing);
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
			// The long cast makes the product 64-bit before the integer division: 1,000,000 free
			// blocks of 4096 bytes give 4,096,000,000 / 1,048,576 = 3906, truncated from 3906.25,
			// so #.## prints no decimals.
			double sdAvailSize = (long) stat.getAvailableBlocks()
					* stat.getBlockSize() / 1048576L;
			DecimalFormat df = new DecimalFormat("#.##");
			str = df.format(sdAvailSize);
		} catch (Exception e) {
			// On failure str stays empty and the result has no number before MB.
			e.printStackTrace();
		}
		return "Available : "+str+" MB";
	}

}
