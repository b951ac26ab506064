/*
 * A title-less Dialog showing the fullscreen layout, dismissed by a click only when the clicked
 * view is the okButton field.
 */
package com.veltetra.trackdaydirectory.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.veltetra.trackdaydirectory.R;

public class CustomizeDialog extends Dialog implements android.view.View.OnClickListener {

	Button okButton;
	
	public CustomizeDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before setContentView, which installs the window decor;
		// calling it afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.fullscreen);
	}

	@Override
	public void onClick(View button) {
		if (button == okButton) {
			dismiss();
		}
		
	}
}
