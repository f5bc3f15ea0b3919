/*
 * Binds each row of a list to one row of a database cursor: getCount reports the cursor's row
 * count, and getView moves the cursor to the requested position, inflates a fresh row view, shades
 * it by parity and fills its text. When callingClass is 0, the text is column 1 with column 3 in
 * parentheses, and column 3 is also stored per position in genericName. Otherwise column 1 is
 * followed by nameGeneric.
 */
package com.calmenia.druginteraction;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/* Class SearchResultAdapter for setting data in list, It also check for Single Search and
 * Multiple Search and add data in list accordingly.
 * 
 * 
 */
public class SearchResultAdapter extends BaseAdapter {
	/**
	 * Static, so all adapter instances share the inflater set by the most recent constructor call.
	 */
	private static LayoutInflater inflater = null;
	Cursor cMain;
	View vi;
	String nameGeneric;

	int callingClass;
	ArrayList<String> genericName;

	/* Constructor */
	public SearchResultAdapter(Context con, Cursor c, int callingClass) {

		cMain = c;
		inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.callingClass = callingClass;
		genericName = new ArrayList<String>();

	}

	/**
	 * Only this constructor sets nameGeneric, which getView reads when callingClass is not 0.
	 */
	public SearchResultAdapter(Context con, Cursor c, int callingClass, String nameGeneric) {

		cMain = c;
		inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.callingClass = callingClass;
		genericName = new ArrayList<String>();
		this.nameGeneric=nameGeneric;

	}

	/* Method gets count */
	@Override
	public int getCount() {

		return cMain.getCount();
	}

	/* Returns the position itself as the item */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/* Get the id of a particular position */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* Set the data in text view */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		vi = convertView;
		vi = inflater.inflate(R.layout.searchrow, null);
		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) vi.findViewById(R.id.txtSearchMedicine);
		vi.setTag(holder);

		cMain.moveToPosition(position);

		// Even positions get altercolor2 and odd get altercolor1; for example, position 3 gives 3
		// % 2 = 1, so altercolor1.
		if ((cMain.getPosition() % 2) == 0) {
			vi.setBackgroundResource(R.drawable.altercolor2);

		} else {
			vi.setBackgroundResource(R.drawable.altercolor1);

		}
		if (callingClass == 0) {
			
			// Pads with empty strings so that set(position) stays in range even when rows are
			// drawn out of order; for example, position 2 on an empty list adds three entries.
			while (genericName.size() <= position)
				genericName.add("");
			genericName.set(position,cMain.getString(3).toString().trim());

			holder.text.setText((cMain.getString(1).toString().trim() + " ("
					+ cMain.getString(3).toString().trim() + ")"));
		} else {

			// A trimmed nameGeneric of "()" counts as no suffix, so only column 1 is shown.
			if(!nameGeneric.toString().trim().equalsIgnoreCase("()")){
				holder.text.setText((cMain.getString(1).toString().trim() + nameGeneric));
			}else{
				holder.text.setText(cMain.getString(1).toString().trim());	
			}
			

		}

		return vi;
	}

	/* Class ViewHolder */
	public static class ViewHolder {
		public TextView text;
	}

}
