/*
 * Loads one web page into this fragment's WebView and wires the host activity's toolbar buttons to
 * navigation. onCreateView inflates the layout, locks portrait, finds the toolbar children through
 * the activity and registers this fragment as their click listener, then initUI chooses a URL. The
 * URL comes from the arguments Bundle (first entry of a PdfInfo feed list, the forgot-password
 * address in CustomPDFViewerActivity.text, or a fixed contact page), or without arguments from the
 * web-view URL in that same shared object. startWebView installs a client that shows a progress
 * dialog while each page loads.
 */
package com.veltetra.trackdaydirectory.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.model.PdfInfo;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
public class NewsFeedFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; initUI searches it for the WebView.
     */
    View parentHolder;

    ImageView apazineLogo;
    String deviceType;
    LinearLayout
            menuLayout,
            backIssueLayout,
            newsFeedLayout,
            homeLayout,
            signInLayout,
            signOutLayout,
            categoriesLayout;
    private TextView
            searchMenuTextView,
            categoriesMenuTextView,
            scanQRMenuTextView,
            tvNewsFeed,
            tvScrch,
            tvMnu,
            tvCat,
            tvSetSignInTitle,
            tvDrawerCreateAccount,
            tvDrawerMyLibrary,
            tvDrawerViewCategories,
            tvDrawerScanQr,
            tvDrawerRestorePurchases,
            tvDrawerForgottenPassword,
            tvDrawerRefreshApp,
            tvDrawerContactUs,
            tvDrawerAppInstructions,
            tvDrawerAppSupport,
            tvDrawerSignIn,
            tvDrawerSignOut;


    FrameLayout mainContainer;
    public Toolbar toolbar;
    ImageView leftSideMenuicon;
    ImageView rightSideMenuIcon;
    public DrawerLayout drawer;
    public ActionBarDrawerToggle mDrawerToggle;

    EditText edtEmail, edtPassword;
    private OneComAppPrefs appPrefs;
    private String uname, pass;
    private ProgressDialog authenticating;
    WebView wb;
    private String regId = "";

    boolean isTablet = false;

    private String guid = "NEW";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentHolder = inflater.inflate(R.layout.newsfeed_fragment_layout, container, false);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // The request is made on the host activity, so it applies to the whole screen, not just
        // this fragment.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The toolbar lives in the activity layout, so it is looked up through getActivity(); if
        // it is absent, none of the toolbar buttons are wired.
        toolbar = (Toolbar) getActivity().findViewById(R.id.com_toolbar);
        if (toolbar != null) {
            menuLayout = ((LinearLayout) toolbar.findViewById(R.id.layout_menu));
            menuLayout.setOnClickListener(this);
            menuLayout.setVisibility(View.VISIBLE);

            newsFeedLayout = ((LinearLayout) toolbar.findViewById(R.id.layout_news_feed));
            newsFeedLayout.setOnClickListener(this);
            // Hidden while this fragment is shown; the menu and home buttons stay visible.
            newsFeedLayout.setVisibility(View.GONE);

            homeLayout = ((LinearLayout) toolbar.findViewById(R.id.layout_home));
            homeLayout.setOnClickListener(this);
            homeLayout.setVisibility(View.VISIBLE);

            backIssueLayout = ((LinearLayout) toolbar.findViewById(R.id.layout_back_issues));
            // Back-issue visibility is left as the layout defines it.
            backIssueLayout.setOnClickListener(this);
        }

        mainContainer = (FrameLayout) getActivity().findViewById(R.id.mainContainer);

        initUI(parentHolder);
        return parentHolder;
    }

    @Override
    public void onClick(View v) {
        // Only these ids are handled; any other view falls through the switch with no action.
        switch (v.getId()) {
            case R.id.layout_menu:
                // Casts the host to MagazineListingActivity and toggles its public left drawer:
                // closes it if open, opens it otherwise.
                if (((MagazineListingActivity) getActivity()).drawer.isDrawerOpen(Gravity.LEFT)) {
                    ((MagazineListingActivity) getActivity()).drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ((MagazineListingActivity) getActivity()).drawer.openDrawer(Gravity.LEFT);
                }
                break;

            case R.id.layout_home:
                // Starts CustomPDFViewerActivity on top; the current activity is not finished.
                Intent intent = new Intent(getActivity(), CustomPDFViewerActivity.class);
                startActivity(intent);

                break;


            case R.id.layout_back_issues:
                Intent searchIntent = new Intent();
                searchIntent.setClass(getActivity(), SearchableActivity.class);
                this.startActivity(searchIntent);
                break;
            // Same toggle as the menu case, but on the right-hand drawer.
            case R.id.layout_view:
                if (((MagazineListingActivity) getActivity()).drawer.isDrawerOpen(Gravity.RIGHT)) {
                    ((MagazineListingActivity) getActivity()).drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    ((MagazineListingActivity) getActivity()).drawer.openDrawer(Gravity.RIGHT);
                }
                break;
        }
    }

    private void initUI(View parentHolder) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        wb = (WebView) parentHolder.findViewById(R.id.webView);

        // A transparent background lets the layout behind show until a page paints.
        wb.setBackgroundColor(Color.TRANSPARENT);
        Bundle bundle = getArguments();

        // Each argument key is checked on its own; if several are present, each calls startWebView
        // in turn, so the last one (contact, then forgot-password, then feed in reverse order)
        // issues the final load.
        if (bundle != null) {
            // The webFeed value only acts as a flag; the URLs come from the PdfInfo stored under
            // webFeedObj.
            String webFeed = bundle.getString("webFeed");
            if (webFeed != null) {
                PdfInfo pdf = (PdfInfo) getArguments().get("webFeedObj");
                if (pdf.getWebFeedUrls() != null) {
                    JSONArray jsonArray;
                    String specificFeeds = null;
                    try {

                        // getWebFeedUrls holds a JSON array string and only element 0 is loaded,
                        // e.g. a two-entry array shows just the first. An empty array makes get(0)
                        // throw JSONException, which is logged, and no page loads for this key.
                        jsonArray = new JSONArray(pdf.getWebFeedUrls());
                        specificFeeds = (String) jsonArray.get(0);
                        startWebView(specificFeeds);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            String forgotPassword = bundle.getString("forgotPassword");
            if (forgotPassword != null) {
                // CustomPDFViewerActivity.text is a static shared with that activity; if it is
                // unset or its URL is empty, nothing loads for this key.
                if (CustomPDFViewerActivity.text != null) {
                    if (!CustomPDFViewerActivity.text.getForgotPasswordUrl().equals("")) {
                        startWebView(CustomPDFViewerActivity.text.getForgotPasswordUrl());
                    }
                }
            }
            String contactUs = bundle.getString("contactUs");
            if (contactUs != null) {
                startWebView("http://magazine-host.example/version5/contact.php?userKey=YOUR_USER_KEY");
            }

        } else {
            // With no arguments, the shared web-view URL is used, or the site home page if that
            // URL is empty; if text is null the WebView stays blank.
            if (CustomPDFViewerActivity.text != null) {
                if (!CustomPDFViewerActivity.text.getWebViewUrl().equals("")) {
                    startWebView(CustomPDFViewerActivity.text.getWebViewUrl());
                } else {
                    startWebView("http://www.magazine-host.example");
                }
            }
        }
        appPrefs = OneComAppPrefs.getSingleInstance();
    }


    public static final String
            SERVER_ERROR_TITLE = "Server error",
            SERVER_ERROR_MESSAGE = "Fault error at server.",
            CONNECTION_ERROR_TITLE = "Connection error",
            CONNECTION_ERROR_MESSAGE = "Error occured while connecting to server. \nPlease try again.",
            MSG_OK_TEXT = "OK";


    /**
     * Returns a fixed Masthead folder on external storage, creating it when missing, and falls
     * back to the app's internal files directory when storage is not mounted or the folder could
     * not be made.
     */
    public File getDataFolder(Context context) {
        File dataDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dataDir = new File(Environment.getExternalStorageDirectory(),
                    "/pdfReader/YOUR_USER_KEY/pdf/Masthead/");
            // The mkdirs result is not checked here; the isDirectory test below catches a failed
            // creation.
            if (!dataDir.isDirectory()) {
                dataDir.mkdirs();
            }
        }
        // Fall back to internal storage when external storage is unavailable
        if (dataDir == null || !dataDir.isDirectory()) {
            dataDir = context.getFilesDir();
        }
        return dataDir;
    }

    /**
     * Each call installs a fresh client with its own dialog field, then enables JavaScript and
     * starts loading url.
     */
    private void startWebView(String url) {
        wb.setWebViewClient(new WebViewClient() {
            // Created lazily on the first page start and reset to null after dismissal, so the
            // next start builds a new dialog.
            ProgressDialog progressDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every link navigation inside this WebView instead of handing it to an
                // external browser; returning true tells WebView the load was handled here.
                view.loadUrl(url);
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Once the fragment is detached there is no activity to show the dialog on.
                if (getActivity() == null) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                }
                // A further onPageStarted, such as from a redirect or link click, would otherwise
                // show a second dialog.
                if (!progressDialog.isShowing()) {
                    // Showing a dialog on a finishing activity can fail for lack of a window, so
                    // it is skipped then.
                    if (!getActivity().isFinishing()) {
                        progressDialog.setMessage("Loading...");
                        // Touching outside does not dismiss it; it goes away on page finish or
                        // error.
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Dismiss is wrapped because the window may already be gone; either way the field
                // is cleared so the next page start recreates the dialog.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog = null;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Same dismissal as the error path, run when the load completes.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog = null;
                }
            }
        });
        // Set after the client and before loadUrl, so the first page already runs scripts.
        wb.getSettings().setJavaScriptEnabled(true); // enable javascript
        wb.loadUrl(url);
    }

}
