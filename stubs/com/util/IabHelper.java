// Stand-in for Google Play billing's IabHelper: the store answers unpaid unless a test sets storePays.
package com.util;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class IabHelper {

	// only a test's own call sets this
	public static boolean storePays = false;

	private final Inventory inventory = new Inventory();

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context) {
	}

	/**
	 * Calls the listener at once on this thread and needs no startSetup, unlike the real
	 * IabHelper, which queries in the background after setup.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful"), inventory);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(listener);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (!storePays) {
			listener.onIabPurchaseFinished(new IabResult(false, "Purchase not paid"), null);
			return;
		}
		Purchase purchase = new Purchase(sku);
		inventory.add(purchase);
		listener.onIabPurchaseFinished(new IabResult(true, "Purchase successful"), purchase);
	}
}
