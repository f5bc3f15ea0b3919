/*
 * Shows the interactions for one routed medication, loads them page by page from the database, and
 * lets the user save, rename, view the title of, or share that search. onCreate reads
 * ROUTED_MED_ID and SEARCH_INTERACTION_NAME from the intent and checks the local saved list to
 * choose add or rename mode. It then starts a worker thread that builds the INT_CODEX string and
 * fetches the first page of names. Worker threads fill listNames, allNames, ddiMonoxes and offset,
 * then post messages to mHandler. On the UI thread, mHandler toggles the load-more row, renders
 * rows through setView and closes the loading dialog. The touch handler drives the buttons and the
 * title dialog.
 */
package com.calmenia.druginteraction;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SingleSearchInteraction extends MenuInflate implements
		OnTouchListener {

	/**
	 * Menu anchor id handed to MenuInflate by the no-argument constructor.
	 */
	static int defaultMenuId = R.id.txtInteractionInfo;
	LinearLayout llSingleInteraction, llTapToLoadMoreResult;
	Button btnAddtoSaved, btnSend, btnBack;
	TextView txtSearch;
	ArrayList<String> monographDetails;
	Cursor cSearchResultMain, cSearchResultDDICODEX, cSearchMonograph;
	/**
	 * Every name loaded across all pages; unlike listNames it is never cleared, so the shared text
	 * covers every page loaded so far.
	 */
	ArrayList<String> allNames;
	Bundle bundle;
	String renameName, searchInteractionName, routedMedId;
	DBAdapter dbAdapter;
	DBAdapterLocal dbAdapterLocal;
	/**
	 * Names of the most recent page only; getList clears and refills it in step with ddiMonoxes,
	 * so index i of each refers to the same row.
	 */
	ArrayList<String> listNames;
	/**
	 * Comma-separated INT_CODEX values built once by the first load and reused by every load-more
	 * page.
	 */
	String intCodexes;
	String[] ddiMonoxes;
	/**
	 * Row offset of the next page; worker threads write it and advance it by range after each
	 * fetch.
	 */
	private int offset = 0;
	public final int LOADING_DIALOG = 1; // creating Loading dialog on Runtime
	int cnt = 0;
	/**
	 * True once this search is found in the saved list; switches the save button between adding
	 * and renaming.
	 */
	Boolean isRenameEnabled = false;
	/**
	 * Page size passed to getListName; the paging code also compares counts against it and
	 * advances offset by it.
	 */
	private static int range = 50;// if the range is set as 20 then it gets 20
									// records...

	public SingleSearchInteraction() {
		super(defaultMenuId);
	}

	public SingleSearchInteraction(int menuId) {
		super(menuId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.single_medication_interaction_continue);
		txtSearch = (TextView) findViewById(R.id.txtInteractionSearchName);
		llSingleInteraction = (LinearLayout) findViewById(R.id.llSingleInteractionforsinglemedicationinteraction);
		llTapToLoadMoreResult = (LinearLayout) findViewById(R.id.llTapToLoadMoreRecords);
		btnAddtoSaved = (Button) findViewById(R.id.btnInteractionAddtoSave);
		btnSend = (Button) findViewById(R.id.btnInteractionSend);
		btnBack = (Button) findViewById(R.id.btnBackforsinglemedicationinteractioncontinue);
		txtSearch.setTypeface(SplashActivity.customFont);

		allNames = new ArrayList<String>();
		listNames = new ArrayList<String>();
		monographDetails = new ArrayList<String>();

		btnAddtoSaved.setOnTouchListener(this);
		btnSend.setOnTouchListener(this);
		btnBack.setOnTouchListener(this);
		txtSearch.setOnTouchListener(this);

		dbAdapterLocal = new DBAdapterLocal(this);// dbAdapterLocal object
		dbAdapter = new DBAdapter(this);// DBAdapter object

		Bundle b = getIntent().getExtras();
		String rename = "";

		// Both extras are read from the bundle without a null check, so the starting intent must
		// carry extras.
		routedMedId = b.getString("ROUTED_MED_ID");
		searchInteractionName = b.getString("SEARCH_INTERACTION_NAME");

		dbAdapter.open();
		dbAdapterLocal.open();

		Cursor c = dbAdapterLocal.getSavedList();
		c.moveToFirst();
		String name = dbAdapter.getNameToSave("'" + routedMedId + "'");

		// Scans the saved list for a row whose column 0 equals this medication's save name,
		// ignoring case and outer spaces; a match switches the button to rename mode and takes the
		// displayed title from column 2.
		for (int i = 0; i < c.getCount(); i++) {

			if (name.toString().trim()
					.equalsIgnoreCase(c.getString(0).toString().trim())) {

				btnAddtoSaved.setBackgroundResource(R.drawable.rename);
				isRenameEnabled = true;
				rename = c.getString(2);

				break;
			}
			c.moveToNext();
		}
		c.close();

		if (isRenameEnabled) {

			txtSearch.setText(rename);

		} else {

			txtSearch.setText(searchInteractionName);
		}

		// The dialog stays up until mHandler handles a what 0 or what 2 message.
		showDialog(LOADING_DIALOG);
		Thread t = new Thread(new Runnable() {

			public void run() {
				dbAdapter.open();

				// Runs off the UI thread; results reach the views only through mHandler messages.
				cSearchResultMain = dbAdapter.getAllInfo(routedMedId);
				intCodexes = getCompleteString(cSearchResultMain, 1);

				Cursor cSearchNames = dbAdapter.getListName(intCodexes, offset,
						range);
				// Offset advances right after the first fetch, so the first load-more tap reads
				// the next range, e.g. rows 50 to 99.
				offset = offset + range;

				// An empty first page posts what 2, which closes the dialog and shows the
				// no-interactions toast instead of rendering rows.
				if (cSearchNames.getCount() > 0) {
					Message msg = new Message();
					msg.what = 1;

					// A short page means no more rows: 37 rows with range 50 hides the load-more
					// row, while exactly 50 keeps it visible.
					if (cSearchNames.getCount() < range) {

						msg.arg1 = View.GONE;
						mHandler.sendMessage(msg);

					} else {

						msg.arg1 = View.VISIBLE;
						mHandler.sendMessage(msg);
					}

					// getList must finish before what 0 is posted, because the handler reads
					// listNames and ddiMonoxes when it renders.
					ddiMonoxes = getList(cSearchNames);

					mHandler.sendEmptyMessage(0);
					cSearchNames.close();
				} else {
					mHandler.sendEmptyMessage(2);
					cSearchNames.close();
				}

			}
		});
		t.start();

		llTapToLoadMoreResult.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				showDialog(LOADING_DIALOG);

				Thread t = new Thread(new Runnable() {

					public void run() {

						// Reuses intCodexes from the first load and reads the current offset.
						Cursor cSearchNames = dbAdapter.getListName(intCodexes,
								offset, range);

						Message msg = new Message();
						msg.what = 1;

						if (cSearchNames.getCount() < range) {

							msg.arg1 = View.GONE;
							mHandler.sendMessage(msg);

						} else {

							msg.arg1 = View.VISIBLE;
							mHandler.sendMessage(msg);
						}
						ddiMonoxes = getList(cSearchNames);

						// Offset advances only after this page is read, so the next tap fetches
						// the following range.
						offset = offset + range;

						mHandler.sendEmptyMessage(0);
						cSearchNames.close();
					}
				});
				t.start();
			}
		});

	}

	/**
	 * Builds the loading dialog as a ProgressDialog that the back key cannot cancel; any other id
	 * goes to the base class.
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

	/**
	 * Closes whichever cursors are non-null, then both database adapters.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cSearchResultDDICODEX != null)
			cSearchResultDDICODEX.close();
		if (cSearchResultMain != null)
			cSearchResultMain.close();
		if (cSearchMonograph != null)
			cSearchMonograph.close();
		if (dbAdapter != null)
			dbAdapter.close();
		if (dbAdapterLocal != null)
			dbAdapterLocal.close();
	}

	/**
	 * Runs on the UI thread: what 0 renders the latest page and closes the loading dialog, what 1
	 * applies arg1 as the load-more row's visibility, and what 2 closes the dialog and reports no
	 * interactions.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				setView(listNames, ddiMonoxes);
				dismissDialog(LOADING_DIALOG);
			} else if (msg.what == 1) {
				llTapToLoadMoreResult.setVisibility(msg.arg1);
			} else if (msg.what == 2) {
				dismissDialog(LOADING_DIALOG);
				Toast.makeText(
						SingleSearchInteraction.this,
						"No interactions found for "
								+ searchInteractionName,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Appends one expandable row per name to llSingleInteraction, so each page lands below the
	 * earlier ones. Row i pairs name.get(i) with monoxList[i], so both must share length and
	 * order, as getList produces them. A separate DBAdapter serves the monograph queries and is
	 * closed after the loop.
	 */
	public void setView(ArrayList<String> name, String[] monoxList) {

		final DBAdapter dba = new DBAdapter(this);
		dba.open();

		for (int i = 0; i < name.size(); i++) {

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View customView = layoutInflater.inflate(R.layout.interactionrow,
					null);

			final TextView txtMedicineName = (TextView) customView
					.findViewById(R.id.txtInteractionMedicine);
			txtMedicineName.setTypeface(SplashActivity.customFont);

			LinearLayout llViewInteractionDetail = (LinearLayout) customView
					.findViewById(R.id.llInteractionDetail);

			// for monographName display
			Cursor monographName = dba.getMonographDetails(monoxList[i]);
			// Collects one trimmed title per monograph row with the "MONOGRAPH TITLE:" label
			// removed; a null title adds an empty line instead.
			final StringBuffer sb = new StringBuffer();

			monographName.moveToFirst();

			for (int j = 0; j < monographName.getCount(); j++) {

				if (!monographName.isNull(0)) {
					String monoTitle = monographName.getString(0).toString()
							.trim().replace("MONOGRAPH TITLE:", "");

					sb.append(monoTitle.trim() + "\n");
				} else
					sb.append("\n");

				monographName.moveToNext();
			}
			monographName.close();

			final TextView tvMonoGraphDetail = (TextView) customView
					.findViewById(R.id.tvMonoGraphDetailforinteractionrow);
			tvMonoGraphDetail.setTypeface(SplashActivity.customFont);

			final ScrollView svMnoGraphDetail = (ScrollView) customView
					.findViewById(R.id.svMonoGraphDetail);

			final ImageView ivArrow = (ImageView) customView
					.findViewById(R.id.ivarrowforinteractionrow);

			// The detail bar and the scroll view share tag i, which the click handler compares
			// before toggling.
			txtMedicineName.setTag(i);
			llViewInteractionDetail.setTag(i);
			svMnoGraphDetail.setTag(i);

			txtMedicineName.setText(name.get(i));

			llViewInteractionDetail
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {

							// The first show fills the text from sb and points the arrow down;
							// hiding restores the right arrow.
							if (v.getTag().equals(svMnoGraphDetail.getTag())) {

								if ((svMnoGraphDetail.getVisibility() == ScrollView.GONE)) {

									svMnoGraphDetail
											.setVisibility(ScrollView.VISIBLE);
									tvMonoGraphDetail.setText(sb.toString());

									ivArrow
											.setImageResource(R.drawable.right_down);

								} else {

									svMnoGraphDetail
											.setVisibility(ScrollView.GONE);

									ivArrow.setImageResource(R.drawable.right);
								}
							}

						}
					});

			llSingleInteraction.addView(customView);
		}

		dba.close();
	}

	// Method to convert INT_CODEX values into a single String
	public String getCompleteString(Cursor c, int index) {
		// Joins the given column of every row with ", " after trimming each value, e.g. rows 12
		// and 40 give "12, 40"; an empty cursor gives an empty string.
		StringBuffer sb = new StringBuffer();
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			if (i == 0)
				sb.append("" + c.getString(index).toString().trim());
			else
				sb.append(", " + c.getString(index).toString().trim());

			c.moveToNext();
		}
		return sb.toString().trim();
	}

	// Method to traverse in the cursor and add list related to monoxString

	public String[] getList(Cursor c) {

		// Clearing listNames leaves only this page for setView, while allNames keeps growing for
		// the share text.
		listNames.clear();
		String[] monoxString = new String[c.getCount()];
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {

			allNames.add(c.getString(0).toString().trim());
			listNames.add(c.getString(0).toString().trim());
			// Column 1 is parsed as an int, subtracted from 32000 and quoted, so a value of 100
			// becomes "'31900'"; a non-numeric value throws NumberFormatException on the worker
			// thread.
			Integer monox = 32000 - Integer.parseInt(c.getString(1).toString().trim());
			monoxString[i] = "'" + monox.toString() + "'";
			c.moveToNext();
		}

		return monoxString;
	}

	/**
	 * Returns true for every view, consuming each touch; actions fire on ACTION_UP, and
	 * ACTION_DOWN only swaps the back button's pressed image.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {

		case R.id.btnBackforsinglemedicationinteractioncontinue:
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				btnBack.setBackgroundResource(R.drawable.back);
				break;
			case MotionEvent.ACTION_UP:
				btnBack.setBackgroundResource(R.drawable.backbtn);
				onBackPressed();
				break;
			}
			break;

		case R.id.txtInteractionSearchName:
			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:

				// Shows the current header text in a dialog that its OK button closes.
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.interactionnamedialog);

				TextView tvTitle = (TextView) dialog
						.findViewById(R.id.tvInteractionTitleforinteractionnamedialog);
				Button btnOk = (Button) dialog
						.findViewById(R.id.btnOkforinteractionnamedialog);

				tvTitle.setText(txtSearch.getText().toString().trim());

				btnOk.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				dialog.show();

				break;

			}
			break;

		case R.id.btnInteractionAddtoSave:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:

				try {

					dbAdapter.open();
					dbAdapterLocal.open();

					// The button switches to rename mode before the save is attempted, so it stays
					// in rename mode even when the entry already existed.
					if (!isRenameEnabled) {
						btnAddtoSaved.setBackgroundResource(R.drawable.rename);
						isRenameEnabled = true;

						String name = dbAdapter.getNameToSave("'"
								+ routedMedId + "'");
						dbAdapter.close();

						Boolean isDuplicateRecord = false;

						Cursor c = dbAdapterLocal.getSavedList();
						c.moveToFirst();

						// Matches column 0 against the save name, ignoring case and outer spaces,
						// the same test onCreate uses.
						for (int i = 0; i < c.getCount(); i++) {

							if (name.toString().trim()
									.equalsIgnoreCase(
											c.getString(0).toString()
													.trim())) {

								Toast
										.makeText(this,
												"Record already exists",
												Toast.LENGTH_LONG).show();

								isDuplicateRecord = true;
								break;
							}
							c.moveToNext();
						}
						c.close();

						// A result of -1 from insertSavedSearch shows no success toast.
						if (!isDuplicateRecord) {
							// Inserting into database the ddi code and the
							// search
							if (dbAdapterLocal.insertSavedSearch(name,
									routedMedId) != -1){
								Toast.makeText(
										this,
										name + " successfully added to your list",
										Toast.LENGTH_LONG).show();
							}
						}

						dbAdapterLocal.close();

					} else {

						final Dialog dialog = new Dialog(this);
						dialog.setContentView(R.layout.renamesearch);
						dialog.setTitle("Enter Title");

						final EditText etNewName = (EditText) dialog
								.findViewById(R.id.etNewSearchName);
						Button btnRename = (Button) dialog
								.findViewById(R.id.btnRenameforrenamesearch);
						Button btnCancel = (Button) dialog
								.findViewById(R.id.btnCancelforrenamesearch);

						btnRename.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {

								// An empty field keeps the dialog open and asks for a valid name.
								if (etNewName.getText().length() != 0) {

									boolean allowRename = true;

									String name = dbAdapter
											.getNameToSave("'" + routedMedId
													+ "'");

									dbAdapterLocal.open();
									Cursor c = dbAdapterLocal.getSavedList();
									c.moveToFirst();
									// Rejects the new name if any saved row's column 2 equals it
									// exactly; this compare is case-sensitive, unlike the
									// save-name check.
									for (int i = 0; i < c.getCount(); i++) {
										if (etNewName.getText().toString()
												.trim().equals(c.getString(2))) {
											allowRename = false;
										}
										c.moveToNext();
									}

									c.close();

									if (allowRename) {
										// rename gets the new title and the save name; a result of
										// 0 means no row changed, so the screen drops back to add
										// mode.
										int j = dbAdapterLocal.rename(
												etNewName.getText().toString()
														.trim(), name);

										if (j != 0) {

											txtSearch.setText(etNewName
													.getText().toString());
											Toast.makeText(
													SingleSearchInteraction.this,
													"Search renamed successfully",
													Toast.LENGTH_LONG)
													.show();

										} else {

											Toast.makeText(
													SingleSearchInteraction.this,
													"No such record exists",
													Toast.LENGTH_LONG).show();
											btnAddtoSaved
													.setBackgroundResource(R.drawable.addsaved);
											isRenameEnabled = false;
										}
									} else {
										Toast
												.makeText(
														SingleSearchInteraction.this,
														"Sorry... Duplicate Entry Exists !!! Please choose another name",
														Toast
																.LENGTH_LONG)
												.show();
									}

									dialog.dismiss();
								} else {
									Toast.makeText(
											SingleSearchInteraction.this,
											"Enter valid name", Toast.LENGTH_LONG).show();
								}
							}
						});

						btnCancel.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});

						dialog.show();
					}

				} catch (Exception e) {

					// Any exception from this branch ends here and shows this same toast.
					Toast.makeText(this, "Record already exists",
							Toast.LENGTH_LONG).show();
				}

				break;

			}
			break;

		case R.id.btnInteractionSend:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:

				// Shares the search name and every loaded interaction name, one per line, as plain
				// text through the system chooser.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				StringBuffer strBuffer = new StringBuffer();

				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Interaction for " + searchInteractionName);

				strBuffer.append("Interaction for " + searchInteractionName
						+ "\n\n");

				for (int i = 0; i < allNames.size(); i++)
					strBuffer.append(allNames.get(i) + "\n");

				emailIntent.putExtra(Intent.EXTRA_TEXT,
						strBuffer.toString());

				startActivity(Intent.createChooser(emailIntent, "Send mail..."));

				break;
			}
			break;

		}
		return true;
	}
}
