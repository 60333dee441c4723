/*
 * Activity that lists the messages stored for one contact, taking the contact id, picture and
 * folder from its start intent. onCreate loads the contact's name and number once into
 * MyApplication's shared fields. Each onResume rebuilds the list from the database, so messages
 * imported in the meantime appear, and it also calls Utils.setSmsLetti and reapplies the theme.
 * The import menu item opens SelectContact, and the forward and back screen changes use opposite
 * slide animations.
 */
package com.RenraVia.SafeSmsLite;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation of one protected contact, from table dbsms in date order. The folder (cartella)
 * picks the messages as ListaContatti picks the contacts: cancellato 0 in the inbox, above 0 in
 * the trash. From here the user imports the contact's SMS from the phone (SelectContact).
 */
public class ListaSms extends ActionBarActivity {
	/**
	 * Row _id in table contatti. It is the key for the contact query and for the messages query.
	 */
	private int contattoid;
	private String contattoimg;
	private int cartella;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		setContentView(R.layout.activity_lista_sms);

		Bundle b = getIntent().getExtras();
		contattoid = b.getInt("contattoid");
		contattoimg = b.getString("contattoimg");
		// If the intent carries no folder, the inbox is used.
		cartella = b.getInt("cartella", MyApplication.CARTELLA_INBOX);

		caricaContatto();
	}

	@Override
	public void onResume() {
		super.onResume();
		caricaLista();
		Utils.setSmsLetti(contattoid, false);
		applicaTema();
	}

	/** Tells SelectContact and SelectSMS whose messages are being imported. */
	void caricaContatto() {
		Cursor c = null;
		try {
			c = MyApplication.getDatabase().query("contatti", new String[] { "nome", "numero" }, "_id = ?", new String[] { "" + contattoid }, null, null, null);
			// If no contact has this id, MyApplication's fields and the header keep whatever they
			// held before.
			if (c.moveToFirst()) {
				MyApplication.setIdContatto(contattoid);
				MyApplication.setNomeContatto(c.getString(0));
				MyApplication.numeroContatto = c.getString(1);
				((TextView) findViewById(R.id.txt_info)).setText(c.getString(0));
			}
		} finally {
			// Closed in finally so that the cursor is released even when reading a column throws.
			if (c != null) c.close();
		}
	}

	void caricaLista() {
		final List<MsgSms> ls = new ArrayList<MsgSms>();
		// Only the trash folder selects messages with cancellato above 0. Any other folder value
		// selects those with 0.
		final String selection = (cartella == MyApplication.CARTELLA_CESTINO) ? "contattoid = ? AND cancellato > 0" : "contattoid = ? AND cancellato = 0";
		Cursor c = null;
		try {
			c = MyApplication.getDatabase().query("dbsms", new String[] { "_id", "body", "ricevuto", "data", "cancellato" }, selection, new String[] { "" + contattoid }, null, null, "data ASC");
			while (c.moveToNext()) {
				// A ricevuto value above 0 marks an incoming message, which gets the contact's
				// picture. Outgoing messages get the user's own picture from Utils.
				boolean ricevuto = c.getInt(2) > 0;
				String foto = ricevuto ? contattoimg : Utils.getPersonalPicture(this);
				ls.add(new MsgSms(ricevuto, c.getInt(0), contattoid, c.getLong(3), c.getString(1), foto, c.getInt(4)));
			}
		} finally {
			if (c != null) c.close();
		}
		final ListView lista = (ListView) findViewById(R.id.listasms);
		lista.setAdapter(new SmsArrayAdapter(this, ls, false));
		// Jumps to the last row, which is the newest message because the query sorts by data
		// ascending.
		lista.setSelection(ls.size() - 1);
	}

	void applicaTema() {
		Utils.setTema(this, findViewById(R.id.txt_info));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utils.getColour(this, false)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lista_sms_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.importa) {
			startActivity(new Intent(this, SelectContact.class));
			// This animation pair is the reverse of the one in onBackPressed, so going forward and
			// going back slide in opposite directions.
			overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Placed after super.onBackPressed(), which starts finishing the activity, so that this
		// pair replaces the default exit animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
