/*
 * Shows a full-screen image advertisement in a Dialog, in portrait only. The first file in
 * Constants.BIG_IMAGE_PATH is wrapped in HTML that stretches it to the screen width and loaded
 * into a WebView on the UI thread. Its background and tap link come from the cached Advertisement
 * whose name equals the file name. A tap opens WebViewActivity with that entry's url and id when
 * the network is available. While isAddDisplayed or isFullScreen is true, later calls show
 * nothing, and a shown dialog dismisses itself after 3.5 seconds.
 */
package com.veltetra.trackdaydirectory.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.activity.WebViewActivity;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.model.Advertisement;

import java.io.File;

public class FullScreenDialog {

	private static String name;
	public static boolean isTablet;
	/**
	 * Set on the first tap on the advertisement and not cleared in this class.
	 */
	public static Boolean isFullScreen=false;

	/**
	 * A Dialog is created and returned on every call, but it is configured and shown only when
	 * both flags are false, the orientation is portrait and an image file exists. context must be
	 * an Activity whose application is AppDelegate, or the casts below throw ClassCastException.
	 */
	public static Dialog displayFullScreenAdvertisement(final Context context) {

		final Dialog d = new Dialog(context);

		if (!CustomPDFViewerActivity.isAddDisplayed &&!isFullScreen) {
			Configuration configuration = context.getResources()
					.getConfiguration();
			int orientation = configuration.orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT ) {
				Log.d("FullScreenDialog", "Displaying fullscreen dialog");
				CustomPDFViewerActivity.LOG.debug("FullScreenDialog......Displaying fullscreen dialog");

				final WebView add = new WebView(context);
				add.setClickable(true);
				add.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						System.out.println("HTML HEIGHT"+view.getHeight());					
					}
				});		
				

				DisplayMetrics metrics = context.getResources()
						.getDisplayMetrics();
				int viewWidth = metrics.widthPixels;
				int viewHeight = metrics.heightPixels;
				isTablet = context.getResources().getBoolean(
						R.bool.isTablet);

				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Any failure inside run skips the dialog instead of crashing the UI
						// thread. Examples are listFiles returning null for a missing directory,
						// or an unparsable colour.
						try {
							File f=new File(Constants.BIG_IMAGE_PATH+"/");
							File[] file = f.listFiles();	

							if(file.length>0){
								name=file[0].getName();
								String url = "file://"+file[0].getAbsolutePath(); 
								String html = "<html><body style='margin:0;padding:0'>" + 
										"<div style='text-align:center;'>" +
										"<img  src=\"" + url + "\" width='100%'>" + 
										"</div>"+  
										"</body></html>";

								System.out.println("HTML"+html+"Webview height"+add.getHeight()+"Webview width"+add.getWidth());

								add.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

								// the background of the advertisement whose image is shown is applied
								if(CustomPDFViewerActivity.advertisementImagesCache!=null ){
									for(int j=0;j<CustomPDFViewerActivity.advertisementImagesCache.size();j++){
										Advertisement advertisement=CustomPDFViewerActivity.advertisementImagesCache.get(j);
										if(!advertisement.getName().equals(name)) continue;

										// A single space means no colour and gives transparent;
										// any other value goes to Color.parseColor, e.g. "#000000"
										// gives black.
										if(!(advertisement.getImageBackground()).equals(" ")){
											add.setBackgroundColor(Color.parseColor(advertisement.getImageBackground()));
										}else{
											add.setBackgroundColor(Color.TRANSPARENT);
										}
									}
								}

								// This is set only after loading and colouring succeed, so an
								// exception above leaves it false and a later call can try again.
								CustomPDFViewerActivity.isAddDisplayed=true;


								add.setOnTouchListener(new View.OnTouchListener() {

									@Override
									public boolean onTouch(View v, MotionEvent event) {
										// Only ACTION_DOWN acts, but returning true for every
										// event consumes the whole gesture, so the WebView never
										// handles touches itself.
										if (event.getAction() == MotionEvent.ACTION_DOWN) {										

											if (((AppDelegate) context
													.getApplicationContext())
													.isNetworkAvailable(context)) {

												String url = null;
												String id=null;
												// This is set before the lookup, so even a tap that
												// finds no url blocks later advertisements.
												isFullScreen=true;
												for(int i=0; i<CustomPDFViewerActivity.advertisementImagesCache.size(); i++)
												{
													Advertisement advertisement = CustomPDFViewerActivity.advertisementImagesCache.get(i);
													if(advertisement.getName().equals(name))
													{
														url= advertisement.getImageURL();
														id=advertisement.getId();
													}
												}

												if (url != null && !url.equals("")) {
													Intent intent = new Intent();
													intent.putExtra("url", url);
													intent.putExtra("id", id);

													intent.setClass(context,
															WebViewActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													context.startActivity(intent);
												}
											} else {

												AlertDialog.Builder bld = new AlertDialog.Builder(
														context);

												bld.setMessage("Connection Error.Please Try Again Later.");

												bld.setNeutralButton("OK", null);

												bld.create().show();
											}
										}
										return true;
									}

								});
								// This replaces the client set when the WebView was created, so
								// later page callbacks do nothing.
								add.setWebViewClient(new WebViewClient() {
									@Override
									public void onPageStarted(WebView view, String url,
											Bitmap favicon) {

									}

									@Override
									public void onPageFinished(WebView view, String url) {

									}

								});
								d.getWindow();
								d.requestWindowFeature(Window.FEATURE_NO_TITLE);
								d.setContentView(add);	
								d.getWindow().setLayout(viewWidth, viewHeight);
								d.show();
							
								if(context.getResources().getConfiguration()
										.orientation == Configuration.ORIENTATION_LANDSCAPE) {
									d.dismiss();
			                }

								// The Handler is created inside run on the UI thread, so it posts
								// to the main looper. After 3500 ms it dismisses the dialog if it
								// is still showing.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										
										try {
											if (d != null && d.isShowing()) {
												d.dismiss();
											}
											else{
												if(context.getResources().getConfiguration()
														.orientation == Configuration.ORIENTATION_LANDSCAPE) {
													d.dismiss();
								                }
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 3500);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}	

				});
			}
		}
		return d;

	}
}
