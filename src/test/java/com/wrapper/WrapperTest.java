/*
 * Robolectric tests of Wrapper's static calls after a PZPlayer is built, read back from the
 * Nextpeer log tag, from dialogs and started intents, and from GameShadow, which replaces
 * Wrapper.removeAdsSucess with a counter. Nextpeer's tournament flag, the counter and
 * IabHelper.storePays are static, so start and unpaid reset them around each test.
 * instrumentedPackages is needed for Robolectric to apply the shadow to a class in com.wrapper.
 */
package com.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.funeasygame.google.seafunmatch.PZPlayer;
import com.pelverix.android.Nextpeer;
import com.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

// Wrapper's calls as the game's C++ makes them once PZPlayer has started; GameShadow stands for the game.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.wrapper", shadows = WrapperTest.GameShadow.class)
public class WrapperTest {

	@Implements(Wrapper.class)
	public static class GameShadow {
		/**
		 * Static, so start resets it before each test.
		 */
		static int removeAdsSucessCalls;

		@Implementation
		protected static void removeAdsSucess() {
			removeAdsSucessCalls++;
		}
	}

	private PZPlayer player;

	@Before
	public void start() {
		GameShadow.removeAdsSucessCalls = 0;
		// Building the activity runs PZPlayer.onCreate, which hands the activity to Wrapper as the
		// game's start does.
		player = Robolectric.buildActivity(PZPlayer.class).setup().get();
		// Nextpeer's tournament outlives a test: end one an earlier test left open
		Wrapper.reportForfeitNP();
		// Clearing the log after that forfeit keeps its line out of nextpeerLog.
		ShadowLog.clear();
	}

	@After
	public void unpaid() {
		// Without this a paid test would leave the store paying for the next one.
		IabHelper.storePays = false;
	}

	private List<String> nextpeerLog() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Nextpeer")) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void launcherIntentStartsPZPlayer() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		assertEquals("com.funeasygame.google.seafunmatch", pkg);
		assertEquals(PZPlayer.class.getName(), launch.getComponent().getClassName());
		// Nulling mHelper first shows that this launch's own onCreate made the helper, not the one
		// in start.
		PZPlayer.mHelper = null;
		Robolectric.buildActivity(PZPlayer.class, launch).setup();
		assertNotNull(PZPlayer.mHelper);
		Wrapper.rateMePopup();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void dashboardOpensOnTheUiThread() throws Exception {
		Thread game = new Thread(Wrapper::launchNPDashboard);
		game.start();
		game.join();
		// Called off the main thread, the launch is only posted to the main looper, so there is no
		// tournament until the looper idles.
		assertFalse(Nextpeer.isCurrentlyInTournament());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Nextpeer.isCurrentlyInTournament());
	}

	@Test
	public void scoreIsReportedOnlyInATournament() {
		// There is no tournament before the dashboard, so score 5 is not logged.
		Wrapper.reportScoreNP(5);
		Wrapper.launchNPDashboard();
		Wrapper.reportScoreNP(7);
		assertEquals(List.of("dashboard", "score 7"), nextpeerLog());
	}

	@Test
	public void gameOverReportsTheFinalScoreAndEndsTheTournament() {
		Wrapper.launchNPDashboard();
		Wrapper.reportScoreNPGameOver(42);
		// The tournament ended at game over, so score 3 is dropped.
		Wrapper.reportScoreNP(3);
		assertEquals(List.of("dashboard", "game over 42"), nextpeerLog());
		assertFalse(Nextpeer.isCurrentlyInTournament());
	}

	@Test
	public void forfeitEndsTheTournament() {
		Wrapper.launchNPDashboard();
		Wrapper.reportForfeitNP();
		// The second forfeit logs nothing, since no tournament is open any more.
		Wrapper.reportForfeitNP();
		assertEquals(List.of("dashboard", "forfeit"), nextpeerLog());
		assertFalse(Nextpeer.isCurrentlyInTournament());
	}

	@Test
	public void removeAdsUnpaidDoesNotTellTheGame() {
		Wrapper.removeAds();
		assertEquals(0, GameShadow.removeAdsSucessCalls);
	}

	@Test
	public void removeAdsPaidTellsTheGameByPurchaseThenByInventory() {
		IabHelper.storePays = true;
		Wrapper.removeAds();
		assertEquals(1, GameShadow.removeAdsSucessCalls);
		// Now the purchase fails, yet the game is still told, because the sku bought above is in
		// the same helper's inventory.
		IabHelper.storePays = false;
		Wrapper.removeAds();
		assertEquals(2, GameShadow.removeAdsSucessCalls);
	}

	@Test
	public void rateMeYesOpensTheStoreAndNoOpensNothing() {
		Wrapper.rateMePopup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing no starts no activity.
		assertNull(shadowOf(player).getNextStartedActivity());

		Wrapper.rateMePopup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("amzn://apps/android?s=com.funeasygame.google.seafunmatch", store.getDataString());
	}
}
