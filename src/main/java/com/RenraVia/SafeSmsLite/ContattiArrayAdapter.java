/*
 * Binds a list of MsgContatti to rows of the contatti_box layout for a swipe-to-dismiss list with
 * undo. getView reuses recycled rows through ViewHolder and shows each contact's name, optionally
 * with its numbers, the last message, an asterisk when there are unread messages, and the contact
 * photo or a placeholder. getUndoView and getUndoClickView give the list library the undo_row view
 * shown after a swipe and the button inside it that restores the row.
 */
package com.RenraVia.SafeSmsLite;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import java.util.List;

class ContattiArrayAdapter extends ArrayAdapter<MsgContatti> implements UndoAdapter {
    private final Activity        context;
    private final List<MsgContatti> values;
    private final LayoutInflater  mInflater;

    // Adapter methods
    @Override
    public long getItemId(final int position) {return getItem(position).hashCode(); }
    /**
     * Ids come from each item's hashCode, so an item keeps its id while it moves in the list,
     * which is what reporting stable ids promises; two items with equal hash codes would share an
     * id.
     */
    @Override
    public boolean hasStableIds() {return true; }

    // Undo adapter methods
    @NonNull
    @Override
    public View getUndoView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled undo view is returned unchanged; only a null convertView inflates a new
        // undo_row.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.undo_row, parent, false);
        }
        return view;
    }

    @NonNull
    @Override
    public View getUndoClickView(@NonNull View view) {
        return view.findViewById(R.id.undo_row_undobutton);
    }

    /**
     * getView reads rows from values directly by position rather than through getItem.
     */
    public ContattiArrayAdapter(Activity context, List<MsgContatti> values) {
        super(values);
        this.values          = values;
        this.context         = context;
        mInflater            = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Riempie gli elementi all'interno della listview con lo stile contatti_box
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // On a new row the four views are looked up once and kept in a ViewHolder set as the row's
        // tag; a recycled row gets them back from that tag.
        if (convertView == null) {

            holder               = new ViewHolder();
            convertView          = mInflater.inflate(R.layout.contatti_box,parent,false);
            holder.textView      = (TextView)  convertView.findViewById(R.id.contattitext);
            holder.smsView       = (TextView)  convertView.findViewById(R.id.contattitext2);
            holder.dateView      = (TextView)  convertView.findViewById(R.id.contattisms);
            holder.imgContatto   = (ImageView) convertView.findViewById(R.id.imgContatto);
            Utils.setTema(context, holder.imgContatto,false);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // With numbers shown, each "_;" in telefono becomes "; ", so a contact named A with
        // "111_;222" displays as "A (111; 222)"; a null number leaves empty parentheses.
        if (Opzioni.mostraNumeri()) {
            String num = "";
            if (values.get(position).telefono != null)
                num = values.get(position).telefono.replace("_;","; ");
            holder.textView.setText(values.get(position).nome + " (" + num + ")");
        } else {
            holder.textView.setText(values.get(position).nome);
        }

        holder.smsView.setText(values.get(position).lastSms);
        Utils.addSmiledText(context,holder.smsView,true);

        // Both branches set visibility and text, so a recycled row never keeps the asterisk of the
        // contact it showed before.
        if (values.get(position).smsDaLeggere) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText("*");
        } else {
            holder.dateView.setVisibility(View.GONE);
            holder.dateView.setText("");
        }

        // The theme is applied again on every bind, not only when the row is first inflated.
        Utils.setTema(context, holder.imgContatto, false);
        try {
            // A null or empty urifoto shows the blankuser drawable; otherwise the string is parsed
            // into a Uri and Utils.getBitmap loads the image from it.
            if ((values.get(position).urifoto == null) || (values.get(position).urifoto.equals(""))) {

                holder.imgContatto.setImageResource(R.drawable.blankuser);

            } else {
                holder.imgContatto.setImageBitmap(Utils.getBitmap(context,getUri(values.get(position).urifoto)));
            }
        } catch (Exception e) {
            // If loading the photo throws, the row shows the blankuser placeholder, not the image a
            // recycled row already had.
            holder.imgContatto.setImageResource(R.drawable.blankuser);
            Utils.scriviLogD("Errore", "In show foto contatto");
        }

        return convertView;
    }

    /**
     * Parses the stored photo string into a Uri with no further checks.
     */
    Uri getUri(String foto){
        Uri contPhotoUri = android.net.Uri.parse(foto);
        return contPhotoUri;
    }

    static class ViewHolder {
        public TextView  textView;
        public TextView  smsView;
        public ImageView imgContatto;
        public TextView  dateView;
    }
}
