/*
 * Plays a YouTube video by wrapping its embed URL in an iframe page loaded into a WebView.
 * onCreate sets the layout and the app's WebView client; onStart reads the watch link from the url
 * intent extra, builds the HTML, loads it and opens a Flurry session that onStop closes. Because
 * loading happens in onStart, the page is rebuilt each time the activity returns to the
 * foreground.
 */
package com.veltetra.trackdaydirectory.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.util.AppWebViewClient;

public class YoutubeViewerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_website);

        WebView webView = (WebView) findViewById(R.id.preview_website_webView);
        webView.setWebViewClient(new AppWebViewClient(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.setReportLocation(true);
        FlurryAgent.onStartSession(YoutubeViewerActivity.this,
                "YOUR_FLURRY_API_KEY");

        WebView webView = (WebView) findViewById(R.id.preview_website_webView);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a url extra holding a watch link.
        String url = extras.getString("url");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // loadData treats its data as URL-encoded, so every literal % is written as %25; for
        // example 100%25 renders as 100%, and percent signs inside the embed URL are escaped the
        // same way.
        String data = "<html><body  style=\"background: black;\">" +
                "<iframe class=\"youtube-player\" width=\"100%25\" height=\"95%25\" type=\"text/html\" " +
                " src=\"" + getEmbedYouTubeUrl(url).replace("%", "%25") + "\" frameborder=\"0\">" +
                "</body></html>";
        webView.loadData(data, "text/html", "utf-8");
        Log.i("YoutubeViewerActivity ", "In Started " + url + ", " + data);

    }

    @Override
    protected void onStop()

    {
        super.onStop();

        FlurryAgent.onEndSession(YoutubeViewerActivity.this);

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Takes the v query parameter of the watch link, e.g. a link ending ?v=abc123 gives an embed
     * path ending /embed/abc123, with the ID URI-encoded before it is appended.
     */
    private String getEmbedYouTubeUrl(String url) {
        Uri u = Uri.parse(url);
        String videoID = u.getQueryParameter("v");
        return "http://www.youtube.com/embed/" + Uri.encode(videoID);
    }
}
