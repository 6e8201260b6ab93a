/*
 * Shows a small title-less dialog from the done layout that dismisses itself when the textView2
 * view is tapped; the uninstall and move screens open it with cancelling turned off once their
 * queue is empty.
 */
package com.ElriNix.Removeapps;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Done extends Dialog implements OnClickListener {

	public Context c;
	public LinearLayout bg;
	
	public Done(Context context){
		super(context);
		c=context;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.done);
		TextView bt=findViewById(R.id.textView2);
		bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(R.id.textView2==v.getId()){dismiss();}
		
	}

}
