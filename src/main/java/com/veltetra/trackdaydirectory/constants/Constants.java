package com.veltetra.trackdaydirectory.constants;

import android.os.Environment;

/**
 * Storage paths and flags shared by the app. The paths are fixed when the class is first loaded,
 * from the external storage directory of that moment.
 */
public class Constants {

	public static final String EXTERNAL_STORAGE_DIRECTORY = Environment
			.getExternalStorageDirectory().toString();

	/** The app's own folder on external storage; removed with the app. */
	public static final String LOCAL_PATH = EXTERNAL_STORAGE_DIRECTORY
			+ "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43";

	/** Downloaded magazines; used as folder + file name, so it ends with "/". */
	public static final String PDF_LOCAL_PATH = LOCAL_PATH + "/pdf/";

	/** Footer (scrolling) advertisement images. */
	public static final String SCROLLING_IMAGE_PATH = LOCAL_PATH + "/ScrollingImages";

	/** Full-screen advertisement images. */
	public static final String BIG_IMAGE_PATH = LOCAL_PATH + "/BigImages";

	/** The app sells subscriptions, so the subscribe and restore buttons show. */
	public static final boolean isSubscription = true;
}
