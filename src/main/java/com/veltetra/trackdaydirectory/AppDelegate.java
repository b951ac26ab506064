package com.veltetra.trackdaydirectory;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.billing.IabHelper;
import com.veltetra.trackdaydirectory.billing.Inventory;

/**
 * This AppDelegate stores the application information
 */
public class AppDelegate extends Application {
	private static final String TAG = "AppDelegate";

	/**
	 * Purchased Inventory Information.
	 */
	Inventory inventory, purchasedInventory;

	/**
	 * IabHelper for various purchase operations like setup and querying
	 * inventory.
	 */
	IabHelper mHelper;

	/**
	 * Retrieve the Inventory Object
	 */
	public Inventory getPurchasedInventory() {
		return purchasedInventory;
	}

	public void setPurchasedInventory(Inventory inventory) {
		this.purchasedInventory = inventory;
	}

	/**
	 * Retrieve the isRefresh flag
	 */
	public Boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(Boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	/**
	 * Boxed so callers may set null; isRefresh() then returns null and unboxing it at the caller
	 * throws.
	 */
	Boolean isRefresh = false;

	public Inventory getInventory() {
		return inventory;
	}

	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}

	/**
	 * Retrieve the IabHelper Object
	 */
	public IabHelper getmHelper() {
		return mHelper;
	}

	public void setmHelper(IabHelper mHelper) {
		this.mHelper = mHelper;
	}

	/**
	 * Empty until GCM registration completes; the getter returns this value as is.
	 */
	private String registrationId = "";

	public String getRegistracionId() {
		return registrationId;
	}

	/**
	 * Set the Registration Id to Internal Object
	 */
	public void setRegistrationId(final String registrationId) {
		this.registrationId = registrationId;
	}

	/**
	 * Check the network connection.
	 * 
	 * @param context
	 * @return boolean
	 */
	public boolean isNetworkAvailable(final Context context) {
		boolean status = false;
		// The service is looked up on this Application, so the context argument is not used for
		// it; a non-null active network counts as available, whatever its connected state.
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			if (cm.getActiveNetworkInfo() != null) {
				status = true;
			}
		} catch (final Exception ex) {
			// Any failure, including a missing ConnectivityManager, is logged and reported as no
			// network rather than thrown.
			CustomPDFViewerActivity.LOG
					.error("\nAppDelegateException while checking network connection : "
							+ ex);
		}
		return status;

	}

	/**
	 * @return the isLandscape
	 */
	public boolean isLandscape() {
		return isLandscape;
	}

	/**
	 * Set Orientation
	 * 
	 * @param isLandscape
	 *            the isLandscape to set
	 */
	public void setLandscape(final boolean isLandscape) {
		this.isLandscape = isLandscape;
	}

	private boolean isLandscape;

	/**
	 * Set Boolean on Popup close clicked
	 * 
	 * @param isClosedPopup
	 */
	public void setClosedPopup(final boolean isClosedPopup) {
		this.isClosedPopup = isClosedPopup;
	}

	public boolean isClosedPopup() {
		return this.isClosedPopup;
	}

	private boolean isClosedPopup = false;

	public Boolean IsAppLoaded() {
		return isAppLoaded;
	}

	public void setAppLoaded(final Boolean isAppLoaded) {
		this.isAppLoaded = isAppLoaded;
	}

	/**
	 * Boxed like isRefresh, so a null passed to setAppLoaded reaches callers of IsAppLoaded
	 * unchanged.
	 */
	private Boolean isAppLoaded = false;

	/**
	 * Starts true for each new process, so it resets whenever the app is restarted.
	 */
	boolean isAppLoadedFirstTime = true;

	public boolean isAppLoadedFirstTime() {
		return isAppLoadedFirstTime;
	}

	public void setIsAppLoadedFirstTime(final boolean isAppLoadedFirstTime) {
		this.isAppLoadedFirstTime = isAppLoadedFirstTime;
	}

}
