/*
 * Shows a form for first name, last name and e-mail, with submit and no-thanks buttons. onCreate
 * reads the tablet flag and the screen width before calling initUI, because initUI sizes the
 * fields from both. onClick checks that each trimmed field is non-empty and shows a toast if any
 * is empty; no thanks closes the screen. A Flurry analytics session runs from onStart to onStop.
 */
package com.veltetra.trackdaydirectory.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.veltetra.trackdaydirectory.R;

/**
 * Screen asking the user for first name, last name and e-mail.
 */
public class DataCaptureScreen extends Activity implements View.OnClickListener {

	private boolean isTablet;
	private int width;
	private EditText firstName, lastName, email;
	private Button submit, noThanks;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.datacapturescreen);
		isTablet = getResources().getBoolean(R.bool.isTablet);

		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// Raw pixel width of the current display, used as the base for the field widths.
		width = dm.widthPixels;

		
		CustomPDFViewerActivity.LOG.info("In Data Capture Screen");
		
		initUI();
		
	}
	
	

	/**
	 * Initialize the Data Capture screen UI Components
	 */
	private void initUI() {

		firstName = (EditText) findViewById(R.id.firstName);
		lastName = (EditText) findViewById(R.id.lastName);
		email = (EditText) findViewById(R.id.emailid);

		if (isTablet) {

			// Tablets get fields half the screen width: 1200 px gives 600 px, and the int cast
			// drops any fraction.
			firstName.getLayoutParams().width = (int) (width * 0.50);
			lastName.getLayoutParams().width = (int) (width * 0.50);
			email.getLayoutParams().width = (int) (width * 0.50);

		} else {

			// Phones get 80 percent of the width: 720 px gives 576 px.
			firstName.getLayoutParams().width = (int) (width * 0.80);
			lastName.getLayoutParams().width = (int) (width * 0.80);
			email.getLayoutParams().width = (int) (width * 0.80);

		}

		submit = (Button) findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);
		noThanks = (Button) findViewById(R.id.btn_nothanks);
		noThanks.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry Implementation for Analysis Purpose
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	

	@Override
	public void onClick(final View view) {
		// Buttons are told apart by comparing the clicked view with the stored references.
		if (view == submit) {
			String firstNameValue = firstName.getText().toString().trim();
			final String lastNameValue = lastName.getText().toString().trim();
			final String emailValue = email.getText().toString().trim();

			// Whitespace-only input counts as empty because each value was trimmed first.
			if (firstNameValue.length() <= 0 || lastNameValue.length() <= 0
					|| emailValue.length() <= 0) {
			
				Toast.makeText(DataCaptureScreen.this,
						"All fields are mandatory",Toast.LENGTH_LONG).show();  	
				
			}
		} else if (view == noThanks) {
			finish();
		}

	}

	
}
