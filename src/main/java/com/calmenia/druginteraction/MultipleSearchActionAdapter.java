/*
 * Binds each record of a medicine result cursor to a row that shows column 1 as the name,
 * optionally followed by a generic-name suffix, and tags the row and its add icon with column 0 as
 * the id. getView moves the shared cursor to the row's position before clickImage reads columns,
 * so that order matters. Tapping the icon or the row appends the name and id to Util's static
 * lists unless that name is already there. It then bumps Util.saveCounter and opens YourList
 * either way.
 */
package com.calmenia.druginteraction;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

 public class MultipleSearchActionAdapter extends BaseAdapter{

    /**
     * Shared cursor that getView repositions, so column reads in clickImage always see the record
     * for the row being built.
     */
    Cursor cMain;
    private Context context;
    private static LayoutInflater inflater=null;
    DBAdapter dbAdapter;
    ArrayList<String> routedMedId;
    ArrayList<String> routedMedIdDesc;
    View vi;
    int cnt;
    String genericName;


    public MultipleSearchActionAdapter(Context context, Cursor cMain) {
    	
    	this.context=context;
    	dbAdapter = new DBAdapter(context);
    	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	routedMedId = new ArrayList<String>();
    	routedMedIdDesc = new ArrayList<String>();
    	this.cMain=cMain;
    	this.cnt=0;
    	
	}
    
/**
 * Constructor used by MultipleSearchContinue; genericName is concatenated verbatim after the name
 * column in clickImage.
 */
public MultipleSearchActionAdapter(Context context, Cursor cMain,String genericName) {
    	
    	this.context=context;
    	dbAdapter = new DBAdapter(context);
    	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.genericName = genericName;
    	this.cMain=cMain;
    	this.cnt=0;
    	
	}

	@Override
	public int getCount() {
		
		// One row per cursor record.
		return cMain.getCount();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself rather than a record; row data is read through the cursor
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
           return position;
   }

	@Override
	public View getView(final int position,  View convertView,  ViewGroup parent) {
		
		// A fresh row and holder are built on every call, because convertView is not reused.
		vi = inflater.inflate(R.layout.multiplesearchrow, null);
		ViewHolder holder = new ViewHolder();
		
		holder.text = (TextView)vi.findViewById(R.id.txtSearchMedicine);
		holder.image = (ImageView)vi.findViewById(R.id.btnMultiSearchAdd);
		holder.llCompleteLayout = (LinearLayout)vi.findViewById(R.id.llmultiplesearchrow);
		
		// Must run before clickImage, which reads columns 0 and 1 at the cursor's current
		// position.
		cMain.moveToPosition(position);
			
		// The stripe follows the row's position, so rows alternate however often they are drawn.
		if (position % 2 ==0 )
		{
			vi.setBackgroundResource(R.drawable.altercolor2);
		}
		else
		{
			vi.setBackgroundResource(R.drawable.altercolor1);
		}
		
		clickImage(holder);
		
		cnt++;
		
		return vi;
	}
	
	public static class ViewHolder{

        public TextView text;
        public ImageView image;
        public LinearLayout llCompleteLayout;
}
	
	public void clickImage(final ViewHolder holder)
	{

		// Example: name "X" with genericName "(Y)" shows "X(Y)"; a genericName that trims to "()"
		// shows only "X".
		if(!this.genericName.toString().trim().equalsIgnoreCase("()"))
		holder.text.setText(cMain.getString(1).toString()+genericName);
		else
		holder.text.setText(cMain.getString(1).toString());
		
		// Storing the id in the tags lets the click handlers read it later without depending on
		// where the cursor has moved since.
		holder.image.setTag(cMain.getString(0).toString());
		
		holder.llCompleteLayout.setTag(cMain.getString(0).toString());
		
		holder.image.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View img) {
				
				
				String routedId =  img.getTag().toString();
		    	String name = holder.text.getText().toString();
		    	// Duplicates are detected by displayed text, so the name and id lists grow
		    	// together, one entry each per added medicine.
		    	if(Util.routedMedIdDesc.contains(name))
		    	{
		    		Toast.makeText(context, name+" already present in your list", Toast.LENGTH_SHORT).show();
		    	}
		    	else {

		    	Util.routedMedIdDesc.add(name);
				Util.routedMedId.add(routedId);
				Util.saveCounter++;
				Toast.makeText(context, name+" successfully added to your list", Toast.LENGTH_SHORT).show();
				
		    	}
		    	// YourList opens whether the medicine was just added or was already present.
		    	Intent intent = new Intent(context,YourList.class);
				context.startActivity(intent);
			}
		});
		
		// Same handling as the icon, so a tap anywhere on the row adds the medicine.
		holder.llCompleteLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String routedId =  v.getTag().toString();
		    	String name = holder.text.getText().toString();
		    	if(Util.routedMedIdDesc.contains(name))
		    	{
		    		Toast.makeText(context, name+" already present in your list", Toast.LENGTH_SHORT).show();
		    	}
		    	else {

		    	Util.routedMedIdDesc.add(name);
				Util.routedMedId.add(routedId);
				Util.saveCounter++;
				Toast.makeText(context, name+" successfully added to your list", Toast.LENGTH_SHORT).show();
				
		    	}
		    	Intent intent = new Intent(context,YourList.class);
				context.startActivity(intent);
				 		
			}
			
		});
		
		}

}
