// Stand-in for the in-app billing helper's product details (the store's price of a sku).
package com.veltetra.trackdaydirectory.billing;

public class SkuDetails {
	private final String sku;
	private final String price;

	public SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
