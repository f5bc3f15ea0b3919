/*
 * Activity that lists the results for one medicine id passed in the intent and titles them with
 * the passed display text. onCreate shows a non-cancelable progress dialog and starts a thread
 * that only posts a message to mHandler. The handler runs on the main thread that created it: it
 * opens the database, queries getRoutedMedDesc, attaches a MultipleSearchActionAdapter and
 * dismisses the dialog. onTouch swaps button drawables on press and release and acts on release.
 * onDestroy closes the cursor and database.
 */
package com.calmenia.druginteraction;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class MultipleSearchContinue extends MenuInflate implements View.OnTouchListener{
	
	/**
	 * Menu id handed to MenuInflate by the no-argument constructor, which is the one the platform
	 * uses to create the activity.
	 */
	static int defaultMenuId = R.id.btnMultiSearchYourList;
	
	ListView lsvMedication;
	String medNameId,genericName;
	Button btnYourList, btnBack;
	String displayText;
	Bundle bundle;
	Cursor cSearchResult;
	DBAdapter dbAdapter;
	MultipleSearchActionAdapter searchResultAdapter;
	TextView tvDrugName;
	
	public final int LOADING_DIALOG = 1;

	public MultipleSearchContinue(){
		
		super(defaultMenuId);
	}
	
	public MultipleSearchContinue(int menuId) {
		super(menuId);
		
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.multiple_search_medication_action);
	 
	    dbAdapter = new DBAdapter(this);
	    
		 // These three extras feed the query, the generic-name suffix and the title set in
		 // handleMessage.
		 bundle = getIntent().getExtras();
		 medNameId =  bundle.getString("MED_ID");
		 genericName = bundle.getString("genericname");
		 displayText =  bundle.getString("displaytext");
		
		lsvMedication = (ListView)findViewById(R.id.lsvSearchMedicationAction);
		btnYourList = (Button)findViewById(R.id.btnMultiSearchYourList);
		btnBack = (Button)findViewById(R.id.btnBackformultiplesearchmedicationaction);
		tvDrugName = (TextView) findViewById(R.id.tvDrugNameformultiplesearchmedicationaction);
		tvDrugName.setTypeface(SplashActivity.customFont);
		btnBack.setOnTouchListener(this);
		btnYourList.setOnTouchListener(this);
		
		// load the search results for the list view
		showDialog(LOADING_DIALOG);
		// The worker thread does no work itself; posting to mHandler defers the query to the main
		// thread after onCreate returns, so the dialog can appear first.
		new Thread(new Runnable() {
			
			public void run() {
				mHandler.sendEmptyMessage(0);
				
			}
		}).start();
		
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		 
		Dialog dialog;
		switch(id) {
		case LOADING_DIALOG:
			{
			ProgressDialog loadingDialog = new ProgressDialog(this);
			// Not cancelable, so it stays up until handleMessage dismisses it.
			loadingDialog.setCancelable(false);
			dialog = loadingDialog;
			break;
			}
		default:
			dialog  = super.onCreateDialog(id);
			break;
		} 
		
		return dialog;
	}
	
	protected void onDestroy() {
		
		super.onDestroy();
		
		// The cursor is null if the activity is destroyed before the handler has run.
		if(cSearchResult!=null)
			cSearchResult.close();
		if(dbAdapter!=null)
		dbAdapter.close();
	}
	 
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			dbAdapter.open();
			cSearchResult = dbAdapter.getRoutedMedDesc(medNameId);
			
			// Lets the activity manage the cursor across its lifecycle, in addition to the
			// explicit close in onDestroy.
			startManagingCursor(cSearchResult);
			cSearchResult.moveToFirst();
			searchResultAdapter = new MultipleSearchActionAdapter(MultipleSearchContinue.this, cSearchResult, genericName);
			lsvMedication.setAdapter(searchResultAdapter );
			tvDrugName.setText(displayText);
			
			
			dismissDialog(LOADING_DIALOG);
			
		}
	};
	
	

	/**
	 * ACTION_DOWN shows the pressed drawable; ACTION_UP restores it and then goes back or opens
	 * YourList.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		Intent intent = null;
		
		switch (v.getId())
		{
		case R.id.btnBackformultiplesearchmedicationaction:
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN :
				btnBack.setBackgroundResource(R.drawable.back);
				break;
				
			case MotionEvent.ACTION_UP :
				btnBack.setBackgroundResource(R.drawable.backbtn);
				onBackPressed();
				
				break;	
				
			}
			break;
			
		case R.id.btnMultiSearchYourList:
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN :
				btnYourList.setBackgroundResource(R.drawable.yourlistbtn1);
				break;
			case MotionEvent.ACTION_UP :
				btnYourList.setBackgroundResource(R.drawable.yourlistbtn);
				intent = new Intent(MultipleSearchContinue.this, YourList.class);
				startActivity(intent);
				break;
			}
			break;
			
			}
		
		// Returning true consumes every touch, so these buttons act only through this listener.
		return true;
	}

}
