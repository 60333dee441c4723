/*
 * Fills each row of the purchasable-items list from an acquisti item, showing its picture, its
 * text and its coin price, reusing the row the ListView hands back when there is one.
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
 * Rows of the items in UseCoinFragment: the kind's picture, the name and the price in coins.
 */
class AcquistiArrayAdapter extends ArrayAdapter<acquisti> {
	/**
	 * Activity whose layout inflater builds new rows; the item list itself goes to the
	 * listviewanimations base class.
	 */
	private final Activity context;

	public AcquistiArrayAdapter(Activity context, List<acquisti> values) {
		super(values);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled instead of inflated again, and attachToRoot is false so that
		// the ListView adds the row itself.
		View view = convertView;
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.acquisti_row, parent, false);
		}
		acquisti a = getItem(position);
		((ImageView) view.findViewById(R.id.img)).setImageResource(a.getImage());
		((TextView) view.findViewById(R.id.testo)).setText(a.testo);
		((TextView) view.findViewById(R.id.prezzo)).setText(a.coin + " coins");
		return view;
	}
}
