/*
 * Lets the user find a medication by typing its name, then opens a detail screen for single or
 * multiple search depending on the SEARCH intent extra. When the trimmed text reaches three
 * characters, a worker thread queries the local SQLite database. The main-thread handler then
 * copies name and generic name from that cursor into two parallel static lists, and longer text is
 * filtered against those lists in memory by prefix. Worker threads pass result rows to the handler
 * as messages, so changes to the result layout happen on the main thread. If the database file is
 * absent, the user is offered a download, which this class runs as its own Runnable.
 */
package com.calmenia.druginteraction;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class SingleAndMultipleSearch extends MenuInflate implements Runnable,
		View.OnTouchListener, TextWatcher {
	AutoCompleteTextView actvSearch;
	ProgressDialog pd, pdForOnItemClick, pdSearchButton;
	Thread thread, t;
	Button btnBack, btnSearch, btnYourList;
	File file;
	Util util;
	LinearLayout llSearchMedicationList;
	DBAdapter dbAdapter;
	/**
	 * True once the current query thread has delivered results or reported none; false while a
	 * query is running, so in-memory filtering waits until the lists are filled.
	 */
	boolean isThreadStopped = false;
	String accsessCode = "";
	TextView tvMedicationType;
	static int defaultMenuId = R.id.txtSearchMedicationOperation;
	String searchType;
	/**
	 * The cursor, bundle and intent are filled by the row-click worker thread and consumed by
	 * message 3 on the main thread, so they must be set before that message is sent.
	 */
	Cursor cOnItemClick;
	Bundle bOnItemClick;
	Intent intentOnItemClick = null;
	/**
	 * Allows a new database query when the text reaches three characters; it is cleared once
	 * filtering has taken over, and reset when the text drops below three.
	 */
	boolean isCheck = true;
	/**
	 * Set when the search button starts filtering; it selects message 4 instead of 5 when nothing
	 * matches, and adding a result row clears it.
	 */
	boolean isBtnSearchCall=false;

	/**
	 * Parallel lists: the entry at index i of medGenericNames belongs to the name at index i of
	 * medNames, and an empty string means the generic name equals the name.
	 */
	static ArrayList<String> medNames, medGenericNames;

	/**
	 * Android creates activities through the no-argument constructor, so this is the one used at
	 * runtime, with the default menu id.
	 */
	public SingleAndMultipleSearch() {
		super(defaultMenuId);
		
	}

	public SingleAndMultipleSearch(int menuId) {
		super(menuId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_search_medication);
		// The SEARCH extra is expected to be present; "Multiple" (any case) shows the list button,
		// and any other value is treated as single search.
		searchType = getIntent().getStringExtra("SEARCH");
		util = new Util();
		medNames = new ArrayList<String>();
		medGenericNames = new ArrayList<String>();
		dbAdapter = new DBAdapter(this);

		actvSearch = (AutoCompleteTextView) findViewById(R.id.actvSearchMedicationValue);
		llSearchMedicationList = (LinearLayout) findViewById(R.id.llSearchMedicationList);
		btnBack = (Button) findViewById(R.id.btnBackforsinglesearchmedication);
		btnYourList = (Button) findViewById(R.id.btnYourListforsinglesearchmedication);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		tvMedicationType = (TextView) findViewById(R.id.txtSearchMedicationforsinglesearchmedication);

		btnBack.setOnTouchListener(this);
		btnSearch.setOnTouchListener(this);
		btnYourList.setOnTouchListener(this);

		if (searchType.equalsIgnoreCase("Multiple")) {
			btnYourList.setVisibility(View.VISIBLE);
			tvMedicationType.setText(R.string.multiplemedication);
		} else {
			btnYourList.setVisibility(View.GONE);
			tvMedicationType.setText(R.string.singlemedication);
		}

		file = new File(Environment.getExternalStorageDirectory()
				+ "/EndoAppDB.sqlite");

		actvSearch.addTextChangedListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbAdapter != null) {
			dbAdapter.close();
		}
	}

	/**
	 * Runs on the thread started from the download dialog: it fetches the zipped database, unzips
	 * it into external storage and reports the outcome through the handler.
	 */
	@Override
	public void run() {
		try {
			util.downloadFile(
					"https://downloads.example/android/EndoAppDB.sqlite.zip",
					"EndoAppDB.sqlite.zip", "IknowData");
			util.unzip(Environment.getExternalStorageDirectory()
					+ "/iKnow/EndoAppDB.sqlite.zip",
					Environment.getExternalStorageDirectory() + "/iKnow/", this);
			// Message 0 only shows a success toast; the shared progress dialog is dismissed at the
			// end of handleMessage for every message.
			this.handler.sendEmptyMessage(0);

		} catch (Exception e) {
			e.printStackTrace();
			// any message the handler doesn't know reports errorDownload
			this.handler.sendEmptyMessage(8);
		}
	}

	/**
	 * Dispatches on msg.what: 1 loads query results into the lists, 2, 4 and 5 report no records,
	 * 3 opens the chosen medication, 6 clears the result rows and 7 appends one row.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				Toast.makeText(SingleAndMultipleSearch.this,
						"You have succesfully downloaded data",
						Toast.LENGTH_LONG).show();

			} else if (msg.what == 1) {
				Cursor c = (Cursor) msg.obj;
				medNames.clear();
				medGenericNames.clear();
				for (int i = 0; i != c.getCount(); i++) {
					// Cursor column 1 holds the name and column 3 the generic name; when they
					// match ignoring case and whitespace, such as "Aspirin" and " aspirin", an
					// empty generic name is stored so the row shows the name alone.
					if (c.getString(1).toString().trim()
							.equalsIgnoreCase(c.getString(3).toString().trim())) {
						medNames.add(c.getString(1).toString().trim());
						medGenericNames.add("");
					} else {
						medNames.add(c.getString(1).toString().trim());
						medGenericNames.add(c.getString(3).toString().trim());
					}
					c.moveToNext();
				}

				// If the text is still exactly three characters, every loaded name is shown; if
				// the user typed further while the query ran, filtering is done now against the
				// longer text, and isCheck is cleared so no new query starts.
				if (medNames.size() != 0) {
					if(actvSearch.getText().toString().trim().length()==3)
					{
						setView(medNames, medGenericNames);
					}
					else
					{
						isCheck=false;
						searchArrayList();
					}
				}
				// Marks the query as finished, which lets later keystrokes and the search button
				// filter in memory.
				isThreadStopped = true;
			} else if (msg.what == 2) {
				if (pdSearchButton != null) {
					pdSearchButton.dismiss();
				}
				Toast.makeText(SingleAndMultipleSearch.this,
						"No Records Found!", Toast.LENGTH_LONG).show();
				isThreadStopped = true;
			} else if (msg.what == 3) {
				// Runs on the main thread after the click worker has filled the intent, bundle and
				// cursor; the cursor is closed only after its id has been copied into the bundle.
				intentOnItemClick.putExtras(bOnItemClick);
				dbAdapter.close();
				startActivity(intentOnItemClick);
				pdForOnItemClick.dismiss();
				cOnItemClick.close();
			} else if (msg.what == 4) {
				 if (pdSearchButton != null) {
					 pdSearchButton.dismiss();
					 }
				Toast.makeText(SingleAndMultipleSearch.this,
						"No Records Found!", Toast.LENGTH_LONG).show();
			} else if (msg.what == 5) {
				if (pdSearchButton != null) {
					 pdSearchButton.dismiss();
					 }
				Toast.makeText(SingleAndMultipleSearch.this,
						"No Records Found!", Toast.LENGTH_LONG).show();
			} else if (msg.what == 6) {
				// Message 6 is sent before any message 7 for the same search, and the handler
				// processes messages in order, so old rows are removed before new ones are added.
				llSearchMedicationList.removeAllViews();
			}  else if (msg.what == 7) {
				llSearchMedicationList.addView((View) msg.obj);
				isBtnSearchCall=false;
				if (pdSearchButton != null) {
					 pdSearchButton.dismiss();
					 }
			} else {
				Toast.makeText(SingleAndMultipleSearch.this,
						getString(R.string.errorDownload), Toast.LENGTH_LONG)
						.show();
			}
			if (pd != null) {
				pd.dismiss();
			}
		}
	};

	/**
	 * Three cases by trimmed length: 0 empties the lists, exactly 3 with isCheck set starts a
	 * database query, and 3 or more with the last query finished filters in memory.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		if (actvSearch.getText().toString().trim().length() == 0) {
			medGenericNames.clear();
			medNames.clear();
		}
		if (actvSearch.getText().toString().trim().length() < 3) {
			isCheck = true;
		}
		if (actvSearch.getText().toString().trim().length() == 3 && isCheck) {
			if (t != null) {
				t.setPriority(Thread.MIN_PRIORITY);
			}
			t = null;
			t = new Thread();
			t.setPriority(Thread.MAX_PRIORITY);
			// Replaces t, so a query thread started earlier for a different three-letter prefix no
			// longer matches t and its results are dropped.
			t = new Thread(new Runnable() {
				@Override
				public void run() {

					isThreadStopped = false;
					File file = new File(Environment.getExternalStorageDirectory()
							+ "/iKnow/EndoAppDB.sqlite");

					if (file.exists()) {
						Cursor cSearchResult;
						try {
							// The adapter is reopened for each query and closed in the finally
							// block, so each query thread starts from a freshly opened database.
							if (dbAdapter.isDBOpen()) {
								dbAdapter.close();
							}
							dbAdapter.open();
							cSearchResult = dbAdapter.getGenericNameByName(actvSearch
									.getText().toString());

							if (cSearchResult.getCount() != 0) {
								// The activity manages this cursor's lifecycle, since the cursor
								// is read later by the handler and is not closed here.
								startManagingCursor(cSearchResult);
								Message msg = new Message();
								msg.obj = cSearchResult;
								msg.what = 1;
								// Only the most recently started query thread may deliver results,
								// so a slower, stale query cannot overwrite the lists.
								if (Thread.currentThread() == t) {
									handler.sendMessage(msg);
								}
							} else {
								// Message 2 marks the query as finished even though nothing was
								// found, so typing further filters against empty lists.
								handler.sendEmptyMessage(2);
							}
						} catch (SQLException e) {
							e.printStackTrace();

						} finally {
							dbAdapter.close();

						}
					} else {
						// dialogs must be created on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final AlertDialog.Builder builder = new AlertDialog.Builder(
										SingleAndMultipleSearch.this);
								builder.setMessage(
										"Data is not yet downloaded.Do you want to download now?")
										.setCancelable(false)
										.setNegativeButton("No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															final DialogInterface dialog,
															final int id) {
														dialog.cancel();
													}
												})
										.setPositiveButton("Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															final DialogInterface dialog,
															final int id) {
														// The dialog is stored in pd so that the handler
														// dismisses it when the download reports success or
														// failure.
														pd = ProgressDialog.show(
																SingleAndMultipleSearch.this,
																"Working...",
																"Downloading data this may take few minutes",
																true, false);
														Thread thread = new Thread(
																SingleAndMultipleSearch.this);
														thread.start();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							}
						});
					}
				}
			});
			t.start();
		} else if (actvSearch.getText().toString().trim().length() >= 3
				&& isThreadStopped) {
			// Stops a later return to exactly three characters from starting a new query until the
			// text drops below three.
			isCheck = false;
			searchArrayList();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Filters the cached lists by case-insensitive prefix: with names "Advil" and "Adalat" and
	 * text "adv", only "Advil" and its generic name are kept; names shorter than the text are
	 * skipped. With empty lists and a finished query it reports no records.
	 */
	public void searchArrayList() {
		String currentText;
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> genericNames = new ArrayList<String>();
		if (!(medNames.isEmpty())) {

			currentText = actvSearch.getText().toString().trim();
			for (int i = 0; i < medNames.size(); i++) {
				if (medNames.get(i).length() >= currentText.length()
						&& medNames.get(i).substring(0, currentText.length())
								.toString().trim()
								.equalsIgnoreCase(currentText)) {

					names.add(medNames.get(i));
					genericNames.add(medGenericNames.get(i));

				}
			}
			setView(names, genericNames);
		} else  {
			if(isThreadStopped) {
			handler.sendEmptyMessage(4);
		}
		}
	}

	/**
	 * May run on the main thread or on the search-button worker thread; it only touches the result
	 * layout through handler messages.
	 */
	public void setView(ArrayList<String> names, ArrayList<String> genericNames) {
		if (names.size() == 0) {
			// Messages 4 and 5 show the same "No Records Found!" toast and dismiss the
			// search-button dialog.
			if(isBtnSearchCall==false)
			{
				handler.sendEmptyMessage(5);
			}
			else
			{
				handler.sendEmptyMessage(4);
			}
			
		} else {
			handler.sendEmptyMessage(6);
			for (int index = 0; index < names.size(); index++) {
				View customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.searchrow, null);

				final TextView tvMedName = (TextView) customView.findViewById(
						R.id.txtSearchMedicine);
				LinearLayout llMedList = (LinearLayout) customView.findViewById(
						R.id.llMainSearchRow);

				tvMedName.setTypeface(SplashActivity.customFont);

				// The tag always uses the "name (generic)" form, even with an empty generic name
				// such as "Aspirin ()", so the click handler can split at " (" in every case.
				if (genericNames.get(index).equalsIgnoreCase("")) {

					tvMedName.setText(names.get(index));
					tvMedName.setTag(names.get(index) + " ("
							+ genericNames.get(index) + ")");

				} else {
					tvMedName.setText(names.get(index) + " ("
							+ genericNames.get(index) + ")");
					tvMedName.setTag(names.get(index) + " ("
							+ genericNames.get(index) + ")");
				}
				// Each row gets its list position as its view id.
				llMedList.setId(index);
				llMedList.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The database lookup for the clicked row runs on a worker thread while
						// this dialog blocks input; message 3 dismisses it.
						pdForOnItemClick = ProgressDialog.show(
								SingleAndMultipleSearch.this, "Loading Data",
								"", true, false);
						new Thread(new Runnable() {

							@Override
							public void run() {
								if (searchType.equals("Single")) {

									intentOnItemClick = new Intent(
											SingleAndMultipleSearch.this,
											SingleSearchContinue.class);
									bOnItemClick = new Bundle();
									String nameWithGenericname = tvMedName
											.getTag().toString().trim();
									// Splits the tag at the first " (": "Advil (ibuprofen)" gives
									// name "Advil" and generic name " (ibuprofen)", with the
									// leading space and parenthesis kept.
									String name = nameWithGenericname
											.substring(0, nameWithGenericname
													.indexOf(" ("));
									String genericName = nameWithGenericname
											.substring(nameWithGenericname
													.indexOf(" ("));

									// Column 0 of the first row of this cursor is taken as the
									// medication id passed to the next screen.
									cOnItemClick = dbAdapter.getMedId(name
											.trim());
									String id = cOnItemClick.getString(0)
											.toString().trim();
									bOnItemClick.putString("MED_ID", id);
									bOnItemClick.putString("genericname",
											genericName);
									bOnItemClick
											.putString(
													"displaytext",
													tvMedName.getText()
															.toString().trim());

								} else {
									// Same lookup as the single branch, but the chosen medication
									// is passed to the multiple-search screen.
									intentOnItemClick = new Intent(
											SingleAndMultipleSearch.this,
											MultipleSearchContinue.class);
									bOnItemClick = new Bundle();
									String nameWithGenericname = tvMedName
											.getTag().toString().trim();
									String name = nameWithGenericname
											.substring(0, nameWithGenericname
													.indexOf(" ("));
									String genericName = nameWithGenericname
											.substring(nameWithGenericname
													.indexOf(" ("));

									cOnItemClick = dbAdapter.getMedId(name
											.trim());

									String id = cOnItemClick.getString(0)
											.toString().trim();
									bOnItemClick.putString("MED_ID", id);
									bOnItemClick.putString("genericname",
											genericName);
									bOnItemClick
											.putString(
													"displaytext",
													tvMedName.getText()
															.toString().trim());

								}
								// Sent only after intentOnItemClick, bOnItemClick and cOnItemClick
								// are all set, because message 3 reads them.
								handler.sendEmptyMessage(3);
							}
						}).start();

					}
				});

				// Rows are built here but added to the layout by message 7, one message per row,
				// in list order.
				Message msg = new Message();
				msg.obj = customView;
				msg.what = 7;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returning true consumes each touch, so buttons act on ACTION_UP only and their pressed
	 * background is set on ACTION_DOWN.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.btnSearch:

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btnSearch.setBackgroundResource(R.drawable.searh);
				break;
			case MotionEvent.ACTION_UP:
				btnSearch.setBackgroundResource(R.drawable.searh);
				// This check uses the untrimmed text, so three characters including spaces pass
				// it.
				if(actvSearch.getText().toString().length() > 2)
				{
					isBtnSearchCall=true;
					pdSearchButton= ProgressDialog.show(SingleAndMultipleSearch.this, "", "Loading Records please wait....");
					// Filtering starts only once the current query has finished; otherwise the
					// progress dialog stays until a later message dismisses it.
					if(isThreadStopped)
					{
					new Thread(new Runnable() {

						@Override
						public void run() {
							searchArrayList();

						}
					}).start();
					}
				}
				else
				{
					Toast.makeText(this, "Please Enter atleast 3 characters to begin search!", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			break;
		case R.id.btnBackforsinglesearchmedication:

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btnBack.setBackgroundResource(R.drawable.back);
				break;
			case MotionEvent.ACTION_UP:
				btnBack.setBackgroundResource(R.drawable.backbtn);
				onBackPressed();
			default:
				break;
			}

			break;
		case R.id.btnYourListforsinglesearchmedication:

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btnYourList.setBackgroundResource(R.drawable.yourlistbtn1);
				break;
			case MotionEvent.ACTION_UP:
				btnYourList.setBackgroundResource(R.drawable.yourlistbtn);
				Intent intent = new Intent(SingleAndMultipleSearch.this,
						YourList.class);
				startActivity(intent);
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
		return true;
	}
}
