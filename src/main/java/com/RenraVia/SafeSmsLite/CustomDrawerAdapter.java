/*
 * Adapter that turns each DrawerItem into a drawer row, inflating the layout passed to the
 * constructor and reusing rows the ListView hands back.
 */
package com.RenraVia.SafeSmsLite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the folders drawer: the folder's name and, for the current folder, its icon.
 */
class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {
	/**
	 * Kept because getView inflates this layout itself instead of leaving row creation to the base
	 * class.
	 */
	private final int layoutResID;

	public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
		}
		DrawerItem item = getItem(position);
		((TextView) view.findViewById(R.id.drawer_itemName)).setText(item.getItemName());
		ImageView icon = (ImageView) view.findViewById(R.id.drawer_icon);
		// An image id of -1 means the item has no icon. Both branches set the visibility because a
		// recycled row may still carry another item's state. INVISIBLE rather than GONE keeps the
		// icon's space, so names stay aligned with rows that show one.
		if (item.getImgResID() != -1) {
			icon.setImageResource(item.getImgResID());
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
