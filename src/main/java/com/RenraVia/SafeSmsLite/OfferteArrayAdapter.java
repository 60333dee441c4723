/*
 * Builds each offers row from an offerte item, reusing the ListView's recycled view if there is
 * one and otherwise inflating R.layout.offerte_row.
 */
package com.RenraVia.SafeSmsLite;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

/**
 * Rows of the offers list in EarnCoinFragment: the offer's picture and text.
 */
class OfferteArrayAdapter extends ArrayAdapter<offerte> {
	/**
	 * Provides the layout inflater. The list of offers is held by the listviewanimations base
	 * class.
	 */
	private final Activity context;

	public OfferteArrayAdapter(Activity context, List<offerte> values) {
		super(values);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.offerte_row, parent, false);
		}
		offerte o = getItem(position);
		((ImageView) view.findViewById(R.id.img)).setImageResource(o.img);
		((TextView) view.findViewById(R.id.testo)).setText(o.testo);
		return view;
	}
}
