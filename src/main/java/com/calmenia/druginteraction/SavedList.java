/*
 * Lists saved entries from the local database and, when an entry is tapped, decides on a
 * background thread which screen to open. An id list with one comma-separated token goes to
 * SingleSearchInteraction. With several tokens the master database is queried, and codex pairs
 * whose values sum to a fixed total are sent to MultipleSearchInteraction. The worker thread and
 * mHandler share the intent field: the thread sets it, then sends a message so the handler starts
 * it, or shows a toast, and closes the loading dialog. The Edit button switches the list between
 * the plain and editable adapters.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This SavedList displays the saved lists
 */
public class SavedList extends MenuInflate implements AdapterView.OnItemClickListener,
        View.OnTouchListener {

    /**
     * Handed to MenuInflate by the no-argument constructor, which is the one the system uses to
     * create the activity.
     */
    static int defaultMenuId = R.id.btnBackforsavedsearches;

    // Widgets
    Button btnEdit, btnBack;
    ListView lsvYourList;

    // Loader image
    public final int LOADING_DIALOG = 1;

    // Master Database class
    DBAdapter dbAdapter;

    // Master Cursor
    Cursor cSearchResult;

    // Local Database class
    DBAdapterLocal dbAdapterLocal;

    // Other
    boolean flagEdit;

    // List
    StringBuffer routedMedIds;

    // Adapter
    SavedSearchAdapter searchResultAdapter;
    EditSavedListAdapter editListAdapter;

    // Intent
    Intent intent;
    // Rename varible, If Rename variable is false then it is not renamed
    boolean isRenameEnabled = false;
    // String
    String medNameId;

    public SavedList() {
        super(defaultMenuId);
    }

    public SavedList(int menuId) {
        super(menuId);
    }

    // This method is used to create widgets
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_searches);
        // Object identification
        dbAdapter = new DBAdapter(this);
        dbAdapterLocal = new DBAdapterLocal(this);

        lsvYourList = (ListView) findViewById(R.id.lsvSaveSearchesList);

        btnEdit = (Button) findViewById(R.id.btnSavedSearchesEdit);
        btnBack = (Button) findViewById(R.id.btnBackforsavedsearches);

        // Listener
        btnEdit.setOnTouchListener(this);
        btnBack.setOnTouchListener(this);

        // True means the plain list is showing and the next Edit release switches to the editable
        // adapter.
        flagEdit = true;// used in edit method

        routedMedIds = new StringBuffer();

        // The local database stays open for the activity's life and is closed in onDestroy.
        dbAdapterLocal.open();

        cSearchResult = dbAdapterLocal.getSavedList();

        // startManagingCursor ties the cursor to the activity lifecycle, so it is deactivated and
        // requeried along with the activity.
        startManagingCursor(cSearchResult);

        // Adapter
        searchResultAdapter = new SavedSearchAdapter(SavedList.this,
                cSearchResult);
        // Adding to list
        lsvYourList.setAdapter(searchResultAdapter);
        // setting listener
        lsvYourList.setOnItemClickListener(this);
    }

    // Displaying a dialog box (Loading Dailog)
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case LOADING_DIALOG:
                ProgressDialog pd = new ProgressDialog(SavedList.this);
                // Cannot be cancelled, so it stays up until the handler dismisses it.
                pd.setCancelable(false);
                dialog = pd;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    // Click event for listview
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
                            long id) {

        // Display progress bar
        showDialog(LOADING_DIALOG);
        final int pos = position;
        // Starting new thread
        new Thread(new Runnable() {
            public void run() {
                // stays null when no screen is to open
                intent = null;
                // Fresh cursor queried on the worker thread; column 0 becomes actualName, column 1
                // holds the comma-separated ids, and column 2 is compared with column 0.
                cSearchResult = dbAdapterLocal.getSavedList();
                cSearchResult.moveToPosition(pos);
                String routedMedId = cSearchResult.getString(1);
                String actualName = cSearchResult.getString(0);
                // Rename flag is true when column 2, trimmed, differs from column 0 ignoring case.
                // Example: column 0 Pain list and column 2 pain list with a trailing space compare
                // equal, so the flag is false.
                if (actualName.equalsIgnoreCase(cSearchResult.getString(2).toString().trim())) {
                    isRenameEnabled = false;
                } else {
                    isRenameEnabled = true;
                }
                // Closed once the values are copied out; the cursor the list adapter holds is a
                // different object and stays open.
                cSearchResult.close();
                // Tokens are counted on commas; a string with no tokens, such as two commas alone,
                // matches neither branch and leaves intent null.
                StringTokenizer st = new StringTokenizer(routedMedId, ",");
                // Creating object for master database
                dbAdapter.open();
                if (st.countTokens() > 1) {
                    // if the medicines are more than one
                    ArrayList<String[]> allRecords = dbAdapter
                            .getInteraction(routedMedId);
                    ArrayList<String> interactingCodexes = new ArrayList<String>();
                    StringBuffer finalRecords = new StringBuffer();

                    if (allRecords != null && allRecords.size() > 0) {
                        // Getting all the drugs total with ddicodex
                        int totalDrugsWithDDiCodex = allRecords.size();

                        // Each pair of different records is compared once (secIndex starts above
                        // mainIndex), and every codex of one record against every codex of the
                        // other. Example: records [12000] and [20000, 5] give 12000 + 20000 =
                        // 32000, so 20000 is added, while 12000 + 5 is not. Only the second codex
                        // of a matching pair is kept, and duplicates stay in the list.
                        for (int mainIndex = 0; mainIndex < totalDrugsWithDDiCodex; mainIndex++) {
                            String[] mainArray = allRecords.get(mainIndex);
                            for (int secIndex = mainIndex + 1; secIndex < totalDrugsWithDDiCodex; secIndex++) {
                                String[] secArray = allRecords.get(secIndex);

                                for (String firstDDICODEX : mainArray) {
                                    for (String secondDDICODEX : secArray) {
                                        if (Integer.parseInt(firstDDICODEX)
                                                + Integer.parseInt(secondDDICODEX) == 32000) {
                                            interactingCodexes.add(secondDDICODEX);
                                        }
                                    }
                                }
                            }
                        }

                        // With no matching pair, intent stays null and the handler shows the
                        // no-interactions toast.
                        if (interactingCodexes.size() > 0) {

                            intent = new Intent(SavedList.this,
                                    MultipleSearchInteraction.class);
                            // Creating string for passing multiple values
                            for (int i = 0; i < interactingCodexes.size(); i++) {
                                if (i == interactingCodexes.size() - 1)
                                    finalRecords.append("'"
                                            + interactingCodexes.get(i).toString().trim()
                                            + "'");
                                else
                                    finalRecords.append("'"
                                            + interactingCodexes.get(i).toString().trim()
                                            + "', ");
                            }
                            // Storing in bundle
                            Bundle b = new Bundle();
                            // Keys for the multiple screen are lower case; the single-medicine
                            // branch below uses upper-case keys for its id and name.
                            b.putString("finalvalues", finalRecords
                                    .toString().trim());

                            b.putString("routed_med_id", routedMedId);
                            b.putBoolean("rename", isRenameEnabled);
                            intent.putExtras(b);
                        }
                    }
                } else if (st.countTokens() == 1) {

                    // Single Search (means total medicines are one)
                    intent = new Intent(SavedList.this,
                            SingleSearchInteraction.class);
                    // For passing to next page
                    Bundle b = new Bundle();
                    b.putString("ROUTED_MED_ID", routedMedId);
                    b.putString("SEARCH_INTERACTION_NAME", actualName);
                    b.putBoolean("rename", isRenameEnabled);

                    intent.putExtras(b);

                }
                // Sent only after intent is assigned; mHandler runs on the looper of the thread
                // that created the activity, so the UI work happens there.
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    // Handler that opens the prepared screen, or says there is none, and hides the loading dialog
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (intent != null)
                startActivity(intent);
            else
                Toast.makeText(SavedList.this, "No Interactions Found", Toast.LENGTH_LONG).show();
            // Dismissed in both outcomes, after any startActivity call.
            dismissDialog(LOADING_DIALOG);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the open in onCreate.
        dbAdapterLocal.close();
    }

    // Touch Event
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            // Back
            case R.id.btnBackforsavedsearches:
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
            // Toggles between edit mode and normal list
            case R.id.btnSavedSearchesEdit:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Down shows the pressed image for the current mode; up shows the image
                        // for the mode being entered.
                        if (flagEdit)
                            btnEdit.setBackgroundResource(R.drawable.edit);
                        else
                            btnEdit.setBackgroundResource(R.drawable.done);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Each switch queries a new cursor and builds a new adapter rather than
                        // reusing the previous one, so the list reflects the saved entries at that
                        // moment.
                        if (flagEdit) {
                            btnEdit.setBackgroundResource(R.drawable.done_red);
                            cSearchResult = dbAdapterLocal.getSavedList();
                            startManagingCursor(cSearchResult);
                            editListAdapter = new EditSavedListAdapter(this, cSearchResult, lsvYourList);
                            lsvYourList.setAdapter(editListAdapter);
                        } else {
                            btnEdit.setBackgroundResource(R.drawable.edit_red);
                            cSearchResult = dbAdapterLocal.getSavedList();
                            startManagingCursor(cSearchResult);
                            searchResultAdapter = new SavedSearchAdapter(this, cSearchResult);
                            lsvYourList.setAdapter(searchResultAdapter);
                        }
                        // Toggled after the swap, so false means the editable list is showing.
                        flagEdit = !flagEdit;
                        break;
                }
                break;
        }
        // Returns true so the touch is consumed and only these handlers react.
        return true;
    }

}
