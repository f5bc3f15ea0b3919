/*
 * Binds a cursor of saved entries to list rows, showing column 2 of each row on alternating
 * backgrounds. The row count comes straight from the cursor, and getView moves that cursor to the
 * requested position before reading from it.
 */
package com.calmenia.druginteraction;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class SavedSearchAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares it, and the most recently constructed adapter sets the
	 * inflater they all use.
	 */
	private static LayoutInflater inflater = null;
	Cursor cMain;
	View vi;

	public SavedSearchAdapter(Context context, Cursor c) {
		// save the inflater and the cursor
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cMain = c;
	}

	public int getCount() {
		return cMain.getCount();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		vi = convertView;
		// Always inflates a new row, and convertView is discarded, so no row view is reused.
		vi = inflater.inflate(R.layout.listrow, null);
 
		ViewHolder holder = new ViewHolder();
		// setup our ViewHolder

		holder.text = (TextView) vi.findViewById(R.id.txtYourListMedicine);
		// save the ViewHolder

		vi.setTag(holder);

		// move to the row and alternate the background
		 cMain.moveToPosition(position);
		// Even positions use altercolor2 and odd positions altercolor1; row 3, for example, gets
		// altercolor1.
		if ((cMain.getPosition() % 2) == 0)
			vi.setBackgroundResource(R.drawable.altercolor2);
		else
			vi.setBackgroundResource(R.drawable.altercolor1);

		holder.text.setText(cMain.getString(2));
		return vi;
	}

	static public class ViewHolder {
		public TextView text;
	}
}
