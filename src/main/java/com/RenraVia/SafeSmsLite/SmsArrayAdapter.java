/*
 * Renders MsgSms items as message rows, with one layout for received and one for sent, plus an
 * optional checkbox on each row. The selection lives in the public itemchecked list, with one
 * Boolean per position that all start false, and in the count num; SelectSMS reads both fields.
 * Checkbox clicks update these fields and then cast the hosting activity to SelectSMS to refresh
 * its counter, so the adapter must be hosted there whenever checkboxes are shown. Contact photos
 * are decoded once per direction and kept in two bitmaps, and the UndoAdapter methods supply the
 * undo row from the listviewanimations library.
 */
package com.RenraVia.SafeSmsLite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import java.util.ArrayList;
import java.util.List;

class SmsArrayAdapter extends ArrayAdapter<MsgSms> implements UndoAdapter {
	  private final Activity context;
	  private final List<MsgSms> values;

	  private static final int TYPE_SMS_RECEIVED = 0;
	  private static final int TYPE_SMS_SENT = 1;
	  private final LayoutInflater mInflater;
	  
	  private Bitmap img_received = null;
	  private Bitmap img_sent = null;
	  
	  private boolean mostraCheckBox = false;
	  
	  /**
	   * Sized once to the list passed to the constructor; it is never resized.
	   */
	  public final ArrayList<Boolean> itemchecked = new ArrayList<Boolean>();
	  public int num = 0;
 
	  public SmsArrayAdapter(Activity context, List<MsgSms> values, boolean mostraCheckBox) {
	    super(values);
	    this.values = values;
	    this.context = context;
	    this.mostraCheckBox = mostraCheckBox;
	    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    // getCount already reflects values here, because super(values) has run.
	    for (int i = 0; i < this.getCount(); i++)
	    	itemchecked.add(i, false);
	    
	    num = 0;
	  }
	  
		@NonNull
		@Override
		public View getUndoView(final int position, final View convertView, @NonNull final ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.undo_row, parent, false);
			}
			return view;
		}
		
		@NonNull
		@Override
		public View getUndoClickView(@NonNull final View view) {
			return view.findViewById(R.id.undo_row_undobutton);
		}
		
		@Override
		public int getItemViewType(int position) {
			// Received messages map to 0 and sent ones to 1, and the row layout and the photo
			// cache are chosen by this value.
			return values.get(position).ricevuto ? TYPE_SMS_RECEIVED : TYPE_SMS_SENT;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder; 
			
			// Reuse the row only when it was inflated for the same message type
			 if (convertView != null && getItemViewType(position) == ((ViewHolder)convertView.getTag()).tipo)
				 holder = (ViewHolder) convertView.getTag();
			 else {
				// A new row is built when there is no recycled view or when the recycled view was
				// inflated for the other direction.
				holder = new ViewHolder();
				holder.tipo = this.getItemViewType(position);
					switch(holder.tipo) {
		            	case TYPE_SMS_RECEIVED:
		            		convertView = mInflater.inflate(R.layout.sms_box, parent, false);
						break;
		            	case TYPE_SMS_SENT:
		            		convertView = mInflater.inflate(R.layout.sms_box_sent, parent, false);
							break;  
					}
				
				holder.textView = (TextView) convertView.findViewById(R.id.smstext);
				holder.dateView = (TextView) convertView.findViewById(R.id.smsdata);
				holder.imgContatto = (ImageView) convertView.findViewById(R.id.imageContatto);
				holder.lay = (RelativeLayout) convertView.findViewById(R.id.layout_int);
				holder.chkbox = (CheckBox) convertView.findViewById(R.id.checkBox1);
				
				if (!mostraCheckBox)
					holder.chkbox.setVisibility(View.GONE);
				else
					holder.chkbox.setVisibility(View.VISIBLE);
	    		
	    		Utils.setTema(context, holder.imgContatto, false);

	            Utils.setTemaBack(context, holder.lay);
	            
	            // The holder stores its type, so the reuse check above can compare it against the
	            // next position.
	            convertView.setTag(holder);
			} 
			
			// Set again on every bind, so the position captured by the listener always matches the
			// row the view now shows.
			holder.chkbox.setOnClickListener( 
				new View.OnClickListener() {  
				  public void onClick(View v) {  
				    CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox1);  
				    if (cb.isChecked()){
				    	// Each click flips the state once, so num rises or falls by one and stays
				    	// equal to the number of true entries.
				    	itemchecked.set(position, true); 
				    	num++;
				    	((SelectSMS) context).setNumSmsSelezionati();
				    }
				    else{
				    	itemchecked.set(position, false);
				    	num--;
				    	((SelectSMS) context).setNumSmsSelezionati();
				    }
				  }  
				});
			
			// Applied after the listener is set; setChecked does not fire an OnClickListener, so
			// num is not changed by rebinding.
			holder.chkbox.setChecked(itemchecked.get(position));
			holder.textView.setText(values.get(position).body);
	    	Utils.addSmiledText(context, holder.textView, true);
	    	holder.dateView.setText(values.get(position).getDate());
	    	
	    	// Immagine contatto
	    	
	    	Utils.setTema(context, holder.imgContatto, false);
	        Utils.setTemaBack(context, holder.lay);
	            	
        	try {
	        	if (values.get(position).urifoto != null && !values.get(position).urifoto.equals("")){
					switch(holder.tipo) {
		            	case TYPE_SMS_RECEIVED:
		            		// Filled from the first row of each direction that has a photo URI;
		            		// later rows reuse that bitmap even when their own URI differs.
		            		if (img_received == null)
		            			img_received = Utils.getBitmap(context, getUri(values.get(position).urifoto));
		            		holder.imgContatto.setImageBitmap(img_received);
			    
							break;
		            	case TYPE_SMS_SENT:
		            		if (img_sent == null)
		            			img_sent = Utils.getBitmap(context, getUri(values.get(position).urifoto));
		            		holder.imgContatto.setImageBitmap(img_sent);
		            		
							break;  
					}
	        	}
	        	else
	        		holder.imgContatto.setImageResource(R.drawable.blankuser);
        	} catch (Exception e){
        		// On failure the row keeps whatever image it already showed, which on a recycled
        		// view can be another row's.
        		Utils.scriviLogD("Errore", "In show foto contatto");
        	}
	    
	   return convertView;
	   }
	  
	  Uri getUri(String foto){
		  Uri uri = Uri.parse(foto);
		  return uri;
	  }
	  
	  /**
	   * Keeps the row's views and its layout type, so a recycled view skips the findViewById
	   * calls.
	   */
	  static class ViewHolder {
		    public TextView textView;
		    public ImageView imgContatto;
		    protected TextView dateView;
		    public CheckBox chkbox;
		    
		    protected int tipo;
		    protected RelativeLayout lay;
		  }
}
