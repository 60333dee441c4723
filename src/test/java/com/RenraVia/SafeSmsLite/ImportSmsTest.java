/*
 * Robolectric test of importing SMS from the phone's store along the path ListaSms menu,
 * SelectContact, SelectSMS. Store plays that store over an in-memory SQLite table and is
 * registered under the sms and contacts authorities, plus mms-sms when conversations are wanted.
 * The app's own tables are seeded with ConversationTest's helpers. start must run first in each
 * test, because it creates the Store.db table that every provider instance reads. Checked messages
 * are expected to leave Store and land in dbsms.
 */
package com.RenraVia.SafeSmsLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** SMS imported from the phone's store through ListaSms, SelectContact and SelectSMS. */
@RunWith(RobolectricTestRunner.class)
public class ImportSmsTest {
	/** The phone's SMS store (sms, mms-sms) and contacts lookup, on an in-memory table. */
	public static class Store extends ContentProvider {
		/**
		 * Static, so every provider instance that start creates, one per authority, queries the
		 * same table.
		 */
		static SQLiteDatabase db;

		public boolean onCreate() { return true; }

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Contacts lookups answer only for "+393331234567", with a two-value row, so the
			// caller's projection must name two columns for MatrixCursor to accept it. Any other
			// number gets an empty cursor.
			if (u.getAuthority().equals("com.android.contacts")) {
				MatrixCursor c = new MatrixCursor(p);
				if (u.getLastPathSegment().equals("+393331234567")) c.addRow(new Object[] { 1, "Anna Rossi" });
				return c;
			}
			if (u.getAuthority().equals("mms-sms")) // a thread's newest message
				return db.query("sms", p, "date = (select max(date) from sms t where t.thread_id = sms.thread_id)", null, null, null, o);
			return db.query("sms", p, s, a, null, null, o);
		}

		/**
		 * Deletes by the id in the uri's last segment and ignores the selection, so an import
		 * removes exactly the rows it names.
		 */
		public int delete(Uri u, String s, String[] a) { return db.delete("sms", "_id = ?", new String[] { u.getLastPathSegment() }); }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		public String getType(Uri u) { return null; }
	}

	static void phoneSms(int thread, String address, long date, String body, int type) {
		Store.db.execSQL("insert into sms (thread_id, address, date, body, type) values (?,?,?,?,?)", new Object[] { thread, address, date, body, type });
	}

	/** The phone with Anna's thread (3 messages) and an unknown number's, the app with Anna protected. */
	static int start(boolean conversations) {
		Phone.start();
		Opzioni.caricaConfigurazioni(RuntimeEnvironment.getApplication());
		Store.db = SQLiteDatabase.create(null);
		Store.db.execSQL("create table sms (_id integer primary key, thread_id int, address text, person text, date long, body text, type int)");
		phoneSms(1, "+393331234567", 3000, "Ciao :)", 1);
		phoneSms(1, "+393331234567", 1000, "Hi", 2);
		phoneSms(1, "+393331234567", 2000, "Ok", 1);
		phoneSms(2, "5551234", 4000, "Promo", 1);
		// Without mms-sms only the plain sms and contacts authorities exist, so SelectContact has
		// to build its listing from sms rows alone.
		for (String a : conversations ? new String[] { "sms", "mms-sms", "com.android.contacts" } : new String[] { "sms", "com.android.contacts" })
			Robolectric.buildContentProvider(Store.class).create(a);
		int id = ConversationTest.contact("Anna", "+39 333 1234567", null, 0);
		ConversationTest.sms(id, "Old", 1, 1500, 0);
		return id;
	}

	static Intent next(android.app.Activity a) {
		// Idles the main looper first, so work the click posted, such as starting an activity, has
		// run before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	static void tap(android.app.Activity a, int button) {
		a.findViewById(R.id.btn_esporta).performClick();
		// A button of 0 means no dialog is expected, as when nothing is checked and a toast
		// answers instead.
		if (button != 0) ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SelectSMS selectSms(ActivityController<ListaSms> lc, int row) {
		shadowOf(lc.get()).clickMenuItem(R.id.importa);
		SelectContact sc = Robolectric.buildActivity(SelectContact.class, next(lc.get())).setup().get();
		shadowOf((ListView) sc.findViewById(R.id.listacontatti)).performItemClick(row);
		return Robolectric.buildActivity(SelectSMS.class, next(sc)).setup().get();
	}

	static ActivityController<ListaSms> listaSms(int id) {
		return Robolectric.buildActivity(ListaSms.class, new Intent(RuntimeEnvironment.getApplication(), ListaSms.class)
				.putExtra("contattoid", id).putExtra("cartella", 1)).setup();
	}

	static TextView check(SelectSMS s, int row) {
		ListView l = (ListView) s.findViewById(R.id.listasms);
		// getChildAt counts the list's laid-out children, so row is a position among the visible
		// rows.
		l.getChildAt(row).findViewById(R.id.checkBox1).performClick();
		return (TextView) s.findViewById(R.id.txt_numSms);
	}

	@Test
	public void checkedSmsMoveIntoTheConversation() {
		int id = start(true);
		ActivityController<ListaSms> lc = listaSms(id);
		shadowOf(lc.get()).clickMenuItem(R.id.importa);
		SelectContact sc = Robolectric.buildActivity(SelectContact.class, next(lc.get())).setup().get();
		ListView l = (ListView) sc.findViewById(R.id.listacontatti);
		assertEquals("5551234", ((MsgContatti) l.getItemAtPosition(0)).nome);
		assertEquals("Anna Rossi", ((MsgContatti) l.getItemAtPosition(1)).nome);
		// Thread 2's address matches no contact and shows as the number itself. Thread 1's address
		// shows the name from the lookup.
		assertEquals(2, l.getCount());
		shadowOf(l).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Declining the dialog for the unknown number starts nothing and keeps SelectContact open.
		// Row 1 opens SelectSMS and finishes SelectContact.
		assertNull(next(sc));
		assertFalse(sc.isFinishing());
		shadowOf(l).performItemClick(1);
		SelectSMS s = Robolectric.buildActivity(SelectSMS.class, next(sc)).setup().get();
		assertTrue(sc.isFinishing());

		assertEquals("Hi|Ok|Ciao :)|", ConversationTest.bodies(s));
		tap(s, 0);
		assertEquals(s.getString(R.string.you_have_not_selected_any_sms), ShadowToast.getTextOfLatestToast());
		check(s, 0);
		// Rows 0 and 2 are "Hi" and "Ciao :)", and the counter reads checked over listed.
		assertEquals("SMS: 2/3", check(s, 2).getText().toString());
		tap(s, AlertDialog.BUTTON_POSITIVE);
		assertEquals(s.getString(R.string.operazioneCompletata), ShadowToast.getTextOfLatestToast());
		assertEquals("Ok|", ConversationTest.bodies(s));
		assertEquals("SMS: 0/1", ((TextView) s.findViewById(R.id.txt_numSms)).getText().toString());
		// The allowance reads 23 once the two messages are imported.
		assertEquals(23, Utils.getNumSmsRimanenti(s));
		Cursor c = Store.db.rawQuery("select body from sms order by _id", null);
		// Only "Ok" and "Promo" are left in the store.
		assertEquals(2, c.getCount());
		c.close();
		c = MyApplication.getDatabase().rawQuery("select group_concat(contattoid || body || ricevuto || data, ',') from (select * from dbsms order by data)", null);
		c.moveToFirst();
		// Ordered by data, "Hi" (type 2) became ricevuto 0 at 1000, "Old" from start sits at 1500,
		// and "Ciao :)" (type 1) became ricevuto 1 at 3000.
		assertEquals(id + "Hi01000," + id + "Old11500," + id + "Ciao :)13000", c.getString(0));
		c.close();

		lc.pause().stop().restart().start().resume();
		// Restarting ListaSms reloads it, and the imported messages now appear around "Old".
		assertEquals("Hi|Old|Ciao :)|", ConversationTest.bodies(lc.get()));
	}

	@Test
	public void withoutConversationsOneRowPerCleanedNumber() {
		start(false);
		phoneSms(1, "333 1234567", 500, "Spaced", 1);
		SelectContact sc = Robolectric.buildActivity(SelectContact.class).setup().get();
		ListView l = (ListView) sc.findViewById(R.id.listacontatti);
		// The added "333 1234567" does not produce a third row, so it is grouped with
		// "+393331234567".
		assertEquals(2, l.getCount());
		assertEquals("5551234", ((MsgContatti) l.getItemAtPosition(0)).nome);
		assertEquals("Anna Rossi", ((MsgContatti) l.getItemAtPosition(1)).nome);
	}

	@Test
	public void liteAllowanceStopsTheSelection() {
		Utils.impostaPreferenza("smsrimanenti", 1);
		SelectSMS s = selectSms(listaSms(start(true)), 1);
		// With an allowance of 1, one checked message stays white.
		assertEquals(Color.WHITE, check(s, 0).getCurrentTextColor());
		TextView t = check(s, 1);
		// A second checked message exceeds the allowance: its text turns red and btn_esporta is
		// disabled until one is unchecked.
		assertEquals(Color.RED, t.getCurrentTextColor());
		assertFalse(s.findViewById(R.id.btn_esporta).isEnabled());
		check(s, 0);
		assertTrue(s.findViewById(R.id.btn_esporta).isEnabled());
		tap(s, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, Utils.getNumSmsRimanenti(s));
		// Row 1, "Ok", was imported and used up the allowance. At 0, even a single checked row
		// turns red.
		assertEquals("Hi|Ciao :)|", ConversationTest.bodies(s));
		assertEquals(Color.RED, check(s, 0).getCurrentTextColor());
		assertFalse(s.findViewById(R.id.btn_esporta).isEnabled());
	}
}
