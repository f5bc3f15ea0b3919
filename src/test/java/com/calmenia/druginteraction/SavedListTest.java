/*
 * Robolectric test of saved searches: it saves one single-drug search and one two-drug search,
 * then reopens each one from SavedList and checks the interaction rows it shows. A third entry is
 * written straight into the database with a drug pair that has no interaction. Opening that entry
 * must give only a toast. Deleting in edit mode must remove exactly one row.
 */
package com.calmenia.druginteraction;

import static com.calmenia.druginteraction.MultipleSearchTest.populated;
import static com.calmenia.druginteraction.MultipleSearchTest.text;
import static com.calmenia.druginteraction.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedListTest {

	@Test
	public void savedSearchesReopenAndDelete() {
		database();
		// Tapping save on a single-drug interaction screen stores it under the drug name without
		// its generic part.
		tap(DrugDatabaseTest.interactions("131", "Zocor 20 mg oral tablet (simvastatin)").findViewById(R.id.btnInteractionAddtoSave));
		tap(open(MultipleSearchInteraction.class, new Intent(RuntimeEnvironment.getApplication(), MultipleSearchInteraction.class)
				.putExtra("finalvalues", "'31800'").putExtra("routed_med_id", "'101','141'"))
				.findViewById(R.id.btnInteractionAddtoSave));

		SavedList saved = open(SavedList.class);
		ListView list = populated(saved, R.id.lsvSaveSearchesList);
		// Rows follow the order of saving, so the single search comes first.
		assertEquals(2, list.getCount());
		assertEquals("Zocor 20 mg oral tablet", text(list.getChildAt(0), R.id.txtYourListMedicine));
		assertEquals("Coumadin 5 mg oral tablet + Biaxin 500 mg oral tablet", text(list.getChildAt(1), R.id.txtYourListMedicine));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// Opening a saved single search restarts its interaction screen, which loads its rows off
		// the main thread.
		SingleSearchInteraction single = follow(saved, SingleSearchInteraction.class);
		LinearLayout rows = (LinearLayout) single.findViewById(R.id.llSingleInteractionforsinglemedicationinteraction);
		waitUntil(() -> rows.getChildCount() > 0);
		assertEquals("Biaxin 500 mg oral tablet;", DrugDatabaseTest.rows(rows));

		list.performItemClick(list.getChildAt(1), 1, 1);
		MultipleSearchInteraction multiple = follow(saved, MultipleSearchInteraction.class);
		LinearLayout multipleRows = (LinearLayout) multiple.findViewById(R.id.llSingleInteractionforsinglemedicationinteraction);
		waitUntil(() -> multipleRows.getChildCount() > 0);
		assertEquals("Clarithromycin / Warfarin: raised warfarin levels;", DrugDatabaseTest.rows(multipleRows));

		// a saved list whose drugs no longer interact opens nothing
		new DBAdapterLocal(saved).open().insertSavedSearch("Tylenol 500 mg oral tablet + Zocor 20 mg oral tablet", "'151','131'");
		saved = open(SavedList.class);
		list = populated(saved, R.id.lsvSaveSearchesList);
		list.performItemClick(list.getChildAt(2), 2, 2);
		waitUntil(() -> "No Interactions Found".equals(toast()));
		// When nothing interacts, no screen is started, only the toast appears.
		assertNull(shadowOf(saved).getNextStartedActivity());

		tap(saved.findViewById(R.id.btnSavedSearchesEdit));
		list = populated(saved, R.id.lsvSaveSearchesList);
		// The first row, the Zocor search, is the one deleted.
		list.getChildAt(0).findViewById(R.id.btnYourListDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		list = populated(saved, R.id.lsvSaveSearchesList);
		// Three rows minus one leaves two, and the multiple search moves up to row 0.
		assertEquals(2, list.getCount());
		assertEquals("Coumadin 5 mg oral tablet + Biaxin 500 mg oral tablet", text(list.getChildAt(0), R.id.txtYourListMedicine));
	}
}
