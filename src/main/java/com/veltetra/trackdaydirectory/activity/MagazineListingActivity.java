/*
 * Shows a grid of magazine editions for one category, with a rotating footer banner, a masthead
 * image, and a right-hand drawer of categories plus sign-in and support actions. initUI reads the
 * launch extras and adds either a news feed fragment or a MagazineFragment; that fragment filters
 * the editions and binds a RecyclerLibraryAdapter to the activity's own RecyclerView. The adapter
 * opens a preview dialog for editions not yet on disk. It downloads and unpacks issues and
 * previews with AsyncTasks, and decrypts downloaded issues before handing them to the PDF viewer.
 * Two timers run for the activity's life: one saves the listing for offline use every ten seconds,
 * and one swaps the banner every five seconds. Much state is shared through fields and through
 * static members of other activities, so the order of setup in initUI matters.
 */
package com.veltetra.trackdaydirectory.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.adapters.DrawerListAdapter;
import com.veltetra.trackdaydirectory.adapters.SolventViewHolders;
import com.veltetra.trackdaydirectory.billing.IabHelper;
import com.veltetra.trackdaydirectory.billing.Purchase;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.db.AppDBManager;
import com.veltetra.trackdaydirectory.model.Advertisement;
import com.veltetra.trackdaydirectory.model.Category;
import com.veltetra.trackdaydirectory.model.DynamicText;
import com.veltetra.trackdaydirectory.model.PdfInfo;
import com.veltetra.trackdaydirectory.model.ScrollingAdds;
import com.veltetra.trackdaydirectory.util.Decompress;
import com.veltetra.trackdaydirectory.util.LazyListAdapter;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;
import com.veltetra.trackdaydirectory.util.OnecomsOfflineDataManager;
import com.veltetra.trackdaydirectory.util.PdfServerRequest;
import com.veltetra.trackdaydirectory.util.ResponseParser;
import com.veltetra.trackdaydirectory.util.Utility;
import com.veltetra.trackdaydirectory.util.ViewPagerAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineListingActivity extends AppCompatActivity implements View.OnClickListener{

	public static final String SERVER_ERROR_MESSAGE = "Fault error at server.";
	public static final String SERVER_ERROR_TITLE = "Server error";
	public static final String CONNECTION_ERROR_TITLE = "Connection error";
	public static final String CONNECTION_ERROR_MESSAGE = "Error occured while connecting to server. \nPlease try again.";
	public static final String MSG_OK_TEXT = "OK";
	public static boolean isFullAdd = false;
	private ProgressDialog authenticating;
	private OneComAppPrefs appPrefs;
	Category category;
	AppDBManager db;
	private Context context;
	RecyclerLibraryAdapter libAdapter;
	private ArrayList<PdfInfo> brochureListing;
	private List<PdfInfo> tempBrochureListing = new ArrayList<PdfInfo>();
	private Advertisement advertisement;
	String productId;
	private String imageurl;
	public WebView addView;
	public WebView preWebView;
	public ProgressBar activityIndicator;
	private Timer toggleAdvertisements;
	private Timer saveDataOffline;
	public ViewPager preView;
	private OnecomsOfflineDataManager offlineDataManager;
	public static boolean isAddDisplayed = false;
	/**
	 * Shared static list of advertisements. showAdvertisement clears and refills it, the banner
	 * touch handler and addToggleImages look ads up in it by name, and copies of it are passed to
	 * each MagazineFragment.
	 */
	public static ArrayList<Advertisement> advertisementImagesCache = null;
	private String advertisementId;
	private String url;
	WebView wb;
	/**
	 * Index into addImages of the next banner to show. addToggleImages shows the entry at this
	 * index, then advances it, and wraps it to zero once it passes the last entry.
	 */
	private int imgCurrentNo = 0;
	public ArrayList<Category> dynCategoryDetails = new ArrayList<Category>();
	ImageView apazineLogo;
	private String uname;
	private String pass;
	/**
	 * Starts as "NEW", but the adapter constructor, userLogin and logOutUser each overwrite it
	 * from preferences before the server call that uses it.
	 */
	private String guid = "NEW";
	private String regId = "";
	RecyclerView recyclerView;
	public LinearLayout homeLayout,backIssueLayout;
	Boolean isFeatured = false;
	int ivRuntimeHeight = 0;
	Dialog dialog;
	EditText edtEmail,edtPassword;
	boolean isFromPreview = false;
	/**
	 * Read once, when the activity object is built. Every preview, download and masthead path
	 * below is built on this string.
	 */
	String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
	private int height = 0, width = 0;
	GridLayoutManager layoutManager;

	public Boolean isFileDownloaded = false;
	File pdfFile;
	File previewFile;
	ArrayList<PdfInfo> resultArrayList;
	final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
	private ImageLoaderConfiguration config;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	ImageView btnReplace, btnInvokeDelete;
	private ImageView btnDelete;
	final int TYPE_ITEM = 1; // Declaring Variable to Understand which View is being worked on
	boolean isTablet = false;
	private boolean readyToDelete = false;
	private boolean isDeleteOperation = false;
	public Button downloadButton, subscribeButton;
	public TextView price, modifiedDate;
	/**
	 * Copied from the static field of CustomPDFViewerActivity when this activity is constructed,
	 * so later changes to that field are not seen here. It may be null, and each subscription
	 * intent checks for that before reading labels from it.
	 */
	public DynamicText text = CustomPDFViewerActivity.text;
	String deviceType;
	IabHelper mHelper;
	int imageListSize;
	ArrayList<String> skuItems = new ArrayList<String>();
	ImageView leftSideMenuicon, rightSideMenuIcon;
	private TextView tvDrawerForgottenPassword,
			tvDrawerRefreshApp,tvDrawerSignOut,
			tvDrawerAppInstructions,
			tvDrawerAppSupport,tvDrawerContactUs,
			tvDrawerRestorePurchases, tvDrawerViewCategories, tvMnu, tvSetSignInTitle,
			tvScrch,tvDrawerMyLibrary,tvDrawerScanQr,tvDrawerCreateAccount,tvNewsFeed,signInContent,tvCat ;

	public LinearLayout menuLayout;
	public LinearLayout newsFeedLayout;
	public LinearLayout categoriesLayout;

	private TextView categoriesMenuTextView;
	private TextView searchMenuTextView;
	private TextView scanQRMenuTextView;


	LinearLayout signInLayout, signOutLayout;
	private TextView tvDrawerSignIn;
	TextView tvHeadingSeeMoreBrochures, tvNoBrochuresFound;
	/**
	 * Decoded footer banners that initAddImages builds from the scrolling image folder.
	 * addToggleImages reads them on the UI thread, and onPause empties the list.
	 */
	private ArrayList<ScrollingAdds> addImages = new ArrayList<ScrollingAdds>(
			0);
	private String TAG = "CustomPDFViewerActivity";

	// Views for the drawer
	public DrawerLayout drawer;
	public ListView rightDrawerListView;
	public android.support.v7.app.ActionBarDrawerToggle mDrawerToggle;
	public Toolbar toolbar;

	/**
	 * Set by getResultArrayList, and true only for the "My Library" selection. When true, the
	 * adapter shows every row as downloaded and MagazineFragment shows the delete toggle.
	 */
	Boolean isLibrary = false;

	// Periodically stores the listing for offline use while a network is available and it holds editions
	TimerTask SaveOfflineData = new TimerTask() {
		@Override
		public void run() {
			// Skips the save when the listing is null, is empty, or the device is offline. This
			// runs on the Timer's own thread, not on the UI thread.
			if (pdfInfos != null && pdfInfos.size() > 0 && ((AppDelegate) getApplication()).isNetworkAvailable(MagazineListingActivity.this)) {
				// Tablet and phone make the same call, so isTablet does not change what is stored.
				if (isTablet) {
					offlineDataManager.saveDataAsOfflineForPhone(pdfInfos);
				} else {
					offlineDataManager.saveDataAsOfflineForPhone(pdfInfos);
				}
			}
		}
	};

	TimerTask ToggleAdds = new TimerTask() {
		@Override
		public void run() {
			// Timer callbacks run on a background thread, so the banner swap is posted to the UI
			// thread, where addToggleImages can safely touch the WebView.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addToggleImages();
				}
			});
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine_list);
		appPrefs = OneComAppPrefs.getSingleInstance();
		db = new AppDBManager(this);
		// initUI needs appPrefs and db already set, because setDrawer reads preferences and the
		// adapter's delete and download paths use the database.
		initUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the decoded banners makes the toggle timer hide the banner. Only the download
		// thread started by showAdvertisement in initUI refills this list, so the banner stays
		// hidden after a pause until the activity is recreated.
		addImages.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers were created in initUI. Cancelling them stops the offline save and the
		// banner swap from touching this activity after it is gone.
		saveDataOffline.cancel();
		toggleAdvertisements.cancel();
	}

	private void initUI() {
		Bundle extras = getIntent().getExtras();
		toolbar = (Toolbar) findViewById(R.id.com_toolbar);

		menuLayout = (LinearLayout) toolbar.findViewById(R.id.layout_menu);
		menuLayout.setOnClickListener(this);

		newsFeedLayout = (LinearLayout) toolbar.findViewById(R.id.layout_news_feed);
		newsFeedLayout.setOnClickListener(this);

		homeLayout = (LinearLayout) toolbar.findViewById(R.id.layout_home);
		homeLayout.setOnClickListener(this);

		backIssueLayout = (LinearLayout) toolbar.findViewById(R.id.layout_back_issues);
		backIssueLayout.setOnClickListener(this);

		categoriesLayout = (LinearLayout) toolbar.findViewById(R.id.layout_view);
		categoriesLayout.setOnClickListener(this);

		// Without extras no fragment is added, the toolbar items keep the visibility given by the
		// layout, and the grid is left with no adapter.
		if (extras != null) {

			menuLayout.setVisibility(View.VISIBLE);
			newsFeedLayout.setVisibility(View.GONE);
			homeLayout.setVisibility(View.VISIBLE);


			// This local Category hides the field of the same name, so only the fragment arguments
			// receive it.
			Category category = extras.getParcelable("Category");
			advertisementImagesCache = (ArrayList<Advertisement>) extras.getSerializable("adv");

			// pdfInfos is also read by the offline-save timer, and onClick puts it back into the
			// relaunch intents for forgot password and contact us.
			pdfInfos =(ArrayList<PdfInfo>) extras.getSerializable("PdfInfo");

			String str = extras.getString("newsFeed");
			String forGotPass = extras.getString("forgotPassword");
			String contactUs = extras.getString("contactUs");


			// The "newsFeed" extra is set by the forgot password and contact us actions in
			// onClick, which relaunch this activity. Each flag string goes into the fragment
			// arguments as both key and value; for example "forgotPassword" is stored under the
			// key "forgotPassword".
			if (str != null && str.equals("newsFeed")) {

				FragmentManager fragManager = getSupportFragmentManager();
				FragmentTransaction fragTransact = fragManager.beginTransaction();

				Fragment newsFragment = new NewsFeedFragment();

				Bundle bundleObj = new Bundle();
				if(forGotPass != null) {
					if (!forGotPass.equals("")) {
						bundleObj.putString(forGotPass, forGotPass);
						newsFragment.setArguments(bundleObj);
					}
				}
				if(contactUs != null) {
					if (!contactUs.equals("")) {
						bundleObj.putString(contactUs, contactUs);
						newsFragment.setArguments(bundleObj);
					}
				}

				// A web feed request passes the feed object through unchanged, together with a
				// "webFeed" marker, in the same arguments bundle as any flag above.
				if (extras.containsKey("webFeed")) {

					bundleObj.putString("webFeed", "webFeed");
					bundleObj.putSerializable("webFeedObj", (Serializable) extras.get("webFeedObj"));
					newsFragment.setArguments(bundleObj);

				}

				fragTransact.add(R.id.mainContainer, newsFragment, "NewsFeed");
				fragTransact.addToBackStack("NewsFeed");
				fragTransact.commit();

			} else {
				// In the listing branch the menu item is hidden and the news feed item is shown,
				// so the user can move from the editions to the feed.
				menuLayout.setVisibility(View.GONE);
				newsFeedLayout.setVisibility(View.VISIBLE);
				homeLayout.setVisibility(View.VISIBLE);

				FragmentTransaction fragTransact = getSupportFragmentManager().beginTransaction();
				Fragment magazineFragment = new MagazineFragment();

				Bundle bundleObj = new Bundle();
				bundleObj.putParcelable("Category", category);
				if(advertisementImagesCache!= null){
					// A copy is passed because showAdvertisement, called later in this method,
					// clears the shared cache list in place. Without the copy, the arguments would
					// hold that same list and lose its contents.
					ArrayList<Advertisement> adv = new ArrayList<>(advertisementImagesCache);
					bundleObj.putSerializable("adv", adv);
				}
				bundleObj.putSerializable("PdfInfo", pdfInfos);
				magazineFragment.setArguments(bundleObj);

				fragTransact.add(R.id.mainContainer, magazineFragment, "Magazine");
				fragTransact.addToBackStack("Magazine");
				// commit() runs the transaction later on the UI thread. That is why
				// MagazineFragment.onCreateView can use recyclerView, layoutManager and
				// tvHeadingSeeMoreBrochures, which are only assigned further down in this method.
				fragTransact.commit();

			}
		}

		offlineDataManager = OnecomsOfflineDataManager.getSingleInstance();
		saveDataOffline = new Timer();
		// A delay of 0 and a period of 10 000 ms: the first save attempt runs at once, then again
		// every ten seconds until onDestroy cancels the timer.
		saveDataOffline.schedule(SaveOfflineData, 0L, 10 * 1000);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		toolbar  = (Toolbar)findViewById(R.id.com_toolbar);
		setSupportActionBar(toolbar);
		setDrawer();
		apazineLogo =(ImageView) findViewById(R.id.apazineLogo);
		File dir = getDataFolder(this);
		final File file = new File(dir,"masthead.png");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// When the masthead is already in the data folder it is decoded at once. Otherwise
		// DownloadMastheadLogo fetches it and sets the image when done.
		if(file.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			apazineLogo.setImageBitmap(myBitmap);
		}else {
			DownloadMastheadLogo dml = new DownloadMastheadLogo();
			dml.execute();
		}

		tvHeadingSeeMoreBrochures = (TextView)findViewById(R.id.tvHeadingSeeMoreBrochures);
		recyclerView = (RecyclerView) findViewById(R.id.see_more_recycler_view);

		// Three grid columns on tablets and two on phones. Both branches lock the screen to
		// portrait.
		if(isTablet == true){
			 layoutManager = new GridLayoutManager(this, 3);
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else {
			 layoutManager = new GridLayoutManager(this, 2);
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		addView = (WebView) findViewById(R.id.smallAddView);
		if (isTablet) {
			// The banner WebView is sized from the screen width. For example, a 1600 px wide
			// tablet gives (int)(1600 × 0.9) = 1440 px, and a 1080 px phone gives (int)(1080 ×
			// 0.97) = 1047 px.
			int tabAddsWidth = (int) (getResources().getDisplayMetrics().widthPixels * .9);
			addView.getLayoutParams().width = tabAddsWidth;
		} else {
			int tabAddsWidth = (int) (getResources().getDisplayMetrics().widthPixels * .97);
			addView.getLayoutParams().width = tabAddsWidth;
		}
		addView.setHorizontalScrollBarEnabled(false);
		WebSettings settings = addView.getSettings();
		settings.setJavaScriptEnabled(true);
		addView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press starts an action. The handler returns true for every event, so
				// the WebView itself never scrolls or follows links.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(((AppDelegate) getApplicationContext()).isNetworkAvailable(MagazineListingActivity.this)){
						// The tag holds the file name of the banner now shown, set by
						// addToggleImages. It is matched against each cached advertisement's name
						// to pick that ad's link and id. When nothing matches, url keeps whatever
						// an earlier tap left in it.
						String filename = (String) addView.getTag();
						if (advertisementImagesCache != null) {
							int advertisementCacheSize = advertisementImagesCache.size();
							for (int i = 0; i < advertisementCacheSize; i++) {
								Advertisement advertisement = advertisementImagesCache.get(i);
								if (advertisement.getName().equals(filename)) {
									url = advertisement.getImageURL();
									advertisementId = advertisement.getId();
								}
							}
						}
						// A non-empty link opens WebViewActivity with the link and the
						// advertisement id. An empty link leads to the subscription screen, but
						// only when subscriptions are enabled, a network is available and billing
						// is supported.
						if(url != null){
							if(!url.equals("")){
								Intent intent = new Intent();
								intent.putExtra("url", url);
								intent.putExtra("id", advertisementId);
								intent.setClass(MagazineListingActivity.this, WebViewActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}else if(url!=null){
								if(url.equals("")){
									if(Constants.isSubscription){
										if(((AppDelegate) getApplicationContext()).isNetworkAvailable(MagazineListingActivity.this)){
											if(CustomPDFViewerActivity.isBillingSupported){
												Intent intent = new Intent(MagazineListingActivity.this, SubscriptionScreen.class);
												if(text != null){
													intent.putExtra("SubscriptionText1", text.getSubscriptionText1());
													intent.putExtra("SubscriptionText2", text.getSubscriptionText2());
													intent.putExtra("LoginText1", text.getLoginText1());
													intent.putExtra("LoginText2",text.getLoginText2());
													intent.putExtra("UserName", text.getUsernameLabel());
													intent.putExtra("Password", text.getPasswordLabel());
													intent.putExtra("ForgotPasswordUrl", text.getForgotPasswordUrl());
												}
												startActivity(intent);
											}else{
												complain(getResources().getString(R.string.billingError));
											}
										}else{
											Utility.alert("Network connection not available.", MagazineListingActivity.this);
										}
									}
								}
							}
						}
					}else {
						Utility.alert("Connection Error.Please Try Again Later.",MagazineListingActivity.this);
					}
				}
				return true;
			}
		});
		// In landscape the banner is hidden and the grid's margins are zeroed so it fills the
		// freed space. addToggleImages repeats this check on each tick.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			addView.setVisibility(View.VISIBLE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			addView.setVisibility(View.GONE);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
			mlp.setMargins(0,0,0,0);
		}
		// showAdvertisement starts the background download before the toggle timer starts. Until
		// the first footer images are decoded, each tick finds addImages empty and keeps the
		// banner hidden.
		showAdvertisement();
		toggleAdvertisements = new Timer();
		toggleAdvertisements.schedule(ToggleAdds, 0L, 5 * 1000);

	}
	ArrayList<PdfInfo> pdfInfos ;
	@Override
	public void onBackPressed() {

		// With a single back stack entry, popping it would remove the only fragment and leave the
		// container empty, so the activity finishes instead.
		if(getSupportFragmentManager().getBackStackEntryCount() == 1){
			finish();
		}else {
			super.onBackPressed();

		}
	}

	/**
	 * Returns the folder that holds the masthead image. This is a fixed folder on external
	 * storage, created when missing, or the app's internal files folder when storage is not
	 * mounted or the folder could not be made.
	 */
	public File getDataFolder(Context context) {
		File dataDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dataDir = new File(Environment
					.getExternalStorageDirectory(), "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Masthead/");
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
	 * Displays an error alert.
	 * @param msg
	 */
	void complain(String msg) {
		Utility.alert("Error: " + msg, this);
	}

	/**
	 * Runs only when online. It reloads the advertisement list from offline storage, then a
	 * background thread downloads each image into the footer or full-screen folder according to
	 * the ad's type. After each ad it rescans the footer folder.
	 */
	public void showAdvertisement() {

		if(advertisementImagesCache!=null){
			advertisementImagesCache.clear();
		}
		if(((AppDelegate) getApplication()).isNetworkAvailable(getApplicationContext())) {
			advertisementImagesCache = offlineDataManager.getOfflineImagesForPhone();
			if (advertisementImagesCache.size() > 0 && advertisementImagesCache != null) {
				imageListSize = advertisementImagesCache.size();
				Thread download = new Thread(new Runnable() {

					public void run() {
						for (int i = 0; i < imageListSize; i++) {
							// advertisement and imageurl are activity fields, and this thread
							// writes them on every pass of the loop.
							advertisement = advertisementImagesCache.get(i);
							imageurl = "http://publisher.example/version5/advertisementImages/0c05ae5ca03c1b0741e4f59d5f566d43/" + advertisement.getName();
							URL url = null;
							try {
								url = new URL(imageurl);
								HttpURLConnection connection = (HttpURLConnection) url.openConnection();
								connection.setRequestMethod("GET");
								connection.connect();
								// Ads whose type is neither "FooterAdvertisement" nor "Fullscreen"
								// are requested but not saved, and initAddImages still runs after
								// them.
								if (advertisement.getType().equals("FooterAdvertisement")) {
									String PATH = Constants.SCROLLING_IMAGE_PATH + "/";
									File file = new File(PATH);
									file.mkdirs();
									String fileName = advertisement.getName();
									File outputFile = new File(file, fileName);
									FileOutputStream fos = new FileOutputStream(outputFile);
									InputStream is = connection.getInputStream();
									byte[] buffer = new byte[1024];
									int len1 = 0;
									while ((len1 = is.read(buffer)) != -1) {
										fos.write(buffer, 0, len1);
									}
									fos.close();
									is.close();
								}
								if (advertisement.getType().equals("Fullscreen")) {
									String PATH = Constants.BIG_IMAGE_PATH + "/";
									File file = new File(PATH);
									file.mkdirs();
									String fileName = advertisement.getName();
									File outputFile = new File(file, fileName);
									FileOutputStream fos = new FileOutputStream(outputFile);
									InputStream is = connection.getInputStream();
									byte[] buffer = new byte[1024];
									int len1 = 0;
									while ((len1 = is.read(buffer)) != -1) {
										fos.write(buffer, 0, len1);
									}
									fos.close();
									is.close();
								}

								// Called after each advertisement rather than once at the end, so
								// banners can appear as soon as the first footer image is on disk.
								// An IOException skips only the current advertisement; the loop
								// goes on to the next.
								initAddImages();
							} catch (IOException e) {
								Log.e(TAG, "Exception occured while saving advertisements to sd card");
							}
						}
					}
				});

				download.start();

			}
		}
	}

	/**
	 * Rebuilds addImages from every file in the scrolling image folder. Each file is decoded into
	 * a drawable, and its name, file URL and intrinsic size are recorded. This method is
	 * synchronized with addToggleImages on the activity, so the UI thread never reads the list
	 * while this background thread rebuilds it.
	 */
	private synchronized void initAddImages() {
		File dir = new File(Constants.SCROLLING_IMAGE_PATH + "/");
		File files[] = dir.listFiles();
		int numberOfImages;
		// listFiles gives null when the folder is missing, and the current list is then kept as it
		// is.
		if(files!= null) {
			CustomPDFViewerActivity.LOG.debug("Adding scrolling advertisements to Arraylist");
			numberOfImages = files.length;
			addImages.clear();
			for (int i = 0; i < numberOfImages; i++) {
				ScrollingAdds adds = new ScrollingAdds();
				Bitmap b = BitmapFactory.decodeFile(files[i].getAbsolutePath());
				Drawable d = new BitmapDrawable(getResources(), b);
				adds.setDraw(d);
				adds.setImageName(files[i].getName());
				adds.setUrl("file://" + files[i].getAbsolutePath());
				adds.setHeight(d.getIntrinsicHeight());
				adds.setWidth(d.getIntrinsicWidth());
				addImages.add(adds);
			}
			CustomPDFViewerActivity.LOG.debug(" Done Adding scrolling advertisements to Arraylist");
		}
	}
	/**
	 * Shows the banner at imgCurrentNo, then advances the index. With three decoded images the
	 * ticks show 0, 1 and 2. On the next tick 3 > 2, so the index resets to 0, image 0 is shown,
	 * and 1 is left for the tick after.
	 */
	public synchronized void addToggleImages() {
		int viewHeight;
		if (addImages != null) {
			if (addImages.size() > 0) {
				if (imgCurrentNo > addImages.size() - 1) {
					imgCurrentNo = 0;
					// The tag lets the touch handler find the matching advertisement. The image
					// height in the generated page is 130 px on tablets and 90 px on phones.
					addView.setTag(addImages.get(imgCurrentNo).getImageName());
					if(isTablet) {
						viewHeight = 130;
					}else {
						viewHeight = 90;
					}
					String fileName = addImages.get(imgCurrentNo).getUrl();
					addView.setVisibility(View.VISIBLE);
					if (advertisementImagesCache != null) {
						int advertisementCacheSize = advertisementImagesCache.size();
						for (int j = 0; j < advertisementCacheSize; j++) {
							Advertisement advertisement = advertisementImagesCache.get(j);
							if (addImages.get(imgCurrentNo).getImageName().equals(advertisement.getName())) {
								// A background value of a single space means no colour. In that
								// case the page body has no background and the WebView is made
								// transparent; otherwise the stored colour is written into the
								// body style.
								if (!advertisement.getImageBackground().equals(" ")) {
									String html = "<html><body style='margin:0;padding:0;background-color:" + advertisement.getImageBackground() + "'><div style='width:100%;height:100%;text-align:center;'><img  src=\"" + fileName + "\" height='" + viewHeight + "'></div></body></html>";
									addView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
								} else {
									String html = "<html><body style='margin:0;padding:0'><div style='width:100%;height:100%;text-align:center;'><img  src=\"" + fileName + "\" height='" + viewHeight + "'></div></body></html>";
									addView.setBackgroundColor(Color.TRANSPARENT);
									addView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
								}
							}
						}
					}
					addView.invalidate();
					imgCurrentNo++;
				} else {
					addView.setTag(addImages.get(imgCurrentNo).getImageName());
					if(isTablet) {
						viewHeight = 130;
					}else {
						viewHeight = 90;
					}
					String fileName = addImages.get(imgCurrentNo).getUrl();
					addView.setVisibility(View.VISIBLE);
					if (advertisementImagesCache != null) {
						int advertisementCacheSize = advertisementImagesCache.size();
						for (int j = 0; j < advertisementCacheSize; j++) {
							Advertisement advertisement = advertisementImagesCache.get(j);
							if (addImages.get(imgCurrentNo).getImageName().equals(advertisement.getName())) {
								if (!advertisement.getImageBackground().equals(" ")) {
									String html = "<html><body style='margin:0;padding:0;background-color:" + advertisement.getImageBackground() + "'><div style='width:100%;height:100%;text-align:center;'><img  src=\"" + fileName + "\" height='" + viewHeight + "'></div></body></html>";
									addView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
								} else {
									String html = "<html><body style='margin:0;padding:0'><div style='width:100%;height:100%;text-align:center;'><img  src=\"" + fileName + "\" height='" + viewHeight + "'></div></body></html>";
									addView.setBackgroundColor(Color.TRANSPARENT);
									addView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
								}
							}
						}
					}
					addView.invalidate();
					imgCurrentNo++;
				}
				// In portrait the grid's margins are left as they are; only landscape hides the
				// banner and zeroes them.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					ViewGroup.MarginLayoutParams layoutParams=
							(ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();

				}else if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
					addView.setVisibility(View.GONE);
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();

					mlp.setMargins(0,0,0,0);
				}

			} else {
				// With no decoded banners the ad view is hidden and the grid takes its space.
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
				mlp.setMargins(0,0,0,0);

				addView.setVisibility(View.GONE);
			}
		} else {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
			mlp.setMargins(0,0,0,0);

			addView.setVisibility(View.GONE);

		}

	}
	/**
	 * Builds the list for one drawer category. "Display All" copies every edition, "My Library"
	 * reads the saved magazines from the database, "Free" keeps editions with an empty identifier,
	 * and any other name keeps editions whose category equals it. Each branch also sets isLibrary.
	 * A null or empty input returns an empty list without touching the database or isLibrary, even
	 * for "My Library".
	 */
	private ArrayList<PdfInfo> getResultArrayList(ArrayList<PdfInfo> pdfList, String category) {

		ArrayList<PdfInfo> tempPdfInfo = new ArrayList<PdfInfo>();
		ArrayList<PdfInfo> libPdf = new ArrayList<PdfInfo>();
			int count = 0;
			if (pdfList != null) {
				if (pdfList.size() > 0) {
					switch (category) {
						case "Display All":
							isLibrary = false;
							tempPdfInfo.addAll(pdfList);
							break;
						case "My Library":
							libPdf = db.getMagazines();
							isLibrary = true;
							tempPdfInfo.addAll(libPdf);
							break;

						case "Free":
							isLibrary = false;
							for (int i = 0; i < pdfList.size(); i++) {
								// Inserting at count++ appends in order, so three matches land at
								// positions 0, 1 and 2.
								if (pdfList.get(i).getIdentifier().equals("")) {
									tempPdfInfo.add(count++, pdfList.get(i));
								}
							}
							break;

						default:
							isLibrary = false;
							for (int i = 0; i < pdfList.size(); i++) {
								if (pdfList.get(i).getCategory().equals(category)) {
									tempPdfInfo.add(count++, pdfList.get(i));
								}
							}
							break;
					}
				}
			}

		return tempPdfInfo;
	}

	/**
	 * Binds the drawer's views and listeners, and shows sign-in or sign-out from the stored
	 * "isLogin" flag, where 1 means signed in. The toolbar navigation click calls this method
	 * again, which rebinds every listener and replaces the drawer toggle.
	 */
	private void setDrawer() {
		drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
		leftSideMenuicon = (ImageView) findViewById(R.id.left_side_menu_icon);
		leftSideMenuicon.setOnClickListener(this);
		rightSideMenuIcon = (ImageView) findViewById(R.id.right_side_menu_icon);
		rightSideMenuIcon.setOnClickListener(this);

		signInLayout = (LinearLayout) findViewById(R.id.signInLayout);
		signOutLayout = (LinearLayout) findViewById(R.id.signOutLayout);

		tvDrawerSignIn = (TextView) findViewById(R.id.tvSignInButton);
		tvDrawerSignIn.setOnClickListener(this);
		tvDrawerSignOut = (TextView) findViewById(R.id.tvSignOutButton);
		tvDrawerSignOut.setOnClickListener(this);
		tvSetSignInTitle = (TextView) findViewById(R.id.setSignInTitle);
		signInContent = (TextView) findViewById(R.id.signInContent);

		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		// The field accepts visible-password input, while PasswordTransformationMethod masks what
		// is typed.
		edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		edtPassword.setTransformationMethod(new PasswordTransformationMethod());

		rightDrawerListView = (ListView) findViewById(R.id.right_drawer);
		setRightDrawerList();

		if (getSharedPreferences("com.veltetra.trackdaydirectory", Context.MODE_PRIVATE).getInt("isLogin", 0) == 1) {
			tvSetSignInTitle.setText("Sign Out");
			signInLayout.setVisibility(View.GONE);
			signOutLayout.setVisibility(View.VISIBLE);
		} else {
			tvSetSignInTitle.setText("Sign In");
			signInLayout.setVisibility(View.VISIBLE);
			signOutLayout.setVisibility(View.GONE);
		}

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

		if (Constants.isSubscription) {
			tvDrawerRestorePurchases.setVisibility(View.VISIBLE);
		} else {
			tvDrawerRestorePurchases.setVisibility(View.GONE);
		}

		// The sign-in text and field hints come from app preferences; a missing key gives an empty
		// string.
		if (appPrefs.getAppPrefs() != null) {
			signInContent.setText(appPrefs.getAppPrefs().getString("signInContent", ""));
			edtEmail.setHint(appPrefs.getAppPrefs().getString("edtEmail", ""));
			edtPassword.setHint(appPrefs.getAppPrefs().getString("edtPassword", ""));
		}

		mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name) {
			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
		};
		mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-running setDrawer creates a new toggle; it is then attached to the drawer and
				// synced with the drawer's current state.
				setDrawer();
				drawer.setDrawerListener(mDrawerToggle);
				getSupportActionBar().setHomeButtonEnabled(true);
				mDrawerToggle.syncState();
			}
		});
	}

	/**
	 * The items are built from CustomPDFViewerActivity.lstCategoryDetails. The click handler uses
	 * the tapped position directly as an index into that same list and shows a MagazineFragment
	 * for that category. It passes the fragment a copy of the advertisement cache and
	 * CustomPDFViewerActivity.pdfInfoCache as the listing.
	 */
	public void setRightDrawerList() {
		DrawerListAdapter adapterRight = new DrawerListAdapter(this,
				Utility.getRightDrawerListItems(this, CustomPDFViewerActivity.lstCategoryDetails));
		rightDrawerListView.setAdapter(adapterRight);
		adapterRight.notifyDataSetChanged();
		rightDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawer.closeDrawers();
				try {
					if (CustomPDFViewerActivity.lstCategoryDetails != null
							&& CustomPDFViewerActivity.lstCategoryDetails.size() > 0) {
						Category categoryObj = CustomPDFViewerActivity.lstCategoryDetails.get(position);
						if (categoryObj != null) {
							menuLayout.setVisibility(View.GONE);
							newsFeedLayout.setVisibility(View.VISIBLE);
							newsFeedLayout.setClickable(true);
							homeLayout.setVisibility(View.VISIBLE);

							FragmentManager fragManager = getSupportFragmentManager();
							FragmentTransaction fragTransact = fragManager.beginTransaction();
							Fragment magazineFragment = new MagazineFragment();

							Bundle bundle = new Bundle();
							if (advertisementImagesCache != null) {
								ArrayList<Advertisement> advList = new ArrayList<>();
								advList.addAll(advertisementImagesCache);
								bundle.putSerializable("adv", advList);
							}
							bundle.putParcelable("Category", categoryObj);
							bundle.putSerializable("PdfInfo", CustomPDFViewerActivity.pdfInfoCache);
							magazineFragment.setArguments(bundle);

							// replace, unlike the add used in initUI, removes the current
							// fragment, while the back stack entry still lets the back key return
							// to it.
							fragTransact.replace(R.id.mainContainer, magazineFragment, "Magazine");
							fragTransact.addToBackStack("Magazine");
							fragTransact.commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		CustomPDFViewerActivity.LOG.debug("Set Right Drawer");
	}

	/**
	 * Binds PdfInfo entries to grid cells and owns the actions on them: opening a downloaded
	 * issue, the preview dialog with download or buy, and deletion. Its list is the same object as
	 * the activity's resultArrayList, so a removal through resultArrayList shows here after
	 * notifyDataSetChanged. Several of its fields hide activity fields of the same name.
	 */
	public class RecyclerLibraryAdapter extends RecyclerView.Adapter<SolventViewHolders> {

		private Context context;
		private ImageView btnDelete;
		private ImageLoaderConfiguration config;
		private ImageLoader imageLoader;
		private DisplayImageOptions imageOptions;
		private List<PdfInfo> tempBrochureListing = new ArrayList<PdfInfo>();
		Boolean isFeatured = false;
		int ivRuntimeHeight = 0;
		private boolean readyToDelete = false;
		private ArrayList<PdfInfo> brochureListing;


		public RecyclerLibraryAdapter(Context context , ArrayList<PdfInfo> pdfList) {
			this.brochureListing = pdfList;
			this.context = context;
			// The screen size goes into the activity's height and width fields, which later size
			// the preview dialog.
			height = context.getResources().getDisplayMetrics().heightPixels;
			width = context.getResources().getDisplayMetrics().widthPixels;
			isTablet = context.getResources().getBoolean(R.bool.isTablet);

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.memoryCacheSize(2 * 1024 * 1024)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			// ImageLoader is a process-wide singleton, and the library ignores init once a
			// configuration is set. Only the first configuration given to it takes effect, so the
			// later init calls here and in onCreateViewHolder change nothing after that.
			ImageLoader.getInstance().init(config);



			config = new ImageLoaderConfiguration.Builder(context)
					.imageDownloader(new BaseImageDownloader(context))
					.build();

			this.imageLoader = ImageLoader.getInstance();
			this.imageLoader.init(config);
			this.imageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.no_image)
					.showStubImage(R.drawable.loader_apazine)
					.cacheInMemory()
					.cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			appPrefs = OneComAppPrefs.getSingleInstance();
			// This guid is sent with the server delete call when a downloaded edition is removed.
			guid = appPrefs.getAppPrefs().getString("guid", "");
		}

		@Override
		public SolventViewHolders onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.solvent_list, null);
			SolventViewHolders rcv = new SolventViewHolders(layoutView,brochureListing,context);
			// The display options set here replace the constructor's. Once the first holder is
			// created, every thumbnail shows the loader image while loading, on an empty URL and
			// on failure, and is cached on disk only.
			config = new ImageLoaderConfiguration.Builder(context)
					.imageDownloader(new BaseImageDownloader(context))
					.build();

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loader_apazine)
					.showImageForEmptyUri(R.drawable.loader_apazine)
					.showImageOnFail(R.drawable.loader_apazine)
					.resetViewBeforeLoading(false)
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.build();

			return rcv;
		}

		@Override
		public void onBindViewHolder(final SolventViewHolders holder, final int position) {
			// Click listeners read the position captured at bind time. notifyDataSetChanged after
			// a removal rebinds every row, so each listener then gets its new index.
			holder.itemView.setTag(brochureListing.get(position));
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {


					// A downloaded issue is decrypted and opened by showLoader. Any other issue
					// gets the preview dialog, is marked previewed, and has its product id stored
					// in preferences with itself as the key.
					if (brochureListing.get(position).isDownloaded() == true) {
						File f = new File(brochureListing.get(position).getAbsolutePath());
						new showLoader().execute(f, brochureListing.get(position));
					} else {
						displayPreviewDialog(holder, "colOne", brochureListing.get(position)).show();
						brochureListing.get(position).setPreviewed(true);
						appPrefs.getAppPrefs().edit().putString(brochureListing.get(position).getProductId(), brochureListing.get(position).getProductId()).commit();

					}
				}


			});


			// Delete buttons are shown on every row while delete mode is on; the delete toggle in
			// onClick switches the mode.
			if (isDeleteOperation) {
				holder.deleteBtn.setVisibility(View.VISIBLE);
			} else {
				holder.deleteBtn.setVisibility(View.INVISIBLE);
			}
			// The "FREE" label appears only on free editions not yet downloaded. Downloaded rows,
			// and every row in the library view, hide the price and show the downloaded icon.
			if (brochureListing.get(position).isFree() && !brochureListing.get(position).isDownloaded()) {
				holder.cost.setText("FREE");
			}

			if (brochureListing.get(position).isDownloaded() || isLibrary){
				holder.cost.setVisibility(View.GONE);
				holder.costImage.setBackgroundResource(R.drawable.downloaded);
			}



			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {


					if (brochureListing.get(position).isDownloaded() == true) {
						File f = new File(brochureListing.get(position).getAbsolutePath());
						new showLoader().execute(f, brochureListing.get(position));
					} else {
						displayPreviewDialog(holder, "colOne", brochureListing.get(position)).show();
						brochureListing.get(position).setPreviewed(true);
						appPrefs.getAppPrefs().edit().putString(brochureListing.get(position).getProductId(), brochureListing.get(position).getProductId()).commit();

					}
				}

			});

			holder.pdfDate.setText(brochureListing.get(position).getModifiedDate());
			imageLoader = ImageLoader.getInstance();
			// The thumbnail URL is a fixed server folder plus the edition's thumbnail name. It is
			// drawn with the options last set by onCreateViewHolder.
			imageLoader.displayImage("http://publisher.example/version5//pdf/0c05ae5ca03c1b0741e4f59d5f566d43/thumbnail/android/" + brochureListing.get(position).getThumbImageName(), holder.image, imageOptions);


			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Online: the preferences key is removed, the local copy is deleted (a folder
					// recursively, a file directly), the edition is marked not downloaded, and a
					// background thread tells the server and deletes the database row. Offline:
					// only the database row is deleted, once, guarded by the isDelete flag.
					if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {
					appPrefs.getAppPrefs().edit().remove(brochureListing.get(position).getProductId()).commit();
						String path = brochureListing.get(position).getZipPath();
						File f = new File(path);
						Log.d("File path to save ::: ", path + " ::::: File exists ::: " + f.exists());
						CustomPDFViewerActivity.LOG.debug( "LazyListAdapterforTab......File path to save ::: ", path + " ::::: File exists ::: " + f.exists());
						// When nothing exists at the path, the disk, the server and the database
						// are left alone, yet the row is still removed from the list below.
						if (f.exists()) {
							if (f.isDirectory()) {
								CustomPDFViewerActivity.LOG.debug("\nLazyListAdapterForTab for ColOne."+"..."+brochureListing.get(position).getName()+"Zip is deleted in Delete Call.");
								ResponseParser.deleteDirectory(f);
								try {
									final PdfInfo pdfInfo = brochureListing.get(position);
									holder.deleteBtn.setVisibility(View.GONE);
									brochureListing.get(position).setIsDownloaded(false);
									setReadyToDelete(false);
									Thread delete = new Thread(new Runnable() {
										@Override
										public void run() {

											// The network call runs off the UI thread. productId
											// is an activity field written from this thread.
											try {
												productId =pdfInfo.getProductId();
												PdfServerRequest.deleteProduct(guid,productId);
												db.deleteMagazine(pdfInfo);
											} catch (ClientProtocolException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									});
									delete.start();
									libAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								if (f.delete()) {
									try {
										final PdfInfo pdfInfo = brochureListing.get(position);
										CustomPDFViewerActivity.LOG.debug("\nLazyListAdapterForTab for ColOne."+"..."+brochureListing.get(position).getName()+"PDF is deleted in Delete Call.");
										holder.deleteBtn.setVisibility(View.GONE);
										brochureListing.get(position).setIsDownloaded(false);
										setReadyToDelete(false);
										new Thread(new Runnable() {
											@Override
											public void run() {

												try {
													productId =pdfInfo.getProductId();
													PdfServerRequest.deleteProduct(guid,productId);
													db.deleteMagazine(pdfInfo);
												} catch (ClientProtocolException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										}).start();

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}
						}

					}else {

						if(!brochureListing.get(position).getIsDelete()){
							brochureListing.get(position).setIsDelete(true);
							PdfInfo pdfInfo = brochureListing.get(position);
							db.deleteMagazine(brochureListing.get(position));

						}

					}
					// brochureListing and resultArrayList are the same list here, so this drops
					// the tapped row. The size check keeps the call off an empty list.
					if(brochureListing.size()>0){
						resultArrayList.remove(position);
					}

					libAdapter.notifyDataSetChanged();
				}
			});





		}

		public void setReadyToDelete(boolean isReady) {
			this.readyToDelete = isReady;
		}

		@Override
		public int getItemCount() {
			// A null or empty list gives zero rows.
			return ((this.brochureListing != null) && (this.brochureListing.size() > 0)) ? this.brochureListing.size() : 0;
		}

		public Dialog displayPreviewDialog(SolventViewHolders holder, String whichCol, PdfInfo pdfInfo) {
			String serverPath = pdfInfo.getPdfFileServerPath();
			String pathServer[] = serverPath.split("/");
			String fileName = pathServer[pathServer.length - 1];
			fileName = fileName.replaceFirst("[.][^.]+$", "");

			dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.magzine_info_new);
			// The dialog takes 90% of the screen each way, and the pager and web view 71% of its
			// height. For example, on a 1080 × 1920 screen the dialog is 972 × 1728 and the
			// preview area is 1363 px high.
			dialog.getWindow().setLayout((int) (width * 0.9), (int) (height * 0.9));
			dialog.setCancelable(false);
			preView = (ViewPager) dialog.findViewById(R.id.cover);
			// isFromPreview tells DownloadFileFromURL to relabel this dialog's download button to
			// "View"; the close button clears it.
			isFromPreview = true;
			preWebView = (WebView) dialog.findViewById(R.id.cover_webview);
			preWebView.getSettings().setJavaScriptEnabled(true);
			preWebView.setHorizontalScrollBarEnabled(false);
			preWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			ViewGroup.LayoutParams params = preView.getLayoutParams();
			params.height = (int) (height * 0.71);
			preView.setLayoutParams(params);
			ViewGroup.LayoutParams paramsWebView = preWebView.getLayoutParams();
			paramsWebView.height = (int) (height * 0.71);
			preWebView.setLayoutParams(paramsWebView);
			preWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			preWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// When isPreviewAvailable is "0", touches are consumed so the placeholder
					// cannot be paged or scrolled. Any other value lets the view handle the touch.
					boolean returnValue = false;
					if (pdfInfo.isPreviewAvailable().equals("0")) {
						returnValue = true;
					} else {
						if (pdfInfo.isPreviewAvailable().equals("1")) {
						}
					}
					return returnValue;
				}
			});
			preView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean returnValue = false;
					if (pdfInfo.isPreviewAvailable().equals("0")) {
						returnValue = true;
					} else {
						if (pdfInfo.isPreviewAvailable().equals("1")) {
						}
					}
					return returnValue;
				}
			});
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.dimAmount = 0.7f;
			dialog.getWindow().setAttributes(lp);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			activityIndicator = (ProgressBar) dialog.findViewById(R.id.activityIndicator);
			String pathForImageFileFolder = extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo.getProductId() + "/";
			// listFiles gives null when the product's preview folder is missing. If the folder
			// exists, Preview.txt selects the image pager, ImageGallery.html selects the web view,
			// and otherwise the network and the preview flag decide.
			if (new File(pathForImageFileFolder).listFiles() != null) {
				if (new File(extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo.getProductId() + "/" + "Preview.txt").exists()) {
					preView.setVisibility(View.VISIBLE);
					preWebView.setVisibility(View.INVISIBLE);
					loadImagesInViewPager(pdfInfo, pathForImageFileFolder, null);
				} else {
					preView.setVisibility(View.INVISIBLE);
					preWebView.setVisibility(View.VISIBLE);
					fileName = fileName.replaceFirst("[.][^.]+$", "");
					if (new File(extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo.getProductId() + "/" + "ImageGallery.html").exists()) {
						preWebView.setBackgroundColor(Color.TRANSPARENT);
						preWebView.loadUrl("file://" + extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo.getProductId() + "/" + "ImageGallery.html");
					} else {
						// Online with preview flag "1", a cached thumbnail is shown at once if
						// present, and DownloadPreview fetches and unpacks the full preview to
						// replace it. Any other flag shows the stored no-preview image or the
						// bundled "preview.png". Offline shows "internetImage.png".
						if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {
							if (pdfInfo.isPreviewAvailable().equals("1")) {
								if (new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo.getProductId() + "/" + pdfInfo.getPdfThumbImage()).exists()) {
									preWebView.setBackgroundColor(Color.TRANSPARENT);
									preView.setVisibility(View.VISIBLE);
									preWebView.setVisibility(View.INVISIBLE);
									loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo.getProductId() + "/" + pdfInfo.getPdfThumbImage());
								}
								DownloadPreview dp = new DownloadPreview();
								dp.execute(pdfInfo, whichCol, holder);

							} else {
								if (new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + "android-nopreviewimage.jpg").exists()) {
									preView.setVisibility(View.VISIBLE);
									preWebView.setVisibility(View.INVISIBLE);
									loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + "android-nopreviewimage.jpg");
								} else {
									preWebView.setBackgroundColor(Color.WHITE);
									preView.setVisibility(View.VISIBLE);
									preWebView.setVisibility(View.INVISIBLE);
									loadImagesInViewPager(pdfInfo, null, "preview.png");
								}
							}
						} else {
							preWebView.setBackgroundColor(Color.WHITE);
							preView.setVisibility(View.VISIBLE);
							preWebView.setVisibility(View.INVISIBLE);
							loadImagesInViewPager(pdfInfo, null, "internetImage.png");
						}
					}
				}
			} else {
				// With no preview folder the same rules apply, except that the web view stays
				// visible while a download runs and no thumbnail is on disk.
				if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {
					if (pdfInfo.isPreviewAvailable().equals("1")) {
						preView.setVisibility(View.INVISIBLE);
						preWebView.setVisibility(View.VISIBLE);
						if (new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo.getProductId() + "/" + pdfInfo.getPdfThumbImage()).exists()) {
							preWebView.setBackgroundColor(Color.TRANSPARENT);
							preView.setVisibility(View.VISIBLE);
							preWebView.setVisibility(View.INVISIBLE);
							loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo.getProductId() + "/" + pdfInfo.getPdfThumbImage());
						}
						DownloadPreview dp = new DownloadPreview();
						dp.execute(pdfInfo, whichCol, holder);
					} else {
						if (new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + "android-nopreviewimage.jpg").exists()) {
							preView.setVisibility(View.VISIBLE);
							preWebView.setVisibility(View.INVISIBLE);
							loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + "android-nopreviewimage.jpg");
						} else {
							preWebView.setBackgroundColor(Color.WHITE);
							preView.setVisibility(View.VISIBLE);
							preWebView.setVisibility(View.INVISIBLE);
							loadImagesInViewPager(pdfInfo, null, "preview.png");
						}
					}
				} else {
					preView.setVisibility(View.VISIBLE);
					preWebView.setVisibility(View.INVISIBLE);
					loadImagesInViewPager(pdfInfo, null, "internetImage.png");
				}
			}
			downloadButton = (Button) dialog.findViewById(R.id.download);
			subscribeButton = (Button) dialog.findViewById(R.id.subscribe);
			// The subscribe button is shown only when subscriptions are enabled, and it opens the
			// subscription screen with the labels from text when text is set.
			if (Constants.isSubscription) {
				subscribeButton.setVisibility(View.VISIBLE);
			} else {
				subscribeButton.setVisibility(View.INVISIBLE);
			}
			subscribeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SubscriptionScreen.class);
					if (text != null) {
						intent.putExtra("SubscriptionText1", text.getSubscriptionText1());
						intent.putExtra("SubscriptionText2", text.getSubscriptionText2());
						intent.putExtra("LoginText1", text.getLoginText1());
						intent.putExtra("LoginText2", text.getLoginText2());
						intent.putExtra("ForgotPasswordUrl", text.getForgotPasswordUrl());
					}
					context.startActivity(intent);
				}
			});
			modifiedDate = (TextView) dialog.findViewById(R.id.date);
			price = (TextView) dialog.findViewById(R.id.price);
			Button closeButton = (Button) dialog.findViewById(R.id.closeBtn);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isFromPreview = false;
					dialog.dismiss();
				}
			});
			// "colOne" is the only value the bind code passes. Any other value leaves the price,
			// the date and the download button untouched.
			if (whichCol.equals("colOne")) {
				price.setText(holder.cost.getText().toString().trim());
				modifiedDate.setText(holder.pdfDate.getText().toString().trim());
				if (pdfInfo.isDownloaded()) {
					downloadButton.setText("View");
					downloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							File f = new File(pdfInfo.getAbsolutePath());
							new showLoader().execute(f, pdfInfo);
						}
					});
				} else {
					setBtnDetails(downloadButton, pdfInfo, holder.cost);
				}
			}
			return dialog;
		}

		/**
		 * Looks up a purchase for the edition's identifier in the app's purchased inventory. Free
		 * editions and any found purchase get "Download", since verifyDeveloperPayload accepts
		 * every purchase. All others get "Buy".
		 */
		private void setBtnDetails(Button viewDownloadBtn, PdfInfo pdfInfo, TextView textView) {
			Purchase premiumPurchase = null;
			if (((AppDelegate) context.getApplicationContext()).getPurchasedInventory() != null) {
				premiumPurchase = ((AppDelegate) context.getApplicationContext()).getPurchasedInventory().getPurchase(pdfInfo.getIdentifier());
			}

			if (pdfInfo.isFree() || (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase))) {
				viewDownloadBtn.setText("Download");
				viewDownloadBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button reads "View" once DownloadFileFromURL finishes while the
						// dialog is open. The same listener then opens the issue instead of
						// downloading it again.
						if (downloadButton.getText().toString().equals("View")) {
							File f = new File(pdfInfo.getAbsolutePath());
							new showLoader().execute(f, pdfInfo);
						} else {
							if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {
								// A subscriber-only flag of "1" blocks the download and shows a
								// message instead.
								if (!pdfInfo.getIsSubscribeOnly().equals("1")) {
									DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL();
									downloadFileFromURL.execute(pdfInfo, viewDownloadBtn, textView);
								} else {

									displayDialog("This edition is only available to subscribers").show();
								}
							} else {

								displayDialog("No Data connection available.").show();
							}
						}

					}
				});
			} else {
				viewDownloadBtn.setText("Buy");
				viewDownloadBtn.setOnClickListener(new View.OnClickListener() {
					// The Buy handler only records a "RetailPurchase" event through FlurryAgent
					// with the identifier and price. An exception from that call shows the billing
					// error alert.
					@Override
					public void onClick(View v) {
						try {
							Map<String, String> retailPurchaseParam = new HashMap<>();
							retailPurchaseParam.put("Identifier", pdfInfo.getIdentifier());
							retailPurchaseParam.put("Price", pdfInfo.getPrice());
							FlurryAgent.logEvent("RetailPurchase", retailPurchaseParam);
						} catch (Exception e) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage(R.string.billingError).setTitle("Error");
							builder.setCancelable(false);
							builder.setPositiveButton("ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				});
			}

		}

		/**
		 * Accepts every purchase, so any purchase found in the inventory unlocks the download.
		 */
		boolean verifyDeveloperPayload(Purchase p) {
			return true;
		}
		private AlertDialog displayDialog(String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(msg);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			return builder.create();
		}

		/**
		 * With a single path, the pager shows just that image. Otherwise it reads Preview.txt from
		 * the folder: a JSON object with keys "1" to "n" and file names as values. For example,
		 * {"1":"p1.jpg","2":"p2.jpg"} has length 2 and pages folder+"p1.jpg" then folder+"p2.jpg".
		 * Names whose file is missing are skipped, and no usable image falls back to
		 * "preview.png".
		 */
		private void loadImagesInViewPager(PdfInfo pdfInfo, String folderPath, String singleImageFilePath) {
			ArrayList<String> imageNameList = new ArrayList<String>();
			if (singleImageFilePath == null) {
				File file = new File(folderPath);
				File[] fileArray = file.listFiles();
				if (fileArray != null) {
					String textFilePath = folderPath + "Preview.txt";
					// readFromFile returns "" when the file cannot be read. new JSONObject("")
					// then throws JSONException, which leads to the "preview.png" fallback.
					String jsonString = readFromFile(textFilePath);
					JSONObject jsonObj = null;
					try {
						jsonObj = new JSONObject(jsonString);
						int length = jsonObj.length();
						for (int i = 1; i <= length; i++) {
							String imageFileName = jsonObj.getString(i + "");
							String imagePath = folderPath + imageFileName;
							File imageFile = new File(imagePath);
							if (imageFile.exists()) {
								imageNameList.add(folderPath + imageFileName);
							}
						}
						if (imageNameList.size() == 0) {
							imageNameList.add("preview.png");
						}
					} catch (JSONException e) {
						Log.e("JSON EXCEPTION", "in loadImagesInViewPager");
						imageNameList.add("preview.png");
					}
				} else {
					imageNameList.add("preview.png");
				}
			} else {
				imageNameList.add(singleImageFilePath);
			}
			ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(context, imageNameList, pdfInfo);
			preView.setAdapter(pagerAdapter);
		}

		/**
		 * Joins the file's lines with no separator between them, and returns "" when the file is
		 * missing or unreadable.
		 */
		private String readFromFile(String textFilePath) {
			String fileText = "";
			try {
				FileInputStream inputStream = new FileInputStream(textFilePath);
				if (inputStream != null) {
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					String receiveString = "";
					StringBuilder stringBuilder = new StringBuilder();
					while ((receiveString = bufferedReader.readLine()) != null) {
						stringBuilder.append(receiveString);
					}
					inputStream.close();
					fileText = stringBuilder.toString();
				}
			} catch (FileNotFoundException e) {
				Log.e("readFromFile", "File not found: " + e.toString());
			} catch (IOException e) {
				Log.e("readFromFile", "Can not read file: " + e.toString());
			}
			return fileText;
		}

		/**
		 * Downloads the preview archive named by getPreviewURL into the Preview folder.
		 * onPostExecute unpacks it into a folder named by product id, deletes the archive, and
		 * shows the result in the open dialog. Of its arguments (PdfInfo, column name, holder)
		 * only the PdfInfo is read.
		 */
		public class DownloadPreview extends AsyncTask<Object, String, String> {
			PdfInfo pdfInfo;
			ProgressDialog pDialog;
			boolean fileNotFound = false;
			boolean isTimeout = false;
			String colNumber;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// activityIndicator is the spinner in the dialog most recently built by
				// displayPreviewDialog.
				activityIndicator.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Object... args) {
				int count;
				try {
					pdfInfo = (PdfInfo) args[0];
					String previewPath = pdfInfo.getPreviewURL();
					URL url = new URL(previewPath);

					URLConnection conection = url.openConnection();
					// A ten-second connect timeout applies. A timeout or socket error sets
					// isTimeout, and onPostExecute then only hides the spinner and shows a toast.
					conection.setConnectTimeout(10 * 1000);
					conection.connect();

					// The content length comes from this connection. url.openStream below makes a
					// second request for the bytes themselves.
					int lenghtOfFile = conection.getContentLength();
					File dir;
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						dir = new File(Constants.PDF_LOCAL_PATH + "/Preview/");
					} else {

						dir = context.getCacheDir();
					}

					// Creating a path to place the pdf permanently
					if (!dir.exists()) {
						dir.mkdirs();
					}
					InputStream input = new BufferedInputStream(url.openStream(), 8 * 1024);
					String[] path = previewPath.split("/");
					String fileName = path[path.length - 1];

					// The saved file takes the last segment of the preview URL, so a URL ending in
					// /issue12.zip is saved as Preview/issue12.zip.
					previewFile = new File(Constants.PDF_LOCAL_PATH + "/Preview/" + fileName);
					CustomPDFViewerActivity.LOG.debug("\nStart Downloading Preview....");

					OutputStream output = new FileOutputStream(previewFile);

					byte data[] = new byte[1024];
					long total = 0;

					while ((count = input.read(data)) != -1) {
						total += count;
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();

				} catch (FileNotFoundException e) {
					// FileNotFoundException covers a file missing on the server and an output file
					// that cannot be created. It leads to a "Preview Not Available" alert.
					fileNotFound = true;
					Log.e("Error: ", e.getMessage(), e);
					CustomPDFViewerActivity.LOG.error("\nFileNotFoundException While Downloading preview from server...");
				} catch (SocketTimeoutException | SocketException e) {
					CustomPDFViewerActivity.LOG.error("\nSocketException While Downloading preview from server...");
					isTimeout = true;
				} catch (Exception e) {
					CustomPDFViewerActivity.LOG.error("\nException While Downloading preview from server...");
					Log.e("Error: ", e.getMessage(), e);
				}
				return null;
			}

			protected void onProgressUpdate(String... progress) {
			}

			/**
			 * Unpacks the downloaded preview and shows it in the dialog
			 **/
			@Override
			protected void onPostExecute(String file_url) {
				if (isTimeout) {
					activityIndicator.setVisibility(View.GONE);
					Toast.makeText(context, "Data Connection Lost", Toast.LENGTH_LONG).show();
				} else {
					File givenDir, newDir;
					givenDir = new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview");
					String fileName1;
					// Unpacking happens only once a preview file has been set. The archive is
					// expanded into Preview/<productId>/, which the checks below read, and then
					// deleted.
					if (previewFile != null) {
						fileName1 = previewFile.getName();
						fileName1 = fileName1.replaceFirst("[.][^.]+$", "");
						newDir = new File(context.getFilesDir(), extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + fileName1);
						if (!newDir.exists()) {
							newDir.mkdirs();
						}
						Decompress d = new Decompress(givenDir.toString() + "/" + previewFile.getName() + "/", givenDir.toString() + "/" + pdfInfo.getProductId() + "/");
						d.unzip();
						File file = new File((givenDir.toString()) + "/" + previewFile.getName());
						boolean deleted = file.delete();

					}

					// After the not-found alert the code still falls through and shows whatever
					// preview is on disk for this product.
					if (fileNotFound) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("Preview Not Available")
								.setTitle("File Not Found");
						builder.setCancelable(false);
						builder.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
					activityIndicator.setVisibility(View.GONE);
					String pathForImageFileFolder = extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo.getProductId() + "/";
					String textFilePath = extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo.getProductId() + "/" + "Preview.txt";
					File textFile = new File(textFilePath);
					// Preview.txt selects the image pager; otherwise the unpacked
					// ImageGallery.html is loaded into the web view.
					if (textFile.exists()) {
						preView.setVisibility(View.VISIBLE);
						preWebView.setVisibility(View.INVISIBLE);
						loadImagesInViewPager(pdfInfo, pathForImageFileFolder, null);
					} else {
						preView.setVisibility(View.INVISIBLE);
						preWebView.setVisibility(View.VISIBLE);
						preWebView.loadUrl("file://" + extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo.getProductId() + "/" + "ImageGallery.html");
					}
				}
			}
		}


		/**
		 * Downloads an edition, either a zip or a pdf, behind a horizontal progress dialog. It
		 * then unpacks zips, encrypts the PDF, records the edition in the database, and updates
		 * the row and the dialog button. Of its arguments (PdfInfo, button, cost view) only the
		 * PdfInfo is read.
		 */
		public class DownloadFileFromURL extends AsyncTask<Object, String, String> {
			PdfInfo pdfInfo;
			ProgressDialog pDialog;
			boolean fileNotFound = false;
			boolean isTimeout = false;
			private static final String TAG = "LazyListAdapter.DownloadFileFromURL";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(context);
				pDialog.setMessage("Downloading file. Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setMax(100);
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected String doInBackground(Object... args) {
				int count;
				try {
					// Sets LazyListAdapter's shared isDownloading flag when the download starts.
					LazyListAdapter.isDownloading = true;
					pdfInfo = (PdfInfo) args[0];
					String pdfServerPath = pdfInfo.getPdfFileServerPath();
					URL url = new URL(pdfServerPath);

					URLConnection conection = url.openConnection();
					conection.setConnectTimeout(20 * 1000);
					conection.connect();

					int lenghtOfFile = conection.getContentLength();
					File dir;
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						dir = new File(Constants.PDF_LOCAL_PATH);
					} else {

						dir = context.getCacheDir();
					}

					// Creating a path to place the pdf permanently
					if (!dir.exists()) {
						dir.mkdirs();
					}

					Log.d(TAG, dir.getAbsolutePath() + " :::: " + dir.getCanonicalPath() + " ::: Dir exists ::: " + dir.exists());
					CustomPDFViewerActivity.LOG.debug(dir.getAbsolutePath() + " :::: " + dir.getCanonicalPath() + " ::: Dir exists ::: " + dir.exists());
					InputStream input = new BufferedInputStream(url.openStream(), 8 * 1024);

					// A zip keeps its server file name, for example "spring.zip" becomes
					// PDF_LOCAL_PATH + "spring.zip". A pdf is named from getModifiedNameForPdfPath
					// plus the product id and ".pdf". Any other ending leaves pdfFile as the
					// activity field already held; if that is null, the write fails and the
					// generic catch reports the file as not found.
					if (pdfServerPath.endsWith(".zip")) {
						String[] path = pdfServerPath.split("/");
						String fileName = path[path.length - 1];
						pdfFile = new File(Constants.PDF_LOCAL_PATH + fileName);
						CustomPDFViewerActivity.LOG.debug("\nStart Downloading Zip....");
					} else {
						if (pdfServerPath.endsWith(".pdf")) {

							pdfFile = new File(Constants.PDF_LOCAL_PATH + pdfInfo.getModifiedNameForPdfPath() + pdfInfo.getProductId() + ".pdf");
							CustomPDFViewerActivity.LOG.debug("\nStart Downloading PDF....");
						}

					}

					Log.d(TAG, "Server Path ::: " + pdfServerPath);
					CustomPDFViewerActivity.LOG.debug("Server Path ::: " + pdfServerPath);
					CustomPDFViewerActivity.LOG.debug("Local Path ::: " + pdfFile.getPath());
					OutputStream output = new FileOutputStream(pdfFile);

					byte data[] = new byte[1024];
					long total = 0;

					while ((count = input.read(data)) != -1) {
						total += count;
						// Progress is a percentage of the content length. For example, 512 000 of
						// 2 048 000 bytes gives 25, shown on the dialog's bar, whose maximum is
						// 100.
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();

				} catch (FileNotFoundException e) {
					fileNotFound = true;
					Log.e("Error: ", e.getMessage(), e);
					CustomPDFViewerActivity.LOG.error("\nFileNotFoundException While Downloading file from server...");

				} catch (SocketTimeoutException | SocketException e) {
					CustomPDFViewerActivity.LOG.error("\nSocketException While Downloading file from server...");
					isTimeout = true;
				} catch (Exception e) {
					// any other failure leaves no file either
					fileNotFound = true;
					Log.e("Error: ", e.getMessage(), e);
					CustomPDFViewerActivity.LOG.error("\nException While Downloading file from server...");
				}
				return null;
			}

			/**
			 * Updating progress bar
			 **/
			protected void onProgressUpdate(String... progress) {
				pDialog.setProgress(Integer.parseInt(progress[0]));
			}

			@Override
			protected void onPostExecute(String file_url) {
				// After a timeout only a toast is shown and the dialog dismissed. The database and
				// the row stay unchanged.
				if(isTimeout){
					Toast.makeText(context, "Data Connection Lost", Toast.LENGTH_LONG).show();
					pDialog.dismiss();
				}else {
					File givenDir;
					String fileName1, fileName = "";
					givenDir = new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf");
					String[] path = pdfInfo.getPdfFileServerPath().split("/");
					fileName = path[path.length - 1];
					// Any name not ending in ".pdf" is treated as a zip and unpacked into a folder
					// named by its stem. For example, "spring.zip" unpacks into pdf/spring/, and
					// the issue path becomes pdf/spring/spring.pdf. The archive is deleted after
					// unpacking.
					if (!fileName.endsWith(".pdf") && !fileNotFound) {
						fileName1 = fileName.replaceFirst("[.][^.]+$", "");
						File newDir = new File(context.getFilesDir(), extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/" + fileName1);
						if (!newDir.exists()) {
							newDir.mkdirs();
						}
						Decompress d = new Decompress(givenDir.toString() + "/" + fileName, givenDir.toString() + "/" + fileName1 + "/");
						d.unzip();
						// An empty .nomedia file in the pdf folder tells Android's media scanner
						// to skip the unpacked pages.
						File fmedia = new File(givenDir, ".nomedia");
						try {
							if (!fmedia.exists()) {
								fmedia.createNewFile();
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						File file = new File((givenDir.toString()) + "/" + fileName);
						boolean deleted = file.delete();

						isFileDownloaded = true;
						pdfInfo.setAbsolutePath(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/" + fileName1 + "/" + fileName1 + ".pdf");
						pdfInfo.setIsZip(true);
						pdfInfo.setIsDownloaded();

						if (isFromPreview) {
							downloadButton.setText("View");
						}
						// The encrypted flag is cleared just before the check, so the check always
						// passes: the PDF is encrypted in place, the list refreshed, and the flag
						// set.
						pdfInfo.setEncrypted(false);
						if (!pdfInfo.isEncrypted()) {
							File f = new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/" + fileName1 + "/" + fileName1 + ".pdf");
							// For zips, encryption runs only when the expected <stem>.pdf exists
							// inside the unpacked folder.
							if (f.exists()) {
								CustomPDFViewerActivity.encryptFile(f, context);
								MagazineListingActivity.RecyclerLibraryAdapter.this.notifyDataSetChanged();
								pdfInfo.setEncrypted(true);
							}
						}
					} else if (fileName.endsWith(".pdf") && !fileNotFound) {
						if (pdfFile != null) {
							pdfInfo.setAbsolutePath(pdfFile.getAbsolutePath());
						}
						pdfInfo.setIsZip(false);
						pdfInfo.setIsDownloaded();


						if (isFromPreview) {
							downloadButton.setText("View");
						}
						pdfInfo.setEncrypted(false);
						if (!pdfInfo.isEncrypted()) {

							CustomPDFViewerActivity.encryptFile(pdfFile, context);
							MagazineListingActivity.RecyclerLibraryAdapter.this.notifyDataSetChanged();
							pdfInfo.setEncrypted(true);
						}
					}

					// Only downloads that did not fail with a missing file are added to the
					// database, before the new-edition flag is updated.
					if (!fileNotFound) {
						db.addMagazines(pdfInfo);
						CustomPDFViewerActivity.LOG.debug("Magazine Downlaoded Successfully and added to DB : on Magazine Listing Activity : Product Id" + pdfInfo.getProductId());
					}


					if (fileNotFound) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("Error occured while downloading magazine. Please try later.")
								.setTitle("File Not Found");
						builder.setCancelable(false);
						builder.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						// An isNew of "1" becomes "0", so the refreshed row no longer shows the
						// edition as new.
						if (pdfInfo.getIsNew().equals("1")) {
							pdfInfo.setIsNew("0");
						}
						MagazineListingActivity.RecyclerLibraryAdapter.this.notifyDataSetChanged();

					}
					pDialog.dismiss();
				}
			}

		}

		/**
		 * Decrypts the given file on a background thread behind a non-cancelable "Please Wait.."
		 * dialog, then opens MuPDFActivity. It expects a File and a PdfInfo, in that order.
		 */
		public class showLoader extends AsyncTask<Object, Void, Void> {
			ProgressDialog dialog = new ProgressDialog(context);
			PdfInfo pdfInfo;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.setMessage("Please Wait..");
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Object... params) {
				File f = (File) params[0];
				pdfInfo = (PdfInfo) params[1];
				CustomPDFViewerActivity.decryptFile(f, context);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The viewer's data is the fixed tempdecoded.pdf in the app's files folder. The
				// original path and the product id go as extras, and the landscape flag only when
				// the edition has one.
				Uri uri = Uri.parse(context.getFilesDir() + "/tempdecoded.pdf");
				Intent intent = new Intent(context, MuPDFActivity.class);
				CustomPDFViewerActivity.LOG.debug("\nClicked View to View the PDF....");
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				intent.putExtra("filePath", pdfInfo.getAbsolutePath());
				intent.putExtra("productId", pdfInfo.getProductId());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (pdfInfo.getIsLandscape() != null) {
					intent.putExtra("isLandscape", pdfInfo.getIsLandscape());
				}
				// The static pdfName gets the server file name without its extension, for example
				// "spring.zip" becomes "spring", and editionName gets the modified date. Both are
				// set before the viewer starts so it can read them.
				String pathServer[] = pdfInfo.getPdfFileServerPath().split("/");
				LazyListAdapter.pdfName = pathServer[pathServer.length - 1];
				LazyListAdapter.pdfName = LazyListAdapter.pdfName.replaceFirst("[.][^.]+$", "");
				MuPDFActivity.editionName = pdfInfo.getModifiedDate();
				context.startActivity(intent);
			}

		}
	}



	/**
	 * Fetches the masthead from a fixed server path and writes it as masthead.png in the Masthead
	 * folder under external storage. onPostExecute decodes it from getDataFolder and sets the
	 * logo. decodeFile gives null when the file is missing or cannot be decoded, and the logo is
	 * then cleared.
	 */
	public class DownloadMastheadLogo extends AsyncTask<Object, Void, Void> {
		PdfInfo pdfInfo;
		HttpURLConnection connection;


		@Override
		protected Void doInBackground(Object... object) {
			String imageURL = "http://publisher.example/version5//mastheadImages/0c05ae5ca03c1b0741e4f59d5f566d43/ipad/masthead.png";
			URL url = null;
			try {
				url = new URL(imageURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
			} catch (MalformedURLException e) {
				CustomPDFViewerActivity.LOG.debug("MalformedException occour downloading Thumbnail image for preview");
			} catch (IOException e) {
				CustomPDFViewerActivity.LOG.debug("IOException occour downloading Thumbnail image for preview");
			}
			String PATH = extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Masthead/";
			File file = new File(PATH);
			if (!file.exists())
				file.mkdirs();
			String fileName = "masthead.png";
			File outputFile = new File(file, fileName);
			FileOutputStream fos = null;
			try {
				InputStream is = connection.getInputStream();
				fos = new FileOutputStream(outputFile);
				byte[] buffer = new byte[1024];
				int len1 = 0;
				while ((len1 = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len1);
				}
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				CustomPDFViewerActivity.LOG.debug("FileNotFoundException occour while saving the masthead image after downloading it");
			} catch (IOException e) {
				CustomPDFViewerActivity.LOG.debug("IOException occour while saving the masthead image after downloading it");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			File dir = getDataFolder(MagazineListingActivity.this);
			File file = new File(dir,"masthead.png");
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			apazineLogo.setImageBitmap(myBitmap);
		}

	}


	@Override
	public void onClick(View v) {
		// One handler serves the toolbar, drawer and delete-toggle clicks, chosen by view id.
		int id = v.getId();
		switch (id) {

			case R.id.left_side_menu_icon:
				// The left icon only closes the left drawer when it is open; it never opens it.
				if (drawer.isDrawerOpen(Gravity.LEFT)) {
					drawer.closeDrawer(Gravity.LEFT);

				}
				break;


			case R.id.tvSignInButton:

				userLogin();

				break;
			case R.id.tvForgottenYourPassword:

				// Forgot password and contact us work only online. They finish this activity and
				// relaunch it with the listing plus "newsFeed" and a flag extra, so the new
				// instance's initUI opens the news feed fragment with that flag.
				if (((AppDelegate) getApplicationContext()).isNetworkAvailable(MagazineListingActivity.this)) {

					drawer.closeDrawers();
					this.finish();
					Intent forgotPassword = new Intent();
					forgotPassword.setClass(MagazineListingActivity.this, MagazineListingActivity.class);

					Bundle bundle = new Bundle();
					bundle.putSerializable("PdfInfo", pdfInfos);
					bundle.putString("newsFeed", "newsFeed");
					bundle.putString("forgotPassword", "forgotPassword");

					forgotPassword.putExtras(bundle);
					startActivity(forgotPassword);

				} else {

					Utility.alert("Sorry this function is not available when offline", MagazineListingActivity.this);

				}

				break;
			case R.id.tvSignOutButton:
				drawer.closeDrawers();
				MagazineListingActivity.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				// The flag is set to 0 just before it is read back, so the sign-in layout is
				// always the one shown here. logOutUser then notifies the server when online.
				appPrefs.getAppPrefs().edit().putInt("isLogin", 0).commit();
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
			case R.id.tvRefreshApp:

				// When online, Refresh App only closes the left drawer if it is open; offline it
				// shows an alert.
				if (((AppDelegate) getApplicationContext()).isNetworkAvailable(MagazineListingActivity.this)) {
					if (drawer.isDrawerOpen(Gravity.LEFT)) {
						drawer.closeDrawer(Gravity.LEFT);
					}
				} else {
					Utility.alert("Network connection not available.", MagazineListingActivity.this);
				}
				break;
			case R.id.tvAppInstructions:
				Intent i = new Intent();
				i.setClass(MagazineListingActivity.this, InstructionsScreen.class);
				startActivity(i);
				break;
			case R.id.tvAppSupport:

				sendLogs();
				break;
			case R.id.tvContactUs:
				if (((AppDelegate) getApplicationContext()).isNetworkAvailable(MagazineListingActivity.this)) {
				this.finish();
				Intent contactUsIntent = new Intent();
				contactUsIntent.setClass(MagazineListingActivity.this, MagazineListingActivity.class);

				Bundle bundleCon = new Bundle();
				bundleCon.putSerializable("PdfInfo", pdfInfos);
				bundleCon.putString("newsFeed", "newsFeed");
				bundleCon.putString("contactUs", "contactUs");


			 	contactUsIntent.putExtras(bundleCon);
				startActivity(contactUsIntent);

				}else {

					Utility.alert("Sorry this function is not available when offline", MagazineListingActivity.this);
				}
				break;
			case R.id.tvRestorePurchases:
				if (((AppDelegate) getApplicationContext()).isNetworkAvailable(MagazineListingActivity.this)) {
					if (CustomPDFViewerActivity.isBillingSupported) {
						Intent intent = new Intent(MagazineListingActivity.this, SubscriptionScreen.class);

						if (text != null) {
							intent.putExtra("SubscriptionText1", text.getSubscriptionText1());
							intent.putExtra("SubscriptionText2", text.getSubscriptionText2());
							intent.putExtra("LoginText1", text.getLoginText1());
							intent.putExtra("LoginText2", text.getLoginText2());
							intent.putExtra("UserName", text.getUsernameLabel());
							intent.putExtra("Password", text.getPasswordLabel());
							intent.putExtra("ForgotPasswordUrl", text.getForgotPasswordUrl());
						}
						startActivity(intent);

					} else {
						complain(getResources().getString(R.string.billingError));
					}
				} else {

					Utility.alert("Network connection not available.", MagazineListingActivity.this);
				}
				break;

			case R.id.right_side_menu_icon:
				if (drawer.isDrawerOpen(Gravity.RIGHT)) {
					drawer.closeDrawer(Gravity.RIGHT);
				}
				break;

			case R.id.btnInvokeDelete:
				// Toggles delete mode, swaps the icon, and rebinds every row so the delete buttons
				// appear or vanish. libAdapter is set by MagazineFragment, and the toggle is
				// visible only for My Library.
				if (isDeleteOperation) {
					isDeleteOperation = false;
					btnInvokeDelete.setImageResource(R.drawable.delete_closed);
				} else {
					isDeleteOperation = true;
					btnInvokeDelete.setImageResource(R.drawable.delete_opened);
				}
				libAdapter.notifyDataSetChanged();
				break;
			case R.id.layout_home:
				Intent homeIntent = new Intent(MagazineListingActivity.this, CustomPDFViewerActivity.class);
				startActivity(homeIntent);
				break;

			case R.id.layout_news_feed:
				if (((AppDelegate) getApplicationContext()).isNetworkAvailable(MagazineListingActivity.this)) {
					// NewsFeedFragment is added over the listing with a back stack entry, so the
					// back key returns to the editions.
					FragmentManager fragManager = getSupportFragmentManager();
					FragmentTransaction fragTransact = fragManager.beginTransaction();

					Fragment newsFragment = new NewsFeedFragment();
					fragTransact.add(R.id.mainContainer, newsFragment, "NewsFeed");
					fragTransact.addToBackStack("NewsFeed");

					fragTransact.commit();
				}else {
					Utility.alert("Sorry this function is not available when offline", MagazineListingActivity.this);
				}

				break;


			case R.id.layout_back_issues:
				Intent searchIntent = new Intent();
				searchIntent.setClass(MagazineListingActivity.this, SearchableActivity.class);
				startActivity(searchIntent);
				break;

			case R.id.layout_view:

				// The categories item toggles the right drawer: it closes it when open and opens
				// it otherwise.
				if(drawer.isDrawerOpen(Gravity.RIGHT))
				{
					drawer.closeDrawer(Gravity.RIGHT);
				}
				else
				{
					drawer.openDrawer(Gravity.RIGHT);
				}
				break;
		}
	}
	/**
	 * Online: a background thread sends the logout with the stored guid, the login flag in the
	 * named preferences file is reset, and both fields are emptied. Offline: only an alert is
	 * shown, and this method changes nothing.
	 */
	private void logOutUser() {
		if (((AppDelegate) getApplication()).isNetworkAvailable(getApplicationContext())) {

			Thread logoutWS = new Thread(new Runnable() {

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
			logoutWS.start();


			SharedPreferences prefs =getSharedPreferences("com.veltetra.trackdaydirectory",Context.MODE_PRIVATE);
			prefs.edit().putInt("isLogin", 0).commit();
			edtPassword.setText("");
			edtEmail.setText("");
		}else {
			Utility.alert("Network connection not available.",MagazineListingActivity.this);
		}
	}


	/**
	 * The credentials are trimmed. When both are non-empty and the device is online, AuthenticUser
	 * runs and reads the uname, pass and guid fields set here. Otherwise a connection or
	 * credentials alert is shown.
	 */
	private void userLogin() {

		Log.d("In Login", "");

		uname = edtEmail.getText().toString().trim();
		pass = edtPassword.getText().toString().trim();
		guid = appPrefs.getAppPrefs().getString("guid", "");

		if (uname.length() > 0 && pass.length() > 0) {
			if (((AppDelegate) getApplication())
					.isNetworkAvailable(getApplicationContext())) {
				CustomPDFViewerActivity.LOG.debug("\nAfter entering username and password webservice call is made to server to authenticateuser");
				new AuthenticUser().execute();

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MagazineListingActivity.this);
				builder.setMessage("Network connection not available.")
						.setTitle("Connection error")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {

										dialog.dismiss();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();

			}

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MagazineListingActivity.this);
			builder.setMessage("Please provide valid credentials.")
					.setCancelable(false)
					.setPositiveButton("OK",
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
	/**
	 * Replaces Logs.zip with a fresh archive holding Logs.log as one entry. It then opens a mail
	 * chooser with the archive attached and a body giving the app name, SDK level, app version,
	 * guid and push token. If building the zip fails, the error is printed and the mail still
	 * opens; version stays null if package info cannot be read.
	 */
	public void sendLogs() {
		String version = null;
		boolean isZipDeleted = false;
		try {
			CustomPDFViewerActivity.LOG.debug("In SendLogs");
			String extStorageDirectory = Environment.getExternalStorageDirectory()
					.toString();
			File f = new File(extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/" + "Logs.zip");
			if (f.exists()) {
				isZipDeleted = f.delete();
			}
			CustomPDFViewerActivity.LOG.debug("Send Logs Zip Deleted"+isZipDeleted);
			byte[] buffer = new byte[1024];

			try {
				FileOutputStream fos =
						new FileOutputStream(extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/" + "Logs.zip");
				ZipOutputStream zos =
						new ZipOutputStream(fos);
				ZipEntry ze = new ZipEntry("Logs.log");
				zos.putNextEntry(ze);
				FileInputStream in =
						new FileInputStream(extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/" + "Logs.log");
				int len;
				while ((len = in.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}
				in.close();
				zos.closeEntry();
				zos.close();
				CustomPDFViewerActivity.LOG.debug("New zip Attachment created...");
			} catch (IOException ex) {
				ex.printStackTrace();
			}


			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			// URL encoding leaves "Logs.zip" as it is, since the name holds only letters and a
			// dot.
			String fileName = URLEncoder.encode("Logs.zip", "UTF-8");
			String path = Environment.getExternalStorageDirectory()+"/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/"+fileName.trim().toString();
			Uri uri = Uri.parse("file://"+path);
			String guid = appPrefs.getAppPrefs().getString("guid", "");
			regId = appPrefs.getAppPrefs().getString("registerationId", "");
			String deviceOs = System.getProperty("os.version");
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@publisher.example"});
			i.putExtra(Intent.EXTRA_SUBJECT, "Track Day Directory - Logs Attachment");
			i.putExtra(Intent.EXTRA_TEXT, "App Name : Track Day Directory" + "\nDevice Type: Android" + "\nAndroid Version:" + Build.VERSION.SDK_INT + "\nAppVersion:" + version + "\nGUID:" + guid + "\nPush Token:"+regId);
			i.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built fresh on each call, and shown when the server answers "invalid" to a login.
	 */
	private AlertDialog displayErrorAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MagazineListingActivity.this);
		builder.setTitle("Invalid Credentials").setMessage("Please provide correct username and password.");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();

	}
	/**
	 * Sends the uname, pass and guid fields to the server behind a progress dialog. onPostExecute
	 * handles an "invalid" reply with an alert. A response that parses as success sets the
	 * activity result, the app refresh flag and isLogin 1, clears the listing cache for this
	 * device type, and finishes.
	 */
	private class AuthenticUser extends AsyncTask<Void, Integer, Void> {

		String response;

		@Override
		protected void onPreExecute() {

			authenticating = new ProgressDialog(MagazineListingActivity.this);
			authenticating.requestWindowFeature(Window.FEATURE_NO_TITLE);
			authenticating.setMessage("Authenticating......");
			authenticating.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Any exception leaves response null, and onPostExecute then shows nothing after
				// dismissing the dialog.
				response = PdfServerRequest.authenticateUser(uname, pass, guid);
			}catch(Exception e){
				if (authenticating!= null) {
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
				// A reply that is neither "invalid" nor parsed as success shows nothing and leaves
				// the user signed out.
				if (response.equals("invalid")) {

					displayErrorAlert().show();
				} else if (ResponseParser.parseAuthenticateUserResponse(response)) {
					MagazineListingActivity.this.setResult(RESULT_FIRST_USER);
					((AppDelegate) getApplication()).setRefresh(true);
					SharedPreferences prefs = getSharedPreferences("com.veltetra.trackdaydirectory", Context.MODE_PRIVATE);
					prefs.edit().putInt("isLogin", 1).commit();
					// Tablets and phones keep the listing in different static caches. Only the one
					// for this device type is nulled, so it is loaded again after sign-in.
					if (isTablet){
						CustomPDFViewerActivity.pdfInfoArrayCache = null;
					}else {
						CustomPDFViewerActivity.pdfInfoCache = null;
					}
					MagazineListingActivity.this.finish();


				}
			}
		}
	}

	/**
	 * Fills the listing with one category's editions; the views are the activity's own.
	 */
	public static class MagazineFragment extends Fragment {

		/**
		 * Filters the listing for the category in the arguments, creates a new adapter bound to
		 * activity.resultArrayList, and sets the heading. It returns null, so the fragment adds no
		 * view of its own, and each new fragment replaces the adapter in use. Delete mode is
		 * turned off, and the toggle is shown only when getResultArrayList set isLibrary.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			MagazineListingActivity activity = (MagazineListingActivity) getActivity();
			Category category = getArguments().getParcelable("Category");
			ArrayList<PdfInfo> pdfInfos = (ArrayList<PdfInfo>) getArguments().getSerializable("PdfInfo");
			// categoryName serves both as the filter key, such as "Free" or "My Library", and as
			// the heading text.
			activity.resultArrayList = activity.getResultArrayList(pdfInfos, category.categoryName);
			activity.libAdapter = activity.new RecyclerLibraryAdapter(activity, activity.resultArrayList);
			activity.recyclerView.setLayoutManager(activity.layoutManager);
			activity.recyclerView.setAdapter(activity.libAdapter);
			activity.tvHeadingSeeMoreBrochures.setText(category.categoryName);
			// Delete mode is for the magazines in "My Library"
			activity.isDeleteOperation = false;
			activity.btnInvokeDelete = (ImageView) activity.findViewById(R.id.btnInvokeDelete);
			activity.btnInvokeDelete.setImageResource(R.drawable.delete_closed);
			activity.btnInvokeDelete.setVisibility(activity.isLibrary ? View.VISIBLE : View.GONE);
			activity.btnInvokeDelete.setOnClickListener(activity);
			return null;
		}
	}
}
