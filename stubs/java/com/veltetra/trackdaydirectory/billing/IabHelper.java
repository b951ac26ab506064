// Stand-in for the in-app billing helper. No store exists here, so it answers as for a user who
// has paid for nothing: setup succeeds, every inventory is empty and every purchase flow ends
// with a failure result. Listeners are called at once, on the caller's thread.
package com.veltetra.trackdaydirectory.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	private boolean setupDone;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public boolean subscriptionsSupported() {
		return setupDone;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		queryInventoryAsync(false, null, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
			List<String> moreSubsSkus, QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		if (!setupDone) {
			listener.onQueryInventoryFinished(notSetUp(), null);
			return;
		}
		listener.onQueryInventoryFinished(
				new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, null, requestCode, listener, extraData);
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
			int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		listener.onIabPurchaseFinished(setupDone
				? new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
						"No store on this device: " + sku + " was not bought.")
				: notSetUp(), null);
	}

	/** No store screen is ever started, so no activity result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		setupDone = false;
	}

	private static IabResult notSetUp() {
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
	}
}
