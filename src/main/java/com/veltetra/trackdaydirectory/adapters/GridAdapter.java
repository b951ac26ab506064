/*
 * Feeds a RecyclerView grid of editions: list entry 0 is bound as a large cover card and each
 * later entry as a grid tile, and taps open a downloaded edition, show a preview dialog, start a
 * store purchase, or open a feed or video screen. Opening goes through showLoader, which decrypts
 * in the background and then starts MuPDFActivity; DownloadFileFromURL saves, unzips and encrypts
 * a file and updates the static pdfInfoCache and the database. The preview dialogs leave their
 * views in adapter fields that DownloadPreview and loadImagesInViewPager use later, and a purchase
 * stashes its edition in a static field the purchase listener reads.
 */
package com.veltetra.trackdaydirectory.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.activity.MagazineListingActivity;
import com.veltetra.trackdaydirectory.activity.MuPDFActivity;
import com.veltetra.trackdaydirectory.activity.SubscriptionScreen;
import com.veltetra.trackdaydirectory.activity.YoutubeViewerActivity;
import com.veltetra.trackdaydirectory.billing.IabHelper;
import com.veltetra.trackdaydirectory.billing.IabResult;
import com.veltetra.trackdaydirectory.billing.Purchase;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.db.AppDBManager;
import com.veltetra.trackdaydirectory.model.DynamicText;
import com.veltetra.trackdaydirectory.model.PdfInfo;
import com.veltetra.trackdaydirectory.util.Decompress;
import com.veltetra.trackdaydirectory.util.LazyListAdapter;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;
import com.veltetra.trackdaydirectory.util.PdfServerRequest;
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
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog views, indexValue, isFromPreview and purchasePdfInfo each live in a single field, so
 * building a second preview dialog while a download or preview task is still running makes that
 * task update the newer dialog's views and index. Background tasks are inner classes and reach
 * these fields directly instead of taking them as parameters, which is why the order of calls
 * between dialogs, tasks and the purchase listener matters throughout.
 */
public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PdfInfo> tempBrochureListing = new ArrayList<>();
    /**
     * Static, so it is shared by every adapter instance. It is set just before a purchase flow
     * starts and read by download() when mPurchaseFinishedListener receives the store result, so
     * it must not be overwritten between the tap and the reply.
     */
    private static PdfInfo purchasePdfInfo;
    File previewFile;
    File pdfFile;
    /**
     * Database helper created once per adapter; downloaded editions are written to it every time
     * their row is bound and again after each successful download.
     */
    AppDBManager db;
    private DisplayImageOptions imageOptions;
    private ImageLoaderConfiguration config;
    /**
     * Holds the image loader singleton; onBindViewHolder reassigns it to the same singleton before
     * loading tile images.
     */
    private ImageLoader imageLoader;
    private ArrayList<PdfInfo> brochureListing;
    private Activity context;
    Boolean isFeatured = false;
    Dialog dialog;
    int ivRuntimeHeight = 0;
    /**
     * Position of the edition a download belongs to: 0 for the cover card, the tile position when
     * displayPreviewDialog built the dialog. DownloadFileFromURL.onPostExecute reads it only when
     * the download finishes, so it indexes CustomPDFViewerActivity.pdfInfoCache and
     * brochureListing with whatever value is current at that moment, not the one at download
     * start.
     */
    public int indexValue;
    public TextView modifiedDate;
    /**
     * preView, preWebView and activityIndicator point at the views of the most recently built
     * preview dialog. DownloadPreview and loadImagesInViewPager use them, and they stay null until
     * a dialog has been built.
     */
    public ViewPager preView;
    public WebView preWebView;
    public ProgressBar activityIndicator;
    private IabHelper billingHelper;
    /**
     * Download button of the latest dialog. DownloadFileFromURL relabels it View while
     * isFromPreview is true, and the listener set in setBtnDetails reads its text to decide
     * between opening and downloading.
     */
    public Button downloadButton;
    public Button subscribeButton;
    /**
     * Root of external storage, read once in the constructor; every preview path and the unpacked
     * edition paths are built from it.
     */
    String extStorageDirectory;
    /**
     * Screen size in pixels, read once in the constructor and used to size the preview dialog and
     * its preview area, so a later rotation keeps the old values.
     */
    private int height = 0;
    private int width = 0;
    /**
     * Device id from preferences, empty when unset; purchasedPdf reloads it with "ERROR" as the
     * default.
     */
    String guid;
    public TextView price;
    private OneComAppPrefs appPrefs;
    public DynamicText text;
    /**
     * True from building a preview dialog until its close button is pressed; a download that
     * finishes while it is true relabels downloadButton.
     */
    boolean isFromPreview = false;
    /**
     * Time of the last accepted image tap in SystemClock.elapsedRealtime milliseconds, shared by
     * the cover image and all tile images.
     */
    private long mLastClickTime = 0;
    private ImageView btnDelete;
    public Boolean isFileDownloaded = false;
    String productId;
    private String videoId;
    /**
     * Shortest screen side in dp, used to choose the tablet margin set in onBindViewHolder.
     */
    private final float smallestWidth;
    /**
     * View types returned by getItemViewType: the cover card for position 0, grid tiles for every
     * other position.
     */
    final int TYPE_HEADER = 0;
    final int TYPE_ITEM = 1;
    BitmapFactory.Options options;
    /**
     * Comes from a boolean resource, so its value depends on the resource qualifiers that match
     * the device.
     */
    boolean isTablet = false;
    /**
     * The context must be a CustomPDFViewerActivity, because the constructor casts it to one to
     * read the display metrics; any other Activity throws ClassCastException here. The list passed
     * in is kept by reference, so changes made to it elsewhere show up after a notify call.
     */
    public GridAdapter(Activity context, ArrayList<PdfInfo> brochureListing) {
        this.brochureListing = brochureListing;
        this.context = context;
        db=new AppDBManager(context);
        extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        height = context.getResources().getDisplayMetrics().heightPixels;
        width = context.getResources().getDisplayMetrics().widthPixels;
        isTablet = context.getResources().getBoolean(R.bool.isTablet);


        // Image loader setup: a 2 MB memory cache (2 * 1024 * 1024 = 2,097,152 bytes), one cached
        // size per image, MD5-named disk files and last-in-first-out processing, so the most
        // recently requested images, those just scrolled into view, are loaded first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(2 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // The image loader must be initialised before any displayImage call, which is why this
        // happens in the constructor and not in onBindViewHolder.
        ImageLoader.getInstance().init(config);

        config = new ImageLoaderConfiguration.Builder(context).imageDownloader(new BaseImageDownloader(context)).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        // Every image shows the no_image drawable when its URI is empty and the loader drawable
        // while it loads, is cached in memory and on disk, and is decoded as RGB_565, two bytes
        // per pixel instead of four for ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_image)
                .showStubImage(R.drawable.loader_apazine).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Preferences also record, under each productId, that edition's id once it has been
        // previewed or a free download has started; onBindViewHolder uses that key to hide the new
        // badge on tiles.
        appPrefs = OneComAppPrefs.getSingleInstance();
        guid = appPrefs.getAppPrefs().getString("guid", "");

        this.text= text;


        // Converts the screen from pixels to dp; for example 1080x1920 pixels at density 3.0 gives
        // 360x640 dp and a smallestWidth of 360, which takes neither tablet margin branch.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((CustomPDFViewerActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float scaleFactor = displaymetrics.density;
        int screenHeight = (int) (displaymetrics.heightPixels / scaleFactor);
        int screenWidth = (int) (displaymetrics.widthPixels / scaleFactor);

        smallestWidth = Math.min(screenWidth, screenHeight);

        // Shared decode options with bounds-only decoding off, so decodeFile with them returns a
        // full bitmap as well as filling outWidth and outHeight.
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_HEADER) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_layout, null);
            holder = new CoverViewHolder(layoutView,brochureListing,context);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.solvent_list, null);
            holder = new SolventViewHolders(layoutView,brochureListing,context);
        }
        return holder;
    }
    @Override
    public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_ITEM;


    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Timing markers @@@1 to @@@6 log the current time at points through the bind, so the gap
        // between two markers shows how long the step between them took.
        Log.d("@@@1", String.valueOf(System.currentTimeMillis()));
        if (holder instanceof CoverViewHolder) {
            final CoverViewHolder cvHolder = (CoverViewHolder) holder;
            // The tag lets code that holds only the item view find the edition it shows.
            cvHolder.itemView.setTag(brochureListing.get(position));
            // The subscribe button is shown only when the global subscription flag in Constants is
            // on.
            if(Constants.isSubscription == true){
                cvHolder.subscribeBtn.setVisibility(View.VISIBLE);
            }else{
                cvHolder.subscribeBtn.setVisibility(View.GONE);
            }
            cvHolder.pdfDate.setText(brochureListing.get(position).getIssueDate());
            cvHolder.pdfName.setText(brochureListing.get(position).getName());
            cvHolder.description.setText(brochureListing.get(position).getPdfDescription());

            cvHolder.subscribeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subscription screen opens only with a network connection and store
                    // billing support; the DynamicText labels are added as extras only when text
                    // is set. Without billing the billingError string is shown with an "Error: "
                    // prefix, and without a network a fixed message is shown.
                    if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {

                        if (CustomPDFViewerActivity.isBillingSupported) {
                            Intent intent = new Intent(context, SubscriptionScreen.class);
                            if (text != null) {
                                intent.putExtra("SubscriptionText1", text.getSubscriptionText1());
                                intent.putExtra("SubscriptionText2", text.getSubscriptionText2());
                                intent.putExtra("LoginText1", text.getLoginText1());
                                intent.putExtra("LoginText2", text.getLoginText2());
                                intent.putExtra("UserName", text.getUsernameLabel());
                                intent.putExtra("Password", text.getPasswordLabel());
                                intent.putExtra("ForgotPasswordUrl", text.getForgotPasswordUrl());
                            }
                            context.startActivity(intent);

                        } else {
                            complain(context.getResources().getString(R.string.billingError));
                        }
                    } else {
                        Utility.alert("Network connection not available.", context);
                    }
                }
            });
            Log.d("@@@2", String.valueOf(System.currentTimeMillis()));

            // Edition covers come from the fixed thumbnail folder on the server plus the thumb
            // name; feed and video items carry their own full image URL.
            if (brochureListing.get(position).getContentType().equals("1")) {
                imageLoader.displayImage("http://apazine.net/version5//pdf/0c05ae5ca03c1b0741e4f59d5f566d43/thumbnail/android/" + brochureListing.get(position).getThumbImageName(), cvHolder.coverImage, imageOptions);
            } else {
                imageLoader.displayImage(brochureListing.get(position).getWebAndVideoFeedImageName(), cvHolder.coverImage, imageOptions);
            }
            if (brochureListing.get(position).getContentType().equals("1")) {

                CustomPDFViewerActivity.LOG.debug("-- Cover Edition Details -- " + brochureListing.get(position).toString());
                Log.i("$$Cover Edition Details ", "=" + brochureListing.get(position).toString());
                Log.i("$$Cover Edition Details  isFree", "=" + brochureListing.get(position).isFree());
                Log.i("$$Cover Edition Details  isDownloaded", "=" + brochureListing.get(position).isDownloaded());
                Log.i("$$Cover Edition Details  getIdentifier", "=" + brochureListing.get(position).getIdentifier());

                // Button label for an edition: VIEW when downloaded; DOWNLOAD when free or found
                // in the purchased inventory; otherwise Buy with the store price from the SKU
                // details or, failing that, a pound sign plus the listing price, so a listing
                // price of "2.99" gives "Buy £2.99".
                if (brochureListing.get(position).isDownloaded()) {
                    cvHolder.viewBtn.setText("VIEW");
                    Log.i("$$Cover Edition Details ", "Button text = VIEW ");
                    CustomPDFViewerActivity.LOG.debug("$$Cover Edition Details Button text = VIEW ");
                } else {
                    Purchase premiumPurchase = null;
                    // The purchased inventory is null until the store query has finished, and the
                    // edition then counts as not purchased and gets a Buy label.
                    if (((AppDelegate) context.getApplicationContext()).getPurchasedInventory() != null) {
                        premiumPurchase = ((AppDelegate) context.getApplicationContext()).getPurchasedInventory().getPurchase(brochureListing.get(position).getIdentifier());
                    }

                    Log.i("$$Cover Edition Details  premiumPurchase", "=" + premiumPurchase);
                    CustomPDFViewerActivity.LOG.debug("$$Cover Edition Details  premiumPurchase=" + premiumPurchase);

                    if (brochureListing.get(position).isFree() || (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase))) {

                        cvHolder.viewBtn.setText("DOWNLOAD");
                        Log.i("$$Cover Edition Details ", "Button text = DOWNLOAD ");
                        CustomPDFViewerActivity.LOG.debug("$$Cover Edition Details Button text = DOWNLOAD ");
                    } else {
                        CustomPDFViewerActivity.LOG.debug("$$Cover Edition Details Button text = BUY ");
                        // Without an inventory, or without SKU details for this identifier, the
                        // label falls back to the listing price; the store price string is used
                        // only when both exist.
                        if (((AppDelegate) context.getApplicationContext()).getInventory() == null) {
                            cvHolder.viewBtn.setText("Buy \u00A3" + brochureListing.get(position).getPrice());
                        } else {
                            if (((AppDelegate) context.getApplicationContext()).getInventory().getSkuDetails(brochureListing.get(position).getIdentifier()) != null) {
                                cvHolder.viewBtn.setText("Buy " + ((AppDelegate) context.getApplicationContext()).getInventory().getSkuDetails(brochureListing.get(position).getIdentifier()).getPrice());
                            } else {
                                cvHolder.viewBtn.setText("Buy \u00A3" + brochureListing.get(position).getPrice());
                            }
                        }
                    }

                }
            }
            // Feed and video items only get a fixed OPEN or PLAY label; none of the edition label
            // logic above applies to them.
            if (brochureListing.get(position).getContentType().equals("2")) {
                cvHolder.viewBtn.setText("OPEN");
            }
            if (brochureListing.get(position).getContentType().equals("3")) {
                cvHolder.viewBtn.setText("PLAY");
            }
            // Downloaded editions are written to the database on every bind of the cover card.
            if (brochureListing.get(position).isDownloaded()) {
                db.addMagazines(brochureListing.get(position));
            }
            Log.d("@@@3", String.valueOf(System.currentTimeMillis()));
            cvHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Debounce: a tap 5,600 ms after one accepted at 5,000 ms is 600 ms later,
                    // below 1,000, and returns at once; this keeps a double tap from starting two
                    // loaders or two dialogs.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // Cover tap on an edition: open it through showLoader when downloaded,
                    // otherwise build and show the cover preview dialog, mark the edition
                    // previewed and store its product id in preferences, which hides its new badge
                    // on tiles.
                    if(brochureListing.get(position).getContentType().equals("1")){
                        if(brochureListing.get(position).isDownloaded() ){
                            db.addMagazines(brochureListing.get(position));
                            File f=new File(brochureListing.get(position).getAbsolutePath());
                            // The file path comes from the edition's absolute path, set by
                            // DownloadFileFromURL when the download finished.
                            new showLoader().execute(f,brochureListing.get(position));
                        }else{
                            displayCoverPreviewDialog(cvHolder, "colOne",brochureListing.get(position)).show();
                            brochureListing.get(position).setPreviewed(true);
                            appPrefs.getAppPrefs().edit().putString(brochureListing.get(position).getProductId(), brochureListing.get(position).getProductId()).commit();
                        }
                    }
                    // Feed items open MagazineListingActivity with the whole PdfInfo as a
                    // serializable extra plus two marker strings the listing screen reads.
                    if (brochureListing.get(position).getContentType().equals("2") ){
                        Intent newsFeedIntent = new Intent();
                        newsFeedIntent.setClass(context, MagazineListingActivity.class);
                        Bundle bund = new Bundle();
                        bund.putString("newsFeed", "newsFeed");
                        bund.putSerializable("webFeedObj", brochureListing.get(position));
                        bund.putString("webFeed", "webFeed");
                        newsFeedIntent.putExtras(bund);

                        context.startActivity(newsFeedIntent);
                    }
                    if (brochureListing.get(position).getContentType().equals("3") ){
                        // The v query parameter is kept in videoId, while the activity receives
                        // the full feed URL under "url".
                        Uri uri= Uri.parse(brochureListing.get(position).getVideoFeedURL());
                        videoId = uri.getQueryParameter("v");
                        Intent videoIntent = new Intent();
                        videoIntent.setClass(context, YoutubeViewerActivity.class);
                        Bundle bund = new Bundle();
                        bund.putString("url",brochureListing.get(position).getVideoFeedURL());
                        videoIntent.putExtras(bund);
                        context.startActivity(videoIntent);
                    }
                }
            });
            Log.d("@@@4", String.valueOf(System.currentTimeMillis()));
            cvHolder.viewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Button tap on an edition. The checks below are not exclusive: a paid edition
                    // that is not downloaded starts the purchase flow, any downloaded edition
                    // opens, and a free edition that is not downloaded starts a download after the
                    // network and subscriber-only checks.
                    if(brochureListing.get(position).getContentType().equals("1")){
                        // indexValue 0 makes a download that finishes later update the cover's
                        // entry in pdfInfoCache.
                        indexValue = 0;
                        if(!brochureListing.get(position).isFree()){
                            if(!brochureListing.get(position).isDownloaded()){
                                // Stored so the purchase listener knows which edition to download
                                // after the store replies.
                                purchasePdfInfo = brochureListing.get(position);

                                String payload = "";
                                // The billing helper is owned by the application object and
                                // fetched on every tap.
                                billingHelper = ((AppDelegate) context.getApplicationContext()).getmHelper();

                                try {
                                    Map<String, String> retailPurchaseParam = new HashMap<String, String>();
                                    retailPurchaseParam.put("Identifier", brochureListing.get(position).getIdentifier());
                                    retailPurchaseParam.put("Price", brochureListing.get(position).getPrice());

                                    // Logs a RetailPurchase analytics event with the identifier
                                    // and price before the store flow starts.
                                    FlurryAgent.logEvent("RetailPurchase", retailPurchaseParam);
                                    // Request code 10002 with an empty payload; the result arrives
                                    // later in mPurchaseFinishedListener. Any exception here,
                                    // including a null helper, shows the billing error alert
                                    // instead.
                                    billingHelper.launchPurchaseFlow(context, brochureListing.get(position).getIdentifier(), 10002, mPurchaseFinishedListener, payload);
                                } catch (Exception e) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(R.string.billingError)
                                            .setTitle("Error")
                                            .setCancelable(false)
                                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        }


                        // A downloaded edition is written to the database again and opened through
                        // showLoader.
                        if(brochureListing.get(position).isDownloaded() ){
                            db.addMagazines(brochureListing.get(position));
                            File f=new File(brochureListing.get(position).getAbsolutePath());
                            new showLoader().execute(f,brochureListing.get(position));
                        }



                        if(brochureListing.get(position).isFree()){
                            if(!brochureListing.get(position).isDownloaded()){
                                if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {
                                    // "1" marks a subscriber-only edition, which shows a message
                                    // instead of downloading.
                                    if (brochureListing.get(position).getIsSubscribeOnly().equals("1") == false) {
                                        indexValue = 0;

                                        // The product id is stored in preferences before the
                                        // download starts, so the tile's new badge is hidden even
                                        // if the download fails.
                                        appPrefs.getAppPrefs().edit().putString(brochureListing.get(position).getProductId(), brochureListing.get(position).getProductId()).commit();
                                        // The null second argument is never read, because
                                        // doInBackground reads only params[0].
                                        new DownloadFileFromURL().execute(brochureListing.get(position), null);
                                    } else {
                                        displayDialog("This edition is only available to subscribers").show();
                                    }
                                } else {
                                    displayDialog("No Data connection available.").show();
                                }
                            }
                        }
                    }
                    if (brochureListing.get(position).getContentType().equals("2") ){
                        Intent newsFeedIntent = new Intent();
                        newsFeedIntent.setClass(context, MagazineListingActivity.class);
                        Bundle bund = new Bundle();
                        bund.putString("newsFeed", "newsFeed");
                        bund.putSerializable("webFeedObj", brochureListing.get(position));
                        bund.putString("webFeed", "webFeed");
                        newsFeedIntent.putExtras(bund);

                        context.startActivity(newsFeedIntent);
                    }
                    if (brochureListing.get(position).getContentType().equals("3") ){
                        Uri uri= Uri.parse(brochureListing.get(position).getVideoFeedURL());
                        videoId = uri.getQueryParameter("v");
                        Intent videoIntent = new Intent();
                        videoIntent.setClass(context, YoutubeViewerActivity.class);
                        Bundle bund = new Bundle();
                        bund.putString("url",brochureListing.get(position).getVideoFeedURL());
                        videoIntent.putExtras(bund);
                        context.startActivity(videoIntent);
                    }
                }
            });

        } else {
            // Tile binding: database record, new badge, click handlers, price icon, image and
            // column margins.
            final SolventViewHolders svHolder = (SolventViewHolders) holder;

            Log.d("@@@5", String.valueOf(System.currentTimeMillis()));
            // Downloaded editions are written to the database on every tile bind.
            if (brochureListing.get(position).isDownloaded()) {
                db.addMagazines(brochureListing.get(position));
            }
            Log.d("@@@6", String.valueOf(System.currentTimeMillis()));

            svHolder.itemView.setTag(brochureListing.get(position));
            // The new badge ends up visible only when the product id is not yet in preferences and
            // getIsNew is not "0"; the later check on getIsNew can only hide it.
            if (!appPrefs.getAppPrefs().contains(brochureListing.get(position).getProductId())) {
                svHolder.newImage.setVisibility(View.VISIBLE);
            } else {
                svHolder.newImage.setVisibility(View.GONE);
            }
            // Tapping anywhere on the tile opens a downloaded edition or shows its preview; unlike
            // the image listener it has no one-second debounce and no content-type check.
            svHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (brochureListing.get(position).isDownloaded()) {

                        File f = new File(brochureListing.get(position).getAbsolutePath());
                        new showLoader().execute(f, brochureListing.get(position));

                    } else {
                        // Passing the tile position makes the dialog set indexValue to it, so a
                        // download started from the dialog updates that position in pdfInfoCache.
                        displayPreviewDialog(svHolder, "colOne", brochureListing.get(position), position).show();
                        brochureListing.get(position).setPreviewed(true);
                        appPrefs.getAppPrefs().edit().putString(brochureListing.get(position).getProductId(), brochureListing.get(position).getProductId()).commit();
                    }
                }
            });
            if (brochureListing.get(position).getIsNew().equals("0")) {
                svHolder.newImage.setVisibility(View.GONE);
            }

            // A free edition that is not downloaded hides both the price icon and the price text;
            // a downloaded one shows the icon with the downloaded drawable.
            if (brochureListing.get(position).isFree()) {
                if (!brochureListing.get(position).isDownloaded()) {
                    svHolder.costImage.setVisibility(View.GONE);
                    svHolder.cost.setVisibility(View.GONE);
                }
            }
            if (brochureListing.get(position).isDownloaded()) {
                svHolder.costImage.setVisibility(View.VISIBLE);
                svHolder.costImage.setBackgroundResource(R.drawable.downloaded);
            }
            // The image has its own listener with the debounce and content-type checks; as the
            // inner view it takes the tap over the item view's listener.
            svHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    if(brochureListing.get(position).getContentType().equals("1")){
                        if(brochureListing.get(position).isDownloaded() ){
                            File f=new File(brochureListing.get(position).getAbsolutePath());
                            new showLoader().execute(f,brochureListing.get(position));
                        }else{
                            displayPreviewDialog(svHolder, "colOne",brochureListing.get(position),position).show();
                            brochureListing.get(position).setPreviewed(true);
                            appPrefs.getAppPrefs().edit().putString(brochureListing.get(position).getProductId(), brochureListing.get(position).getProductId()).commit();
                        }
                    }
                    if (brochureListing.get(position).getContentType().equals("2") ){
                        Intent newsFeedIntent = new Intent();
                        newsFeedIntent.setClass(context, MagazineListingActivity.class);
                        Bundle bund = new Bundle();
                        bund.putString("newsFeed", "newsFeed");
                        bund.putSerializable("webFeedObj", brochureListing.get(position));
                        bund.putString("webFeed", "webFeed");
                        newsFeedIntent.putExtras(bund);
                        context.startActivity(newsFeedIntent);
                    }
                    if (brochureListing.get(position).getContentType().equals("3") ){
                        Uri uri= Uri.parse(brochureListing.get(position).getVideoFeedURL());
                        videoId = uri.getQueryParameter("v");
                        Intent videoIntent = new Intent();
                        videoIntent.setClass(context, YoutubeViewerActivity.class);
                        Bundle bund = new Bundle();
                        bund.putString("url",brochureListing.get(position).getVideoFeedURL());
                        videoIntent.putExtras(bund);
                        context.startActivity(videoIntent);
                    }
                }
            });
            // The tile shows only the issue date as text; the name and description appear on the
            // cover card alone.
            svHolder.pdfDate.setText(brochureListing.get(position).getIssueDate());
            imageLoader = ImageLoader.getInstance();
            Uri uri = Uri.parse("http://apazine.net/version5//pdf/0c05ae5ca03c1b0741e4f59d5f566d43/thumbnail/android/" + brochureListing.get(position).getThumbImageName());
            if (brochureListing.get(position).getContentType().equals("1")) {
                // Edition thumbnails come from the fixed server folder; feed and video tiles use
                // their own image URL.
                imageLoader.displayImage("http://apazine.net/version5//pdf/0c05ae5ca03c1b0741e4f59d5f566d43/thumbnail/android/" + brochureListing.get(position).getThumbImageName(), svHolder.image, imageOptions);
            } else
                imageLoader.displayImage(brochureListing.get(position).getWebAndVideoFeedImageName(), svHolder.image, imageOptions);
                // Margins alternate per column. On phones, odd positions get 20 dp on the left and
                // even ones 10 dp; at density 2.0 that is 40 and 20 px. Position 1 is the first
                // tile after the cover.
                if(!isTablet){
                if (position % 2 == 1) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins((int) pxFromDp(context, 20), 0, 0, 0);
                    holder.itemView.setLayoutParams(lp);
                }
                if (position % 2 == 0) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins((int) pxFromDp(context, 10), 0, 0, 0);
                    holder.itemView.setLayoutParams(lp);
                }
            }else{
                // Tablets use three columns keyed by position % 3. When smallestWidth is 720 or
                // more both blocks run and the second block's params replace the first, so
                // position 4 at 800 dp ends with a 25 dp left margin instead of 18 dp left and 12
                // dp right.
                if(smallestWidth>=600){
                    if (position % 3 == 1) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins((int) pxFromDp(context, 18),0, (int) pxFromDp(context, 12), 0);
                        holder.itemView.setLayoutParams(lp);
                    }
                    if (position % 3 == 2) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins((int) pxFromDp(context, 12),0, 0, 0);
                        holder.itemView.setLayoutParams(lp);
                    }
                    // Position 3 is the third column here, since position % 3 is 0; it gets a
                    // small left and a wider right margin.
                    if (position % 3 == 0) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins((int) pxFromDp(context, 9), 0, (int) pxFromDp(context, 18), 0);

                        holder.itemView.setLayoutParams(lp);
                    }
                }
                if(smallestWidth>=720){
                    if (position % 3 == 1) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins((int) pxFromDp(context, 25),0, 0, 0);
                        holder.itemView.setLayoutParams(lp);
                    }
                    if (position % 3 == 2) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins((int) pxFromDp(context, 18),0, 0, 0);
                        holder.itemView.setLayoutParams(lp);
                    }
                    if (position % 3 == 0) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins((int) pxFromDp(context, 15), 0, (int) pxFromDp(context, 25), 0);

                        holder.itemView.setLayoutParams(lp);
                    }
                }
            }
        }
    }
    /**
     * True when at least one activity on the device can handle the intent.
     */
    private boolean canResolveIntent(Intent intent) {
            List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
            return resolveInfo != null && !resolveInfo.isEmpty();
    }

    /**
     * Divides by the display density, so 40 px at density 2.0 is 20 dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Multiplies by the display density, so 20 dp at density 2.0 is 40 px; callers cast the result
     * to int, dropping any fraction.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
    private void getDropboxIMGSize(Uri uri){

        BitmapFactory.decodeFile(uri.toString(), options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
    }
    /**
     * Prefixes "Error: " and shows the message with Utility.alert on this adapter's activity.
     */
    void complain(String message) {
        Utility.alert("Error: " + message, context);
    }

    /**
     * Maps the display rotation to an ActivityInfo orientation. Rotations 0 and 180 count as
     * natural when the screen is taller than wide, and 90 and 270 when it is wider than tall; a
     * phone turned sideways reports rotation 90 with width above height, which gives LANDSCAPE.
     * Otherwise the natural orientation is landscape and each rotation maps the other way. Without
     * a context it returns 0, the same value as SCREEN_ORIENTATION_LANDSCAPE.
     */
    private int getScreenOrientation() {
        int orientation = 0;
        if(context != null) {
            int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // The test fits a natural-portrait device; a device whose natural orientation is
            // landscape fails it at every rotation and takes the second switch.
            if ((rotation == Surface.ROTATION_0
                    || rotation == Surface.ROTATION_180) && height > width
                    || (rotation == Surface.ROTATION_90
                    || rotation == Surface.ROTATION_270) && width > height) {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_180:
                        orientation =
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        orientation =
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    default:
                        Log.e("portrait", "Unknown screen orientation. Defaulting to " +
                                "portrait.");
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                }
            } else {
                // Natural-landscape devices: rotation 0 with width above height gives LANDSCAPE,
                // and rotation 90 gives PORTRAIT.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_180:
                        orientation =
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        orientation =
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    default:
                        Log.e("landscape", "Unknown screen orientation. Defaulting to " +
                                "landscape.");
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                }
            }
        }
        return orientation;
    }
    @Override
    public int getItemCount() {
        // Null and empty lists both give 0.
        return (brochureListing != null && brochureListing.size() > 0)
                ? brochureListing.size() : 0;
    }

    /**
     * Builds, but does not show, the preview dialog for a tile; callers call show(). It sets
     * indexValue to the tile position and repoints the shared dialog fields, then picks the
     * preview source from local files and network state, possibly starting DownloadPreview, and
     * wires the subscribe, close and download buttons.
     */
    public Dialog displayPreviewDialog(SolventViewHolders holder, String whichCol, PdfInfo pdfInfo, int position) {
        indexValue = position;

        String serverPath = pdfInfo.getPdfFileServerPath();
        String[] pathServer = serverPath.split("/");
        String fileName = pathServer[pathServer.length - 1];
        fileName.replaceFirst("[.][^.]+$", "");

        // A translucent theme with no title, sized to 90% by 95% of the screen, so 972 by 1824 px
        // on a 1080x1920 screen; it is not cancelable, so only the close button dismisses it.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.magzine_info_new);
        dialog.getWindow().setLayout((int) (width * 0.9), (int) (height * 0.95));
        dialog.setCancelable(false);

        preView = (ViewPager) dialog.findViewById(R.id.cover);
        // Set before the download button is wired, so a download started from this dialog relabels
        // its button when it completes.
        isFromPreview = true;
        preWebView = (WebView) dialog.findViewById(R.id.cover_webview);
        preWebView.getSettings().setJavaScriptEnabled(true);
        preWebView.setHorizontalScrollBarEnabled(false);

        preWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Both preview views take 71% of the screen height: 1920 * 0.71 = 1363.2, truncated to
        // 1363 px.
        ViewGroup.LayoutParams params = preView.getLayoutParams();
        params.height = (int) (height * 0.71);
        preView.setLayoutParams(params);

        ViewGroup.LayoutParams paramsWebView = preWebView.getLayoutParams();
        paramsWebView.height = (int) (height * 0.71);
        preWebView.setLayoutParams(paramsWebView);

        // Returning the superclass result keeps links loading inside the WebView instead of
        // handing them to another app.
        preWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Touches are consumed when no preview is available
        preWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean returnValue = false;
                // A value of "1", or any value other than "0", leaves the touch unconsumed.
                if (pdfInfo.isPreviewAvailable().equals("0")) {
                    returnValue= true;
                } else if (pdfInfo.isPreviewAvailable().equals("1"))
                    returnValue= false;

                return returnValue;
            }
        });
        preView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean returnValue = false;
                if (pdfInfo.isPreviewAvailable().equals("0")) {
                    returnValue= true;
                } else if (pdfInfo.isPreviewAvailable().equals("1")) {
                    returnValue= false;
                }
                return returnValue;
            }
        });

        // Dims the activity behind the dialog to 70%.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        activityIndicator = (ProgressBar) dialog.findViewById(R.id.activityIndicator);
        // Preview choice: an unpacked folder with Preview.txt shows its images in the pager.
        // Otherwise, without ImageGallery.html, an online edition with a preview shows its cached
        // thumbnail if any and starts DownloadPreview; one without a preview shows the shared
        // no-preview image or preview.png; offline shows internetImage.png. With ImageGallery.html
        // present the cached thumbnail is shown in the pager.
        String pathForImageFileFolder = extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo
                .getProductId() + "/";
        // listFiles returns null when the folder does not exist or is not a directory, which sends
        // control to the network branch further down.
        if (new File(pathForImageFileFolder).listFiles() != null) {
            if (new File(extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo.getProductId() + "/Preview.txt").exists()) {
                preView.setVisibility(View.VISIBLE);
                preWebView.setVisibility(View.INVISIBLE);
                loadImagesInViewPager(pdfInfo, pathForImageFileFolder, null);
            } else {
                preView.setVisibility(View.INVISIBLE);
                preWebView.setVisibility(View.VISIBLE);
                fileName.replaceFirst("[.][^.]+$", "");

                if (!new File(extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo
                        .getProductId() + "/ImageGallery.html").exists()) {
                    if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {
                        if (pdfInfo.isPreviewAvailable().equals("1")) {
                            if (new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo
                                    .getProductId() + "/" + pdfInfo.getPdfThumbImage()).exists()) {
                                preWebView.setBackgroundColor(Color.TRANSPARENT);
                                preView.setVisibility(View.VISIBLE);
                                preWebView.setVisibility(View.INVISIBLE);
                                loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo
                                        .getProductId() + "/" + pdfInfo.getPdfThumbImage());
                            }
                            // Runs whether or not a thumbnail was found; its onPostExecute later
                            // replaces the pager contents or loads the gallery page into the
                            // WebView.
                            new DownloadPreview().execute(pdfInfo, whichCol, holder);

                        } else {
                            if (new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/android-nopreviewimage.jpg").exists()) {
                                preView.setVisibility(View.VISIBLE);
                                preWebView.setVisibility(View.INVISIBLE);
                                loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/android-nopreviewimage.jpg");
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
                } else {
                    preWebView.setVisibility(View.INVISIBLE);
                    preView.setVisibility(View.VISIBLE);
                    loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo
                            .getProductId() + "/" + pdfInfo.getPdfThumbImage());
                }
            }
        } else {
            // No local preview folder: the same choices as above, decided only by network state
            // and preview availability.
            if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {
                if (pdfInfo.isPreviewAvailable().equals("1")) {
                    preView.setVisibility(View.INVISIBLE);
                    preWebView.setVisibility(View.VISIBLE);
                    if (new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo
                            .getProductId() + "/" + pdfInfo.getPdfThumbImage()).exists()) {
                        preWebView.setBackgroundColor(Color.TRANSPARENT);
                        preView.setVisibility(View.VISIBLE);
                        preWebView.setVisibility(View.INVISIBLE);
                        loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo
                                .getProductId() + "/" + pdfInfo.getPdfThumbImage());
                    }
                    new DownloadPreview().execute(pdfInfo, whichCol, holder);
                } else {
                    if (new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/android-nopreviewimage.jpg").exists()) {
                        preView.setVisibility(View.VISIBLE);
                        preWebView.setVisibility(View.INVISIBLE);
                        loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/android-nopreviewimage.jpg");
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
        // Subscribe button visibility follows the global subscription flag; its listener behaves
        // like the cover card's subscribe button.
        downloadButton = (Button) dialog.findViewById(R.id.download);
        subscribeButton = (Button) dialog.findViewById(R.id.subscribe);
        if(Constants.isSubscription == true){
            subscribeButton.setVisibility(View.VISIBLE);
        }else{
            subscribeButton.setVisibility(View.INVISIBLE);
        }
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {

                    if (CustomPDFViewerActivity.isBillingSupported) {
                        Intent intent = new Intent(context, SubscriptionScreen.class);
                        if (text != null) {
                            intent.putExtra("SubscriptionText1", text.getSubscriptionText1());
                            intent.putExtra("SubscriptionText2", text.getSubscriptionText2());
                            intent.putExtra("LoginText1", text.getLoginText1());
                            intent.putExtra("LoginText2", text.getLoginText2());
                            intent.putExtra("UserName", text.getUsernameLabel());
                            intent.putExtra("Password", text.getPasswordLabel());
                            intent.putExtra("ForgotPasswordUrl", text.getForgotPasswordUrl());
                        }
                        context.startActivity(intent);

                    } else {
                        complain(context.getResources().getString(R.string.billingError));
                    }
                } else {
                    Utility.alert("Network connection not available.", context);
                }
            }
        });

        modifiedDate = (TextView) dialog.findViewById(R.id.date);
        price = (TextView) dialog.findViewById(R.id.price);

        // Close clears isFromPreview, so a download that finishes later no longer relabels this
        // dialog's button.
        Button closeButton = (Button) dialog.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isFromPreview = false;
                dialog.dismiss();

            }
        });

        // Every caller in this adapter passes "colOne", so the date and download button are always
        // set; the price label ends up invisible on both branches.
        if (whichCol.equals("colOne")) {
            if (pdfInfo.getPrice().equals("0")) {
                price.setText("Free");
                price.setVisibility(View.INVISIBLE);
            } else {
                price.setVisibility(View.INVISIBLE);
            }
            // The dialog date is copied from the tile's date label rather than read from the
            // edition.
            modifiedDate.setText(holder.pdfDate.getText().toString().trim());
            // A downloaded edition gets a View button that opens it through showLoader; otherwise
            // setBtnDetails labels and wires the button for download or purchase.
            if (pdfInfo.isDownloaded()) {
                db.addMagazines(pdfInfo);
                downloadButton.setText("View");
                downloadButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        File f=new File(pdfInfo.getAbsolutePath());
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
     * Same dialog as displayPreviewDialog, built for the cover card: indexValue is fixed at 0, so
     * a download from it updates the cover's cache entry, and the date and cost label come from
     * the cover holder. Both methods hold their own copy of the preview choice and button wiring,
     * so a change to one needs the same change in the other.
     */
    public Dialog displayCoverPreviewDialog(CoverViewHolder holder, String whichCol, PdfInfo pdfInfo) {
        indexValue = 0;
        String serverPath = pdfInfo.getPdfFileServerPath();
        String[] pathServer = serverPath.split("/");
        String fileName = pathServer[pathServer.length - 1];
        fileName.replaceFirst("[.][^.]+$", "");
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.magzine_info_new);
        dialog.getWindow().setLayout((int) (width * 0.9), (int) (height * 0.95));
        dialog.setCancelable(false);

        preView = (ViewPager) dialog.findViewById(R.id.cover);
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

        // Touches are consumed when no preview is available
        preWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean returnValue = false;
                if (pdfInfo.isPreviewAvailable().equals("0")) {
                    returnValue=true;
                } else if (pdfInfo.isPreviewAvailable().equals("1")) {
                    returnValue=false;
                }
                return returnValue;
            }

        });
        preView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean returnValue = false;
                if (pdfInfo.isPreviewAvailable().equals("0")) {
                    returnValue=true;
                } else if (pdfInfo.isPreviewAvailable().equals("1")) {
                    returnValue=false;
                }
                return returnValue;
            }
        });
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        activityIndicator = (ProgressBar) dialog.findViewById(R.id.activityIndicator);
        String pathForImageFileFolder = extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo
                .getProductId() + "/";
        // An unpacked preview folder is checked first, exactly as for tiles, so a cover preview
        // downloaded once is shown from local files afterwards.
        if (new File(pathForImageFileFolder).listFiles() != null) {
            if (new File(extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo.getProductId() + "/Preview.txt").exists()) {
                preView.setVisibility(View.VISIBLE);
                preWebView.setVisibility(View.INVISIBLE);
                loadImagesInViewPager(pdfInfo, pathForImageFileFolder, null);
            } else {
                preView.setVisibility(View.INVISIBLE);
                preWebView.setVisibility(View.VISIBLE);
                fileName.replaceFirst("[.][^.]+$", "");

                if (!new File(extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo
                        .getProductId() + "/ImageGallery.html").exists()) {
                    if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {
                        if (pdfInfo.isPreviewAvailable().equals("1")) {
                            if (new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo
                                    .getProductId() + "/" + pdfInfo.getPdfThumbImage()).exists()) {
                                preWebView.setBackgroundColor(Color.TRANSPARENT);
                                preView.setVisibility(View.VISIBLE);
                                preWebView.setVisibility(View.INVISIBLE);
                                loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo
                                        .getProductId() + "/" + pdfInfo.getPdfThumbImage());
                            }
                            new DownloadPreview().execute(pdfInfo, whichCol, holder);

                        } else {
                            if (new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/android-nopreviewimage.jpg").exists()) {
                                preView.setVisibility(View.VISIBLE);
                                preWebView.setVisibility(View.INVISIBLE);
                                loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/android-nopreviewimage.jpg");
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
                } else {
                    preWebView.setVisibility(View.INVISIBLE);
                    preView.setVisibility(View.VISIBLE);
                    loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo
                            .getProductId() + "/" + pdfInfo.getPdfThumbImage());
                }
            }
        } else {
            if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {

                if (pdfInfo.isPreviewAvailable().equals("1")) {
                    preView.setVisibility(View.INVISIBLE);
                    preWebView.setVisibility(View.VISIBLE);
                    if (new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo
                            .getProductId() + "/" + pdfInfo.getPdfThumbImage()).exists()) {
                        preWebView.setBackgroundColor(Color.TRANSPARENT);
                        preView.setVisibility(View.VISIBLE);
                        preWebView.setVisibility(View.INVISIBLE);
                        loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/" + pdfInfo
                                .getProductId() + "/" + pdfInfo.getPdfThumbImage());
                    }
                    // Starts the preview download for the cover edition; the task reports into the
                    // dialog views set above.
                    new DownloadPreview().execute(pdfInfo, whichCol, holder);
                } else {
                    if (new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/android-nopreviewimage.jpg").exists()) {
                        preView.setVisibility(View.VISIBLE);
                        preWebView.setVisibility(View.INVISIBLE);
                        loadImagesInViewPager(pdfInfo, null, extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/PreviewImages/android-nopreviewimage.jpg");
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
        if(Constants.isSubscription == true){
            subscribeButton.setVisibility(View.VISIBLE);
        }else{
            subscribeButton.setVisibility(View.INVISIBLE);
        }
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {

                    if (CustomPDFViewerActivity.isBillingSupported) {
                        Intent intent = new Intent(context, SubscriptionScreen.class);
                        if (text != null) {
                            intent.putExtra("SubscriptionText1", text.getSubscriptionText1());
                            intent.putExtra("SubscriptionText2", text.getSubscriptionText2());
                            intent.putExtra("LoginText1", text.getLoginText1());
                            intent.putExtra("LoginText2", text.getLoginText2());
                            intent.putExtra("UserName", text.getUsernameLabel());
                            intent.putExtra("Password", text.getPasswordLabel());
                            intent.putExtra("ForgotPasswordUrl", text.getForgotPasswordUrl());
                        }
                        context.startActivity(intent);

                    } else {
                        complain(context.getResources().getString(R.string.billingError));
                    }
                } else {
                    Utility.alert("Network connection not available.", context);
                }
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

        if (whichCol.equals("colOne")) {
            if (pdfInfo.getPrice().equals("0")) {
                price.setText("Free");
                price.setVisibility(View.INVISIBLE);
            } else {
                price.setVisibility(View.INVISIBLE);
            }
            // The date comes from the cover card's date label.
            modifiedDate.setText(holder.pdfDate.getText().toString().trim());
            if (pdfInfo.isDownloaded()) {
                db.addMagazines(pdfInfo);
                downloadButton.setText("View");
                downloadButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        File f=new File(pdfInfo.getAbsolutePath());
                        new showLoader().execute(f,pdfInfo);
                    }
                });
            } else {
                // holder.cost is only passed through; setBtnDetails hands it to
                // DownloadFileFromURL, whose doInBackground reads only params[0].
                setBtnDetails(downloadButton, pdfInfo, holder.cost);
            }
        }
        return dialog;
    }

    /**
     * Looks up a tile's date, image, price, new-badge, price-icon and frame views once per
     * inflated tile, so binding does not search the view tree again.
     */
    public class SolventViewHolders extends RecyclerView.ViewHolder {

        public TextView pdfDate;
        public ImageView image;
        public TextView cost;
        public ImageView newImage;
        public ImageView costImage;
        FrameLayout thumbnail;
        ArrayList<PdfInfo> lstDetails;
        Context context;

        public SolventViewHolders(View itemView, ArrayList<PdfInfo> brochuresDetails, Context context) {
            super(itemView);
            this.pdfDate = (TextView) itemView.findViewById(R.id.date);
            this.image = (ImageView) itemView.findViewById(R.id.list_image);
            this.cost = (TextView) itemView.findViewById(R.id.freePaid);
            this.newImage = (ImageView) itemView.findViewById(R.id.list_new);
            this.costImage = (ImageView) itemView.findViewById(R.id.freePaidImage);
            this.thumbnail= (FrameLayout) itemView.findViewById(R.id.frame);
            this.lstDetails = brochuresDetails;
            this.context = context;

        }
    }

    /**
     * Looks up the cover card's image, date, name, subscribe, view and description views once per
     * inflated card.
     */
    public class CoverViewHolder extends RecyclerView.ViewHolder {

        public TextView pdfDate;
        public TextView pdfName;
        public ImageView coverImage;
        public TextView viewBtn;
        public TextView subscribeBtn;
        public TextView description;
        public TextView cost;
        public ImageView costImage;
        public TextView downloadBtn;
        public ImageView newImage;
        ArrayList<PdfInfo> lstDetails;
        Context context;

        public CoverViewHolder(View itemView, ArrayList<PdfInfo> brochuresDetails, Context context) {
            super(itemView);
            this.coverImage = (ImageView) itemView.findViewById(R.id.cover_edition_img);
            this.pdfDate = (TextView) itemView.findViewById(R.id.pdf_date);
            this.pdfName = (TextView) itemView.findViewById(R.id.pdf_name);
            this.subscribeBtn = (TextView) itemView.findViewById(R.id.subscribeCover);
            this.viewBtn = (TextView) itemView.findViewById(R.id.viewCover);
            this.description = (TextView) itemView.findViewById(R.id.cover_edition_text);
            // The description scrolls inside the card. On touch it asks the parent not to
            // intercept, so the RecyclerView does not take the drag, and returning false lets the
            // text view still handle the scroll itself.
            this.description.setMovementMethod(new ScrollingMovementMethod());
            this.description.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            this.newImage = (ImageView) itemView.findViewById(R.id.list_new);
            this.lstDetails = brochuresDetails;
            this.context = context;
        }
    }

    /**
     * Labels and wires a dialog's download button the way the cover button is labelled: Download
     * for free or purchased editions, otherwise Buy with the store or listing price. costButton is
     * only passed on to DownloadFileFromURL.
     */
    private void setBtnDetails(Button viewDownloadBtn, final PdfInfo pdfInfo, TextView costButton) {

        Purchase premiumPurchase = null;
        if (((AppDelegate) context.getApplicationContext()).getPurchasedInventory() != null) {
            premiumPurchase = ((AppDelegate) context.getApplicationContext()).getPurchasedInventory().getPurchase(pdfInfo.getIdentifier());
        }

        if ((pdfInfo.isFree() || (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)))) {


            viewDownloadBtn.setText("Download");
            viewDownloadBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the shared downloadButton, not viewDownloadBtn; once
                    // DownloadFileFromURL has relabelled the dialog's button View, this same
                    // listener opens the file instead of downloading again.
                    if (downloadButton.getText().toString().equals("View")) {

                        CustomPDFViewerActivity.LOG.debug("User tap on View button : Product Infor" + pdfInfo.toString());
                        File f = new File(pdfInfo.getAbsolutePath());
                        new showLoader().execute(f, pdfInfo);
                    } else {
                        CustomPDFViewerActivity.LOG.debug("User tap on Downloaded button : Product Infor" + pdfInfo.toString());
                        if (((AppDelegate) context.getApplicationContext()).isNetworkAvailable(context)) {
                            // "1" marks a subscriber-only edition, which gets a message instead of
                            // a download.
                            if (pdfInfo.getIsSubscribeOnly().equals("1") == false) {
                                new DownloadFileFromURL().execute(pdfInfo, viewDownloadBtn, costButton);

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


            // The store price is used when the inventory has SKU details for this identifier;
            // otherwise the label is a pound sign plus the listing price, so "1.49" gives "Buy
            // £1.49".
            if (((AppDelegate) context.getApplicationContext()).getInventory() != null) {
                if (((AppDelegate) context.getApplicationContext()).getInventory().getSkuDetails(pdfInfo.getIdentifier()) != null) {
                    viewDownloadBtn.setText("Buy " + ((AppDelegate) context.getApplicationContext()).getInventory().getSkuDetails(pdfInfo.getIdentifier()).getPrice());
                } else {
                    viewDownloadBtn.setText("Buy \u00A3" + pdfInfo.getPrice());

                }
            } else {
                viewDownloadBtn.setText("Buy \u00A3" + pdfInfo.getPrice());
            }


            viewDownloadBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Set before anything else so the listener can find the edition whichever way
                    // the flow ends.
                    purchasePdfInfo = pdfInfo;

                    String payload = "";
                    billingHelper = ((AppDelegate) context.getApplicationContext()).getmHelper();

                    try {
                        // A downloaded paid edition opens here instead of starting another
                        // purchase.
                        if (pdfInfo.isDownloaded()) {
                            CustomPDFViewerActivity.LOG.debug("User tap on download button of purchase edition : Product Info" + pdfInfo.toString());
                            File f = new File(pdfInfo.getAbsolutePath());
                            new showLoader().execute(f, pdfInfo);
                        } else {
                            Map<String, String> retailPurchaseParam = new HashMap<String, String>();
                            retailPurchaseParam.put("Identifier", pdfInfo.getIdentifier());
                            retailPurchaseParam.put("Price", pdfInfo.getPrice());
                            FlurryAgent.logEvent("RetailPurchase", retailPurchaseParam);
                            CustomPDFViewerActivity.LOG.debug("User tap on Buy button of purchase edition : Product Info" + pdfInfo.toString());

                            // The store result for this request comes back through
                            // mPurchaseFinishedListener; an exception, including a null helper,
                            // shows the billing error alert.
                            billingHelper.launchPurchaseFlow(context, pdfInfo.getIdentifier(), 10002, mPurchaseFinishedListener, payload);
                        }
                    } catch (Exception e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.billingError)
                                .setTitle("Error")
                                .setCancelable(false)
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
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
     * Reports an edition as purchased to the server in the background, using its identifier and
     * the device guid. A missing guid reads as "ERROR" and skips the call; if appPrefs is null the
     * guid loaded in the constructor is used instead. Protocol and I/O errors are only printed.
     */
    public class purchasedPdf extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            PdfInfo pdfInfo = (PdfInfo) params[0];
            if (appPrefs != null)
                guid = appPrefs.getAppPrefs().getString("guid", "ERROR");
            try {
                if (!guid.equals("ERROR")) {
                    PdfServerRequest.productPurchase("0c05ae5ca03c1b0741e4f59d5f566d43", pdfInfo.getIdentifier(), guid);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Starts a download of purchasePdfInfo; indexValue keeps whatever value the last dialog or
     * cover tap left, and DownloadFileFromURL reads it when it finishes.
     */
    public void download() {
        Handler handler = new Handler();
        new DownloadFileFromURL().execute(purchasePdfInfo, null, null);
    }

    // Listener called when a purchase flow finishes
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Two outcomes lead to a download: response 7 first reports the purchase to the server
        // through purchasedPdf, and a success downloads only after verifyDeveloperPayload.
        // Cancellations and every other failure do nothing here.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("GridAdapter", "Purchase finished: " + result + ", purchase: " + purchase);
            CustomPDFViewerActivity.LOG.debug("Purchase finished: " + result + ", purchase: " + purchase);

            // 7: item already owned
            if (result.getResponse() == 7) {
                new purchasedPdf().execute(purchasePdfInfo);
                download();
            } else if (!result.isFailure()) {
                if (verifyDeveloperPayload(purchase)) {
                    download();
                    Log.d("GridAdapter", "Purchase successful.");
                    CustomPDFViewerActivity.LOG.debug("Purchase successful.");
                }
            }

        }

    };

    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * Builds an alert with one Ok button that dismisses it; callers must call show().
     */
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
     * Builds the image list for the preview pager and installs a fresh ViewPagerAdapter. With a
     * single path, that path is the only page. Otherwise Preview.txt in folderPath is read as a
     * JSON object with keys "1" to n, n being its key count, and each named file that exists
     * becomes a page in key order. It needs preView from a built dialog.
     */
    private void loadImagesInViewPager(PdfInfo pdfInfo, String folderPath, String singleImageFilePath) {

        ArrayList<String> imageNameList = new ArrayList<String>();
        if (singleImageFilePath == null) {
            File file = new File(folderPath);
            File fileArray[] = file.listFiles();
            if (fileArray != null) {
                String textFilePath = folderPath + "Preview.txt";
                String jsonString = readFromFile(textFilePath);
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    int length = jsonObj.length();
                    // Keys must run without gaps from 1: {"1":"a.jpg","3":"c.jpg"} has length 2,
                    // so key "2" throws and the catch appends preview.png, giving a.jpg then
                    // preview.png.
                    for (int i = 1; i <= length; i++) {
                        String imageFileName = jsonObj.getString("" + i);
                        String imagePath = folderPath + imageFileName;
                        File imageFile = new File(imagePath);
                        if (imageFile.exists()) {
                            imageNameList.add(folderPath + imageFileName);
                        }
                    }
                    // preview.png is the fallback page when no listed file exists, the JSON cannot
                    // be parsed or the folder cannot be listed; readFromFile returns an empty
                    // string on failure, which fails to parse and ends in the catch as well.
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
        // folderPath already ends in a slash, so entries are folder plus file name with no
        // separator added.
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(context, imageNameList, pdfInfo);
        preView.setAdapter(pagerAdapter);
    }

    /**
     * Reads a text file line by line and joins the lines with no separator, so line breaks are
     * dropped; returns an empty string when the file is missing or cannot be read.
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

    //******************************* Download File ***************************************//

    public class DownloadFileFromURL extends AsyncTask<Object, String, String> {

        /**
         * Downloads an edition's file behind a progress dialog, then on the UI thread unpacks or
         * keeps it, encrypts it, updates the edition, pdfInfoCache and the database, and refreshes
         * the grid. Only params[0], the PdfInfo, is read.
         */
        private static final String TAG = "LazyListAdapter.DownloadFileFromURL";
        ProgressDialog pDialog;
        PdfInfo pdfInfo;
        /**
         * fileNotFound covers every failure except socket errors, which set isTimeout instead;
         * onPostExecute checks isTimeout first.
         */
        boolean fileNotFound = false;
        boolean isTimeout=false;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A horizontal 0 to 100 progress dialog, not cancelable, so the user waits for the
            // result.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override

        protected String doInBackground(Object... params) {
            int count;
            try {

                // Static flag on LazyListAdapter, set as soon as the download starts.
                LazyListAdapter.isDownloading = true;
                pdfInfo = (PdfInfo) params[0];


                CustomPDFViewerActivity.LOG.debug("User tap to open pdf in grid adapter : pdf info : " + pdfInfo.toString());
                String pdfServerPath = pdfInfo.getPdfFileServerPath();
                URL url = new URL(pdfServerPath);

                URLConnection conection = url.openConnection();
                // 20-second connect timeout. This connection supplies only the content length; the
                // bytes are read through url.openStream, which opens a new connection.
                conection.setConnectTimeout(20000);
                conection.connect();

                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                File dir;
                // Uses external storage when it is mounted, else the app cache folder, and creates
                // the folder when it is missing.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    dir = new File(Constants.PDF_LOCAL_PATH);

                } else {
                    dir = context.getCacheDir();

                }
                if (!dir.exists())
                    dir.mkdirs();
                Log.d(TAG, dir.getAbsolutePath() + " :::: " + dir.getCanonicalPath() + " ::: Dir exists ::: " + dir.exists());
                CustomPDFViewerActivity.LOG.debug(dir.getAbsolutePath() + " :::: " + dir.getCanonicalPath() + " ::: Dir exists ::: " + dir.exists());

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file in SD card
                if (pdfServerPath.endsWith(".zip")) {
                    String[] path = pdfServerPath.split("/");
                    String fileName = path[path.length - 1];

                    pdfFile = new File(Constants.PDF_LOCAL_PATH + fileName);
                    CustomPDFViewerActivity.LOG.debug("\nStart Downloading Zip....");

                } else if (pdfServerPath.endsWith(".pdf")) {
                    pdfFile = new File(Constants.PDF_LOCAL_PATH + pdfInfo.getModifiedNameForPdfPath() + pdfInfo.getProductId() + ".pdf");
                    CustomPDFViewerActivity.LOG.debug("\nStart Downloading PDF....");

                }

                Log.d("LazyListAdapter.DownloadFileFromURL", "Server Path ::: " + pdfServerPath);
                CustomPDFViewerActivity.LOG.debug("Server Path ::: " + pdfServerPath);
                CustomPDFViewerActivity.LOG.debug("Local Path ::: " + pdfFile.getPath());
                OutputStream output = new FileOutputStream(pdfFile);

                // Copies in 1 KB chunks, publishing progress after every chunk.
                byte data[] = new byte[1024];

                long total = 0;
                // Percent from the bytes so far, in long arithmetic so large files do not overflow
                // int; 500,000 of 2,000,000 bytes publishes "25".
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                CustomPDFViewerActivity.LOG.debug("Reading: ", "Reading all magazines..");

            } catch (FileNotFoundException exception) {
                fileNotFound = true;
                Log.e("Error: ", exception.getMessage(), exception);
                CustomPDFViewerActivity.LOG.error("\nFileNotFoundException While Downloading file from server...");


            } catch (SocketTimeoutException|SocketException timeOut) {

                CustomPDFViewerActivity.LOG.error("\nSocketException While Downloading file from server...");
                // A socket timeout or reset sets isTimeout, so onPostExecute only shows a toast
                // and skips all file handling.
                isTimeout=true;


            } catch (Exception exception) {
                // any other failure leaves no file either
                fileNotFound = true;
                Log.e("Error: ", exception.getMessage(), exception);
                CustomPDFViewerActivity.LOG.error("\nException While Downloading file from server...");
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task Dismiss the progress dialog
         *
         **/
        @Override
        protected void onPostExecute(String file_url) {

            // Timeout: a toast and a dismissed dialog, with no file handling and no list change.
            if(isTimeout==true){
                Toast.makeText(context, "Data Connection Lost", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }else{
                // The archive name comes from the server path: ".../issue12.zip" gives issue12.zip
                // and, stripped of its last extension, issue12.
                File dir = new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf");
                String serverPath = pdfInfo.getPdfFileServerPath();
                String path[] = serverPath.split("/");
                String fileName = path[path.length - 1];

                // Any file name not ending in .pdf is handled as an archive.
                if (!fileName.endsWith(".pdf") && !fileNotFound) {

                    String fileName1 = fileName.replaceFirst("[.][^.]+$", "");
                    File newDir = new File(context.getFilesDir(), extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/" + fileName1);
                    if (!newDir.exists()) {
                        newDir.mkdirs();
                    }
                    // Unpacks dir/issue12.zip into dir/issue12/, deletes the archive, and sets the
                    // edition's path to dir/issue12/issue12.pdf; that file exists only if the
                    // archive holds a PDF with the same base name, and encryption below is skipped
                    // when it does not.
                    Decompress decompress = new Decompress(dir.toString() + "/" + fileName, dir.toString() + "/" + fileName1 + "/");
                    decompress.unzip();
                    // A .nomedia file tells the Android media scanner to skip this folder, so
                    // edition pages do not show up in gallery apps.
                    File fmedia = new File(dir, ".nomedia");
                    try {
                        if (fmedia.exists() == false) {
                            fmedia.createNewFile();
                        }
                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                    File file = new File(dir.toString() + "/" + fileName);

                    file.delete();

                    isFileDownloaded = true;
                    pdfInfo.setAbsolutePath(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/" + fileName1 + "/" + fileName1 + ".pdf");
                    pdfInfo.setIsZip(true);
                    pdfInfo.setIsDownloaded();
                    // Encrypt
                    pdfInfo.setEncrypted(false);
                    if (!pdfInfo.isEncrypted()) {

                        File f = new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/" + fileName1 + "/" + fileName1 + ".pdf");
                        if (f.exists()) {
                            // Encrypted through CustomPDFViewerActivity; showLoader decrypts the
                            // file again before it is opened.
                            CustomPDFViewerActivity.encryptFile(f, context);
                            GridAdapter.this.notifyDataSetChanged();
                            pdfInfo.setEncrypted(true);
                        }
                    }


                    // The same path and flags go to the pdfInfoCache entry at indexValue, which
                    // relies on indexValue naming this edition's position there.
                    CustomPDFViewerActivity.pdfInfoCache.get(indexValue).setAbsolutePath(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/" + fileName1 + "/" + fileName1 + ".pdf");
                    CustomPDFViewerActivity.pdfInfoCache.get(indexValue).setEncrypted(false);
                    CustomPDFViewerActivity.pdfInfoCache.get(indexValue).setIsZip(true);

                    CustomPDFViewerActivity.pdfInfoCache.get(indexValue).setIsZip(true);

                    if (isFromPreview)
                        downloadButton.setText("View");

                } else if (fileName.endsWith(".pdf") && !fileNotFound) {
                    // A PDF keeps the local path chosen in doInBackground and is encrypted the
                    // same way as an unpacked archive.
                    if (pdfFile != null)
                        pdfInfo.setAbsolutePath(pdfFile.getAbsolutePath());
                    pdfInfo.setIsZip(false);
                    pdfInfo.setIsDownloaded();
                    // Encrypt
                    pdfInfo.setEncrypted(false);
                    if (!pdfInfo.isEncrypted()) {
                        CustomPDFViewerActivity.encryptFile(pdfFile, context);
                        GridAdapter.this.notifyDataSetChanged();
                        pdfInfo.setEncrypted(true);
                    }


                    // The cache entry gets the PDF's local path and is marked encrypted and not
                    // zipped.
                    CustomPDFViewerActivity.pdfInfoCache.get(indexValue).setAbsolutePath(pdfFile.getAbsolutePath());
                    CustomPDFViewerActivity.pdfInfoCache.get(indexValue).setEncrypted(true);
                    CustomPDFViewerActivity.pdfInfoCache.get(indexValue).setIsZip(false);

                    if (isFromPreview)
                        downloadButton.setText("View");
                }
                // Successful downloads are stored in the database from the pdfInfoCache entry, not
                // from pdfInfo.
                if (!fileNotFound) {
                    db.addMagazines(CustomPDFViewerActivity.pdfInfoCache.get(indexValue));
                    CustomPDFViewerActivity.LOG.debug("Magazine Downlaoded Successfully and added to DB : on Grid Adapter : Product Id" + CustomPDFViewerActivity.pdfInfoCache.get(indexValue).getProductId());
                }

                Log.i("$$Cover edition downloaded pdfInfoCache BEFORE: ", "Product info" + CustomPDFViewerActivity.pdfInfoCache.get(indexValue).toString());
                Log.i("$$Cover edition downloaded brochureListing BEFORE: ", "Product info" + brochureListing.get(indexValue).toString());

                CustomPDFViewerActivity.pdfInfoCache.get(indexValue).setIsDownloaded();

                Log.i("$$Cover edition downloaded pdfInfoCache : AFTER", "Product info" + CustomPDFViewerActivity.pdfInfoCache.get(indexValue).toString());
                Log.i("$$Cover edition downloaded brochureListing : AFTER", "Product info" + brochureListing.get(indexValue).toString());

                // Position 0 is the cover card, whose download gets extra logging of both list
                // entries.
                if (indexValue == 0) {
                    CustomPDFViewerActivity.LOG.debug("$$Cover edition is downloaded successfully");
                    CustomPDFViewerActivity.LOG.debug("$$Cover edition is downloaded successfully in pdfInfoCache" + "Product info : " + CustomPDFViewerActivity.pdfInfoCache.get(indexValue).toString());
                    CustomPDFViewerActivity.LOG.debug("$$Cover edition is downloaded successfully in brochureListing" + "Product info : " + brochureListing.get(indexValue).toString());
                    Log.i("$$Cover edition is downloaded successfully", "");
                    Log.i("$$Cover edition is downloaded successfully in pdfInfoCache", "Product info : " + CustomPDFViewerActivity.pdfInfoCache.get(indexValue).toString());
                    Log.i("$$Cover edition is downloaded successfully in brochureListing", "Product info : " + brochureListing.get(indexValue).toString());

                }

                // Refreshes the grid so labels, icons and badges reflect the download.
                notifyDataSetChanged();
                if (fileNotFound) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Error occured while downloading magazine. Please try later.")
                            .setTitle("File Not Found")
                            .setCancelable(false)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Clearing the new flag keeps the tile's badge from showing again after the
                    // download.
                    if (pdfInfo.getIsNew().equals("1")) {
                        pdfInfo.setIsNew("0");
                    }
                    notifyDataSetChanged();
                }


                // Dismissed last, after any error alert has been shown.
                pDialog.dismiss();

            }
        }

    }

    //******************************* Download File Ends ***************************************//

    //******************************* Download Preview ***************************************//

    public class DownloadPreview extends AsyncTask<Object, String, String> {

        /**
         * Downloads an edition's preview archive while the current dialog's spinner shows, unpacks
         * it into Preview/<productId>/ and shows it in the pager or the WebView.
         */
        ProgressDialog pDialog;
        PdfInfo pdfInfo;
        String colNumber;
        boolean fileNotFound = false;
        boolean isTimeout=false;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // activityIndicator belongs to the latest dialog, so a dialog must exist before this
            // task runs.
            activityIndicator.setVisibility(View.VISIBLE);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(Object... params) {
            int count;
            try {
                pdfInfo = (PdfInfo) params[0];
                String previewPath = pdfInfo.getPreviewURL();
                URL url = new URL(previewPath);

                URLConnection conection = url.openConnection();
                // A 10-second connect timeout, half that of the edition download.
                conection.setConnectTimeout(10000);
                conection.connect();

                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                File dir;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    dir = new File(Constants.PDF_LOCAL_PATH + "/Preview/");

                } else {
                    dir = context.getCacheDir();

                }
                if (!dir.exists())
                    dir.mkdirs();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                String[] path = previewPath.split("/");
                String fileName = path[path.length - 1];

                // Saved as Preview/<server file name>, so a preview URL ending in p42.zip is saved
                // as Preview/p42.zip.
                previewFile = new File(Constants.PDF_LOCAL_PATH + "/Preview/" + fileName);
                CustomPDFViewerActivity.LOG.debug("\nStart Downloading Preview....");

                // Output stream to write file in SD card
                OutputStream output = new FileOutputStream(previewFile);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();


            } catch (FileNotFoundException exception) {
                fileNotFound = true;
                Log.e("Error: ", exception.getMessage(), exception);
                CustomPDFViewerActivity.LOG.error("\nFileNotFoundException While Downloading preview from server...");

            } catch (SocketTimeoutException|SocketException timeOut) {

                CustomPDFViewerActivity.LOG.error("\nSocketException While Downloading preview from server...");
                // Besides marking a timeout it sets the activity's isAddDisplayed flag.
                CustomPDFViewerActivity.isAddDisplayed = true;
                isTimeout=true;



            } catch (Exception exception) {
                // Other exceptions set neither flag, so onPostExecute goes on as after a completed
                // download.
                CustomPDFViewerActivity.LOG.error("\nException While Downloading preview from server...");
                Log.e("Error: ", exception.getMessage(), exception);
            }

            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After completing background task unzip the preview and show it
         *
         **/

        @Override
        protected void onPostExecute(String file_url)
        {

            // Timeout: the spinner is hidden and a toast is shown; the dialog keeps whatever it
            // was already showing.
            if(isTimeout==true){
                activityIndicator.setVisibility(View.GONE);
                Toast.makeText(context, "Data Connection Lost", Toast.LENGTH_LONG).show();
            }else{
                File dir = new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview");
                // Unpacks into a folder named after the product id, not the archive, which is
                // where the preview dialogs look the next time they open.
                if (previewFile != null) {
                    String fileName = previewFile.getName();
                    fileName = fileName.replaceFirst("[.][^.]+$", "");

                    File newDir = new File(context.getFilesDir(), extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + fileName);
                    if (!newDir.exists()) {
                        newDir.mkdirs();
                    }

                    Decompress decompress = new Decompress(dir.toString() + "/" + previewFile.getName() + "/", dir.toString() + "/" + pdfInfo.getProductId() + "/");
                    decompress.unzip();

                    File file = new File(dir.toString() + "/" + previewFile.getName());

                    file.delete();
                }
                // A missing preview shows an alert, and the code below still tries to display
                // whatever the product folder holds.
                if (fileNotFound) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Preview Not Available")
                            .setTitle("File Not Found")
                            .setCancelable(false)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }

                activityIndicator.setVisibility(View.GONE);
                String imageDirectoryPath = extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo
                        .getProductId() + "/";

                String previewTextPath = extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo
                        .getProductId() + "/Preview.txt";
                File previewTextFile = new File(previewTextPath);
                // Preview.txt means an image set for the pager; otherwise the unpacked
                // ImageGallery.html is loaded from local storage into the WebView.
                if (previewTextFile.exists()) {

                    preView.setVisibility(View.VISIBLE);
                    preWebView.setVisibility(View.INVISIBLE);
                    loadImagesInViewPager(pdfInfo, imageDirectoryPath, null);
                } else {
                    preView.setVisibility(View.INVISIBLE);
                    preWebView.setVisibility(View.VISIBLE);
                    preWebView.loadUrl("file://" + extStorageDirectory + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview/" + pdfInfo
                            .getProductId() + "/ImageGallery.html");
                }
            }

        }
    }

    //******************************** DOWNLOAD PREVIEW ENDS ********************************//
    public class showLoader extends AsyncTask<Object, Void , Void>{
        /**
         * Opens a downloaded edition: shows a spinner, decrypts the file in the background, then
         * starts MuPDFActivity.
         */
        ProgressDialog dialog1;
        PdfInfo pdfInfo;
        /**
         * The dialog is created in the constructor, so the task must be constructed on the UI
         * thread with the adapter's activity.
         */
        public showLoader(){
            dialog1 = new ProgressDialog(context);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog1.setMessage("Please Wait..");
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setCancelable(false);
            dialog1.show();
        }

        @Override
        protected Void doInBackground(Object... params) {
            File f = (File)params[0];
            pdfInfo=(PdfInfo)params[1];
            CustomPDFViewerActivity.LOG.debug("User tap on Thumbail of magazine to view pdf in grid adapter: Product Info" + pdfInfo.toString());
            // Decrypts the stored file through CustomPDFViewerActivity off the UI thread.
            CustomPDFViewerActivity.decryptFile(f, context);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The spinner is dismissed only while it is showing, so a dialog already closed
            // elsewhere is left alone.
            if(dialog1!=null){
                if(dialog1.isShowing()) dialog1.dismiss();
            }
            //opening pdf
            Uri decryptedPath=Uri.parse(context.getFilesDir()+"/tempdecoded.pdf");
            // The viewer gets the fixed tempdecoded.pdf in the app files folder as its data and
            // the stored path and product id as extras; CLEAR_TOP closes activities above an
            // existing viewer in the task instead of stacking another.
            Intent intent=new Intent(context,MuPDFActivity.class);
            CustomPDFViewerActivity.LOG.debug("\nClicked View to View the PDF....");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(decryptedPath);
            intent.putExtra("filePath",pdfInfo.getAbsolutePath());
            intent.putExtra("productId",pdfInfo.getProductId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // isLandscape is added only when the edition has a value.
            if(pdfInfo.getIsLandscape()!=null){
                intent.putExtra("isLandscape",pdfInfo.getIsLandscape());
            }
            // Sets LazyListAdapter.pdfName to the server file name without its last extension, so
            // ".../issue12.pdf" gives issue12, and MuPDFActivity.editionName to the modified date,
            // both before the viewer starts.
            String path[] = pdfInfo.getPdfFileServerPath().split("/");
            LazyListAdapter.pdfName = path[path.length - 1];
            LazyListAdapter.pdfName = LazyListAdapter.pdfName.replaceFirst("[.][^.]+$", "");
            MuPDFActivity.editionName=pdfInfo.getModifiedDate();
            context.startActivity(intent);
        }

    }
}
