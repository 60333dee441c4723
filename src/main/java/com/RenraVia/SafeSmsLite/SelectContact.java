/*
 * Lists message conversations so the user can pick whose SMS to import for the contact named by
 * MyApplication.getNomeContatto. onCreate installs a custom action bar, then caricaLista fills the
 * list from estraiListaContatti, which reads the combined conversations provider and switches to
 * estraiListaContattiCompatibility on the plain SMS provider when that read throws. Every address
 * is shown as a name resolved by getContattoFromNumero, which keeps found names in a static cache.
 * A tap compares the row's cleaned number with MyApplication.numeroContatto, asks for confirmation
 * when they differ, and selezionaSMS then opens SelectSMS and closes this screen.
 */
package com.RenraVia.SafeSmsLite;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectContact extends ActionBarActivity {
	private ContattiArrayAdapter msgContattiArrayAdapter;
	/**
	 * Static, so names stay cached across instances for the life of the process; only numbers that
	 * matched a contact are stored, so unknown numbers are looked up again on every call.
	 */
	private final static HashMap<String, String> phone2Name = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The default title and icon are hidden so that only the custom view set below shows in
		// the action bar.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		setContentView(R.layout.activity_select_contact);
		LayoutInflater inflator = LayoutInflater.from(this);
        View mCustomView = inflator.inflate(R.layout.selectcontact_actionbar, null);
        getSupportActionBar().setCustomView(mCustomView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
			
		// Must run before the click listener can fire, because listaOnClickListener and
		// selezionaSMS read msgContattiArrayAdapter, which caricaLista assigns.
		caricaLista();
		
		ListView listaMsg = (ListView) findViewById(R.id.listacontatti);

		listaMsg.setOnItemClickListener(listaOnClickListener);
		
		setLayout();
	}
	
	private void setLayout(){
		TextView t = (TextView) findViewById(R.id.txt_infoContact);
		t.setText(getString(R.string.import_sms_for) + " " + MyApplication.getNomeContatto());
	}
	
	void caricaLista(){
		List<MsgContatti> ls = estraiListaContatti();
		
		msgContattiArrayAdapter = new ContattiArrayAdapter(this, ls);
		ListView listaMsg = (ListView) findViewById(R.id.listacontatti);
		
		listaMsg.setAdapter(msgContattiArrayAdapter);
		registerForContextMenu(listaMsg);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Run on every resume rather than only in onCreate, so the theme colours are applied again
		// each time the screen comes back to the front.
		applicaTema();
	}
	
	void applicaTema(){
		View v = findViewById(R.id.imgContatto);
		Utils.setTema(SelectContact.this, v);
		
		this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utils.getColour(SelectContact.this, false)));
    	// Turning the title on and then off again ends with it hidden, the same state onCreate
    	// set.
    	getSupportActionBar().setDisplayShowTitleEnabled(true);
    	getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	List<MsgContatti> estraiListaContatti(){
		List<MsgContatti> ls = new ArrayList<MsgContatti>();
		Cursor cursor = null;
		
		try {
			// This conversations provider is undocumented, so any exception from the query or the
			// reads below sends control to the plain SMS fallback.
			Uri SMS_INBOX = Uri.parse("content://mms-sms/conversations/");
			String[] projection2 = new String[] {"_id", "thread_id", "address", "person", "date", "body", "type"};
			String strOrder = "date desc";
			// If the query returns null, the moveToNext call below throws NullPointerException,
			// which is caught and also leads to the fallback.
			cursor = getContentResolver().query(SMS_INBOX, projection2, null, null, strOrder);
			
			String[] columns = new String[] { "_id","address","body" };
        	
			while( cursor.moveToNext() ) {
				String id = cursor.getString(cursor.getColumnIndex(columns[0]));
				String address = cursor.getString(cursor.getColumnIndex(columns[1]));
				String body = cursor.getString( cursor.getColumnIndex( columns[2] ) );
				
				// Recupero Nome contatto
				String nome = getContattoFromNumero(address);
				
				// The row id is kept as a string; selezionaSMS later parses it with
				// Integer.parseInt, and the photo URI starts out empty.
				ls.add(new MsgContatti(id, nome, address, body, false, "", 0));
			}
			
		} catch (Exception e) {
			// Fall back to the plain SMS provider
			if (cursor != null) cursor.close();
			// Replaces any rows already collected; the finally block closes the cursor a second
			// time.
			ls = estraiListaContattiCompatibility();
			
		} finally {
			if (cursor != null) cursor.close();
		}

		
		return ls;
	}
	
	
	
	List<MsgContatti> estraiListaContattiCompatibility(){
		List<MsgContatti> ls = new ArrayList<MsgContatti>();
		Cursor cursor1 = null;
		String _id = "0";
		String address = "";
		String body = "";
		String[] projection = new String[] { "_id", "address", "body"};
		HashMap<String, String> addr = new HashMap<String, String>();

	    Uri mSmsinboxQueryUri = Uri.parse("content://sms");
	    	    
	    try {
	    	cursor1 = this.getContentResolver().query(mSmsinboxQueryUri, projection, null, null, "date DESC");
	    	if (cursor1 != null && cursor1.getCount() > 0) {
	            while (cursor1.moveToNext()) {
	            	_id = cursor1.getString(0);
		        	address = cursor1.getString(1);
		        	body = cursor1.getString(2);
		        	String numpulito = Utils.pulisciNumero(address);
	            	// Numbers that clean to null are skipped, and the map holds the cleaned
	            	// numbers already seen so later, older rows for them are dropped.
	            	if (numpulito != null && !addr.containsKey(numpulito)){
		        		// Check phone number literal is already in the result set
		        		addr.put(numpulito, numpulito);

		        		// Recupero Nome contatto
						String nome = getContattoFromNumero(address);
		        		
		        		ls.add(new MsgContatti(_id, nome, address, body, false, "", 0));
		            }
	            }
			}
		}
	    finally {
	         if (cursor1 != null)
	               cursor1.close();
	         // The map is local, so clearing it has no effect on the returned list.
	         addr.clear();
	    }
		
		return ls;
	}
	
	
	
	/**
	 * Resolves a number to a display name: the cache is checked first, otherwise the PhoneLookup
	 * filter URI is queried and the first match's DISPLAY_NAME is used and cached. A number with
	 * no match returns itself, a blank number returns null, and a null number makes trim throw, so
	 * the catch returns null.
	 */
	String getContattoFromNumero(String phoneNo) {

		String name = null;
		try {
			
			if (phone2Name.containsKey(phoneNo))
				name = phone2Name.get(phoneNo);
			else if (phoneNo.trim().length() != 0) {

	            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNo));
	            // Default result when the lookup finds no contact.
	            name = phoneNo;

	            Cursor contactLookup = getContentResolver().query(uri, new String[] { BaseColumns._ID,
	                    PhoneLookup.DISPLAY_NAME }, null, null, null);

	            try {
	                if (contactLookup != null && contactLookup.getCount() > 0) {
	                   // Only the first matching contact is used when several share the number.
	                   contactLookup.moveToNext();
	                   name = contactLookup.getString(contactLookup.getColumnIndex(PhoneLookup.DISPLAY_NAME) );

	                   // maintain a cache of friends with phone numbers to name
	                   phone2Name.put(phoneNo, name);
	                }
	            } finally {
	                if (contactLookup != null) {
	                    contactLookup.close();
	                }
	            }
			}
        } catch (Exception e) {
        	// Any failure in the lookup falls back to showing the raw number.
        	name = phoneNo;
        }

		return name;
    }

	private final AdapterView.OnItemClickListener listaOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Both numbers are cleaned with Utils.pulisciNumero before comparing, so numbers whose
			// cleaned forms match go straight to selezionaSMS without the dialog.
			String num = Utils.pulisciNumero(msgContattiArrayAdapter.getItem(position).telefono);
			if (!Utils.pulisciNumero(MyApplication.numeroContatto).equals(num)){
				Utils.DialogYesNo(SelectContact.this, R.string.hai_selezionato_un_contatto_con_un_numero_diverso_vuoi_continuare_, 
						new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {
						    	selezionaSMS(position);  
						    }
						}, 
						new DialogInterface.OnClickListener() {
						    // Choosing No does nothing and leaves the user on the list.
						    public void onClick(DialogInterface dialog, int id) {}
						});				
			}
			else
				selezionaSMS(position);
		}
	};
	
	void selezionaSMS(int position){
		Intent intent = new Intent(SelectContact.this, SelectSMS.class);
		Bundle b = new Bundle();
		b.putString("numero", msgContattiArrayAdapter.getItem(position).telefono);
		b.putString("nome", msgContattiArrayAdapter.getItem(position).nome);
		// Holds the conversation id, or the SMS _id when the fallback built the list.
		b.putInt("contactid", Integer.parseInt(msgContattiArrayAdapter.getItem(position).id));
		String foto = msgContattiArrayAdapter.getItem(position).urifoto;
		b.putString("contattoimg", foto);
		intent.putExtras(b);
		
		startActivity(intent);
		overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);  
		// This screen is closed, so going back from SelectSMS does not return here.
		finish();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.select_contact, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.imgBack : onBackPressed(); break;
			default:
				break;
		}
		// False is returned even when the back item was handled.
		return false;
	}

}
