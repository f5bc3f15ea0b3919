/*
 * Feeds a ListView from the shared Util.routedMedIdDesc and Util.routedMedId lists, showing one
 * row per description with a delete icon. Tapping the icon opens a Yes/No dialog. Yes removes the
 * entry from both lists, lowers Util.saveCounter and posts a message whose handler installs a
 * fresh adapter, so the list redraws from the shortened data. getView reads both lists at the same
 * position, so they must stay aligned.
 */
package com.calmenia.druginteraction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class EditListAdapter extends BaseAdapter{


	/**
	 * Static, so each new adapter replaces the inflater that all instances share.
	 */
	private static LayoutInflater inflater = null;

	View vi;
	Handler mHandler;	
	public Context context;
	ListView lsvYourList;
	DBAdapter dbAdapter;


	public EditListAdapter(Context context,ListView lsvYourList)
	{
		// Rebuilds the list after an item has been deleted
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Setting a brand-new adapter makes the ListView re-read getCount and redraw every
				// row from the current Util lists.
				EditListAdapter ela = new EditListAdapter(EditListAdapter.this.context,EditListAdapter.this.lsvYourList);
				lsvYourList.setAdapter(ela);
			}
		};
		this.context = context;
		dbAdapter = new DBAdapter(context);
		inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lsvYourList = lsvYourList;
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
						// Entries are removed by value, using the description and id passed in,
						// not by row position.
						Util.routedMedIdDesc.remove(title);
						Util.routedMedId.remove(routedId);
						Util.saveCounter--;
						// The rebuild goes through the handler created in the constructor, not
						// straight from the dialog callback.
						mHandler.sendEmptyMessage(0);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public int getCount() {
		// The row count follows the description list only, though getView also reads routedMedId
		// at the same position.
		return Util.routedMedIdDesc.size();
	}



	@Override
	public Object getItem(int position) {
		// The position itself serves as both the item and its id.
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

		// Even positions get altercolor2 and odd ones altercolor1, so rows 0, 2 and 4 share one
		// background.
		if(position % 2 == 0)
			vi.setBackgroundResource(R.drawable.altercolor2);
		else
			vi.setBackgroundResource(R.drawable.altercolor1);

		holder.text.setText(Util.routedMedIdDesc.get(position));
		// The routed id is stored on the icon's tag so the click handler can pass it to the dialog
		// along with the row's text.
		holder.image.setTag(Util.routedMedId.get(position));
		holder.image.setOnClickListener(new View.OnClickListener() {	

			public void onClick(View v) {
				String routedMedID =(String)holder.image.getTag();
				showDeleteConfirm(context,holder.text.getText().toString(),routedMedID);
			}
		});
		return vi;
	}
}
