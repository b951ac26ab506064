/*
 * Supplies one ViewPager page per Advertisement. The constructor sets up the shared ImageLoader
 * singleton with an unlimited disk cache in "MyFolderCache", hash-code file names, and display
 * options that show the loader drawable. instantiateItem inflates advertisement_layout, applies
 * the ad's background colour, and loads the picture only for footer ads. It tags the page with its
 * Advertisement and attaches a click listener. On click with a network connection, the listener
 * looks the ad up by name and opens WebViewActivity when the ad has a link. When the link is empty
 * and subscriptions are on, it opens SubscriptionScreen with labels from the static text field
 * instead. The url and advertisementId fields keep their values between clicks.
 */
package com.veltetra.trackdaydirectory.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.activity.SubscriptionScreen;
import com.veltetra.trackdaydirectory.activity.WebViewActivity;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.model.Advertisement;
import com.veltetra.trackdaydirectory.model.DynamicText;
import com.veltetra.trackdaydirectory.model.PdfInfo;
import com.veltetra.trackdaydirectory.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class PagerAdapter extends android.support.v4.view.PagerAdapter {
	int numPages = 0;
	ImageLoader imageLoader;
	DisplayImageOptions imageOptions;
	FragmentActivity activity;
	ArrayList<Advertisement> lstAdvertisements;
	Advertisement objAdv;
	Context context;
	PdfInfo objBrochure;
	Utility objUtility;
	private String url;
	String advertisementId;

	public PagerAdapter(FragmentActivity fm,
			ArrayList<Advertisement> lstAdv,Context c) {
		this.activity = fm;
		this.numPages = lstAdv.size();
		this.lstAdvertisements = lstAdv;
		this.context = c;
		// Create global configuration and initialize ImageLoader with this
		// configuration
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				context, "MyFolderCache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.imageDownloader(new BaseImageDownloader(context))
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheFileNameGenerator(
						new HashCodeFileNameGenerator()).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// The loader drawable covers the loading, empty-address and failed cases alike. Images are
		// stretched exactly to the view, and they are cached on disk but not in memory.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loader)
				.showImageForEmptyUri(R.drawable.loader)
				.showImageOnFail(R.drawable.loader)
				.resetViewBeforeLoading(false) // default
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisk(true).cacheInMemory(false).build();
	}

	@Override
	public int getCount() {
		// The count is read from the list on every call, so it follows the list's current size
		// rather than the size captured in the constructor.
		return lstAdvertisements.size();
	}

	// Get a View for each page
	@Override
	public View instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.advertisement_layout, container, false);
		objAdv = new Advertisement();
		// The new Advertisement is replaced at once by the list element, so objAdv ends up
		// pointing at the ad of the most recently created page.
		objAdv = lstAdvertisements.get(position);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.imgThumbnail);


			
			// A null entry still yields an inflated page, but with no colour, image, tag or click
			// listener.
			if (lstAdvertisements.get(position) != null) {
				
				// Only six-character values (hex without '#') reach parseColor; any other length
				// leaves the layout's own background.
				if(lstAdvertisements.get(position).getImageBackground().length()==6){
				view.setBackgroundColor(Color.parseColor("#" + lstAdvertisements.get(position).getImageBackground()));
				}

				// Only ads of type "FooterAdvertisement" get their image loaded; other types keep
				// the layout's own thumbnail. imgAdvertisement is the same view as imageView.
				if (lstAdvertisements.get(position).getType()
						.equals("FooterAdvertisement")) {
					ImageView imgAdvertisement = (ImageView) view
							.findViewById(R.id.imgThumbnail);
				// The image address is the fixed publisher path followed by the ad's name, loaded
				// with the disk-cached options built in the constructor.
				imageLoader
							.displayImage(
									"http://publisher.example/version5//"
											+ "advertisementImages/"
											+ "CLIENT_ID"
											+ "/"
											+ lstAdvertisements.get(position).getName(),
									imgAdvertisement, imageOptions);
					
					imgAdvertisement.setTag(lstAdvertisements.get(position));
				}
				 // The click listener is attached to the whole page, so it reads the Advertisement
				 // from this tag, not from the image's tag.
				 view.setTag(lstAdvertisements.get(position));
				view.setOnClickListener(onAdvClick());
			} 

		// The page must be added to the container here; the returned view is also the key object
		// that isViewFromObject and destroyItem receive.
		container.addView(view);
		return view;
	}

	// Destroy the View on swipe
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// Check whether a View is associated with a key Object object
	// (which is passed into instantiateItem)
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so identity comparison is
		// enough.
		return view == object;
	}
	
	/*
	 * Advertisement Click Listener
	 */
	private View.OnClickListener onAdvClick() {

		// A fresh listener is created per page, but it writes to the adapter's shared url and
		// advertisementId fields.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int advertisementCount = 0;
				// Without a network connection the click does nothing at all.
				boolean isInternetPresent = ((AppDelegate) context
						.getApplicationContext()).isNetworkAvailable(context);

				if (isInternetPresent) {
					Advertisement objAdv = (Advertisement) v.getTag();
					
					if (lstAdvertisements != null) {
						advertisementCount = lstAdvertisements.size();
						// The loop does not stop at the first hit, so when several ads share a
						// name, the link and id of the last one in the list are used.
						for (int i = 0; i < advertisementCount; i++) {
							Advertisement objAdvTemp = lstAdvertisements
									.get(i);
							if (objAdvTemp.getName().equals(objAdv.getName())) {
								url = objAdvTemp.getImageURL();
								advertisementId = objAdvTemp.getId();
							}
						}
					}
					
					// A non-empty link opens WebViewActivity with extras "url" and "id".
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and clears
					// activities above it rather than stacking another.
					if (url != null && !url.equals("")) {
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.putExtra("id", advertisementId);
						intent.setClass(context, WebViewActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					} 
					else if (url != null
							&& url.equals("")
							&& Constants.isSubscription) {
						// Connectivity is checked again on this branch; the failure alert only
						// appears here.
						boolean  isInternetPresent1= ((AppDelegate)
						context.getApplicationContext()).isNetworkAvailable(
						context);
						if(isInternetPresent1){
						// Billing support is read from a static flag on CustomPDFViewerActivity;
						// when it is false, complain shows the billing error instead.
						if (CustomPDFViewerActivity.isBillingSupported) {
							Intent intent = new Intent(context,
									SubscriptionScreen.class);
							// When the static text is null, SubscriptionScreen starts without any
							// label or password-reset extras.
							if (text != null) {
								intent.putExtra("SubscriptionText1",
										text.getSubscriptionText1());
								intent.putExtra("SubscriptionText2",
										text.getSubscriptionText2());
								intent.putExtra("LoginText1",
										text.getLoginText1());
								intent.putExtra("LoginText2",
										text.getLoginText2());
								intent.putExtra("UserName",
										text.getUsernameLabel());
								intent.putExtra("Password",
										text.getPasswordLabel());
								intent.putExtra("ForgotPasswordUrl",
										text.getForgotPasswordUrl());
							}
							context.startActivity(intent);
						}
						else
						{
							complain(context.getResources().getString(R.string.billingError));
						}
						}
						else
						{
							Utility.alert("Network connection not available.", context);
						}
					}
				}

			}
		};

	}

	/**
	 * Shared by every PagerAdapter instance; it stays null until assigned, and the subscription
	 * branch reads it at click time.
	 */
	public static DynamicText text;
	
	void complain(String message) {
		
		// Every message is shown through Utility.alert with an "Error: " prefix.
		Utility.alert("Error: " + message, context);
	}
	
	/**
	 * Returns null when the file does not exist; BitmapFactory.decodeFile also returns null for a
	 * file it cannot decode.
	 */
	public Bitmap loadImage(File imageFile) {
		Bitmap bm = null;
		if (imageFile.exists() == true) {
			bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		}
		return bm;
	}
}
