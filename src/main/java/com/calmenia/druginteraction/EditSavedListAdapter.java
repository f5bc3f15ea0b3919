/*
 * Lists saved searches from a DBAdapterLocal cursor, one row per search with a delete icon,
 * reading the columns by position. Confirming a delete opens the local database and removes the
 * row by title. It then posts to a handler that queries the list again, installs a new adapter
 * over the new cursor, and closes the old cursor and the database. The cursor given to the
 * constructor must stay open while this adapter is shown, because the row count and every row are
 * read from it.
 */
package com.calmenia.druginteraction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class EditSavedListAdapter extends BaseAdapter{

	private static LayoutInflater inflater = null;
	View vi;
	Handler mHandler;	
	public Context context;
	ListView lsvYourList;
	DBAdapterLocal dbAdapterLocal;
	/**
	 * Cursor from DBAdapterLocal.getSavedList(), with columns 0 title, 1 routed id, 2 name.
	 */
	Cursor cMain;

	public EditSavedListAdapter(Context context,Cursor c, ListView lsvYourList)
	{
		
		// Reloads the saved list after an item has been deleted
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs after the Yes handler has called open(), because getSavedList reads the db
				// field that open() sets.
				Cursor cSearchResult = dbAdapterLocal.getSavedList();
				EditSavedListAdapter ela = new EditSavedListAdapter(EditSavedListAdapter.this.context,cSearchResult,EditSavedListAdapter.this.lsvYourList);
				lsvYourList.setAdapter(ela);
				// The old cursor is closed only after the list has switched to the new adapter.
				cMain.close();
				dbAdapterLocal.close();
				}
		};
		this.context = context;
		dbAdapterLocal = new DBAdapterLocal(context);
		inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cMain = c;
		this.lsvYourList = lsvYourList;
	}

	@Override
	public int getCount() {
		return cMain.getCount();
	}



	@Override
	public Object getItem(int position) {
		return position;
	}



	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder{

		public TextView text;
		public ImageView image;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		vi=convertView;
		vi = inflater.inflate(R.layout.editrow, null);
		holder=new ViewHolder();
		holder.text=(TextView)vi.findViewById(R.id.txtYourListMedicine);
		holder.image=(ImageView)vi.findViewById(R.id.btnYourListDelete);
		vi.setTag(holder);
		// Moves the cursor to this row first, because every getString below reads the current row.
		cMain.moveToPosition(position);
		if(cMain.getPosition() % 2 == 0)
			vi.setBackgroundResource(R.drawable.altercolor2);
		else
			vi.setBackgroundResource(R.drawable.altercolor1);

		// The visible text is NAME (column 2); the title (column 0), the row's key, is kept on the
		// text view's tag for deletion.
		holder.text.setText(cMain.getString(2));
		holder.text.setTag(cMain.getString(0));
		holder.image.setTag(cMain.getString(1));
		holder.image.setOnClickListener(new View.OnClickListener() {	

			public void onClick(View v) {
				String routedMedID =(String)holder.image.getTag();
				// Passes the title from the tag, not the shown name, because deletion matches on
				// title; a renamed entry is still found.
				showDeleteConfirm(context,holder.text.getTag().toString(),routedMedID);
			}
		});
		return vi;
	}


	public void showDeleteConfirm(Context context, final String title, final String routedId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Do you want to delete "+title+" ? ")
				.setCancelable(true)
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Opens the database here because both deleteSelectedSearch and the
						// handler's getSavedList use it; the handler closes it afterward.
						dbAdapterLocal.open();
						dbAdapterLocal.deleteSelectedSearch(title,routedId);
						mHandler.sendEmptyMessage(0);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
