/*
 * Binds each ItemListItem to a row inflated from item_list_item, filling four text views from its
 * name1, name2, narabi and bunrui values. getView and getDropDownView share the same
 * inflate-or-reuse and binding steps. Both shorten narabi through getYomi1moji to its first
 * character, keeping a surrogate pair whole. Only getView forces black text on every field and,
 * when the parent is a ListView, paints the checked row with the listSelect color and all others
 * white.
 */
package com.valnoto.android.tsukaikirinlite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ItemListItemAdapter extends ArrayAdapter<ItemListItem> {

	public ItemListItemAdapter(Context context, List<ItemListItem> items) {
		// Resource id 0 is passed because both view methods inflate item_list_item themselves
		// rather than letting ArrayAdapter build rows.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Context context = getContext();
		final Resources res = context.getResources();

		// A non-null convertView is a recycled row, so every field below is rewritten rather than
		// assumed fresh.
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_list_item, parent,
					false);
		}

		final ItemListItem cli = getItem(position);

		TextView txtName1 = (TextView) convertView.findViewById(R.id.txtName1);
		txtName1.setTextColor(Color.BLACK);
		txtName1.setText(cli.getName1());
		TextView txtName2 = (TextView) convertView.findViewById(R.id.txtName2);
		txtName2.setTextColor(Color.BLACK);
		txtName2.setText(cli.getName2());
		TextView txtNarabi = (TextView) convertView
				.findViewById(R.id.txtNarabi);
		txtNarabi.setTextColor(Color.BLACK);
		if (cli.getNarabi().length() > 0) {
			txtNarabi.setText(getYomi1moji(cli.getNarabi()));
		} else {
			txtNarabi.setText("");
		}
		TextView txtBunrui = (TextView) convertView
				.findViewById(R.id.txtBunrui);
		txtBunrui.setTextColor(Color.BLACK);
		txtBunrui.setText(cli.getBunrui());

		// This compares the exact simple class name, so a ListView subclass as parent skips the
		// highlighting and keeps whatever background the recycled view last had.
		if (parent.getClass().getSimpleName().equals("ListView")) {
			final ListView listview = (ListView) parent;
			// With nothing checked this returns ListView.INVALID_POSITION (-1), which matches no
			// position, so every row is white.
			int intSelectedItemPosition = listview.getCheckedItemPosition();
			if (intSelectedItemPosition == position) {
				convertView.setBackgroundColor(res.getColor(R.color.listSelect));
			} else {
				// Resetting to white is needed because a recycled view may still carry the
				// highlight from the row it showed before.
				convertView.setBackgroundColor(Color.WHITE);
			}
		}

		return convertView;
	}

	// 並び替え用の頭文字の取得
	private String getYomi1moji(String strIn) {
		// Dropping the first UTF-16 unit lowers the code point count by one for an ordinary
		// character. It does not when that unit is a high surrogate, because the orphaned low
		// surrogate still counts as one code point. Example: for a three-character kana string the
		// counts are 2 versus 3, so one unit is kept; for a string starting with a supplementary
		// character the counts match, so two units are kept. A one-unit string gives counts 0 and
		// 1 and keeps one unit.
		String strSubst1 = strIn.substring(1, strIn.length());
		if (strSubst1.codePointCount(0, strSubst1.length()) == strIn
				.codePointCount(0, strIn.length())) {
			strSubst1 = strIn.substring(0, 2);
		} else {
			strSubst1 = strIn.substring(0, 1);
		}
		return strSubst1;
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
		// Only the narabi text is forced black here; the other fields keep the layout's or the
		// recycled view's colors.
		txtNarabi.setTextColor(Color.BLACK);
		if (cli.getNarabi().length() > 0) {
			txtNarabi.setText(getYomi1moji(cli.getNarabi()));
		} else {
			txtNarabi.setText("");
		}
		TextView txtBunrui = (TextView) convertView
				.findViewById(R.id.txtBunrui);
		txtBunrui.setText(cli.getBunrui());

		return convertView;
	}
}
