// Stand-in for Google Play billing's Purchase: the sku that was bought.
package com.util;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
