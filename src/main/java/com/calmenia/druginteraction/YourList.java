/*
 * Shows the user's medication list with an edit toggle and checks the listed drugs for
 * interactions. On review, a progress dialog opens and a worker thread quotes each id in
 * Util.routedMedId and fetches DDICODEX values through DBAdapter. It pairs values that sum to
 * 32000, then posts message 0 or 1 to mHandler. On the main thread the handler dismisses the
 * dialog, shows a toast and, for 0, starts MultipleSearchInteraction. The worker and the handler
 * share routedMedIds, intent and b.
 */
package com.calmenia.druginteraction;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class YourList extends MenuInflate implements AdapterView.OnItemClickListener, View.OnTouchListener {
	Button btnEdit, btnReviewInteraction, btnBack, btnAddAnotherMedication;
	ListView lsvYourList;
	/**
	 * True means the list is in view mode, so the next edit release switches to EditListAdapter.
	 */
	boolean flagEdit;
	YourListAdapter searchResultAdapter;
	EditListAdapter editListAdapter;
	DBAdapter dbAdapter;
	String medNameId;
	/**
	 * Reused across review runs and emptied with setLength(0) after each query, so every run
	 * starts from an empty buffer.
	 */
	StringBuffer routedMedIds;

	static int defaultMenuId = R.id.btnYourListEdit;
	/**
	 * One id shared by showDialog, dismissDialog and onCreateDialog.
	 */
	public final int LOADING_DIALOG = 1;

	public YourList() {
		super(defaultMenuId);
	}

	public YourList(int menuId) {
		super(menuId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.your_list);
		dbAdapter = new DBAdapter(this);
		btnReviewInteraction = (Button) findViewById(R.id.btnReviewInteraction);
		lsvYourList = (ListView) findViewById(R.id.lsvYourList);
		btnEdit = (Button) findViewById(R.id.btnYourListEdit);
		btnBack = (Button) findViewById(R.id.btnBackforyourlist);
		btnAddAnotherMedication = (Button) findViewById(R.id.btnAddAnotherMedicationforYourList);
		btnReviewInteraction.setOnTouchListener(this);
		btnEdit.setOnTouchListener(this);
		btnBack.setOnTouchListener(this);
		btnAddAnotherMedication.setOnTouchListener(this);
		flagEdit = true;
		routedMedIds = new StringBuffer();
		searchResultAdapter = new YourListAdapter(this);
		lsvYourList.setAdapter(searchResultAdapter);
		lsvYourList.setOnItemClickListener(this);

	}

	/**
	 * Item clicks are accepted but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.btnBackforyourlist:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btnBack.setBackgroundResource(R.drawable.back);
				break;
			case MotionEvent.ACTION_UP:
				btnBack.setBackgroundResource(R.drawable.backbtn);
				this.onBackPressed();
				break;
			}
			break;
		case R.id.btnYourListEdit:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The pressed image depends on the current mode: edit while viewing, done while
				// editing.
				if (flagEdit) {
					btnEdit.setBackgroundResource(R.drawable.edit);

				} else {
					btnEdit.setBackgroundResource(R.drawable.done);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Each release builds a fresh adapter for the new mode, then flips flagEdit.
				if (flagEdit) {
					btnEdit.setBackgroundResource(R.drawable.done_red);
					editListAdapter = new EditListAdapter(YourList.this, lsvYourList);
					lsvYourList.setAdapter(editListAdapter);
				} else {
					btnEdit.setBackgroundResource(R.drawable.edit_red);
					searchResultAdapter = new YourListAdapter(this);
					lsvYourList.setAdapter(searchResultAdapter);

				}
				flagEdit = !flagEdit;
				break;
			}
			break;
		case R.id.btnReviewInteraction:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btnReviewInteraction.setBackgroundResource(R.drawable.review1);
				break;
			case MotionEvent.ACTION_UP:
				// The dialog is shown before the thread starts, so the handler's dismissDialog has
				// a dialog to close.
				showDialog(LOADING_DIALOG);
				btnReviewInteraction.setBackgroundResource(R.drawable.review);
				new Thread(new Runnable() {
					public void run() {
						// An empty list skips the database entirely and reports no interactions.
						if (Util.routedMedId.size() > 0) {
							// The database stays open after the query; onDestroy closes it.
							dbAdapter.open();
							for (int i = 0; i < Util.routedMedId.size(); i++) {

								if (i == Util.routedMedId.size() - 1) {
									// Builds a quoted, comma-separated list. For example, IDs 5
									// and 7 give '5','7'.
									routedMedIds.append("'" + Util.routedMedId.get(i) + "'");
								} else {
									routedMedIds.append("'" + Util.routedMedId.get(i) + "',");
								}
							}
							/************* get DDICODEX records *************/

							ArrayList<String[]> allRecords = dbAdapter.getInteraction(routedMedIds.toString());
							ArrayList<String> interactingCodexes = new ArrayList<String>();
							StringBuffer finalRecords = new StringBuffer();
							if (allRecords != null) {
								if (allRecords.size() > 0) {
									int drugCount = allRecords.size();
									// two drugs interact when their DDICODEX values add up to 32000
									for (int i = 0; i < drugCount; i++) {
										String[] firstCodexes = allRecords.get(i);
										// Starting j at i+1 compares each pair of elements once.
										// If one side has 12000 and the other has 20000, the
										// second value, 20000, is recorded. A value that does not
										// parse as an int throws out of run, so no message is
										// sent.
										for (int j = i + 1; j < drugCount; j++) {
											String[] secondCodexes = allRecords.get(j);

											for (String firstDDICODEX : firstCodexes) {
												for (String secondDDICODEX : secondCodexes) {
													if (Integer.parseInt(firstDDICODEX) + Integer.parseInt(secondDDICODEX) == 32000) {
														interactingCodexes.add(secondDDICODEX);
													}
												}
											}
										}

									}
									// Joined with comma and space, for example '20000', '18000',
									// unlike routedMedIds, which has no space.
									if (interactingCodexes.size() > 0) {

										intent = new Intent(YourList.this, MultipleSearchInteraction.class);
										for (int i = 0; i < interactingCodexes.size(); i++) {
											if (i == interactingCodexes.size() - 1) {
												finalRecords.append("'" + interactingCodexes.get(i).toString().trim() + "'");
											} else {
												finalRecords.append("'" + interactingCodexes.get(i).toString().trim() + "', ");

											}
										}
										// intent and b are filled before message 0 is sent,
										// because the handler reads intent when it handles that
										// message.
										b = new Bundle();
										b.putString("finalvalues", finalRecords.toString().trim());
										b.putString("routed_med_id", routedMedIds.toString());
										intent.putExtras(b);
										mHandler.sendEmptyMessage(0);
									} else {
										mHandler.sendEmptyMessage(1);
									}

								} else {
									mHandler.sendEmptyMessage(1);
								}

							} else {
								mHandler.sendEmptyMessage(1);
							}
							// Emptied only on this branch; when routedMedId is empty nothing was
							// appended.
							routedMedIds.setLength(0);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				}).start();

				break;
			}
			break;
		case R.id.btnAddAnotherMedicationforYourList:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btnAddAnotherMedication.setBackgroundResource(R.drawable.add_medication1);
				break;
			case MotionEvent.ACTION_UP:
				btnAddAnotherMedication.setBackgroundResource(R.drawable.add_medication);
				Intent i = new Intent(this, SingleAndMultipleSearch.class);
				i.putExtra("SEARCH", "Multiple");
				startActivity(i);
				break;
			}
			break;
		}
		return true;
	}

	/**
	 * The loading dialog cannot be cancelled, so it stays until the handler dismisses it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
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

	Intent intent;
	Bundle b;
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * dialogs and start activities.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0: interactions found, 1: none found
			if (msg.what == 0) {
				dismissDialog(LOADING_DIALOG);
				Toast.makeText(YourList.this, "Interactions Found", Toast.LENGTH_LONG).show();
				startActivity(intent);
			} else if (msg.what == 1) {
				dismissDialog(LOADING_DIALOG);
				Toast.makeText(YourList.this, "No Interactions Found", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the connection opened by the review thread.
		if (dbAdapter != null) {
			dbAdapter.close();
		}
	}
}
