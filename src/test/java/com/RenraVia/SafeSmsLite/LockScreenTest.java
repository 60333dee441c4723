/*
 * Robolectric tests of MainActivity's PIN screen and menu, of SMS_RECEIVED handling that files
 * messages from numbers in contatti into dbsms, of SafeService's foreground notification, of the
 * boot receiver and of the Preferenze screen. lock() starts the phone's services and sets up
 * MainActivity, storing the service and controller in fields that minimize() reads later, so lock
 * must run first. Incoming messages are built as raw PDUs by pdu() and sent by sms(). sms()
 * returns the dbsms row count, which shows whether a message was kept.
 */
package com.RenraVia.SafeSmsLite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lock screen, incoming SMS, SafeService, boot start, its menu and the settings. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * prefs is the default SharedPreferences the app reads its options from, so tests change
	 * settings by writing to it.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	SafeService service;
	ActivityController<MainActivity> ctl;

	MainActivity lock() {
		// contattiRefresh is static, so clearing it here keeps a handler from an earlier test from
		// counting this test's messages.
		MyApplication.contattiRefresh = null;
		service = Phone.start();
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		return ctl.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static long contact(String nome, String numero) {
		ContentValues v = new ContentValues();
		v.put("nome", nome);
		v.put("numero", numero);
		v.put("smsnonletti", 0);
		v.put("cancellato", 0);
		return MyApplication.getDatabase().insert("contatti", null, v);
	}

	static long rows(String table) {
		return DatabaseUtils.queryNumEntries(MyApplication.getDatabase(), table);
	}

	@Test
	public void forgottenPinAsksThenWipesTheTables() {
		MainActivity a = lock();
		// The message's contattoid is the new contact's id, so both tables hold a row that the
		// wipe must remove.
		MyApplication.getDatabase().execSQL("insert into dbsms (contattoid, body, ricevuto, cancellato) values (?, 'x', 1, 0)",
				new Object[] { contact("Anna", "3331234567") });
		// "9999" does not unlock, and the vuoiproseguire dialog appears instead.
		UnlockTest.type(a, "9999");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.vuoiproseguire), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, rows("contatti"));
		UnlockTest.type(a, "9999");
		// A second wrong PIN brings up a fresh dialog. d is reassigned to it inside the assertion.
		assertNotSame(d, d = ShadowAlertDialog.getLatestAlertDialog());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Accepting empties both tables and still opens ListaContatti.
		assertEquals(0, rows("dbsms") + rows("contatti"));
		assertEquals(ListaContatti.class.getName(), next(a));
	}

	@Test
	public void deleteKeyRemovesTheLastDigitOnly() {
		MainActivity a = lock();
		View canc = a.findViewById(R.id.lay_keycanc);
		// Delete on an empty entry must do nothing. After "129", one delete leaves "12", and
		// typing "34" completes "1234", which unlocks.
		canc.performClick();
		UnlockTest.type(a, "129");
		canc.performClick();
		UnlockTest.type(a, "34");
		assertEquals(ListaContatti.class.getName(), next(a));
	}

	/** A 3GPP SMS-DELIVER PDU with a UCS-2 text, as the phone's radio hands it over. */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		String d = from.replace("+", "");
		b.write(0);
		b.write(4);
		// The length byte counts digits, not bytes, so "+393471112222" gives 12.
		b.write(d.length());
		// The type byte depends only on whether the number had a leading plus.
		b.write(from.startsWith("+") ? 0x91 : 0x81);
		// Digits are packed two per byte with each pair swapped, and an odd count is padded with
		// F. For example, "491" becomes "491F" and then the bytes 0x94 and 0xF1.
		d += d.length() % 2 == 1 ? "F" : "";
		for (int i = 0; i < d.length(); i += 2) b.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		b.write(0);
		b.write(8);
		b.writeBytes(new byte[] { 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0 });
		byte[] u = text.getBytes(StandardCharsets.UTF_16BE);
		// The length byte counts the octets of the UTF-16BE text, which is 8 for "ciao".
		b.write(u.length);
		b.writeBytes(u);
		return b.toByteArray();
	}

	long sms(String from) {
		// Sent ordered, as the phone does. smsFromAProtectedNumberIsHidden uses this to see
		// whether a message went on to later receivers.
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu(from, "ciao") }).putExtra("format", "3gpp"), null);
		idle();
		return rows("dbsms");
	}

	long lastSmsContact() {
		// Reads the newest row by _id and checks that it is the "ciao" just sent before returning
		// its contattoid.
		try (Cursor c = MyApplication.getDatabase().rawQuery("select contattoid, body from dbsms order by _id desc", null)) {
			c.moveToFirst();
			assertEquals("ciao", c.getString(1));
			return c.getLong(0);
		}
	}

	@Test
	public void smsFromAProtectedNumberIsHidden() {
		prefs.edit().putInt("smsrimanenti", 5).putString("fraseScelta", "Nuovo").commit();
		lock();
		long id = contact("Anna", "3331234567");
		int[] refreshed = { 0 }, inbox = { 0 };
		// The callback counts each message posted to the handler and returns true to mark it
		// handled.
		MyApplication.contattiRefresh = new Handler(Looper.getMainLooper(), m -> ++refreshed[0] > 0);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) { inbox[0]++; }
		}, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		// The unknown number's message is not stored, while the protected number's is.
		assertEquals(0, sms("+393471112222"));
		assertEquals(1, sms("+393331234567"));
		// Only the unknown number's message reached the other receiver, so the protected one was
		// withheld from it.
		assertEquals(1, inbox[0]);
		// A one-byte PDU cannot be parsed, and the assertion message gives the rule it must still
		// follow: reach other receivers.
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { new byte[1] }), null);
		idle();
		assertEquals("an SMS that can't be read is not the app's to hold back", 2, inbox[0]);
		// refreshed already holds its count from the idles, so the handler can be cleared before
		// the remaining checks.
		MyApplication.contattiRefresh = null;
		assertEquals(id, lastSmsContact());
		// The stored message also set smsnonletti to 1, posted notification 1234 with fraseScelta
		// as its text, took the allowance from 5 to 4 and sent one refresh.
		assertEquals(1, DatabaseUtils.longForQuery(MyApplication.getDatabase(), "select smsnonletti from contatti", null));
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1234);
		assertEquals("Nuovo", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(4, prefs.getInt("smsrimanenti", 0));
		assertEquals(1, refreshed[0]);
	}

	@Test
	public void withTheLiteSmsUsedUpNothingIsStored() {
		prefs.edit().putInt("smsrimanenti", 0).commit();
		lock();
		contact("Anna", "3331234567");
		// With an allowance of 0, even a protected number's message is not stored, and a toast
		// says there is no room.
		assertEquals(0, sms("3331234567"));
		assertEquals(app.getString(R.string.noSpazioPerAltriSms), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nationalNumbersMatchAndShortOnesOnlyWhole() {
		lock();
		long anna = contact("Anna", "+393331234567");
		long banca = contact("Banca", "4916");
		long rui = contact("Rui", "912345678");
		// "+351912345678" reaches Rui, stored as "912345678", so a national form matches the
		// international one. dbsms is then emptied so the counts restart.
		assertEquals(1, sms("+351912345678"));
		assertEquals(rui, lastSmsContact());
		MyApplication.getDatabase().delete("dbsms", null, null);
		assertEquals(1, sms("3331234567"));
		assertEquals(anna, lastSmsContact());
		// "1234" and "491" match no contact and leave the count at 1. Only the whole "4916"
		// reaches Banca.
		assertEquals(1, sms("1234"));
		assertEquals(1, sms("491"));
		assertEquals(2, sms("4916"));
		assertEquals(banca, lastSmsContact());
	}

	Notification minimize() {
		// Back must move the task to the back rather than finish it. The service's latest
		// foreground notification is returned for the caller to inspect.
		ctl.pause().resume();
		ctl.get().onBackPressed();
		assertTrue(shadowOf(ctl.get()).isTaskMovedToBack());
		return shadowOf(service).getLastForegroundNotification();
	}

	@Test
	public void backMinimizesIntoTheForegroundService() {
		lock();
		Notification n = minimize();
		// With default settings the icon is ic_android_l and the text is safePhone.
		assertEquals(R.drawable.ic_android_l, n.icon);
		assertEquals(app.getString(R.string.safePhone), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void foregroundIconFollowsTheSettings() {
		lock();
		prefs.edit().putBoolean("usaIconaAndroid", false).putBoolean("usaIconaVuota", true).commit();
		// usaIconaVuota gives the empty icon. With both icon options off, ic_icona_mini is used.
		assertEquals(R.drawable.empty, minimize().icon);
		prefs.edit().putBoolean("usaIconaVuota", false).commit();
		assertEquals(R.drawable.ic_icona_mini, minimize().icon);
		// showNotif off overrides usaIconaAndroid, giving the empty icon and no text.
		prefs.edit().putBoolean("showNotif", false).putBoolean("usaIconaAndroid", true).commit();
		Notification n = minimize();
		assertEquals(R.drawable.empty, n.icon);
		assertEquals("", n.extras.getCharSequence(Notification.EXTRA_TEXT, "").toString());
	}

	@Test
	public void bootStartsTheLockScreenInTheBackgroundOnlyInTheFullVersion() {
		service = Phone.start();
		prefs.edit().putBoolean("AutoStart", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// In the lite version a boot with AutoStart on starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		prefs.edit().putBoolean("fullVersion", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent i = shadowOf(app).getNextStartedActivity();
		// With fullVersion set, the started intent asks for background start. MainActivity then
		// moves its task back, and the service goes foreground.
		assertTrue(i.getBooleanExtra("VaiInBAckground", false));
		MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		idle();
		assertTrue(shadowOf(a).isTaskMovedToBack());
		assertNotNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void closeAsksThenFinishes() {
		MainActivity a = lock();
		shadowOf(a).clickMenuItem(R.id.Close);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.vuoiuscire), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	void closeWithPin(MainActivity a, String pin) {
		shadowOf(a).clickMenuItem(R.id.Close);
		// The dialog's content holds one layout: child 0 is the PIN field and child 1 is the
		// confirm button.
		ViewGroup ll = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((EditText) ll.getChildAt(0)).setText(pin);
		ll.getChildAt(1).performClick();
	}

	@Test
	public void closeAsksThePinFirstWhenSetSo() {
		prefs.edit().putBoolean("chiediPwdSuUscita", true).putString("password1", "5678").commit();
		MainActivity a = lock();
		closeWithPin(a, "1111");
		// A PIN other than password1 leaves the activity running.
		assertFalse(a.isFinishing());
		closeWithPin(a, "5678");
		assertTrue(a.isFinishing());
	}

	@Test
	public void themeIsSavedAndColoursTheScreen() {
		MainActivity a = lock();
		shadowOf(a).clickMenuItem(R.id.temi);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Picking list item 2 stores NumeroTema 3, one above its position, and paints the layout
		// rosso.
		assertEquals(3, prefs.getInt("NumeroTema", 0));
		assertEquals(a.getColor(R.color.rosso), ((ColorDrawable) a.findViewById(R.id.layout).getBackground()).getColor());
	}

	@Test
	public void mailAuthorOffersASendChooserWithTheDeviceDetails() {
		MainActivity a = lock();
		shadowOf(a).clickMenuItem(R.id.mailAuthor);
		Intent c = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Intent m = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, m.getAction());
		assertArrayEquals(new String[] { a.getString(R.string._authorMail) }, m.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The mail body carries the device details, among them "TYPE: L".
		assertTrue(m.getStringExtra(Intent.EXTRA_TEXT).contains("TYPE: L"));
	}

	@Test
	public void moreAppsRowsOpenTheirStorePage() {
		MainActivity a = lock();
		shadowOf(a).clickMenuItem(R.id.moreApp);
		ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.linScroll);
		// The dialog lists seven apps, and the first row opens its store page.
		assertEquals(7, rows.getChildCount());
		rows.getChildAt(0).performClick();
		assertEquals("market://details?id=com.RenraVia.SafeVideo", shadowOf(app).getNextStartedActivity().getDataString());
	}

	static void tap(Preferenze p, String key) {
		ListView l = p.getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// The preference is matched by identity to find its adapter position, and clicking
			// that position toggles it as a user tap would.
			if (l.getAdapter().getItem(i) == p.findPreference(key)) l.performItemClick(null, i, i);
		}
		// Opzioni is reloaded from the preferences so its getters reflect the click.
		Opzioni.caricaConfigurazioni(p);
	}

	@Test
	public void settingsHoldEveryOptionAndTheIconsExcludeEachOther() {
		MainActivity a = lock();
		UnlockTest.type(a, "1234");
		ListaContatti l = Robolectric.buildActivity(ListaContatti.class, shadowOf(a).getNextStartedActivity()).setup().get();
		shadowOf(l).clickMenuItem(R.id.settaggi);
		Preferenze p = Robolectric.buildActivity(Preferenze.class, shadowOf(l).getNextStartedActivity()).setup().get();
		idle();
		// Every listed key must exist on the screen, and the key serves as the assertion message.
		for (String k : ("EnableSound showNumber showNotif clickNotif NotificheSonore NotificheVibranti NotificheFlashingLed"
				+ " usaIconaAndroid usaIconaVuota chiediPwdSuUscita AutoStart enableTapJoy fraseScelta").split(" ")) {
			assertNotNull(k, p.findPreference(k));
		}
		tap(p, "usaIconaVuota");
		// Checking either icon option clears the other, in both directions.
		assertTrue(Opzioni.usaIconaVuota() && !Opzioni.usaIconaAndroid());
		tap(p, "usaIconaAndroid");
		assertTrue(Opzioni.usaIconaAndroid() && !Opzioni.usaIconaVuota());
	}
}
