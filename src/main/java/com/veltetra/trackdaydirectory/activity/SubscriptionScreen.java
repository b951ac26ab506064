/*
 * Lists the subscription plans, shows their store prices, starts a purchase or restores owned
 * purchases, then reports the result to the server on a background task. initUI decides which
 * plans are shown and which are already owned; onCreate then fills in prices from the inventory
 * that the application object holds. Both a finished purchase and a restore set the shared fields
 * subscriptionPurchase, purchaseList and isRestore before they start updateSubscription, which
 * reads those fields together with guid and subscriptionType. Purchase results come back only
 * through onActivityResult, which passes them to the billing helper, and the helper then calls
 * mPurchaseFinishedListener. When a new purchase fails to reach the server, a local database row
 * records it with a start date and an end date based on the plan length.
 */
package com.veltetra.trackdaydirectory.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.billing.IabHelper;
import com.veltetra.trackdaydirectory.billing.IabResult;
import com.veltetra.trackdaydirectory.billing.Inventory;
import com.veltetra.trackdaydirectory.billing.Purchase;
import com.veltetra.trackdaydirectory.billing.SkuDetails;
import com.veltetra.trackdaydirectory.db.AppDBManager;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;
import com.veltetra.trackdaydirectory.util.PdfServerRequest;
import com.veltetra.trackdaydirectory.util.ResponseParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks for the restore button, the close image and every visible plan price button
 * through the one onClick method.
 */
public class SubscriptionScreen extends Activity implements View.OnClickListener {
	/**
	 * Price buttons are looked up only for plans that initUI shows, so the field of a hidden plan
	 * stays null; onCreate checks for null before it sets a price.
	 */
	private Button btnRestore, btnYearly, btnMonthly, btnSixMonthly,
			btnThreeMonthly, btnLogin;
	private ImageView btnClose;
	private TextView subscriptionTextView1, subscriptionTextView2;
	String subscriptionText1, subscriptionText2;
	String loginText1, loginText2;
	String forgotPasswordUrl, unlabel, pslabel;
	/**
	 * These are set by initUI from the purchased inventory and read in onClick to block a second
	 * purchase. They start at false, so unboxing them in onClick cannot throw even when a plan is
	 * hidden.
	 */
	Boolean isMonthly = false, isSixMonthly = false, isThreeMonthly = false,
			isYearly = false;
	private ProgressDialog authenticating;
	public static final String CONNECTION_ERROR_TITLE = "Connection error";
	public static final String CONNECTION_ERROR_MESSAGE = "Error occured while connecting to server. \nPlease try again.";
	public static final String SERVER_ERROR_TITLE = "Server error";
	public static final String SERVER_ERROR_MESSAGE = "Fault error at server.";
	public static final String MSG_OK_TEXT = "OK";

	private OneComAppPrefs appPrefs;
	/**
	 * Read from app preferences on each click, with an empty string as the default, and sent with
	 * every server update.
	 */
	private String guid;
	/**
	 * Static and recreated on each onCreate; onPostExecute uses it to store server updates that
	 * failed.
	 */
	public static AppDBManager db;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	private String TAG = "SubscriptionScreen";

	boolean isTablet = false;
	// The helper object
	IabHelper mHelper;

	/**
	 * Set by the purchase listener or by restore before updateSubscription runs; the non-restore
	 * path sends its toString() to the server.
	 */
	Purchase subscriptionPurchase;
	/**
	 * Chooses both the server payload (one purchase or the JSON list) and the branch that
	 * onPostExecute takes.
	 */
	private boolean isRestore;
	/**
	 * initUI handles the plans in this order: yearly, monthly, six-month, three-month. The last
	 * visible plan with purchased inventory available wins. For example, with yearly and
	 * three-month both visible, the value ends as "ThreeMonthly".
	 */
	private String subscriptionType = "";
	/**
	 * Filled only by the restore button, then serialized with Gson inside updateSubscription.
	 */
	ArrayList<Purchase> purchaseList = new ArrayList<Purchase>();

	int width, height;

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Only logs the outcome; a failed query shows an error alert and nothing else changes.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			Log.d(TAG, "Query inventory finished.");
			CustomPDFViewerActivity.LOG.debug("\n SuscriptionScreen....Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen....Query inventory was successful.");

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen....Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Checks run in this order: billing result, then payload verification, then network; the
		// first failure shows a message and stops before any server call.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen....Purchase finished: "
							+ result
							+ ", purchase: "
							+ purchase);

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {

				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			// Stored before the network check so that the background task can read it from the
			// field.
			subscriptionPurchase = purchase;

			if (((AppDelegate) getApplication())
					.isNetworkAvailable(getApplicationContext())) {

				// Picks the single-purchase path in doInBackground and the failure-recording path
				// in onPostExecute.
				isRestore = false;
				new updateSubscription().execute();
			} else {

				// Without a network the purchase is kept in the field but not sent; the user only
				// sees this dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SubscriptionScreen.this);
				builder.setMessage("Network connection not available.")

				.setTitle(CONNECTION_ERROR_TITLE).setCancelable(false)
						.setPositiveButton(MSG_OK_TEXT,

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();

							}
						});
				AlertDialog alert = builder.create();

				alert.show();

			}

			// Logged on both the online and offline paths, because only the earlier failures
			// return.
			Log.d(TAG, "Purchase successful.");
			CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen....Purchase successful.");

		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		db = new AppDBManager(this);

		setContentView(R.layout.subscribe);

		// Tablets follow the sensor orientation; phones are locked to portrait.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		} else {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}

		appPrefs = OneComAppPrefs.getSingleInstance();

		// Height and width of screen
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;

		// Must run before the price loop below, because it assigns the price buttons the loop
		// checks for null.
		initUI();

		getSharedPreferences("com.veltetra.trackdaydirectory",
				Context.MODE_PRIVATE);

		// Extras are optional; a missing extra simply leaves its field null.
		Intent i = getIntent();

		if (i != null) {
			subscriptionText1 = i.getStringExtra("SubscriptionText1");
			subscriptionText2 = i.getStringExtra("SubscriptionText2");

			loginText1 = i.getStringExtra("LoginText1");
			loginText2 = i.getStringExtra("LoginText2");

			forgotPasswordUrl = i.getStringExtra("ForgotPasswordUrl");

			unlabel = i.getStringExtra("UserName");
			pslabel = i.getStringExtra("Password");

			// Only the first text is displayed, and only when both texts were passed.
			if (subscriptionText1 != null && subscriptionText2 != null) {
				subscriptionTextView1.setText(subscriptionText1);
			}

		}

		// Shared billing helper from the application; onClick and onActivityResult both call it,
		// so it must not be null.
		mHelper = ((AppDelegate) getApplication()).getmHelper();

		ArrayList<String> moreSkus = new ArrayList<String>();

		// Prices are filled in only when the application already holds a queried inventory;
		// otherwise the buttons keep their layout text.
		if (((AppDelegate) getApplication()).getInventory() != null) {
			Inventory inventory = ((AppDelegate) getApplication())
					.getInventory();

			if (btnMonthly != null) {
				moreSkus.add("");

				SkuDetails monthlyDetails = inventory
						.getSkuDetails("");

				// A SKU missing from the inventory leaves the button text as it is, without
				// failing.
				if (monthlyDetails != null)
					btnMonthly.setText(monthlyDetails.getPrice());
			}

			if (btnSixMonthly != null) {
				moreSkus.add("");

				SkuDetails sixMonthlyDetails = inventory
						.getSkuDetails("");

				if (sixMonthlyDetails != null)
					btnSixMonthly.setText(sixMonthlyDetails.getPrice());
			}

			if (btnThreeMonthly != null) {
				moreSkus.add("");

				SkuDetails threeMonthlyDetails = inventory
						.getSkuDetails("");

				if (threeMonthlyDetails != null)
					btnThreeMonthly.setText(threeMonthlyDetails.getPrice());
			}

			if (btnYearly != null) {
				moreSkus.add("");

				SkuDetails yearlyDetails = inventory.getSkuDetails("");

				if (yearlyDetails != null)
					btnYearly.setText(yearlyDetails.getPrice());
			}
		}

	}

	/** Flurry implementation **/

	@Override
	protected void onStart() {

		super.onStart();

		// Each session opened here is closed by onEndSession in onStop, which keeps the start and
		// end calls paired.
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		isTablet = getResources().getBoolean(R.bool.isTablet);

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Logs at error level and shows the message with an "Error: " prefix in a dismiss-only dialog.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		CustomPDFViewerActivity.LOG.error("\nSubscriptionScreen**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * A null listener on the neutral button still closes the dialog when it is tapped.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen....Showing alert dialog: " + message);
		bld.create().show();
	}

	/*****************************************************************************************************************
	 * Verifies the developer payload of a purchase.
	 * 
	 * @param p
	 *            the purchase
	 * @return true
	 */

	boolean verifyDeveloperPayload(Purchase p) {
		// The payload is not checked; every purchase is accepted.
		return true;
	}

	private void initUI() {
		// The restore and close views must exist in the layout; every price button is optional and
		// wired further below.
		btnRestore = (Button) findViewById(R.id.restoreBtn);
		btnRestore.setOnClickListener(this);

		subscriptionTextView1 = (TextView) findViewById(R.id.subscriptionText1);

		btnClose = (ImageView) findViewById(R.id.close_button);
		btnClose.setOnClickListener(this);

		RelativeLayout yearlySubscription = (RelativeLayout) findViewById(R.id.yearlySubscription);
		RelativeLayout monthlySubscription = (RelativeLayout) findViewById(R.id.monthlySubscription);
		RelativeLayout sixMonthlySubscription = (RelativeLayout) findViewById(R.id.sixMonthlySubscription);
		RelativeLayout threeMonthlySubscription = (RelativeLayout) findViewById(R.id.threeMonthlySubscription);

		ImageView apazineLogo = (ImageView) findViewById(R.id.imageView1);

		// Loads the masthead image from the folder chosen by getDataFolder, if a cached copy is
		// there.
		File cacheDir = getDataFolder(this);
		File cacheFile = new File(cacheDir, "masthead.png");

		try {
			new FileInputStream(cacheFile);

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		// The existence check alone decides whether the image is set; the probe above only prints
		// a trace when the file is missing.
		if (cacheFile.exists()) {

			Bitmap myBitmap = BitmapFactory
					.decodeFile(cacheFile.getAbsolutePath());

			apazineLogo.setImageBitmap(myBitmap);

		}

		getSharedPreferences(
				"com.veltetra.trackdaydirectory", Context.MODE_PRIVATE);

		// a plan is shown only when its product id is set
		if (!"".equals("")) {

			yearlySubscription.setVisibility(View.VISIBLE);

			btnYearly = (Button) findViewById(R.id.yearlySubscriptionPrice);
			btnYearly.setOnClickListener(this);

			// Ownership is checked only when the application holds purchased inventory; without it
			// the plan counts as not owned.
			if (((AppDelegate) getApplication()).getPurchasedInventory() != null) {

				Purchase purchase = ((AppDelegate) getApplication())
						.getPurchasedInventory().getPurchase("");

				// A purchase counts only if it exists and passes verifyDeveloperPayload.
				boolean isPurchased = (purchase != null && verifyDeveloperPayload(purchase));

				if (isPurchased) {

					isYearly = true;

				} else {

					isYearly = false;

				}
				// Set whenever purchased inventory exists, whether or not this plan is owned.
				subscriptionType = "Yearly";
			} else {

				isYearly = false;

			}

		} else {

			yearlySubscription.setVisibility(View.GONE);

		}

		// Monthly plan block; it works the same way as the yearly one.
		if (!"".equals("")) {

			monthlySubscription.setVisibility(View.VISIBLE);

			btnMonthly = (Button) findViewById(R.id.monthlySubscriptionPrice);
			btnMonthly.setOnClickListener(this);

			if (((AppDelegate) getApplication()).getPurchasedInventory() != null) {

				Purchase purchase = ((AppDelegate) getApplication())
						.getPurchasedInventory().getPurchase(
								"");

				boolean isPurchased = (purchase != null && verifyDeveloperPayload(purchase));

				if (isPurchased) {

					isMonthly = true;

				} else {

					isMonthly = false;

				}
				subscriptionType = "Monthly";
			} else {

				isMonthly = false;

			}

		} else {

			monthlySubscription.setVisibility(View.GONE);

		}

		// Six-month plan block; it works the same way as the yearly one.
		if (!"".equals("")) {

			sixMonthlySubscription.setVisibility(View.VISIBLE);

			btnSixMonthly = (Button) findViewById(R.id.sixMonthlySubscriptionPrice);
			btnSixMonthly.setOnClickListener(this);

			if (((AppDelegate) getApplication()).getPurchasedInventory() != null) {

				Purchase purchase = ((AppDelegate) getApplication())
						.getPurchasedInventory().getPurchase(
								"");

				boolean isPurchased = (purchase != null && verifyDeveloperPayload(purchase));

				if (isPurchased) {

					isSixMonthly = true;

				} else {

					isSixMonthly = false;

				}
				subscriptionType = "SixMonthly";
			} else {

				isSixMonthly = false;

			}

		} else {

			sixMonthlySubscription.setVisibility(View.GONE);

		}

		// Three-month plan block; it runs last, so its type overwrites any earlier one.
		if (!"".equals("")) {

			threeMonthlySubscription.setVisibility(View.VISIBLE);

			btnThreeMonthly = (Button) findViewById(R.id.threeMonthlySubscriptionPrice);
			btnThreeMonthly.setOnClickListener(this);

			if (((AppDelegate) getApplication()).getPurchasedInventory() != null) {

				Purchase purchase = ((AppDelegate) getApplication())
						.getPurchasedInventory().getPurchase(
								"");

				boolean isPurchased = (purchase != null && verifyDeveloperPayload(purchase));

				if (isPurchased) {

					isThreeMonthly = true;

				} else {

					isThreeMonthly = false;

				}
				subscriptionType = "ThreeMonthly";

			} else {

				isThreeMonthly = false;

			}

		} else {

			threeMonthlySubscription.setVisibility(View.GONE);

		}

	}

	// Masthead folder on external storage, or the app's files folder
	public File getDataFolder(Context context) {
		// Uses external storage only when it is mounted, creating the folder if needed. It falls
		// back to the app's internal files directory when storage is not mounted or the folder
		// still is not a directory after mkdirs.
		File dataDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			dataDir = new File(Environment.getExternalStorageDirectory(),
					"/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Masthead/");
			if (!dataDir.isDirectory()) {
				dataDir.mkdirs();
			}
		}
		if (dataDir == null || !dataDir.isDirectory()) {
			dataDir = context.getFilesDir();
		}
		return dataDir;
	}

	/**
	 * Builds the dialog for an "invalid" server response and returns it without showing it.
	 */
	private AlertDialog displayErrorAlert() {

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

	@Override
	public void onClick(View v) {

		// Passed unchanged to every launchPurchaseFlow call below.
		String payload = ""; // payload is a string that is attached to purchase
		// object
		if (!mHelper.subscriptionsSupported()) {
			complain("Subscriptions not supported on your device yet. Sorry!");
			return;
		}

	else {

			SharedPreferences prefs = appPrefs.getAppPrefs();

			// Read fresh on each click so that the background task sends the current value.
			guid = prefs.getString("guid", "");

			Map<String, String> subscriptionParams = new HashMap<String, String>();

			// launch the subscription purchase UI flow.
			// We will be notified of completion via
			// mPurchaseFinishedListener
			
			switch (v.getId()) {

			case R.id.monthlySubscriptionPrice:

				// Monthly is refused if either the monthly or the yearly plan is already owned.
				if (isMonthly) {

					alert("You're currently subscribed to Monthly Subscription!");

				} else {

					if(isYearly){
						
						alert("You're currently subscribed to Yearly Subscription!");
					
					}else{
						try {
							// The outcome arrives later in mPurchaseFinishedListener through
							// onActivityResult. If another billing operation is already running,
							// the exception is only printed.
							mHelper.launchPurchaseFlow(this, "",
									IabHelper.ITEM_TYPE_SUBS, null, RC_REQUEST,
									mPurchaseFinishedListener, payload);

						} catch (IabHelper.IabAsyncInProgressException e) {

							e.printStackTrace();

						}

						// The analytics event is logged right after launch, before the purchase
						// outcome is known, and even when the launch threw.
						subscriptionParams.put("monthly_identifier",
								"");

						FlurryAgent.logEvent("SubscriptionPurchase",
								subscriptionParams);

						break;
					
					}
					

				}

				break;

			case R.id.sixMonthlySubscriptionPrice:
				// Six-month is refused if it or the yearly plan is already owned.
				if (isSixMonthly) {

					alert("You're currently subscribed to Six Month Subscription!");

				} else {

					if(isYearly){
						
						alert("You're currently subscribed to Yearly Subscription!");
					
					}else{
						try {
							mHelper.launchPurchaseFlow(this,
									"",
									IabHelper.ITEM_TYPE_SUBS, null, RC_REQUEST,
									mPurchaseFinishedListener, payload);

						} catch (IabHelper.IabAsyncInProgressException e) {

							e.printStackTrace();

						}

						subscriptionParams.put("monthly_identifier",
								"");

						FlurryAgent.logEvent("SubscriptionPurchase",
								subscriptionParams);

						break;
						
					}
					

				}

				break;

			case R.id.threeMonthlySubscriptionPrice:
				// Three-month is refused if it or the yearly plan is already owned.
				if (isThreeMonthly) {

					alert("You're currently subscribed to Three Month Subscription!");

				} else {
					if(isYearly){
						
						alert("You're currently subscribed to Yearly Subscription!");
					
					}else{
						try {
							mHelper.launchPurchaseFlow(this,
									"",
									IabHelper.ITEM_TYPE_SUBS, null, RC_REQUEST,
									mPurchaseFinishedListener, payload);

						} catch (IabHelper.IabAsyncInProgressException e) {

							e.printStackTrace();

						}

						subscriptionParams.put("monthly_identifier",
								"");

						FlurryAgent.logEvent("SubscriptionPurchase",
								subscriptionParams);

						break;
						
					}
					

				}

				break;

			case R.id.yearlySubscriptionPrice:

				// Yearly is refused if the monthly or the yearly plan is already owned.
				if (isMonthly) {

					alert("You're currently subscribed to Monthly Subscription!");

				} else {

					if (isYearly) {

						alert("You're currently subscribed to Yearly Subscription!");

					} else {

						try {

							mHelper.launchPurchaseFlow(this, "",
									IabHelper.ITEM_TYPE_SUBS, null, RC_REQUEST,
									mPurchaseFinishedListener, payload);

						} catch (IabHelper.IabAsyncInProgressException e) {

							e.printStackTrace();

						}

						subscriptionParams.put("yearly_identifier",
								"");
						FlurryAgent.logEvent("SubscriptionPurchase",
								subscriptionParams);

						break;
					}

				}

				break;

			// Restore builds its purchase list from the application's purchased inventory and does
			// not query the store again.
			case R.id.restoreBtn:

				// Check for subscription
				
				Purchase purchase = null, purchaseMonthly = null, purchaseThreeMonthly = null , purchaseSixMonthly = null;
				Purchase oldPurchase1 = null,oldPurchase2=null, oldPurchase3 = null,
						 oldPurchase4 =null, oldPurchase5 = null;

				// Each SKU that is checked adds a key to the analytics event, whether or not a
				// purchase is found for it.
				Map<String, String> eventParams = new HashMap<String, String>();

				// Each lookup is guarded by the null check on purchased inventory, so missing
				// inventory leaves every purchase null.
				if (!"".equals("") && ((AppDelegate) getApplication()).getPurchasedInventory() != null) {
					eventParams.put("SKU_YEARLY", "");

					purchase = ((AppDelegate) getApplication())
							.getPurchasedInventory().getPurchase(
									"");

				}
				
				if (!"".equals("") && ((AppDelegate) getApplication()).getPurchasedInventory() != null) {
					eventParams.put("SKU_MONTHLY", "");

					purchaseMonthly = ((AppDelegate) getApplication())
							.getPurchasedInventory().getPurchase(
									"");

				}

				if (!"".equals("") && ((AppDelegate) getApplication()).getPurchasedInventory() != null) {
					eventParams.put("SKU_SIXMONTHLY", "");
				
					purchaseSixMonthly = ((AppDelegate) getApplication())
					.getPurchasedInventory().getPurchase(
							"");

				}

				if (!"".equals("") && ((AppDelegate) getApplication()).getPurchasedInventory() != null) {
					eventParams.put("SKU_THREEMONTHLY", "");
					purchaseThreeMonthly = ((AppDelegate) getApplication())
					.getPurchasedInventory().getPurchase(
							"");
					
				}

				if (!"".equals("") && ((AppDelegate) getApplication()).getPurchasedInventory() != null) {
					eventParams.put("OLD_SKU1", "");
					oldPurchase1 = ((AppDelegate) getApplication())
							.getPurchasedInventory().getPurchase(
									"");
				}

				if (!"".equals("") && ((AppDelegate) getApplication()).getPurchasedInventory() != null) {

					eventParams.put("OLD_SKU2", "");
					oldPurchase2 = ((AppDelegate) getApplication())
							.getPurchasedInventory().getPurchase(
									"");
				}

				if (!"".equals("") && ((AppDelegate) getApplication()).getPurchasedInventory() != null) {
					eventParams.put("OLD_SKU3", "");
					oldPurchase3 = ((AppDelegate) getApplication())
							.getPurchasedInventory().getPurchase(
									"");

				}
				if (!"".equals("") && ((AppDelegate) getApplication()).getPurchasedInventory() != null) {
					eventParams.put("OLD_SKU4", "");
					oldPurchase4 = ((AppDelegate) getApplication())
							.getPurchasedInventory().getPurchase(
									"");

				}

				if (!"".equals("") && ((AppDelegate) getApplication()).getPurchasedInventory() != null) {
					eventParams.put("OLD_SKU5", "");
					oldPurchase5 = ((AppDelegate) getApplication())
							.getPurchasedInventory().getPurchase(
									"");

				}
				

				FlurryAgent.logEvent("RestorePurchase", eventParams);
				
				
				// Later blocks overwrite subscriptionPurchase, so the last found wins in the order
				// yearly, monthly, six-month, three-month. Older purchases are only added to the
				// list.
				if (purchase != null ) 
				{
					subscriptionPurchase = purchase;	
					purchaseList.add( purchase );
					Log.d("SubscriptionScreen yearly", purchase.toString());
					CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen yearly" + purchase.toString());
				}
				
				if (purchaseMonthly != null) 
				{
					subscriptionPurchase = purchaseMonthly;
				   purchaseList.add(purchaseMonthly );
					Log.d("SubscriptionScreen monthly", purchaseMonthly
							.toString());
					CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen monthly",
							purchaseMonthly.toString());
				}
				
				if (purchaseSixMonthly != null) 
				{
					subscriptionPurchase = purchaseSixMonthly;
				   purchaseList.add(purchaseSixMonthly );
					Log.d("SubscriptionScreen monthly", purchaseSixMonthly
							.toString());
					CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen monthly",
							purchaseSixMonthly.toString());
				}
				if (purchaseThreeMonthly != null) 
				{
					subscriptionPurchase = purchaseThreeMonthly;
				   purchaseList.add(purchaseThreeMonthly );
					Log.d("SubscriptionScreen monthly", purchaseThreeMonthly
							.toString());
					CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen monthly",
							purchaseThreeMonthly.toString());
				}
				
				if (oldPurchase1 != null) 
				{
					   purchaseList.add(oldPurchase1 );
						
						CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen Old1"+ oldPurchase1.toString());
				}
				
				if (oldPurchase2 != null) 
				{
					   purchaseList.add(oldPurchase2 );
						
						CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen Old1"+ oldPurchase2.toString());
				}
				
				if (oldPurchase3 != null) 
				{
					   purchaseList.add(oldPurchase3 );
						
						CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen Old1" + oldPurchase3.toString());
				}
				
				if (oldPurchase4 != null) 
				{
					   purchaseList.add(oldPurchase4 );
						
						CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen Old1" + oldPurchase4.toString());
				}
				
				if (oldPurchase5 != null) 
				{
					   purchaseList.add(oldPurchase5 );
						
						CustomPDFViewerActivity.LOG.debug("\nSubscriptionScreen Old1"+ oldPurchase5.toString());
				}
			   
				
				
				// When none of the checked purchases was found, only the error alert is shown and
				// no server call is made.
				if ((  purchase == null ) && ( purchaseMonthly == null )&& ( purchaseSixMonthly == null )  && (purchaseThreeMonthly == null )
						&&  (oldPurchase1 == null )&&  (oldPurchase2 == null )&& 
						(oldPurchase3 == null)) 
				{
					complain("No subscription linked to your account!");
					
				}
				
				else {

					if (((AppDelegate) getApplication())
							.isNetworkAvailable(getApplicationContext()))
					{
					// Set before execute so that doInBackground sends the JSON list.
					isRestore = true;
					
						new updateSubscription().execute();
					}
							

					else {

						// Offline restore shows this dialog; the purchases stay in purchaseList.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SubscriptionScreen.this);
						builder.setMessage(
								"Network connection not available.").setTitle(
								CONNECTION_ERROR_TITLE)
								.setCancelable(false)

								.setPositiveButton(MSG_OK_TEXT,

								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int id) {

										dialog.dismiss();

									}
								});
						AlertDialog alert = builder.create();

						alert.show();
					}

				}

				break;

			case R.id.close_button:

				finish();

				break;

			}

		}
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes this screen; the viewer is then brought forward with
		// CLEAR_TOP and a "flag" extra of "true".
		super.onBackPressed();

		Intent intent = new Intent();

		intent.putExtra("flag", "true");

		intent.setClass(this, CustomPDFViewerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Runs the server update off the UI thread; the progress dialog is shared through the activity
	 * field so that both the error path and onPostExecute can dismiss it.
	 */
	private class updateSubscription extends AsyncTask<Void, Integer, Void> {

		String response;

		@Override
		protected void onPreExecute() {

			authenticating = new ProgressDialog(SubscriptionScreen.this);
			authenticating.requestWindowFeature(Window.FEATURE_NO_TITLE);
			authenticating
					.setMessage("Please wait while we process your request..");

			authenticating.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Stays null unless the list exists; the restore path skips the server call when it is
			// null.
			String history = null;

			try {
				
				Gson gson = new Gson();
				
				if (purchaseList != null) 
				{
					// Serializes every collected purchase as one JSON array.
					history = gson.toJson(purchaseList);
					
				}

				Log.d("SubscriptionScreen", "isRestoreValue is" + isRestore);
				CustomPDFViewerActivity.LOG.debug("SubscriptionScreen.....isRestoreValue is" + isRestore);
				
				if(isRestore)
				 {
				
					if(history != null)
					{
						PdfServerRequest.updateSubscription(history,guid,isRestore);
			
					}
				
				}
				else
				{
					
						// The non-restore path sends only the string form of the single stored
						// purchase.
						PdfServerRequest.updateSubscription(
								subscriptionPurchase.toString(), guid, isRestore);
					
				}

			} catch (Exception e) {
				
				// Any exception, including one from a null subscriptionPurchase, is logged and
				// swallowed, so onPostExecute still runs.
				if(authenticating != null)
				{
					
					authenticating.dismiss();
				}
				e.printStackTrace();
				CustomPDFViewerActivity.LOG.error("\nSubscriptionScreen....Exception Occured while updateSubscription" + e.getMessage());
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (authenticating != null)

			{
				authenticating.dismiss();
			}
			
			if(!isRestore){

				// For a new purchase, a null response or one without "1" is treated as a failed
				// update and stored locally.
				if (response == null || !response.contains("1"))
				{
				    Log.d("#Not Restore", "Not Restore");
					Calendar c = Calendar.getInstance();
					Date date = new Date();
					System.out.format("today:      %s\n", date);
					
					// Dates are stored as yyyy-MM-dd; the start date is the current day.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String formattedDate = df.format(date);
				
					Log.d("#subscriptionType is : ",subscriptionType);
					// The end date is today plus the plan length. Calendar.add clamps the day, so
					// adding one month to the 31st lands on the last day of a shorter month.
					if(subscriptionType.equals("Monthly")){
					     c.setTime(date);
					     c.add(Calendar.MONTH, 1);
					     Date nextMonth = c.getTime();
					     Log.d("#next month:",String.valueOf(nextMonth));
					     String toMonth = df.format(nextMonth);
				
					     Log.d("#PurchaseReceipt",PdfServerRequest.subParams);
					     Log.d("#Todays Date",formattedDate);
					     Log.d("#NextMonth",toMonth);
					     Log.d("#isRestore", String.valueOf(isRestore));
				
					     // Stores the request parameters that PdfServerRequest kept, along with
					     // the date range and the restore flag.
					     db.insertSubscriptionFailedData(PdfServerRequest.subParams,formattedDate,toMonth,isRestore,"");
				
					}
				if(subscriptionType.equals("SixMonthly")){
					     c.setTime(date);
					     // Six-month plans end six calendar months after today.
					     c.add(Calendar.MONTH, 6);
					     Date nextMonth = c.getTime();
					     Log.d("#next month:",String.valueOf(nextMonth));
					     String toMonth = df.format(nextMonth);
					     Log.d("#Todays Date",formattedDate);
					     Log.d("#NextMonth",toMonth);
					     Log.d("#isRestore", String.valueOf(isRestore));
				
					     db.insertSubscriptionFailedData(PdfServerRequest.subParams,formattedDate,toMonth,isRestore,"");
				
					}
				
				if(subscriptionType.equals("ThreeMonthly")){
				     c.setTime(date);
				     // Three-month plans end three calendar months after today.
				     c.add(Calendar.MONTH, 3);
				     Date nextMonth = c.getTime();
				     Log.d("#next month:",String.valueOf(nextMonth));
				     String toMonth = df.format(nextMonth);
				     Log.d("#Todays Date",formattedDate);
				     Log.d("#NextMonth",toMonth);
				     Log.d("#isRestore", String.valueOf(isRestore));
			
				     db.insertSubscriptionFailedData(PdfServerRequest.subParams,formattedDate,toMonth,isRestore,"");
			
				}
				
				Log.d("#subscriptionType is : ",subscriptionType);
				if(subscriptionType.equals("Yearly")){
					     c.setTime(date);
					     // Yearly plans end one calendar year after today.
					     c.add(Calendar.YEAR, 1);
					     Date nextYear = c.getTime();
					     Log.d("#next year:",String.valueOf(nextYear));
					     String toYear = df.format(nextYear);
				
					     Log.d("#PurchaseReceipt",PdfServerRequest.subParams);
					     Log.d("#Todays Date",formattedDate);
					     Log.d("#NextYear",toYear);
					     Log.d("#isRestore", String.valueOf(isRestore));
				
					     db.insertSubscriptionFailedData(PdfServerRequest.subParams,formattedDate,toYear,isRestore,"");
				
					}
				}}else
				{

				if (response != null) {

					// On restore, "invalid" selects the credentials dialog; any other response
					// goes to the parser.
					if (response.equals("invalid")) {

						displayErrorAlert();
					}

					else {

						// A response that parses as successful returns RESULT_FIRST_USER to the
						// caller before finishing.
						if (ResponseParser.parseAuthenticateUserResponse(response)) {
							setResult(Activity.RESULT_FIRST_USER);
							finish();

						}

					}

				}
			}

			Log.d("SubscriptionScreen", "Response is = " + response);

			((AppDelegate) getApplication()).setRefresh(true);

			// The screen closes on every path, including failures that only logged.
			finish();

		}

	}

}
