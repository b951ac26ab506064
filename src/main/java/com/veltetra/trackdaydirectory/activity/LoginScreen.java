/*
 * Shows a login form whose heading texts, field labels and forgot-password link come from the
 * launching intent's extras, then checks the entered credentials off the UI thread. Clicking login
 * trims both fields, reads a stored "guid" preference, checks network availability and starts the
 * AuthenticUser task, which calls PdfServerRequest.authenticateUser in the background and handles
 * the reply on the UI thread. The task reads the uname, pass and guid fields that onClick sets,
 * and shares the authenticating dialog field with the activity. On an accepted reply it marks the
 * user as logged in, clears a cached PDF list and finishes with RESULT_FIRST_USER so the caller
 * can react.
 */
package com.veltetra.trackdaydirectory.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;
import com.veltetra.trackdaydirectory.util.PdfServerRequest;
import com.veltetra.trackdaydirectory.util.ResponseParser;
import com.veltetra.trackdaydirectory.util.Utility;

public class LoginScreen extends Activity implements View.OnClickListener {
	private Button login,back,forgotPassword;
	private TextView loginTextView1,loginTextView2,userNameTextLabel,passwordTextLabel;
	private EditText userName,password;
	private String uname,pass,guid;
	private OneComAppPrefs appPrefs;
	private ProgressDialog authenticating;
	public static final String SERVER_ERROR_TITLE = "Server error";
	public static final String SERVER_ERROR_MESSAGE = "Fault error at server.";
	public static final String CONNECTION_ERROR_TITLE = "Connection error";
	public static final String CONNECTION_ERROR_MESSAGE = "Error occured while connecting to server. \nPlease try again.";
	public static final String MSG_OK_TEXT = "OK";
	private boolean isTablet;
	String loginText1 ,loginText2;
	String unLabel,pssLabel;
	String forgotPassworUrl;
	/**
	 * width and height hold the screen size in pixels, taken in onCreate; initUI reads width, so
	 * they must be set before it runs.
	 */
	int width;
	int height;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginscreen);
        // isTablet must be set before initUI, which picks the field widths and label margins from
        // it.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        appPrefs = OneComAppPrefs.getSingleInstance();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
		height = metrics.heightPixels;
		CustomPDFViewerActivity.LOG.debug("\nEntered in login screen");
		// initUI runs before the extras are read because the text views it looks up are the ones
		// that receive the extra strings below.
		initUI();
		Intent intent = getIntent();
		 if(intent!=null){
			loginText1 = intent.getStringExtra("LoginText1");
			loginText2 = intent.getStringExtra("LoginText2");
			unLabel = intent.getStringExtra("UserName");
			pssLabel = intent.getStringExtra("Password");
			
			loginTextView1.setText(loginText1);
			loginTextView2.setText(loginText2);
			userNameTextLabel.setText(unLabel);
			passwordTextLabel.setText(pssLabel);
			forgotPassworUrl = intent.getStringExtra("ForgotPasswordUrl");
			// An empty URL hides the forgot-password button; any other value is handed to
			// WebViewActivity when that button is clicked.
			if(forgotPassworUrl.equals("")){
				forgotPassword.setVisibility(Button.GONE);
			}
		
		 }
	}
	

	@Override
	protected void onStart() {
		// The analytics session opened here is closed in onStop, so each visible period of the
		// screen counts as one session.
		super.onStart();
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}


	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}


	private void initUI() {
		login = (Button) findViewById(R.id.btn_login);
		login.setOnClickListener(this);
		back = (Button) findViewById(R.id.btn_cancel);
		back.setOnClickListener(this);
		forgotPassword = (Button) findViewById(R.id.forgotPassword);
		forgotPassword.setOnClickListener(this);
		loginTextView1 = (TextView) findViewById(R.id.loginText1);
		loginTextView2 = (TextView) findViewById(R.id.loginText2);
		userNameTextLabel = (TextView) findViewById(R.id.lbl_username1);
		passwordTextLabel = (TextView) findViewById(R.id.lbl_password1);
		userName = (EditText) findViewById(R.id.edit_username);
		password = (EditText) findViewById(R.id.edit_password);
		// On tablets the inputs take half the screen width and the labels are indented by a
		// quarter, so a 1280-pixel-wide screen gives 640-pixel fields and labels starting at 320
		// pixels, centring the form.
		if(isTablet){
			userName.getLayoutParams().width = (int)(width*0.5);
			password.getLayoutParams().width = (int)(width*0.5);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) userNameTextLabel.getLayoutParams();
			params.setMargins((int)(width*0.25),0 , 0, 0);
			userNameTextLabel.setLayoutParams(params);
			ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) passwordTextLabel.getLayoutParams();
			params1.setMargins((int)(width*0.25),0 , 0, 0);
			passwordTextLabel.setLayoutParams(params1);
			
		}else{
			// On phones the inputs take 80% of the width and the labels a 10% indent, so a
			// 720-pixel screen gives 576-pixel fields and a 72-pixel indent.
			userName.getLayoutParams().width = (int)(width*0.8);
			password.getLayoutParams().width = (int)(width*0.8);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) userNameTextLabel.getLayoutParams();
			params.setMargins((int)(width*0.1),0 , 0, 0);
			userNameTextLabel.setLayoutParams(params);
			ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) passwordTextLabel.getLayoutParams();
			params1.setMargins((int)(width*0.1),0 , 0, 0);
			passwordTextLabel.setLayoutParams(params1);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}


	@Override
	public void onClick(View v) {
		if(v==login){
			Log.d("In Login", "");
			// Both values are trimmed, so input made only of spaces counts as empty and gets the
			// "valid credentials" alert instead of a server call.
			uname = userName.getText().toString().trim();
			pass = password.getText().toString().trim();
			// guid falls back to an empty string when the preference was never stored, and it is
			// sent along with the credentials.
			guid = appPrefs.getAppPrefs().getString("guid", "");
			if(uname.length() > 0 && pass.length() > 0)
			{
				// Without a network connection, an alert is shown and no request is made.
				if(((AppDelegate)(getApplication())).isNetworkAvailable(getApplicationContext()))
				{
					CustomPDFViewerActivity.LOG.debug("\nAfter entering username and password webservice call is made to server to authenticateuser");
					new AuthenticUser().execute();						
				}				
			
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Network connection not available.")
					.setTitle(CONNECTION_ERROR_TITLE)
					.setCancelable(false)
					.setPositiveButton(MSG_OK_TEXT, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							 dialog.dismiss();
							
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
			}}
			else
			{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Please provide valid credentials.")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								 dialog.dismiss();							
							}
						});				
					AlertDialog alert = builder.create();
					alert.show();
			}
		}
		else if(v==back){
			// Cancel closes the screen without setting a result.
			finish();
		}else if(v==forgotPassword){
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url",forgotPassworUrl);
			startActivity(intent);
		}
	}
	
	/**
	 * Builds, but does not show, the alert for an "invalid" reply; the caller shows it.
	 */
	private AlertDialog displayErrorAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Invalid Credentials")
				.setMessage("Please provide correct username and password.");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	return builder.create();	
}
	/**
	 * Runs the authentication request: onPreExecute shows the progress dialog, doInBackground
	 * fills response, and onPostExecute dismisses the dialog and acts on the reply.
	 */
	private class AuthenticUser extends AsyncTask<Void,Integer,Void>
	{
		/**
		 * Left null when the request throws, so onPostExecute dismisses the dialog and shows the
		 * connection error.
		 */
		String response;
		@Override
		protected void onPreExecute()
		{
			// The dialog is kept in an activity field so that both the error path in
			// doInBackground and onPostExecute can dismiss it.
			authenticating = new ProgressDialog(LoginScreen.this);
			authenticating.requestWindowFeature(Window.FEATURE_NO_TITLE);
			authenticating.setMessage("Authenticating......");
			authenticating.show();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// This call runs off the UI thread; any exception it throws leaves response null.
				response = PdfServerRequest.authenticateUser(uname,pass,guid);				
			}
			catch (Exception ex) {
				if(authenticating!=null)
					authenticating.dismiss();
				ex.printStackTrace();
				CustomPDFViewerActivity.LOG.debug(ex.getMessage());
				CustomPDFViewerActivity.LOG.debug("Exception occured while getting the response of authenticateUser in Login Screen ");
			}
			// The task returns nothing; the outcome reaches onPostExecute through the response
			// field instead.
			return null;
		}		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(authenticating!=null)
				authenticating.dismiss();
			// A null response shows the connection error. A response that is neither "invalid" nor
			// accepted by the parser closes the dialog silently.
			if(response!=null){
				response = response.trim();
				// The reply is compared after trimming, so whitespace around "invalid" still
				// matches.
				if(response.equals("invalid")){
					displayErrorAlert().show();
				}else
				{ if(ResponseParser.parseAuthenticateUserResponse(response))
				{
					// RESULT_FIRST_USER tells the calling activity that the login succeeded.
					setResult(RESULT_FIRST_USER);
					((AppDelegate)getApplication()).setRefresh(true);
					// Storing isLogin as 1 in the app's private preferences records the login for
					// later reads; commit writes it before returning.
					SharedPreferences prefs = getSharedPreferences("com.veltetra.trackdaydirectory", MODE_PRIVATE);
					prefs.edit().putInt("isLogin", 1).commit();
					// Only the cache for the current device kind is set to null, the array cache
					// on tablets and pdfInfoCache otherwise, alongside the refresh flag set above.
					if(isTablet){
						CustomPDFViewerActivity.pdfInfoArrayCache = null;
					}else{
						CustomPDFViewerActivity.pdfInfoCache = null;
					}
					finish();
				}}
			} else {
				// A null response means the request threw, so the connection error message is
				// shown and the screen stays open for another try.
				Utility.alert(CONNECTION_ERROR_MESSAGE, LoginScreen.this);
			}
			
			
			
		} 
	}
}
