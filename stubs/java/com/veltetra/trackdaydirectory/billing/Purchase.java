// Stand-in for the in-app billing helper's purchase record. The billing stand-in never makes
// one; only a test may, to act as a paid user.
package com.veltetra.trackdaydirectory.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String itemType;
	private final String sku;
	private final String orderId;
	private final String purchaseToken;

	public Purchase(String itemType, String sku, String orderId, String purchaseToken) {
		this.itemType = itemType;
		this.sku = sku;
		this.orderId = orderId;
		this.purchaseToken = purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	/** The receipt as JSON, which the app sends to its server. */
	@Override
	public String toString() {
		try {
			return new JSONObject().put("itemType", itemType).put("productId", sku)
					.put("orderId", orderId).put("purchaseToken", purchaseToken).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
