/*
 * Bridges native game code to Android services through static methods and declared native
 * callbacks. initWrapper must run first, because every other method reaches the activity through
 * the stored references. Each call posts its work to the UI thread. Tournament calls are forwarded
 * to Nextpeer only while a tournament is running. removeAds chains asynchronous billing queries
 * that end either in the native removeAdsSucess callback or in a purchase flow. rateMePopup shows
 * a dialog that can open a store page.
 */
package com.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.funeasygame.google.seafunmatch.PZPlayer;
import com.pelverix.android.Nextpeer;
import com.util.IabHelper;
import com.util.IabResult;
import com.util.Inventory;
import com.util.Purchase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

// the wrapper class which is called from JNI
public class Wrapper {

	public static Boolean isAllowedToDisplayAd = true;
	private static final String TAG = "Wrapper";
	/**
	 * Used for runOnUiThread and runOnGLThread. get() returns null if initWrapper has not run or
	 * the activity was collected, so every caller depends on initWrapper having been called with a
	 * live activity.
	 */
	private static WeakReference<Cocos2dxActivity> s_activity;
	private static WeakReference<Activity> s_activityInfo = null;
	/**
	 * Strong reference to the same activity, used wherever an Activity or Context is passed on:
	 * the purchase flow, the dialog theme wrapper and startActivity.
	 */
	private static Activity activity;
	/**
	 * Replaces both activity references, so a later call with a new activity retargets every
	 * method. It also clears s_activityInfo.
	 */
	public static void initWrapper(Cocos2dxActivity a) {
		Log.v(TAG, "initWrapper");
		s_activity= new WeakReference<Cocos2dxActivity>(a);
		activity= a;
		s_activityInfo = null;
	}
	
	public static void launchNPDashboard()
	{
		s_activity.get().runOnUiThread(new Runnable() {
			public void run() {
				Nextpeer.launch();
			}
		});
	}
	
	/**
	 * Ends a controlled tournament with the final score. The tournament check runs on the UI
	 * thread when the task executes, so a score sent outside a tournament is dropped without
	 * notice.
	 */
	public static void reportScoreNPGameOver(final int score)
    {
    	s_activity.get().runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			if (Nextpeer.isCurrentlyInTournament())
    			{
    				Nextpeer.reportControlledTournamentOverWithScore(score);
    			}
    		}
    	});
    }
	
	/**
	 * Reports an intermediate score for the running tournament and leaves it open. Like the
	 * game-over variant, it does nothing outside a tournament.
	 */
	public static void reportScoreNP(final int score)
    {
    	s_activity.get().runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			if (Nextpeer.isCurrentlyInTournament())
    			{
    				Nextpeer.reportScoreForCurrentTournament(score);
    			}
    		}
    	});
    }
    
    public static void reportForfeitNP()
    {
    	s_activity.get().runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			if (Nextpeer.isCurrentlyInTournament())
    			{
    				Nextpeer.reportForfeitForCurrentTournament();
    			}
    		}
    	});
    }
	
	/**
	 * Runs three asynchronous steps, each started from the previous step's listener. First it
	 * queries the inventory with SKU details, then it queries the inventory again. If the product
	 * is already owned, it reports success. Otherwise it launches a purchase.
	 */
	public static void removeAds() {
		s_activity.get().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result,
							Inventory inventory) {
						// If the first query fails, the failure is only logged. Neither the second
						// query nor the purchase happens, and native code is not notified.
						if (result.isFailure()) {
							Log.w("INAPP", "INAPP not retrieved" + result);
						} else {
							IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
								@Override
								public void onQueryInventoryFinished(
										IabResult result, Inventory inventory) {
									if (result.isFailure()) {
										return;
									}

									else {

										// When the product is already owned, the native success
										// callback fires without a new purchase.
										if (inventory
												.hasPurchase(PZPlayer.inAppProductID)) {
											removeAdsSucess();
										} else {
											IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
												@Override
												public void onIabPurchaseFinished(
														IabResult result,
														Purchase purchase) {
													// A failed or cancelled purchase is only logged, so
													// the native side gets no callback in that case.
													if (result.isFailure()) {
														Log.d("INAPP",
																"Error purchasing: "
																		+ result);
														return;
													} else if (purchase
															.getSku()
															.equals(PZPlayer.inAppProductID)) {
														removeAdsSucess();
														return;
													}
												}
											};
											// 10001 is the request code that identifies this
											// purchase's activity result. The empty string is
											// passed as the extra data argument.
											PZPlayer.mHelper
													.launchPurchaseFlow(
															activity,
															PZPlayer.inAppProductID,
															10001,
															mPurchaseFinishedListener,
															"");
										}
									}
								}
							};

							PZPlayer.mHelper
									.queryInventoryAsync(mGotInventoryListener);

						}
					}
				};

				// The details query is limited to the single product SKU. Its listener checks only
				// whether the query succeeded.
				List<String> additionalSkuList = new ArrayList<String>();
				additionalSkuList.add(PZPlayer.inAppProductID);
				PZPlayer.mHelper
						.queryInventoryAsync(true, additionalSkuList,
								mQueryFinishedListener);
			}

		});
	}

	/**
	 * These native methods are implemented in native code. removeAdsSucess is invoked from the
	 * billing listeners.
	 */
	public static native void showCoinShop();
	
	public static native void startGame();
	
	public static native void removeAdsSucess();
	public static native void setInAppPrices(String A, String B, String C);
	
	/**
	 * Shows a non-cancellable dialog. "No" only dismisses it. "Yes" opens a view intent whose
	 * store URI is built from the app's package name.
	 */
	public static void rateMePopup() {
        s_activity.get().runOnUiThread(new Runnable() {
            public void run() {
                    new AlertDialog.Builder(new ContextThemeWrapper(
                                    activity, android.R.style.Theme_Holo_Dialog))
                                    .setTitle("Rate Me")
                                    .setInverseBackgroundForced(true)
                                    .setCancelable(false)
                                    .setMessage("Would you like to rate our App?")
                                    .setNegativeButton("No",
                                                    new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                    
                                                            }
                                                    })
                                    .setPositiveButton("Yes",
                                                    new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {

                                                                    // The intent is started from a task posted to the GL
                                                                    // thread after the click handler returns, not
                                                                    // directly inside the handler.
                                                                    s_activity
                                                                                    .get()
                                                                                    .runOnGLThread(
                                                                                                    new Runnable() {
                                                                                                            public void run() {
                                                                                                            	String packageName = activity.getApplicationContext().getPackageName();
                                                                                                                    activity.startActivity(new Intent(
                                                                                                                                    Intent.ACTION_VIEW,
                                                                                                                                    Uri.parse("amzn://apps/android?s="+packageName)));
                                                                                                            }
                                                                                                    });

                                                            }
                                                    }).show();
            }       
        });

}

}
