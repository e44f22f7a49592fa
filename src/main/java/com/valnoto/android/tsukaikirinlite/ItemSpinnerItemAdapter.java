/*
 * Binds ItemListItem values into the item_list_item layout for a spinner, with getView for the
 * closed spinner and getDropDownView for its open list doing identical work. Each call reuses or
 * inflates a row and writes name1, name2, the first UTF-16 unit of narabi, and bunrui into their
 * text views. No colors or selection state are set, so rows show whatever the layout or recycled
 * view already has.
 */
package com.valnoto.android.tsukaikirinlite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ItemSpinnerItemAdapter extends ArrayAdapter<ItemListItem> {

	public ItemSpinnerItemAdapter(Context context, List<ItemListItem> items) {
		// Resource id 0 is never used for inflation, since both view methods inflate
		// item_list_item directly.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Context context = getContext();

		// A non-null convertView is a recycled row, so all four fields are overwritten and no
		// earlier item's text stays.
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_list_item, parent,
					false);
		}

		final ItemListItem cli = getItem(position);

		TextView txtName1 = (TextView) convertView.findViewById(R.id.txtName1);
		txtName1.setText(cli.getName1());
		TextView txtName2 = (TextView) convertView.findViewById(R.id.txtName2);
		txtName2.setText(cli.getName2());
		TextView txtNarabi = (TextView) convertView
				.findViewById(R.id.txtNarabi);
		// An empty narabi clears the view, because substring(0, 1) on an empty string would throw
		// StringIndexOutOfBoundsException.
		if (cli.getNarabi().length() > 0) {
			txtNarabi.setText(cli.getNarabi().substring(0, 1));
		} else {
			txtNarabi.setText("");
		}
		TextView txtBunrui = (TextView) convertView
				.findViewById(R.id.txtBunrui);
		txtBunrui.setText(cli.getBunrui());

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {

		final Context context = getContext();

		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_list_item, parent,
					false);
		}

		final ItemListItem cli = getItem(position);

		TextView txtName1 = (TextView) convertView.findViewById(R.id.txtName1);
		txtName1.setText(cli.getName1());
		TextView txtName2 = (TextView) convertView.findViewById(R.id.txtName2);
		txtName2.setText(cli.getName2());
		TextView txtNarabi = (TextView) convertView
				.findViewById(R.id.txtNarabi);
		if (cli.getNarabi().length() > 0) {
			// This takes exactly one UTF-16 unit, whereas ItemListItemAdapter goes through
			// getYomi1moji and may take two.
			txtNarabi.setText(cli.getNarabi().substring(0, 1));
		} else {
			txtNarabi.setText("");
		}
		TextView txtBunrui = (TextView) convertView
				.findViewById(R.id.txtBunrui);
		txtBunrui.setText(cli.getBunrui());

		return convertView;
	}
}
