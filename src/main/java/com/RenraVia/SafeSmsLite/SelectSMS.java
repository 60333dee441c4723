/*
 * Shows the SMS exchanged with the number passed in the intent, oldest first and each with a
 * checkbox, and moves the checked ones into the app: each is passed to Utils.ImportSms and then
 * deleted from the system SMS provider. onCreate reads "numero" and "contactid" from the extras,
 * caricaLista queries and sorts the messages, and settaLayout shows the remaining quota and the
 * selection count. The adapter's num and itemchecked fields hold the selection, and the adapter
 * calls setNumSmsSelezionati on every checkbox click to keep the counter and the export button in
 * step. Outside the full version, export is disabled whenever more messages are checked than
 * Utils.getNumSmsRimanenti allows.
 */
package com.RenraVia.SafeSmsLite;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectSMS extends ActionBarActivity{
	private SmsArrayAdapter msgSmsArrayAdapter;
	private String numero = "";
	/**
	 * Copied into every MsgSms built by estraiListaSmsDa.
	 */
	private int contatto_id;
	private ListView listaMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		setContentView(R.layout.activity_select_sms);
		LayoutInflater inflator = LayoutInflater.from(this);
        View mCustomView = inflator.inflate(R.layout.selectsms_actionbar, null);
        getSupportActionBar().setCustomView(mCustomView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
			
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);  
			
		// With no extras the bundle is null and getString throws, so a toast is shown and back is
		// pressed, but onCreate still goes on to caricaLista with numero left at "".
		Bundle bundle = this.getIntent().getExtras();
		try{
			numero = bundle.getString("numero");
			contatto_id = bundle.getInt("contactid");
		}catch (Exception e){
			Toast.makeText(getBaseContext(),  getString(R.string.impossibileEseguire), Toast.LENGTH_SHORT).show();    
			onBackPressed();
		}
		
		caricaLista();
		
		settaLayout();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		applicaTema();
	}
	
	void applicaTema(){
		View v = findViewById(R.id.pulsantiera);
		Utils.setTema(SelectSMS.this, v);
		
		this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utils.getColour(SelectSMS.this, false)));
    	getSupportActionBar().setDisplayShowTitleEnabled(true);
    	getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	private void settaLayout(){
		// Only the limited version shows how many messages it may still import.
		if (!Opzioni.isfullVersion()){
			TextView t = (TextView) findViewById(R.id.txt_infosms);
			t.setText(getString(R.string.sms_rimanenti) + ": " + Utils.getNumSmsRimanenti(SelectSMS.this));
		}
		else
			((TextView) findViewById(R.id.txt_infosms)).setText("");
		
		setNumSmsSelezionati();
	}
	
	public void setNumSmsSelezionati(){
		TextView t = (TextView) findViewById(R.id.txt_numSms);
		// With 3 of 12 rows checked this reads "SMS: 3/12".
		t.setText("SMS: " + msgSmsArrayAdapter.num + "/" + msgSmsArrayAdapter.getCount());
		
		View b = findViewById(R.id.btn_esporta);
		// With 5 imports left and 6 checked, the counter turns red and export is disabled; at 5
		// checked it stays white and enabled.
		if (Opzioni.isfullVersion() || msgSmsArrayAdapter.num <= Utils.getNumSmsRimanenti(this)){
			t.setTextColor(Color.WHITE);
			b.setEnabled(true);
		}
		else{
			t.setTextColor(Color.RED);
			b.setEnabled(false);
		}
	}
	
	void caricaLista(){
		// Passing a date of 0 removes the date filter, and false selects the short five-column
		// projection.
		List<MsgSms> ls = estraiListaSmsDa(numero, 0, "content://sms", false);
		// Re-sorts ascending by MsgSms.data, so the oldest message is first and the newest is
		// last.
		Collections.sort(ls, new MsgComparator());
		
		// A new adapter starts with nothing checked, so every reload also resets the selection.
		msgSmsArrayAdapter = new SmsArrayAdapter(SelectSMS.this, ls, true);
	
	
		listaMsg = (ListView) findViewById(R.id.listasms);
		listaMsg.setAdapter(msgSmsArrayAdapter);
		// The list's own choice state is not read; the checked rows are tracked in the adapter's
		// itemchecked.
		listaMsg.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		registerForContextMenu(listaMsg);
		
		// Posted so it runs after the list has laid out, scrolling to the last and newest message.
		listaMsg.post(new Runnable() {
	        public void run() {
	        	listaMsg.setSelection(msgSmsArrayAdapter.getCount() - 1);
	        }
	    });
	}
	
	private class MsgComparator implements Comparator<MsgSms> {

		@Override
		public int compare(MsgSms o1, MsgSms o2) {
			return o1.data.compareTo(o2.data); // return comparision result.
		}
	}
	
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
	}

	/**
	 * Returns the messages from the provider URI in contenitore whose address matches numero,
	 * optionally only those dated after daData. If the cleaned number has at least 5 characters, a
	 * leading "%" makes LIKE match any address ending with it, so "3331234567" also matches
	 * "+393331234567"; a shorter number such as "1234" must equal the address exactly.
	 */
	List<MsgSms> estraiListaSmsDa(String numero, long daData, String contenitore, boolean fullRead){
		
		List<MsgSms> ls = new ArrayList<MsgSms>();
		
		Uri mSmsinboxQueryUri = Uri.parse(contenitore);
		Cursor cursor1 = null;
		
		String numeroPulito = Utils.pulisciNumero(numero);
		String percento = "";
		if (numeroPulito.length() >= 5) percento = "%";
		
		
		String type = "", body = "";
		String[] projection;
		if (fullRead)
			projection = new String[] {"_id", "thread_id", "address", "person", "date", "body", "type"};
		else
			projection = new String[] {"_id", "address", "date", "body", "type"};
		
	    String selection = "address  LIKE ?";
	    // daData is a long, so concatenating it can only insert a number.
	    String selection2 = "address LIKE ? AND date > " + daData;
	    String[] selectionArgs = {percento + numeroPulito};
	    long date = 0;
		
	    try {
	    	if (daData == 0)
	    		cursor1 = getContentResolver().query(mSmsinboxQueryUri, projection, selection, selectionArgs, "date");
	    	else
	    		cursor1 = getContentResolver().query(mSmsinboxQueryUri, projection, selection2, selectionArgs, "date");
	    	
	    	if (cursor1.getCount() > 0) {
	            while (cursor1.moveToNext()) {
	            	if (fullRead){
	            		// Column indexes follow the projection order, so the full projection reads
	            		// date, body and type from 4, 5 and 6 and the short one from 2, 3 and 4.
	            		date = cursor1.getLong(4);
	            		body = cursor1.getString(5);
	            		type = cursor1.getString(6);
	            		int id = cursor1.getInt(0);
	            		// Type "1" is the SMS inbox, so any other type, such as sent, is shown as
	            		// outgoing.
	            		boolean ricevuto = type.equals("1");
	            		
	            		ls.add(new MsgSms(ricevuto, id, contatto_id, date, body, "", 0));
	            	} else {
		            	int id = cursor1.getInt(0);
		            	date = cursor1.getLong(2);
			        	body = cursor1.getString(3);
			        	type = cursor1.getString(4);
			        	boolean ricevuto = type.equals("1");
			        	
			        	ls.add(new MsgSms(ricevuto, id, contatto_id, date, body, "", 0));
	            	}
	        	}
	        } 
	        	        
	    } finally {
	        if (cursor1 != null)
	              cursor1.close();
	    }
		
		return ls;
	}
	
	
	public void esporta(View v){
		if (msgSmsArrayAdapter.num > 0){
			Utils.DialogYesNo(SelectSMS.this, R.string.do_you_want_to_import_the_selected_sms, 
				new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	avviaEsportazione();
				    }
				},
				new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	
				    }
				});
		}else
			Toast.makeText(SelectSMS.this,
                    R.string.you_have_not_selected_any_sms,
                    Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Walks every checked position; before each import the quota is read again, so once it reaches
	 * zero the remaining checked messages are skipped while the loop runs on.
	 */
	private void avviaEsportazione(){
		int num = 0;

		for (int i = 0; i < msgSmsArrayAdapter.itemchecked.size(); i++){
			if (msgSmsArrayAdapter.itemchecked.get(i))
				if (Opzioni.isfullVersion() || Utils.getNumSmsRimanenti(SelectSMS.this) > 0){
					Utils.ImportSms(SelectSMS.this, MyApplication.getIdContatto(), msgSmsArrayAdapter.getItem(i).body, 
						msgSmsArrayAdapter.getItem(i).data, msgSmsArrayAdapter.getItem(i).ricevuto);
					
					SelectSMS.this.getContentResolver().delete(Uri.parse("content://sms/" +  msgSmsArrayAdapter.getItem(i).id), null, null);
					Log.d("Checked",msgSmsArrayAdapter.getItem(i).id + " - "  + msgSmsArrayAdapter.getItem(i).body);
					num++;
				}
		}
		
		if (num > 0){
			Toast.makeText(SelectSMS.this, R.string.operazioneCompletata, Toast.LENGTH_SHORT).show();
			// The list is reloaded only when at least one message moved, which also clears the
			// selection and refreshes the counter.
			caricaLista();
			settaLayout();
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.select_sm, menu);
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
		return false;
	}
}
