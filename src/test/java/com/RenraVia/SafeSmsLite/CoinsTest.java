/*
 * Robolectric tests that open the Coins screens from ListaContatti's menu items and buttons,
 * starting from a coin balance given to PurchaseTest.open. They check what the earn and use
 * fragments display and what buying each of the six items changes. tap starts Coins from the
 * intent that ListaContatti fired and tells the two fragments apart by whether R.id.listainapp
 * exists. buy clicks a row, checks the confirmation text and accepts it.
 */
package com.RenraVia.SafeSmsLite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The coins screens opened from the contacts list, through the Tapjoy stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
	/**
	 * One week in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
	 */
	static final long WEEK = 7L * 24 * 3600 * 1000;

	/** Taps the view (or menu item) and opens the Coins screen it starts. */
	static Coins tap(ListaContatti a, int id, boolean menu, boolean use) {
		// Menu items are triggered through PurchaseTest.menu and performIdentifierAction, while
		// other ids are clicked as views.
		if (menu) assertTrue(PurchaseTest.menu(a).performIdentifierAction(id, 0));
		else a.findViewById(id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Coins.class.getName(), i.getComponent().getClassName());
		Coins c = Robolectric.buildActivity(Coins.class, i).setup().get();
		PurchaseTest.idle();
		// Only the use fragment has R.id.listainapp, so its presence shows which fragment Coins
		// chose.
		assertEquals(use, c.findViewById(R.id.listainapp) != null);
		return c;
	}

	static String text(Coins c, int id) {
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	static void buy(Coins c, int item) {
		ListView l = (ListView) c.findViewById(R.id.listainapp);
		assertTrue(shadowOf(l).performItemClick(item));
		String title = c.getResources().getStringArray(R.array.acquistititle)[item];
		// The message must be confermasblocco formatted with the title at the same index of the
		// acquistititle array.
		assertEquals(c.getString(R.string.confermasblocco, title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PurchaseTest.idle();
	}

	@Test
	public void earnScreenShowsOffersAndUseScreenSpendsCoins() {
		Phone.start();
		ActivityController<ListaContatti> lc = PurchaseTest.open(150);
		ListaContatti a = lc.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay_extra).getVisibility());
		tap(a, R.id.guadagnacoin, true, false);
		tap(a, R.id.usacoin, true, true);
		Coins c = tap(a, R.id.btn_freeExtra, false, false);
		assertEquals(3, ((ListView) c.findViewById(R.id.listaofferte)).getAdapter().getCount());
		assertEquals("150 " + TapjoyConnect.CURRENCY_NAME, text(c, R.id.txt_coins));
		// With nothing bought yet, the earn screen shows 0 extra SMS, 0 extra contacts and N/A for
		// the no-ads end.
		assertEquals("0 0 N/A", text(c, R.id.txt_smsextra) + " " + text(c, R.id.txt_cntextra) + " " + text(c, R.id.txt_noads));
		assertTrue(shadowOf((ListView) c.findViewById(R.id.listaofferte)).performItemClick(0));
		// Clicking an offer when no offers are loaded shows a toast saying so.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("No offers"));
		// A balance that the helper reports after an earn screen has closed reaches no dead fragment.
		Robolectric.buildActivity(Coins.class).setup().pause().stop().destroy();
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(TapJoyHelper.tjn);
		PurchaseTest.idle();

		c = tap(a, R.id.btn_useExtra, false, true);
		assertEquals(6, ((ListView) c.findViewById(R.id.listainapp)).getAdapter().getCount());
		buy(c, 0);
		assertEquals(c.getString(R.string.itemunlocked), ShadowToast.getTextOfLatestToast());
		assertEquals(50, Opzioni.getNumSmsExtra(c));
		// The balance goes from 150 to 50, so item 0 costs 100. Item 1 is then refused and the
		// balance stays 50, so it costs more than 50.
		assertEquals(50, TapJoyHelper.monetepossedute);
		buy(c, 1);
		assertEquals(c.getString(R.string.nonhaiabbastanzamonete), ShadowToast.getTextOfLatestToast());
		assertFalse(Opzioni.isUnlimitedsms());
		assertEquals(50, TapJoyHelper.monetepossedute);
		lc.pause().resume();
		// The 50 extra SMS appear in the remaining count of 75 only after the pause and resume
		// reload it.
		assertEquals(75, Utils.getNumSmsRimanenti(a));
		assertTrue(((TextView) a.findViewById(R.id.infoText)).getText().toString().contains(": 75."));
	}

	@Test
	public void eachKindUnlocksLimitedOrUnlimitedAndNoAdsWeeksExtendTheEnd() {
		Phone.start();
		ListaContatti a = PurchaseTest.open(10000).get();
		Coins c = tap(a, R.id.btn_useExtra, false, true);
		long before = new Date().getTime();
		buy(c, 4);
		long end = Opzioni.getTsAdsExtra(c);
		// The first no-ads week is counted from now, so the end falls between before + WEEK and
		// the current time + WEEK.
		assertTrue(end >= before + WEEK && end <= new Date().getTime() + WEEK);
		buy(c, 4);
		// A second week adds WEEK to the stored end rather than to the current time.
		assertEquals(end + WEEK, Opzioni.getTsAdsExtra(c));
		buy(c, 0);
		buy(c, 2);
		// Items 0 and 2 add 50 SMS and 1 contact without turning on any unlimited flag.
		assertEquals(50, Opzioni.getNumSmsExtra(c));
		assertEquals(1, Opzioni.getNumContattiExtra(c));
		assertFalse(Opzioni.isUnlimitedsms() || Opzioni.isUnlimitedcontact() || Opzioni.isUnlimitednoads());
		// Items 1, 3 and 5 turn on the unlimited SMS, contact and no-ads flags.
		buy(c, 1);
		buy(c, 3);
		buy(c, 5);
		assertTrue(Opzioni.isUnlimitedsms() && Opzioni.isUnlimitedcontact() && Opzioni.isUnlimitednoads());
		// The three flags must survive a reload of the configuration, so they were saved and not
		// only held in memory.
		Opzioni.caricaConfigurazioni(c);
		assertTrue(Opzioni.isUnlimitedsms() && Opzioni.isUnlimitedcontact() && Opzioni.isUnlimitednoads());
		c = tap(a, R.id.btn_freeExtra, false, false);
		// The earn screen prints the no-ads end with this pattern; after two bought weeks it is
		// end + WEEK.
		String date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm").format(new Date(end + WEEK));
		assertEquals("50 1 " + date, text(c, R.id.txt_smsextra) + " " + text(c, R.id.txt_cntextra) + " " + text(c, R.id.txt_noads));
	}
}
