/*
 * Robolectric test that seeds the app's contatti and dbsms tables through MyApplication's
 * database, opens ListaContatti and clicks a contact row to reach ListaSms, then checks the
 * conversation's order, rendering and side effects. Phone.start and Opzioni.caricaConfigurazioni
 * run first because the activities bind the service and read the options. The static helpers
 * contact, sms and bodies are also used by ImportSmsTest.
 */
package com.RenraVia.SafeSmsLite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A contact's row in ListaContatti opens its conversation (ListaSms). */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
	/**
	 * Every contact starts with smsnonletti 1, so the test can see that opening the conversation
	 * resets it. The id returned by insert comes back as an int, and insert gives -1 on failure.
	 */
	static int contact(String nome, String numero, String foto, int cancellato) {
		ContentValues v = new ContentValues();
		v.put("nome", nome); v.put("numero", numero); v.put("smsnonletti", 1); v.put("foto", foto); v.put("cancellato", cancellato);
		return (int) MyApplication.getDatabase().insert("contatti", null, v);
	}

	static void sms(int id, String body, int ricevuto, long data, int cancellato) {
		ContentValues v = new ContentValues();
		v.put("contattoid", id); v.put("body", body); v.put("ricevuto", ricevuto); v.put("data", data); v.put("cancellato", cancellato);
		MyApplication.getDatabase().insert("dbsms", null, v);
	}

	/** The bodies the conversation lists, in its order. */
	static String bodies(Activity a) {
		ListView l = (ListView) a.findViewById(R.id.listasms);
		String s = "";
		// Each body is followed by "|", so an empty list yields "" and two messages read
		// "First|Later :)|".
		for (int i = 0; i < l.getCount(); i++) s += ((MsgSms) l.getItemAtPosition(i)).body + "|";
		return s;
	}

	static ListaSms open(ListaContatti lc, int row) {
		shadowOf((ListView) lc.findViewById(R.id.listacontatti)).performItemClick(row);
		// getNextStartedActivity hands back and consumes the intent the row click started, so each
		// call needs its own click.
		return Robolectric.buildActivity(ListaSms.class, shadowOf(lc).getNextStartedActivity()).setup().get();
	}

	@Test
	public void rowOpensItsMessagesByDateMarkedReadAndTheImport() {
		Phone.start();
		Opzioni.caricaConfigurazioni(RuntimeEnvironment.getApplication());
		int anna = contact("Anna", "333 1234567", "content://photos/anna", 0), bob = contact("Bob", "444", null, 1);
		sms(anna, "Later :)", 1, 3000000, 0);
		sms(anna, "First", 0, 1000000, 0);
		sms(anna, "Binned", 1, 2000000, 1);
		sms(bob, "Bob's binned", 1, 500, 1);
		sms(bob, "Bob's kept", 1, 600, 0);
		ListaContatti lc = Robolectric.buildActivity(ListaContatti.class).setup().get();

		ListaSms ls = open(lc, 0);
		// Anna's messages were inserted out of date order. The expected string has them by data
		// ascending and leaves out "Binned", whose cancellato is 1.
		assertEquals("First|Later :)|", bodies(ls));
		ListView l = (ListView) ls.findViewById(R.id.listasms);
		View row = l.getAdapter().getView(1, null, l);
		TextView t = (TextView) row.findViewById(R.id.smstext);
		// Row 1 is "Later :)", and exactly one ImageSpan means its ":)" is drawn as an image.
		assertEquals(1, ((Spanned) t.getText()).getSpans(0, t.length(), ImageSpan.class).length);
		assertEquals(new SimpleDateFormat("EEE, d MMM yyyy HH:mm").format(new Date(3000000)),
				((TextView) row.findViewById(R.id.smsdata)).getText().toString());
		assertEquals("content://photos/anna", ((MsgSms) l.getItemAtPosition(1)).urifoto);
		android.database.Cursor c = MyApplication.getDatabase().rawQuery("select smsnonletti from contatti where _id = " + anna, null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		assertEquals(anna, MyApplication.getIdContatto());
		assertEquals("333 1234567", MyApplication.numeroContatto);
		shadowOf(ls).clickMenuItem(R.id.importa);
		assertEquals(SelectContact.class.getName(), shadowOf(ls).getNextStartedActivity().getComponent().getClassName());

		shadowOf((ListView) lc.findViewById(R.id.left_drawer)).performItemClick(2);
		// After drawer entry 2, the first row is Bob, whose contact has cancellato 1. His
		// conversation lists only his cancellato 1 message and not "Bob's kept".
		assertEquals("Bob's binned|", bodies(open(lc, 0)));
	}
}
