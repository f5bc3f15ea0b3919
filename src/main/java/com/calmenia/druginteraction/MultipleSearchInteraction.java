/*
 * Shows the drug interactions for one medication selection and lets the user save it under a name,
 * rename it, or email it. onCreate reads the codes and routed medication id from the intent extras
 * and checks the local saved list to choose the title and the button mode. It then shows a
 * progress dialog and starts a background thread that queries the interactions and posts to
 * mHandler. mHandler builds one expandable row per result through setView, and setView also fills
 * mailText. onTouch runs the back, title, save or rename, and send actions on finger release, and
 * the send action relies on mailText already being filled.
 */
package com.calmenia.druginteraction;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import java.util.StringTokenizer;

public class MultipleSearchInteraction extends MenuInflate implements OnTouchListener {
	Cursor cSearchResult;
	TextView txtSearch;
	Button btnAddtoSaved,btnSend;
	DBAdapter dbAdapter;
	DBAdapterLocal dbAdapterLocal;
	StringTokenizer strTokenRoutedMedId;
	Button btnBack;
	String ddiCodexes,route_med_id;
	Bundle bundle;
	ArrayList<String> mailText;
	/**
	 * Title currently shown in txtSearch; it is the saved custom name if one exists, otherwise the
	 * generated name, and it is reused as the email subject.
	 */
	String nameMain;
	String codexes;
	/**
	 * Dialog id passed to showDialog, matched in onCreateDialog and dismissed by mHandler once the
	 * rows are built.
	 */
	public final int LOADING_DIALOG = 1;
	LinearLayout llSingleInteraction;
	/**
	 * True when this selection's generated name already exists in the local saved list; it
	 * switches the save button between adding and renaming.
	 */
	Boolean isRenameEnabled=false;
	/**
	 * Menu id handed to MenuInflate by the no-argument constructor.
	 */
	static int defaultMenuId=R.id.txtInteractionInfo;
	public MultipleSearchInteraction() {
		super(defaultMenuId);
		
	}

	public MultipleSearchInteraction(int menuId) {
		super(menuId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_medication_interaction_continue);
		txtSearch = (TextView) findViewById(R.id.txtInteractionSearchName);
		llSingleInteraction =(LinearLayout) findViewById(R.id.llSingleInteractionforsinglemedicationinteraction);
		btnAddtoSaved=(Button) findViewById(R.id.btnInteractionAddtoSave);
		btnSend =(Button) findViewById(R.id.btnInteractionSend);
		
		
		btnBack =(Button) findViewById(R.id.btnBackforsinglemedicationinteractioncontinue);
		txtSearch.setTypeface(SplashActivity.customFont);
		btnAddtoSaved.setOnTouchListener(this);
		btnSend.setOnTouchListener(this);
		btnBack.setOnTouchListener(this);
		txtSearch.setOnTouchListener(this);
		mailText=new ArrayList<String>();
		dbAdapter = new DBAdapter(this);
		dbAdapterLocal = new DBAdapterLocal(this);
		
		bundle = getIntent().getExtras();
		// finalvalues holds the interaction codes queried by the loader thread, and routed_med_id
		// keys both the generated name and the saved record.
		ddiCodexes = bundle.getString("finalvalues");
		route_med_id= bundle.getString("routed_med_id");
		
			dbAdapter.open();
			dbAdapterLocal.open();
			String name =dbAdapter.getNameToSave(route_med_id);
			
			String rename="";
			Cursor c=dbAdapterLocal.getSavedList();
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				// Column 0 of the saved list holds the generated name and column 2 the display
				// name; matching trims both sides and ignores case, so " Aspirin " matches
				// "aspirin".
				if(name.toString().trim().equalsIgnoreCase(c.getString(0).toString().trim())){
					btnAddtoSaved.setBackgroundResource(R.drawable.rename);
					isRenameEnabled=true;
					rename = c.getString(2);
					break;
				}
				c.moveToNext();
			}
			c.close();
			dbAdapterLocal.close();
			// Fresh adapter instances replace the closed ones, so the loader thread and the touch
			// handlers can open them again.
			dbAdapterLocal=new DBAdapterLocal(this);
			dbAdapter = new DBAdapter(this);
			
			// A saved display name wins over the generated name for the title.
			if(isRenameEnabled){
				txtSearch.setText(rename);
				nameMain =rename;
			}else{
			dbAdapter.open();
			name =dbAdapter.getNameToSave(route_med_id);
			txtSearch.setText(name);
			nameMain=name;
			dbAdapter.close();
			}
		// --------- progress dialog ---------------
		showDialog(LOADING_DIALOG);
		// The query runs off the UI thread, and the result is handed back through mHandler so that
		// views are built on the main thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// populating List view
				dbAdapter.open();
				cSearchResult = dbAdapter.getInteractionDetail(ddiCodexes);
				startManagingCursor(cSearchResult);
				mHandler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case LOADING_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
			// Not cancelable, so the dialog stays up until mHandler dismisses it after the rows
			// exist.
			pd.setCancelable(false);
			dialog = pd;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; the message content is ignored, and any message triggers setView.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setView(cSearchResult);
			dismissDialog(LOADING_DIALOG);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cSearchResult != null) {
			cSearchResult.close();
		}
		if (dbAdapter != null) {
			dbAdapter.close();
		}
		if (dbAdapterLocal != null) {
			dbAdapterLocal.close();
		}
	}

	/**
	 * For each interaction row, column 0 is the medicine name and column 1 keys its monographs. A
	 * row is inflated, the monograph titles are gathered, and one mail entry is added per row, so
	 * mailText ends up matching the cursor count.
	 */
	public void setView(Cursor c) {
		// Clearing stops entries from an earlier call from piling up ahead of this call's entries.
		mailText.clear();
		DBAdapter dba=new DBAdapter(this);
		c.moveToFirst();
		dba.open();
		for (int i = 0; i < c.getCount(); i++) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater
					.inflate(R.layout.interactionrow, null);
			// ----------getting interaction row ref------------------
			final TextView txtMedicineName = (TextView) customView
					.findViewById(R.id.txtInteractionMedicine);
			txtMedicineName.setTypeface(SplashActivity.customFont);
			LinearLayout llViewInteractionDetail = (LinearLayout) customView
					.findViewById(R.id.llInteractionDetail);
			// A separate DBAdapter opened once for the loop serves these monograph lookups and is
			// closed after the last row.
			final Cursor c1=dba.getMonographDetails(c.getString(1).toString().trim());
			final StringBuffer sb=new StringBuffer();
			c1.moveToFirst();
			for (int j = 0; j < c1.getCount(); j++) {
				// A null title still appends a newline, so a null title adds a blank line instead
				// of being skipped.
				if(!c1.isNull(0)){
				// The label prefix is removed, so "MONOGRAPH TITLE: Warfarin" becomes "Warfarin".
				String monoTitle=c1.getString(0).toString().trim().replace("MONOGRAPH TITLE:", "");
					sb.append(monoTitle.trim()+"\n");
				}
				else
				sb.append("\n");
				c1.moveToNext();
			}
			c1.close();
			final TextView tvMonoGraphDetail=(TextView)(customView
					.findViewById(R.id.tvMonoGraphDetailforinteractionrow));
			tvMonoGraphDetail.setTypeface(SplashActivity.customFont);
			final ScrollView svMnoGraphDetail=(ScrollView)customView.findViewById(R.id.svMonoGraphDetail);
			final ImageView ivArrow =(ImageView) customView.findViewById(R.id.ivarrowforinteractionrow);
			// The row container and its scroll view both carry the index i, so the click check
			// below matches only the row's own scroll view.
			llViewInteractionDetail.setTag(i);
			txtMedicineName.setTag(i);
			svMnoGraphDetail.setTag(i);

			
			
			txtMedicineName.setText(c.getString(0));
			// Example entry: medicine "X" with titles A and B gives "X\n\nA\nB".
			mailText.add(c.getString(0).toString().trim()+"\n"+"\n"+sb.toString().trim());
			llViewInteractionDetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The first click on a collapsed row shows the text and a down arrow, and the
					// next click hides it and restores the right arrow.
					if(v.getTag().equals(svMnoGraphDetail.getTag())){
						// The monograph text is set only when the row is expanded.
						if(svMnoGraphDetail.getVisibility()==View.GONE){
							svMnoGraphDetail.setVisibility(View.VISIBLE);
							tvMonoGraphDetail.setText(sb.toString());
							ivArrow.setImageResource(R.drawable.right_down);
						}
						else{
							ivArrow.setImageResource(R.drawable.right);
							svMnoGraphDetail.setVisibility(View.GONE);
						}
					}
				}
			});
			llSingleInteraction.addView(customView);
			c.moveToNext();
		}
		dba.close();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		/**
		 * if its first time it will be added to favorite list and hence icon
		 * need to be changed to RENAME at that time isRenameEnabled flag is set
		 * to true
		 */
		switch (v.getId()) {
		// Pressing shows the pressed image, and releasing restores the normal image and navigates
		// back.
		case R.id.btnBackforsinglemedicationinteractioncontinue:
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

		case R.id.txtInteractionSearchName:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Releasing on the title opens a dialog that only displays the full current title
				// until OK is pressed.
				final Dialog dialog=new Dialog(this);
				dialog.setContentView(R.layout.interactionnamedialog);
				dialog.setTitle("Your List");
				TextView tvTitle=(TextView) dialog.findViewById(R.id.tvInteractionTitleforinteractionnamedialog);
				Button btnOk=(Button) dialog.findViewById(R.id.btnOkforinteractionnamedialog);
				tvTitle.setText(txtSearch.getText().toString().trim());
				btnOk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;

			default:
				break;
			}
		break;
		
		case R.id.btnInteractionAddtoSave:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				dbAdapter.open();
				dbAdapterLocal.open();
				try {
					// First use: the generated name is inserted into the saved list unless it is
					// already there, ignoring case. The button turns to rename in either case.
					if (!isRenameEnabled) {
						btnAddtoSaved.setBackgroundResource(R.drawable.rename);
						isRenameEnabled = true;
						String name = dbAdapter.getNameToSave(route_med_id);
						Boolean isDuplicateRecord = false;
						Cursor c = dbAdapterLocal.getSavedList();
						c.moveToFirst();
						for (int i = 0; i < c.getCount(); i++) {
							if (name.toString().trim()
									.equalsIgnoreCase(c.getString(0).toString().trim())) {
								Toast.makeText(this, "Record already exists",
										Toast.LENGTH_LONG).show();
								isDuplicateRecord = true;
								break;
							}
							c.moveToNext();
						}
						c.close();
						if (!isDuplicateRecord) {
							// An insert result other than -1 counts as success, and only then is
							// the success toast shown.
							if (dbAdapterLocal.insertSavedSearch(name, route_med_id) != -1) {
								Toast.makeText(this, name+ " successfully added to your list",
										Toast.LENGTH_LONG).show();
							}
						}
						dbAdapterLocal.close();
					} else {
						// Rename mode: a dialog asks for a new display name.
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

							@Override
							public void onClick(View v) {
								// check for zero length validation ........
								if (etNewName.getText().length() != 0) {
									boolean allowRename = true;
									String name =dbAdapter.getNameToSave(route_med_id);
									dbAdapterLocal.open();
									Cursor c = dbAdapterLocal.getSavedList();
									c.moveToFirst();
									for (int i = 0; i < c.getCount(); i++) {
										// The new name is compared exactly, with case kept,
										// against column 2 of every saved row, and any match
										// blocks the rename.
										if (etNewName.getText().toString().trim().equals(c.getString(2))) {
											allowRename = false;
										}
										c.moveToNext();
									}
									c.close();
									if (allowRename) {
										// The record is found by its generated name; a result of 0
										// means no row changed, so the button goes back to add
										// mode.
										int j = dbAdapterLocal.rename(etNewName.getText().toString().trim(),name);
										if (j != 0) {
											txtSearch.setText(etNewName.getText().toString());
											nameMain=etNewName.getText().toString();
											Toast.makeText(MultipleSearchInteraction.this, "Search renamed successfully",Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(MultipleSearchInteraction.this,"Error renaming the search",Toast.LENGTH_LONG).show();
											btnAddtoSaved.setBackgroundResource(R.drawable.addsaved);
											isRenameEnabled = false;
										}
									} else {
										Toast.makeText(
												MultipleSearchInteraction.this,
												"Sory... Duplicate Entry Exists !!! Please choose another name",
												Toast.LENGTH_LONG).show();
									}
									dialog.dismiss();
								} else {
									Toast.makeText(
											MultipleSearchInteraction.this,
											"Enter valid name", Toast.LENGTH_LONG).show();
								}
							}
						});
						btnCancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				} catch (Exception e) {
					// Any exception from the save or rename path is logged and shown to the user
					// as "Record already exists".
					e.printStackTrace();
					Toast.makeText(this, "Record already exists",
							Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.btnInteractionSend:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				StringBuffer strBuffer=new StringBuffer();
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Interaction for "+nameMain+"\n\n");
				strBuffer.append("Interaction for "+nameMain+"\n\n");
				cSearchResult.moveToFirst();
				// Each result row adds its prebuilt mailText entry, so setView must have run
				// before sending.
				for(int i=0;i<cSearchResult.getCount();i++){
					strBuffer.append(mailText.get(i)+"\n"+"\n");
					cSearchResult.moveToNext();
				}
				emailIntent.putExtra(Intent.EXTRA_TEXT,strBuffer.toString());
				// A chooser lets the user pick any app that handles the plain-text send intent.
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				break;

			default:
				break;
			}
		default:
			break;
		}
		return true;
	}
}
