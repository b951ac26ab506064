/*
 * Shows a web news page inside a screen with a toolbar, left and right drawers and a masthead
 * image loaded from storage. It also handles sign-in, sign-out, page refresh, opening instructions
 * and emailing zipped logs to support. onCreate inflates the layout, and initUI wires the views,
 * starts the page load and locks the orientation. setDrawer binds the drawer views to the shared
 * onClick handler, which dispatches by view id. Sign-in copies the typed credentials into fields
 * that the AuthenticUser task sends to the server; on success it sets a login flag in shared
 * preferences, clears cached lists and finishes. Sign-out clears that flag and calls the logout
 * service on its own thread.
 */
package com.veltetra.trackdaydirectory.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;
import com.veltetra.trackdaydirectory.util.PdfServerRequest;
import com.veltetra.trackdaydirectory.util.ResponseParser;
import com.veltetra.trackdaydirectory.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.client.ClientProtocolException;

public class NewsFeedActivity extends AppCompatActivity implements
		View.OnClickListener {

	LinearLayout newsFeedLayout;
	WebView wb;
	public ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Progress dialog shown while AuthenticUser runs. It is created in onPreExecute and dismissed
	 * both when the call fails and in onPostExecute.
	 */
	private ProgressDialog authenticating;

	public Toolbar toolbar;
	LinearLayout menuLayout;
	LinearLayout homeLayout;
	ImageView leftSideMenuicon;
	ImageView rightSideMenuIcon;
	private TextView searchMenuTextView;
	private TextView scanQRMenuTextView;
	private TextView categoriesMenuTextView;
	LinearLayout categoriesLayout;
	private TextView tvMnu, tvNewsFeed, tvCat;
	private TextView tvScrch;
	LinearLayout backIssueLayout;

	// Right Menu Bar start
	private TextView tvDrawerSignIn, tvDrawerSignOut, tvDrawerForgottenPassword, tvDrawerRefreshApp, tvDrawerViewCategories,
			tvDrawerScanQr, tvDrawerAppInstructions, tvDrawerAppSupport, tvDrawerMyLibrary,
			tvDrawerCreateAccount, tvDrawerContactUs, tvDrawerRestorePurchases, tvSetSignInTitle;
	public DrawerLayout drawer;
	private OneComAppPrefs appPrefs;
	LinearLayout signInLayout;
	LinearLayout signOutLayout;
	EditText edtEmail, edtPassword;
	/**
	 * Credentials copied from the text fields by userLogin; the AuthenticUser background task
	 * reads them from here.
	 */
	private String uname, pass;
	public static final String CONNECTION_ERROR_MESSAGE = "Error occured while connecting to server. \nPlease try again.";
	public static final String SERVER_ERROR_MESSAGE = "Fault error at server.";
	public static final String CONNECTION_ERROR_TITLE = "Connection error";
	public static final String SERVER_ERROR_TITLE = "Server error";
	public static final String MSG_OK_TEXT = "OK";
	// Right Menu Bar end
	String deviceType;
	private String regId = "";
	/**
	 * Read from a boolean resource in initUI. It chooses the allowed screen orientation and which
	 * cached list is cleared after a login.
	 */
	boolean isTablet = false;
	/**
	 * Overwritten from the stored "guid" preference before every login or logout call, so the
	 * initial value is only seen if neither has run.
	 */
	private String guid = "NEW";
	ImageView apazineLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_feed);
		initUI();
	}

	/**
	 * Page loading starts before the toolbar and drawers are set up, so the WebView client and its
	 * progress dialog exist from the start.
	 */
	private void initUI() {
		isTablet = getResources().getBoolean(R.bool.isTablet);
		wb = (WebView) findViewById(R.id.webView);
		wb.setBackgroundColor(Color.TRANSPARENT);

		startWebView("http://www.magazine.example");

		toolbar = (Toolbar) findViewById(R.id.tool_bar_news);
		setSupportActionBar(toolbar);

		setDrawer();

		// TOOL BAR FUNCTIONALITIES START
		if (toolbar != null) {
			menuLayout = (LinearLayout) toolbar.findViewById(R.id.layout_menu);
			menuLayout.setOnClickListener(this);
			menuLayout.setVisibility(View.GONE);
			homeLayout = (LinearLayout) toolbar.findViewById(R.id.layout_home);
			homeLayout.setOnClickListener(this);
			backIssueLayout = (LinearLayout) toolbar.findViewById(R.id.layout_back_issues);
			backIssueLayout.setOnClickListener(this);
			categoriesLayout = (LinearLayout) toolbar.findViewById(R.id.layout_view);
			categoriesLayout.setOnClickListener(this);

			tvMnu = (TextView) toolbar.findViewById(R.id.mnu);
			tvNewsFeed = (TextView) toolbar.findViewById(R.id.news);
			tvCat = (TextView) toolbar.findViewById(R.id.cat);
			tvScrch = (TextView) toolbar.findViewById(R.id.scrch);
		}

		apazineLogo = (ImageView) findViewById(R.id.apazineLogo);
		// getDataFolder prefers external storage and falls back to internal storage, so the
		// masthead file is looked up in whichever directory is usable.
		File cacheDir = getDataFolder(this);
		File cacheFile = new File(cacheDir, "masthead.png");
		InputStream fileInputStream = null;
			// If the masthead file is missing, the exception is only logged and the stream stays
			// null; the rest of this block still runs with that null stream.
			try {
				fileInputStream = new FileInputStream(cacheFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

			// The decoder rounds a sample size down to a power of two, so 30 acts as 16. A 1600 by
			// 800 image then decodes to about 100 by 50 pixels.
			bitmapOptions.inSampleSize = 30;
			bitmapOptions.inJustDecodeBounds = false;
			Bitmap mastheadBitmap  = BitmapFactory.decodeStream(fileInputStream, null,bitmapOptions);
			apazineLogo.setImageBitmap(mastheadBitmap);
			// The stream is closed only after decoding, because decodeStream reads from it
			// directly.
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		appPrefs = OneComAppPrefs.getSingleInstance();

		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Returns the masthead directory on external storage when the card is mounted, creating the
	 * directories if needed. It falls back to the app's internal files directory when storage is
	 * not mounted or the directory still does not exist after mkdirs.
	 */
	public File getDataFolder(Context context) {
		File dataDir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			 dataDir = new File(Environment.getExternalStorageDirectory(),
							 "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Masthead/");
			if(!dataDir.isDirectory()) {
				dataDir.mkdirs();
			}
		}
		// Covers both an unmounted card, where dataDir stays null, and a failed mkdirs.
		if(dataDir == null || !dataDir.isDirectory()) {
			dataDir = context.getFilesDir();
		}
		return dataDir;
	}

	private void setDrawer() {
		drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
		// LEFTISIDE MENU ICON VIEWS START
		leftSideMenuicon = (ImageView) findViewById(R.id.left_side_menu_icon);
		leftSideMenuicon.setOnClickListener(this);
		// LEFTISIDE MENU ICON VIEWS END

		// RIGHTSIDE MENU ICON VIEWS START
		rightSideMenuIcon = (ImageView) findViewById(R.id.right_side_menu_icon);
		rightSideMenuIcon.setOnClickListener(this);

		signInLayout = (LinearLayout) findViewById(R.id.signInLayout);
		signOutLayout = (LinearLayout) findViewById(R.id.signOutLayout);

		tvDrawerSignIn = (TextView) findViewById(R.id.tvSignInButton);
		tvDrawerSignIn.setOnClickListener(this);

		tvDrawerSignOut = (TextView) findViewById(R.id.tvSignOutButton);
		tvDrawerSignOut.setOnClickListener(this);

		tvSetSignInTitle = (TextView) findViewById(R.id.setSignInTitle);

		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);

		// The transformation method below masks the typed characters even though the input type
		// includes the visible-password variation.
		edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		edtPassword.setTransformationMethod(new PasswordTransformationMethod());

		tvDrawerForgottenPassword = (TextView) findViewById(R.id.tvForgottenYourPassword);
		tvDrawerForgottenPassword.setOnClickListener(this);

		tvDrawerRefreshApp = (TextView) findViewById(R.id.tvRefreshApp);
		tvDrawerRefreshApp.setOnClickListener(this);

		tvDrawerAppInstructions = (TextView) findViewById(R.id.tvAppInstructions);
		tvDrawerAppInstructions.setOnClickListener(this);

		tvDrawerAppSupport = (TextView) findViewById(R.id.tvAppSupport);
		tvDrawerAppSupport.setOnClickListener(this);

		tvDrawerContactUs = (TextView) findViewById(R.id.tvContactUs);
		tvDrawerContactUs.setOnClickListener(this);

		tvDrawerRestorePurchases = (TextView) findViewById(R.id.tvRestorePurchases);
		tvDrawerRestorePurchases.setOnClickListener(this);

		// Both description strings use the app name. The open and close callbacks add no behaviour
		// beyond the toggle's default close handling.
		mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name) {
			public void onDrawerOpened(View drawerView) {
			}

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

			}
		};

		// Clicking the toolbar navigation icon runs setDrawer again, which looks up every drawer
		// view again and creates a new toggle. Only after that is a toggle attached as the drawer
		// listener and synced with the drawer state.
		mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setDrawer();
				drawer.setDrawerListener(mDrawerToggle);
				getSupportActionBar().setHomeButtonEnabled(true);
				mDrawerToggle.syncState();

			}
		});
	}

	/**
	 * Installs a new WebViewClient on each call, enables JavaScript and loads the given address.
	 * The refresh menu item calls it again to reload the page.
	 */
	private void startWebView(String url) {

		// Create new webview Client to show progress dialog
		// When opening a url or click on link

		wb.setWebViewClient(new WebViewClient() {
			// Created lazily when a page starts loading, and set back to null once it is
			// dismissed, so the next page load builds a fresh dialog.
			ProgressDialog progressDialog;
			// If you will not use this method url links are opeen in new
			// browser not in webview
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link in this same WebView and returns true so the system does not hand
				// it to an external browser.
				view.loadUrl(url);
				return true;
			}

			// Show loader on url load
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(NewsFeedActivity.this);
				}

				// Skips showing when a dialog is already visible, for example after a redirect, or
				// when the activity is finishing, because showing a dialog on a finishing activity
				// can throw.
				if(!progressDialog.isShowing() && !(NewsFeedActivity.this.isFinishing())) {
					progressDialog.setMessage("Loading...");
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}
			}

			// Any load error dismisses the dialog, so it does not stay on screen when a page never
			// finishes.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}

				} catch (Exception exception) {
					exception.printStackTrace();
					progressDialog = null;

				}
			}

			public void onPageFinished(WebView view, String url) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}

				} catch (Exception exception) {
					exception.printStackTrace();
					progressDialog = null;

				}
			}
		});

		// Javascript enabled on webview

		wb.getSettings().setJavaScriptEnabled(true);

		// Load the url into webview

		wb.loadUrl(url);

	}

	/**
	 * A single click handler for the toolbar, the drawer icons and the drawer menu items,
	 * dispatching on the clicked view's id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		case R.id.layout_menu:

			if (drawer.isDrawerOpen(Gravity.LEFT)) {
				drawer.closeDrawer(Gravity.LEFT);
			} else {
				drawer.openDrawer(Gravity.LEFT);
			}

			break;

		case R.id.layout_home:
			finish();
			break;

		case R.id.layout_view:
			if (drawer.isDrawerOpen(Gravity.RIGHT)) {
				drawer.closeDrawer(Gravity.RIGHT);
			} else {
				drawer.openDrawer(Gravity.RIGHT);
			}
			break;
		// The drawer's own menu icons only close their drawer; they never open it.
		case R.id.left_side_menu_icon:
			if (drawer.isDrawerOpen(Gravity.LEFT)) {
				drawer.closeDrawer(Gravity.LEFT);
			}
			break;
		case R.id.right_side_menu_icon:
			if (drawer.isDrawerOpen(Gravity.RIGHT)) {
				drawer.closeDrawer(Gravity.RIGHT);
			}
			break;
		case R.id.tvSignInButton:
			userLogin();
			break;
		// Hides the keyboard and clears the login flag before updating the sign-in and sign-out
		// panels, then logs out on the server.
		case R.id.tvSignOutButton:
			drawer.closeDrawers();
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			appPrefs.getAppPrefs().edit().putInt("isLogin", 0).commit();


			// Set Sign in and Sign-Out menu
			if (appPrefs.getAppPrefs().getInt("isLogin", 0) == 1) {
				tvSetSignInTitle.setText("Sign Out");
				signInLayout.setVisibility(View.GONE);
				signOutLayout.setVisibility(View.VISIBLE);

			} else {
				tvSetSignInTitle.setText("Sign In");
				signInLayout.setVisibility(View.VISIBLE);
				signOutLayout.setVisibility(View.GONE);
			}

			logOutUser();
			break;
		// Reloads the page only while the left drawer is open, and closes that drawer first. With
		// no network it shows an alert instead.
		case R.id.tvRefreshApp:
			if(((AppDelegate)getApplicationContext()).isNetworkAvailable(this)) {
				if (drawer.isDrawerOpen(Gravity.LEFT)) {
					drawer.closeDrawer(Gravity.LEFT);
					startWebView("http://www.magazine.example");
				}

			}
			else
			{
				Utility.alert("Network connection not available.", this);
			}
			break;

		case R.id.tvAppInstructions:
			Intent instructionsIntent = new Intent();
			instructionsIntent.setClass(NewsFeedActivity.this, InstructionsScreen.class);
			startActivity(instructionsIntent);
			break;

		case R.id.tvAppSupport:
			sendLogs();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the logout call on a background thread so the network request stays off the UI thread.
	 * The local login flag and both input fields are cleared straight away, without waiting for
	 * the server. The guid field is written from that thread.
	 */
	private void logOutUser() {
		if (((AppDelegate) this.getApplication()).isNetworkAvailable(getApplicationContext())) {
			Thread logoutUserThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						guid = appPrefs.getAppPrefs().getString("guid", "");
						PdfServerRequest.logout(guid);
					} catch (ClientProtocolException e) {
						CustomPDFViewerActivity.LOG.debug("ClientProtocolException while giving call to logout webservice");
					} catch (IOException e) {
						CustomPDFViewerActivity.LOG.debug("IOException while giving call to logout webservice");
					}
				}
			});
			logoutUserThread.start();
			SharedPreferences prefs = this.getSharedPreferences("com.veltetra.trackdaydirectory", Context.MODE_PRIVATE);
			prefs.edit().putInt("isLogin", 0).commit();
			edtPassword.setText("");
			edtEmail.setText("");

		} else {
			Utility.alert("Network connection not available.", this);
		}
	}

	/**
	 * Requires both trimmed fields to be non-empty; for example, an email made only of spaces
	 * becomes empty and gets the invalid-credentials prompt. Any stored guid is sent along with
	 * the credentials.
	 */
	private void userLogin() {
		 Log.d("In Login", "");

		uname = edtEmail.getText().toString().trim();
		pass = edtPassword.getText().toString().trim();
		guid = appPrefs.getAppPrefs().getString("guid","");

		if (uname.length() > 0 && pass.length() > 0) {

			if (((AppDelegate) this.getApplication()).isNetworkAvailable(getApplicationContext())) {
				CustomPDFViewerActivity.LOG.debug("\nAfter entering username and password webservice call is made to server to authenticateuser");
				// AuthenticUser reads the uname, pass and guid fields set just above, so these
				// fields must be assigned before execute is called.
				new AuthenticUser().execute();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Network connection not available.")
						.setTitle(CONNECTION_ERROR_TITLE).setCancelable(false)
						.setPositiveButton(MSG_OK_TEXT, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Please provide valid credentials.")
					.setCancelable(false)
					.setPositiveButton(MSG_OK_TEXT, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	// Method called for sending logs
	public void sendLogs() {
		boolean isDelete = false;
		Uri uri;
		String fileName = null;
		String versionName = null;
		String path;

		try {

			CustomPDFViewerActivity.LOG.debug("In SendLogs");
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			File file = new File(extStorageDirectory + "/pdfreader/" + "0c05ae5ca03c1b0741e4f59d5f566d43" + "/Logs.zip");
			// Any earlier zip is removed first so the archive holds only the current log.
			if (file.exists()) {
				isDelete = file.delete();
			}
			CustomPDFViewerActivity.LOG.debug("Send Logs Zip Deleted" + isDelete);
			byte[] buffer = new byte[1024];

			// Copies Logs.log into a single zip entry in 1024-byte chunks. If any step throws, the
			// error is only logged and the email is still prepared with the zip path.
			try {

				FileOutputStream fos = new FileOutputStream(extStorageDirectory + "/pdfreader/" + "0c05ae5ca03c1b0741e4f59d5f566d43" + "/Logs.zip");
				ZipOutputStream zos = new ZipOutputStream(fos);
				ZipEntry ze = new ZipEntry("Logs.log");
				zos.putNextEntry(ze);
				FileInputStream in = new FileInputStream(
						extStorageDirectory + "/pdfreader/" +"0c05ae5ca03c1b0741e4f59d5f566d43" + "/Logs.log");

				int len;
				while ((len = in.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}

				in.close();
				zos.closeEntry();

				// remember close it
				zos.close();

				CustomPDFViewerActivity.LOG.debug("New zip Attachment created...");

			} catch (IOException ex) {
				ex.printStackTrace();
			}

			// If the package lookup fails, versionName stays null and appears as "null" in the
			// email body.
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Encoding changes nothing for this name, since it has no reserved characters, so the
			// path matches the zip written above.
			fileName = URLEncoder.encode("Logs.zip", "UTF-8");
			path = Environment.getExternalStorageDirectory() + "/pdfreader/" + "0c05ae5ca03c1b0741e4f59d5f566d43" + "/"
					+ fileName.trim().toString();
			uri = Uri.parse("file://" + path);
			String guid = appPrefs.getAppPrefs().getString("guid", "");
			System.getProperty("os.version");

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@magazine.example" });
			i.putExtra(Intent.EXTRA_SUBJECT, "Track Day Directory - Logs Attachment");
			i.putExtra(Intent.EXTRA_TEXT,
					"Device Type:"
							+ deviceType + "\n" + "Android Version:" + Build.VERSION.SDK_INT + "\n" + "AppVersion:" + versionName + "\n" + "GUID:" + guid + "\n"
							+ "Push Token:" + regId);
			i.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(i, "Send mail..."));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

	}

	/**
	 * Runs the login request off the UI thread. A thrown exception leaves response null, and
	 * onPostExecute then shows the connection-error alert.
	 */
	private class AuthenticUser extends AsyncTask<Void, Integer, Void> {
		String response;

		@Override
		protected void onPreExecute() {

			// onPreExecute runs on the UI thread, so the dialog is created and shown there before
			// the request starts.
			authenticating = new ProgressDialog(NewsFeedActivity.this);
			authenticating.requestWindowFeature(Window.FEATURE_NO_TITLE);
			authenticating.setMessage("Authenticating......");

			authenticating.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				response = PdfServerRequest.authenticateUser(uname, pass, guid);

			} catch (Exception e) {
				if (authenticating != null) {
					authenticating.dismiss();
				}
				e.printStackTrace();
				CustomPDFViewerActivity.LOG.debug(e.getMessage());
				CustomPDFViewerActivity.LOG.debug("Exception occured while getting the response of authenticateUser in Login Screen ");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (authenticating != null) {
				authenticating.dismiss();
			}

			if (response != null) {

				response = response.trim();

				// An "invalid" reply shows the credentials error. Any other reply is passed to the
				// parser, and if parsing fails nothing is shown to the user.
				if (response.equals("invalid")) {

					displayErrorAlert().show();

				} else {

					if (!response.equals("invalid")) {
						if (ResponseParser.parseAuthenticateUserResponse(response)) {
							// On a successful login the activity returns RESULT_FIRST_USER, asks
							// the app to refresh, stores the login flag and drops the cached list
							// for this device type before finishing.
							NewsFeedActivity.this
									.setResult(RESULT_FIRST_USER);
							((AppDelegate) NewsFeedActivity.this.getApplication()).setRefresh(true);
							SharedPreferences prefs = NewsFeedActivity.this.getSharedPreferences(
									"com.veltetra.trackdaydirectory", Context.MODE_PRIVATE);
							prefs.edit().putInt("isLogin", 1).commit();
							if (isTablet) {
								CustomPDFViewerActivity.pdfInfoArrayCache = null;
							} else {
								CustomPDFViewerActivity.pdfInfoCache = null;
							}
							NewsFeedActivity.this.finish();
						}

					}
				}

			} else {
				Utility.alert(CONNECTION_ERROR_MESSAGE, NewsFeedActivity.this);
			}
		}

	}

	/**
	 * Only builds the dialog; the caller must call show on the returned dialog.
	 */
	private AlertDialog displayErrorAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Invalid Credentials").setMessage(
				"Please provide correct username and password.");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}
}
