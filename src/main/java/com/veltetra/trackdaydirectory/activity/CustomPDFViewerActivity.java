/*
 * Runs the home screen. onCreate builds the toolbar, the side menu and the edition grid, then
 * starts the in-app billing setup. It shows the masthead, first downloading it if the file is
 * missing, and starts LoadData. LoadData fetches the editions, categories, texts, advertisements
 * and in-app message from the server, or falls back to the offline copies. Its onPostExecute
 * publishes them into the static caches that the drawer, grid, advertisement pager and other
 * screens read. queryInventory runs from the billing setup callback, and again after each load if
 * billing works, so the SKU list covers editions that arrive after setup. The static helpers write
 * the shared log file and encrypt or decrypt downloaded PDFs with a key derived from the package
 * name.
 */
package com.veltetra.trackdaydirectory.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.adapters.DrawerListAdapter;
import com.veltetra.trackdaydirectory.adapters.GridAdapter;
import com.veltetra.trackdaydirectory.adapters.PagerAdapter;
import com.veltetra.trackdaydirectory.billing.IabHelper;
import com.veltetra.trackdaydirectory.billing.IabResult;
import com.veltetra.trackdaydirectory.billing.Inventory;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.model.Advertisement;
import com.veltetra.trackdaydirectory.model.Category;
import com.veltetra.trackdaydirectory.model.DynamicText;
import com.veltetra.trackdaydirectory.model.PdfInfo;
import com.veltetra.trackdaydirectory.pushnotification.RegisterPushTokenAsync;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;
import com.veltetra.trackdaydirectory.util.OnecomsOfflineDataManager;
import com.veltetra.trackdaydirectory.util.PdfServerRequest;
import com.veltetra.trackdaydirectory.util.ResponseParser;
import com.veltetra.trackdaydirectory.util.Utility;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

/**
 * The home screen: the masthead, the editions (the latest as a full-width cover, then a grid),
 * the advertisements, and a toolbar to the news feed, the back-issue search and the categories.
 */
public class CustomPDFViewerActivity extends AppCompatActivity implements View.OnClickListener {

	/** The app's log; "App support" mails the file it writes. */
	public static final Logger LOG = createLog();
	/**
	 * Null until the first LoadData finishes. queryInventory skips a null list, and the intents
	 * built here carry whatever value it holds at that moment.
	 */
	public static ArrayList<PdfInfo> pdfInfoCache;
	public static ArrayList<PdfInfo[]> pdfInfoArrayCache;
	/**
	 * The drawer's entries: three fixed ones (Display All, My Library, Free), then the server's
	 * categories. A drawer click reads this list by position at click time. For example, with 5
	 * server categories there are 8 entries, and position 3 is the first server category.
	 */
	public static ArrayList<Category> lstCategoryDetails = new ArrayList<Category>();
	public static ArrayList<Advertisement> advertisementImagesCache;
	/**
	 * On an offline load LoadData keeps whatever is here, so after a cold start without a network
	 * this stays null.
	 */
	public static DynamicText text;
	/**
	 * Set by the billing setup callback. LoadData reads it to decide whether to query the
	 * inventory again with the new editions.
	 */
	public static boolean isBillingSupported = false;
	public static boolean isAddDisplayed = false;

	private OneComAppPrefs appPrefs;
	private OnecomsOfflineDataManager offlineDataManager;
	/**
	 * Used only when the preferences hold no "guid". Each load replaces it with the stored value.
	 */
	private String guid = "NEW";
	boolean isTablet = false;
	IabHelper mHelper;
	ArrayList<String> skuItems = new ArrayList<String>();
	ImageView apazineLogo, btnInvokeDelete;
	RecyclerView recyclerView;
	GridLayoutManager layoutManager;
	GridAdapter gridAdapter;
	ViewPager advertisementPager;
	public Toolbar toolbar;
	public DrawerLayout drawer;
	public ListView rightDrawerListView;
	public LinearLayout menuLayout, homeLayout, newsFeedLayout, backIssueLayout, categoriesLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		appPrefs = OneComAppPrefs.getSingleInstance();
		offlineDataManager = OnecomsOfflineDataManager.getSingleInstance();
		isTablet = getResources().getBoolean(R.bool.isTablet);
		initUI();
		setUpBilling();
		showMasthead();
		// If the masthead is not cached yet, it is downloaded and shown when the download
		// finishes. LoadData calls showMasthead once more at its end, whichever comes first.
		if (!new File(Constants.PDF_LOCAL_PATH + "Masthead/masthead.png").exists()) {
			new Utility.DownloadMastheadLogo() {
				@Override
				protected void onPostExecute(Void result) {
					showMasthead();
				}
			}.execute();
		}
		// Runs alongside the billing setup, so either one may finish first.
		new LoadData().execute();
		new RegisterPushTokenAsync(this).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A login elsewhere asks for the editions to be fetched again
		if (((AppDelegate) getApplication()).isRefresh()) {
			((AppDelegate) getApplication()).setRefresh(false);
			new LoadData().execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// GridAdapter's purchase flow (request code 10002) reports back here
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initUI() {
		toolbar = (Toolbar) findViewById(R.id.com_toolbar);
		setSupportActionBar(toolbar);
		menuLayout = (LinearLayout) toolbar.findViewById(R.id.layout_menu);
		menuLayout.setVisibility(View.GONE);
		homeLayout = (LinearLayout) toolbar.findViewById(R.id.layout_home);
		homeLayout.setVisibility(View.GONE);
		newsFeedLayout = (LinearLayout) toolbar.findViewById(R.id.layout_news_feed);
		newsFeedLayout.setOnClickListener(this);
		backIssueLayout = (LinearLayout) toolbar.findViewById(R.id.layout_back_issues);
		backIssueLayout.setOnClickListener(this);
		categoriesLayout = (LinearLayout) toolbar.findViewById(R.id.layout_view);
		categoriesLayout.setOnClickListener(this);
		apazineLogo = (ImageView) findViewById(R.id.apazineLogo);
		btnInvokeDelete = (ImageView) findViewById(R.id.btnInvokeDelete);

		drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
		findViewById(R.id.right_side_menu_icon).setOnClickListener(this);
		rightDrawerListView = (ListView) findViewById(R.id.right_drawer);
		setRightDrawerList();

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// Three columns on a tablet, two on a phone. The span lookup below makes position 0 (the
		// cover) fill all of them.
		layoutManager = new GridLayoutManager(this, isTablet ? 3 : 2);
		// The cover edition takes the whole width
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// On a phone (span count 2), position 0 takes both columns, and positions 1 and 2
				// share the row beneath it.
				return position == 0 ? layoutManager.getSpanCount() : 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		advertisementPager = (ViewPager) findViewById(R.id.advertisementPager);
	}

	/**
	 * Decodes the file on the UI thread. It does nothing if the file is absent, so it can be
	 * called repeatedly while the download is pending.
	 */
	private void showMasthead() {
		File masthead = new File(Constants.PDF_LOCAL_PATH + "Masthead/masthead.png");
		if (masthead.exists()) {
			apazineLogo.setImageBitmap(BitmapFactory.decodeFile(masthead.getAbsolutePath()));
		}
	}

	public void setRightDrawerList() {
		rightDrawerListView.setAdapter(new DrawerListAdapter(this,
				Utility.getRightDrawerListItems(this, lstCategoryDetails)));
		// Rebuilt after every load, because the adapter's items come from the list as it was at
		// call time.
		rightDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawer.closeDrawers();
				Intent intent = new Intent(CustomPDFViewerActivity.this, MagazineListingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("Category", lstCategoryDetails.get(position));
				bundle.putSerializable("PdfInfo", pdfInfoCache);
				if (advertisementImagesCache != null) {
					// The advertisement list goes in as a new ArrayList. The editions list goes in
					// as it stands, which may be null.
					bundle.putSerializable("adv", new ArrayList<Advertisement>(advertisementImagesCache));
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * The text is set on both adapters before the grid gets its adapter. PagerAdapter.text is
	 * static, so it serves every pager. The pager is hidden when there are no advertisements,
	 * including a null list from a failed offline read.
	 */
	private void showEditions() {
		gridAdapter = new GridAdapter(this, pdfInfoCache);
		gridAdapter.text = text;
		PagerAdapter.text = text;
		recyclerView.setAdapter(gridAdapter);
		if (advertisementImagesCache != null && advertisementImagesCache.size() > 0) {
			advertisementPager.setAdapter(new PagerAdapter(this, advertisementImagesCache, this));
			advertisementPager.setVisibility(View.VISIBLE);
		} else {
			advertisementPager.setVisibility(View.GONE);
		}
	}

	/** Called when a magazine has been deleted: the delete button goes back to its closed look. */
	public void changeDeleteButtonBackGround() {
		btnInvokeDelete.setBackgroundResource(R.drawable.delete_closed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_news_feed:
				// The news feed needs the network. Back issues open without a check because the
				// search screen checks for itself.
				if (((AppDelegate) getApplicationContext()).isNetworkAvailable(this)) {
					Intent newsFeedIntent = new Intent(this, MagazineListingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("PdfInfo", pdfInfoCache);
					bundle.putString("newsFeed", "newsFeed");
					newsFeedIntent.putExtras(bundle);
					startActivity(newsFeedIntent);
				} else {
					Utility.alert("Sorry this function is not available when offline", this);
				}
				break;
			case R.id.layout_back_issues:
				startActivity(new Intent(this, SearchableActivity.class));
				break;
			case R.id.layout_view:
				if (drawer.isDrawerOpen(Gravity.RIGHT)) {
					drawer.closeDrawer(Gravity.RIGHT);
				} else {
					drawer.openDrawer(Gravity.RIGHT);
				}
				break;
			case R.id.right_side_menu_icon:
				// The icon inside the drawer can only close it.
				drawer.closeDrawer(Gravity.RIGHT);
				break;
		}
	}

	private void setUpBilling() {
		// Setup is asynchronous; the result arrives in the listener below.
		mHelper = new IabHelper(this, "YOUR_BASE64_PUBLIC_KEY");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// On success the helper is also stored in AppDelegate so other classes can use the
				// same connected instance.
				isBillingSupported = result.isSuccess();
				if (isBillingSupported) {
					((AppDelegate) getApplication()).setmHelper(mHelper);
					queryInventory();
				} else {
					LOG.debug("Problem setting up in-app billing: " + result);
				}
			}
		});
	}

	/** Asks the store for what the user owns and the prices of the editions for sale. */
	private void queryInventory() {
		// Rebuilt on each call and skips editions with an empty identifier. If the setup finishes
		// before LoadData, the list is empty and only purchases are returned.
		skuItems.clear();
		if (pdfInfoCache != null) {
			for (PdfInfo pdfInfo : pdfInfoCache) {
				if (!pdfInfo.getIdentifier().equals("")) {
					skuItems.add(pdfInfo.getIdentifier());
				}
			}
		}
		try {
			// true asks for item details as well as purchases for the listed SKUs. No subscription
			// SKUs are passed.
			mHelper.queryInventoryAsync(true, skuItems, null, mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			// IabHelper allows one async operation at a time, so a query that collides with a
			// running one is dropped and only logged.
			LOG.error("Error querying inventory. Another async operation in progress.", e);
		}
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// On failure, AppDelegate keeps whatever inventory it held before.
			if (result.isFailure()) {
				LOG.debug("Failed to query inventory: " + result);
				return;
			}
			((AppDelegate) getApplication()).setInventory(inventory);
			((AppDelegate) getApplication()).setPurchasedInventory(inventory);
		}
	};

	/** Fetches the editions, categories, texts and advertisements, or reads the offline copies. */
	private class LoadData extends AsyncTask<Void, Void, Void> {
		/**
		 * Results are handed from doInBackground to onPostExecute through these fields.
		 */
		ArrayList<PdfInfo> pdfInfos;
		ArrayList<Category> categories;
		ArrayList<Advertisement> advertisements;
		DynamicText dynamicText;
		String messageResponse;

		@Override
		protected Void doInBackground(Void... params) {
			// Stays false if there is no network or any request throws an IOException. Everything
			// is then read from the offline copies, replacing even the parts already fetched.
			boolean loaded = false;
			if (((AppDelegate) getApplication()).isNetworkAvailable(CustomPDFViewerActivity.this)) {
				try {
					guid = appPrefs.getAppPrefs().getString("guid", guid);
					pdfInfos = ResponseParser.parseProductsListResponse(
							PdfServerRequest.getProductList(guid), CustomPDFViewerActivity.this, true);
					categories = ResponseParser.parseCategories(PdfServerRequest.getCategories(),
							CustomPDFViewerActivity.this);
					if (categories != null) {
						// Only the categories are saved offline here.
						offlineDataManager.saveCategoryaAsOfflineForPhone(categories);
					}
					dynamicText = ResponseParser.parseDynamicText(PdfServerRequest.getDynamicText(),
							CustomPDFViewerActivity.this);
					if (dynamicText != null) {
						// commit writes synchronously, which is acceptable on this background
						// thread. The login screen texts are stored under these keys.
						appPrefs.getAppPrefs().edit().putString("signInContent", dynamicText.getLoginText2())
								.putString("edtEmail", dynamicText.getUsernameLabel())
								.putString("edtPassword", dynamicText.getPasswordLabel()).commit();
					}
					advertisements = ResponseParser.parseAdvertisementImagesResponse(
							PdfServerRequest.getAdvertisementImages(), CustomPDFViewerActivity.this);
					// Kept raw; it is parsed on the UI thread in onPostExecute.
					messageResponse = PdfServerRequest.getInAppMessage();
					loaded = true;
				} catch (IOException e) {
					LOG.error("Exception while loading the home screen from the server", e);
				}
			}
			if (!loaded) {
				pdfInfos = offlineDataManager.getOfflineDataForPhone();
				categories = offlineDataManager.getOfflineCategoriesForPhone();
				advertisements = offlineDataManager.getOfflineImagesForPhone();
				dynamicText = text;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The static caches are replaced only on the UI thread, after the background work has
			// ended.
			pdfInfoCache = pdfInfos;
			text = dynamicText;
			advertisementImagesCache = advertisements;
			// A new list rather than adding to the old one, so a reload from onResume does not
			// repeat the three fixed entries.
			lstCategoryDetails = new ArrayList<Category>();
			for (String name : new String[] {"Display All", "My Library", "Free"}) {
				Category category = new Category();
				category.categoryName = name;
				lstCategoryDetails.add(category);
			}
			if (categories != null) {
				lstCategoryDetails.addAll(categories);
			}
			// Order matters: the drawer gets the new categories, the inventory is queried for the
			// new SKUs, and then the grid and pager are rebuilt.
			setRightDrawerList();
			if (isBillingSupported) {
				queryInventory();
			}
			showEditions();
			showMasthead();
			if (messageResponse != null) {
				ResponseParser.parseinAppMessageResponse(messageResponse, CustomPDFViewerActivity.this);
			}
		}
	}

	/**
	 * Runs during class initialization because LOG is static final. It casts the slf4j factory to
	 * logback's LoggerContext. Lines look like "date time LEVEL message", with the level padded to
	 * five characters. The file appender is added only to this class's logger, at DEBUG.
	 */
	private static Logger createLog() {
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(context);
		encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} %-5level %msg%n");
		encoder.start();
		FileAppender<ILoggingEvent> appender = new FileAppender<ILoggingEvent>();
		appender.setContext(context);
		appender.setFile(Environment.getExternalStorageDirectory()
				+ "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/Logs.log");
		appender.setEncoder(encoder);
		appender.start();
		ch.qos.logback.classic.Logger logger = context.getLogger(CustomPDFViewerActivity.class);
		logger.setLevel(Level.DEBUG);
		logger.addAppender(appender);
		return logger;
	}

	/** The key that downloaded editions are kept under, derived from the app's package name. */
	private static SecretKeySpec getKey(Context context) throws GeneralSecurityException {
		// The first 16 bytes of the SHA-256 of the UTF-8 package name form a 128-bit AES key.
		// encryptFile and decryptFile therefore derive the same key without storing it.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, 0, 16, "AES");
	}

	/** Encrypts a downloaded PDF in place: a random IV, then the AES/CBC cipher text. */
	public static void encryptFile(File file, Context context) {
		// The ciphertext goes to a sibling ".enc" file first and only replaces the original once
		// it is complete.
		File encrypted = new File(file.getPath() + ".enc");
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
			OutputStream out = new FileOutputStream(encrypted);
			out.write(iv);
			// The IV must be written before copy starts. copy closes the CipherOutputStream, which
			// writes the final padded block. For example, a 100-byte PDF becomes 16 IV bytes plus
			// 112 cipher bytes, 128 bytes in all.
			copy(new FileInputStream(file), new CipherOutputStream(out, cipher));
			// A failure to delete or rename is only logged.
			if (!file.delete() || !encrypted.renameTo(file)) {
				LOG.error("Could not replace " + file + " with its encrypted copy");
			}
		} catch (IOException | GeneralSecurityException e) {
			LOG.error("Exception while encrypting " + file, e);
			// Removes the partial ".enc" file left by an exception.
			encrypted.delete();
		}
	}

	/** Writes the plain PDF of an encrypted edition to the app's files folder as tempdecoded.pdf. */
	public static void decryptFile(File file, Context context) {
		try {
			// The file must start with the 16-byte IV written by encryptFile. A shorter file makes
			// readFully throw, and that is logged below.
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			byte[] iv = new byte[16];
			in.readFully(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(iv));
			// Each call overwrites the same tempdecoded.pdf.
			copy(new CipherInputStream(in, cipher),
					new FileOutputStream(new File(context.getFilesDir(), "tempdecoded.pdf")));
		} catch (IOException | GeneralSecurityException e) {
			LOG.error("Exception while decrypting " + file, e);
		}
	}

	/** Copies the stream and closes both ends. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			// read returns -1 only at the end of the stream; each count bytes read is written
			// before the next read.
			for (int count; (count = in.read(buffer)) != -1;) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
