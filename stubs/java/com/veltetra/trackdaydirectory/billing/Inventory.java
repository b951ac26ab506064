// Stand-in for the in-app billing helper's inventory: the purchases owned and the products'
// store details. The billing stand-in's inventory stays empty (nothing owned, no store prices,
// so the app shows its server's prices); the add methods are for tests alone.
package com.veltetra.trackdaydirectory.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}
}
