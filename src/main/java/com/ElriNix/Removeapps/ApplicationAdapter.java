package com.ElriNix.Removeapps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the app list: each shows the app's name, ticked while its package is queued in the
 * REMOVES table. filter narrows the rows; the full list is kept for the next search.
 */
public class ApplicationAdapter extends ArrayAdapter<ApplicationInfo> {

	private List<ApplicationInfo> appsList;
	private int resource;
	private PackageManager packageManager;
	private SQLiteDatabase mydb;

	public ApplicationAdapter(Context context, int textViewResourceId,
			List<ApplicationInfo> appsList) {
		// The parent gets a copy, so filter's clear and addAll change only the rows shown;
		// appsList stays whole for the next search.
		super(context, textViewResourceId, new ArrayList<ApplicationInfo>(appsList));
		this.appsList = appsList;
		resource = textViewResourceId;
		packageManager = context.getPackageManager();
		mydb = context.openOrCreateDatabase("desinstall", Context.MODE_PRIVATE, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		ApplicationInfo data = getItem(position);
		((TextView) view.findViewById(R.id.app_name)).setText(data.loadLabel(packageManager));
		// Runs once for every row drawn, so a tick always matches REMOVES as it is at draw time.
		// LIMIT 1 is enough because only whether a row exists matters.
		Cursor c = mydb.rawQuery("SELECT id FROM REMOVES WHERE PACKEGES=? LIMIT 1",
				new String[] { data.packageName });
		((CheckBox) view.findViewById(R.id.checkbox)).setChecked(c.moveToFirst());
		// Closed at once, since scrolling opens one cursor per row.
		c.close();
		return view;
	}

	/** Shows only the apps whose lower-cased name holds text; empty text shows them all. */
	public void filter(String text) {
		List<ApplicationInfo> shown = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : appsList) {
			// Only the label is lower-cased, not text, so text matches only if it is already lower
			// case. Empty text is contained in every label.
			if (info.loadLabel(packageManager).toString().toLowerCase(Locale.getDefault())
					.contains(text)) {
				shown.add(info);
			}
		}
		clear();
		addAll(shown);
	}
}
