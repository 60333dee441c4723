/*
 * Robolectric tests that point the app at a local BackendStandIn through the system property
 * safesms.backend, launch ListaContatti and check both the requests WebConnect sends and how the
 * app reacts to the answers. Every test goes through start, which sets up the server with a
 * version and a minutes value, then settles until each WebConnect thread has ended and the main
 * looper is idle. find and showing search view trees for a text, so dialog checks need no view
 * ids. restore stops the server and puts the property back after each test.
 */
package com.RenraVia.SafeSmsLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.RenraVia.backend.BackendStandIn;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WebConnect's calls from ListaContatti's start and menu, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
	static final String KEY = "safesms.backend";
	/**
	 * Read when the test instance is created, before start changes the property, so that restore
	 * can set it back or clear it.
	 */
	final String saved = System.getProperty(KEY);
	BackendStandIn backend;

	@After
	public void restore() {
		if (backend != null) backend.stop();
		if (saved == null) System.clearProperty(KEY); else System.setProperty(KEY, saved);
	}

	/** Starts the stand-in and the app's list as MainActivity starts it; waits for its start calls. */
	ListaContatti start(int version, int minutes) throws Exception {
		// These two values are what the server answers: the tests expect the minutes to be stored
		// as oneClickAds, and a version above the app's to raise the new-version dialog.
		backend = new BackendStandIn(0, version, minutes);
		System.setProperty(KEY, backend.url());
		Phone.start();
		ListaContatti a = Robolectric.buildActivity(ListaContatti.class,
				new Intent(RuntimeEnvironment.getApplication(), ListaContatti.class)).setup().get();
		settle();
		return a;
	}

	/** Idles the main looper until no WebConnect request is running or waiting to be handled. */
	static void settle() throws InterruptedException {
		// Gives up after 20 seconds, so a request that never ends fails the assertion below
		// instead of blocking the run.
		long end = System.currentTimeMillis() + 20000;
		boolean busy;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
			busy = false;
			// A live WebConnect.MyThread means a request is still in flight.
			for (Thread t : Thread.getAllStackTraces().keySet()) busy |= t instanceof WebConnect.MyThread && t.isAlive();
			busy |= !shadowOf(Looper.getMainLooper()).isIdle(); // after the threads: a finished one has posted its answer
		} while (busy && System.currentTimeMillis() < end);
		assertFalse("WebConnect still busy", busy);
	}

	static <T extends View> T find(View v, Class<T> c, String text) {
		// With text null, the first view of class c matches. Otherwise the view's text must equal
		// the given text, so c must be a TextView type whenever text is passed.
		if (c.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return c.cast(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T f = find(((ViewGroup) v).getChildAt(i), c, text);
			if (f != null) return f;
		}
		return null;
	}

	/**
	 * True only when a dialog that is still showing contains a TextView with exactly this text.
	 * Dialogs that have been dismissed are skipped.
	 */
	static boolean showing(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && find(d.getWindow().getDecorView(), TextView.class, text) != null) return true;
		return false;
	}

	@Test
	public void startRegistersStoresOneClickTimeAndOffersANewerVersion() throws Exception {
		ListaContatti a = start(21, 45);
		Map<String, String> device = backend.devices().get(0);
		// The registration sent at start carries idapp 2 and a device id under imei.
		assertEquals("2", device.get("idapp"));
		assertNotNull(device.get("imei"));
		// The version check has already reached the server by the time start's settle returns.
		assertNotNull(backend.await("CheckV", 0));
		assertEquals(45, PreferenceManager.getDefaultSharedPreferences(a).getInt("oneClickAds", 0));
		// With version 21 the new-version dialog shows. The next test shows that 20 does not raise
		// it.
		assertTrue(showing(a.getString(R.string.wc_newVersion)));
	}

	@Test
	public void aVersionNotAboveTheAppsShowsNoDialog() throws Exception {
		ListaContatti a = start(20, 30);
		assertNotNull(backend.await("CheckV", 0));
		assertFalse(showing(a.getString(R.string.wc_newVersion)));
	}

	@Test
	public void offlineTellsTheUserAndSendsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, WebConnect only toasts wc_noConn; the server records no request
		// at all, not even the registration.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListaContatti a = start(21, 30);
		assertEquals(a.getString(R.string.wc_noConn), ShadowToast.getTextOfLatestToast());
		assertTrue(backend.requests().isEmpty());
		assertFalse(showing(a.getString(R.string.wc_newVersion)));
	}

	@Test
	public void aCodeIsSentAndTheRefusalKeepsTheAppLite() throws Exception {
		ListaContatti a = start(20, 30);
		shadowOf(a).clickMenuItem(R.id.code);
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d.getWindow().getDecorView();
		// The first OK is pressed with the field empty: no getCode request goes out and the dialog
		// stays open.
		find(root, Button.class, "OK").performClick();
		settle();
		assertNull(backend.await("getCode", 0));
		assertTrue(d.isShowing());
		find(root, EditText.class, null).setText("AB12 34");
		find(root, Button.class, "OK").performClick();
		// Waits up to 5000 ms, because the request is sent from a WebConnect thread.
		Map<String, String> sent = backend.await("getCode", 5000);
		settle();
		assertEquals("fullversion", sent.get("iapname"));
		assertEquals("AB12 34", sent.get("code"));
		// The server refuses the code, so the app toasts wc_noValidCode and sets neither the
		// in-memory full-version flag nor the fullVersion preference.
		assertEquals(a.getString(R.string.wc_noValidCode), ShadowToast.getTextOfLatestToast());
		assertFalse(Opzioni.isfullVersion());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).contains("fullVersion"));
	}
}
