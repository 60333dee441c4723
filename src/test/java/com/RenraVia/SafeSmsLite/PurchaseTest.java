/*
 * Robolectric tests of buying the full version from ListaContatti's menu, driving the billing
 * service that Phone.start registers and whose ownership flag the test sets. open resets the
 * billing and Tapjoy static state, unlocks MainActivity with 1234 and sets up ListaContatti.
 * assertFull checks each place the full flag shows: the preference, Opzioni, the ad and info
 * views, and four menu items that exist only in lite.
 */
package com.RenraVia.SafeSmsLite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.tapjoy.TapjoyConnect;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Buying the full version through the Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/** Unlocks the lock screen and opens the contacts list it starts; Tapjoy connects holding coins. */
	static ActivityController<ListaContatti> open(int coins) {
		// These are statics that outlive a test, so each open starts from unowned, a reset Tapjoy
		// connection with the given coins, and the helper's flag and coin count cleared.
		PlayBillingService.setOwnedForTest("fullversion", false);
		TapjoyConnect.resetForTest();
		TapjoyConnect.setTapPointsForTest(coins);
		TapJoyHelper.ISENABLED = false;
		TapJoyHelper.monetepossedute = 0;
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		UnlockTest.type(m, "1234");
		ActivityController<ListaContatti> a = Robolectric.buildActivity(ListaContatti.class, shadowOf(m).getNextStartedActivity()).setup();
		idle();
		return a;
	}

	static void idle() {
		// idleFor advances the clock by 200 ms, so work posted with a delay up to that also runs,
		// not only work due now.
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
	}

	/** The action bar's options menu as the app prepared it. */
	static Menu menu(ListaContatti a) {
		// Idling first lets a menu rebuilt after a state change be in place before it is read.
		idle();
		return ((Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	static void assertFull(ListaContatti a, boolean full) {
		assertEquals(full, PreferenceManager.getDefaultSharedPreferences(a).getBoolean("fullVersion", false));
		assertEquals(full, Opzioni.isfullVersion());
		assertEquals(full ? View.GONE : View.VISIBLE, a.findViewById(R.id.layAds).getVisibility());
		assertEquals(full ? View.GONE : View.VISIBLE, a.findViewById(R.id.infoText).getVisibility());
		for (int id : new int[] { R.id.fullversion, R.id.code, R.id.guadagnacoin, R.id.usacoin })
			assertEquals(!full, menu(a).findItem(id) != null);
	}

	@Test
	public void menuStaysLiteUnpaidAndSwitchesOnceOwned() {
		Phone.start();
		ListaContatti a = open(0).get();
		assertTrue(menu(a).performIdentifierAction(R.id.fullversion, 0));
		// With billing bound and nothing owned, the item launches the purchase as an IntentSender
		// with request code 1001, and a cancelled result leaves the app lite.
		assertEquals(1001, shadowOf(a).getLastIntentSenderRequest().requestCode);
		a.onActivityResult(1001, ListaContatti.RESULT_CANCELED, null);
		assertFull(a, false);
		PlayBillingService.setOwnedForTest("fullversion", true);
		// Once the service reports the item owned, the same menu action switches to full with no
		// activity result.
		assertTrue(menu(a).performIdentifierAction(R.id.fullversion, 0));
		assertFull(a, true);
		// The ownership flag is static, so it is reset for later tests.
		PlayBillingService.setOwnedForTest("fullversion", false);
	}

	@Test
	public void unboundBillingShowsBuyDialogAndPurchaseResultSwitches() {
		Phone.start();
		// With the billing service gone from the package manager, the app cannot bind it and shows
		// the compraFull dialog instead.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.removeService(new ComponentName("com.android.vending", PlayBillingService.class.getName()));
		ListaContatti a = open(0).get();
		assertTrue(menu(a).performIdentifierAction(R.id.fullversion, 0));
		TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.txt_info2);
		assertEquals(a.getString(R.string.compraFull), info.getText().toString());
		// Purchase data for another productId is ignored. Only "fullversion" switches the app to
		// full.
		a.onActivityResult(1001, ListaContatti.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"other\"}"));
		assertFull(a, false);
		a.onActivityResult(1001, ListaContatti.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"fullversion\"}"));
		assertFull(a, true);
	}
}
