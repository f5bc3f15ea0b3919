/*
 * Shows the route entries for one medication chosen on the search screen and opens the interaction
 * screen for a tapped entry. onCreate reads the medication id, generic name and display text from
 * the intent extras and shows a loading dialog. It then starts a thread whose only job is to post
 * a message, so the database query and list setup run later in the handler on the main thread. The
 * cursor built there stays open for item clicks and is closed in onDestroy.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class SingleSearchContinue extends MenuInflate implements
		AdapterView.OnItemClickListener {

	Bundle bundle;
	String medNameId, genericName, displayText;
	ListView lsvMedication;
	Cursor cSearchResult;
	Button btnBack;
	SearchResultAdapter searchResultAdapter;
	DBAdapter dbAdapter;
	TextView tvDrugName;
	final public int LOADING_DIALOG = 1;
	static int defaultMenuId = R.id.tvSingleSearchMedicationAction;

	public SingleSearchContinue() {
		super(defaultMenuId);
	}

	public SingleSearchContinue(int menuId) {
		super(menuId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_search_medication_action);
		dbAdapter = new DBAdapter(this);

		// The extras must contain MED_ID, genericname and displaytext, as the search screen puts
		// them.
		bundle = getIntent().getExtras();
		medNameId = bundle.getString("MED_ID");
		genericName = bundle.getString("genericname");
		displayText = bundle.getString("displaytext");
		lsvMedication = (ListView) findViewById(R.id.lsvSearchMedicationAction);
		btnBack = (Button) findViewById(R.id.btnBackforsinglesearchmedicationaction);
		tvDrugName = (TextView) findViewById(R.id.tView2);
		tvDrugName.setTypeface(SplashActivity.customFont);
		btnBack.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnBack.setBackgroundResource(R.drawable.back);
					break;
				case MotionEvent.ACTION_UP:
					btnBack.setBackgroundResource(R.drawable.backbtn);
					onBackPressed();
					break;
				default:
					break;
				}
				return true;
			}
		});

		// Shown before the query starts; the handler dismisses it once the list adapter is set.
		showDialog(LOADING_DIALOG);

		new Thread(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);

			}
		}).start();

	}

	/**
	 * Builds a non-cancelable progress dialog for LOADING_DIALOG and leaves any other id to the
	 * base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case LOADING_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setCancelable(false);
			dialog = pd;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cSearchResult != null)
			cSearchResult.close();

		if (dbAdapter != null) {
			dbAdapter.close();
		}
	}

	/**
	 * Queries the routes for medNameId, binds them to the list through SearchResultAdapter along
	 * with the generic name, and only then enables item clicks, so a click cannot happen before
	 * cSearchResult exists.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dbAdapter.open();
			cSearchResult = dbAdapter.getRoutedMedDesc(medNameId);
			startManagingCursor(cSearchResult);
			searchResultAdapter = new SearchResultAdapter(
					SingleSearchContinue.this, cSearchResult, 1, genericName);
			lsvMedication.setAdapter(searchResultAdapter);
			tvDrugName.setText(displayText);
			lsvMedication.setOnItemClickListener(SingleSearchContinue.this);
			dismissDialog(LOADING_DIALOG);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long rowId) {

		Intent intent = new Intent(this, SingleSearchInteraction.class);
		TextView tv=(TextView)view.findViewById(R.id.txtSearchMedicine);
		tv.setTypeface(SplashActivity.customFont);
		// Moves the cursor to the row matching the tapped list position, so column 0 gives that
		// row's routed medication id.
		cSearchResult.moveToPosition(position);
		String name = tv.getText().toString().trim();
		String id = cSearchResult.getString(0).toString().trim();
		Bundle b = new Bundle();
		b.putString("ROUTED_MED_ID", id);
		b.putString("SEARCH_INTERACTION_NAME", name);
		intent.putExtras(b);
		// The database adapter is closed before the next screen opens; the cursor keeps the rows
		// it already holds for later clicks.
		dbAdapter.close();
		startActivity(intent);
	}

}
