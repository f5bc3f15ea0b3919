/*
 * Robolectric tests for the multiple-drug flow: building Your List from searches, reviewing the
 * interactions among its drugs, deleting a drug from it, and saving, renaming and sending an
 * interaction screen. Your List's state is the pair of static lists Util.routedMedId and
 * Util.routedMedIdDesc, which hold ids and descriptions in parallel and in the order the drugs
 * were added. Some tests fill these lists directly so they can skip the search screens. The
 * helpers populated, text, add, rename and saveRenameAndSend open and read screens through
 * Screens, and SavedListTest reuses populated and text.
 */
package com.calmenia.druginteraction;

import static com.calmenia.druginteraction.DrugDatabaseTest.rows;
import static com.calmenia.druginteraction.DrugDatabaseTest.typeSlowly;
import static com.calmenia.druginteraction.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MultipleSearchTest {

	@Before
	public void emptyList() {
		// Both lists are emptied so that each test starts from an empty Your List, and the ids and
		// descriptions stay aligned index by index.
		Util.routedMedId.clear();
		Util.routedMedIdDesc.clear();
		// This reloads the drug database as on a first start, so every search and interaction
		// lookup below runs against the same data.
		database();
	}

	static ListView populated(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		// A ListView under Robolectric has no child rows until its items are populated from the
		// adapter, so getChildAt would give null without this call.
		shadowOf(list).populateItems();
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Searches in multiple mode and adds the first form of the first name found; returns Your List. */
	static YourList add(SingleAndMultipleSearch search, String letters, boolean withImage) {
		// The name list fills in as letters are typed, and its first child is the first name
		// found.
		typeSlowly(search, letters);
		((LinearLayout) search.findViewById(R.id.llSearchMedicationList)).getChildAt(0).performClick();
		MultipleSearchContinue forms = follow(search, MultipleSearchContinue.class);
		View row = populated(forms, R.id.lsvSearchMedicationAction).getChildAt(0);
		// Both the image button and a tap on the row add the drug, so the boolean lets each caller
		// cover one of the two paths.
		row.findViewById(withImage ? R.id.btnMultiSearchAdd : R.id.llmultiplesearchrow).performClick();
		String name = text(row, R.id.txtSearchMedicine);
		assertEquals(name + " successfully added to your list", toast());
		// A successful add also starts Your List, and follow consumes that intent.
		YourList yourList = follow(forms, YourList.class);
		// Tapping the same row again must be refused with the "already present" toast.
		row.findViewById(R.id.llmultiplesearchrow).performClick();
		assertEquals(name + " already present in your list", toast());
		// The refused add still starts Your List, and this call consumes that intent so later
		// started() checks see only newer activities.
		started(forms, YourList.class);
		return yourList;
	}

	@Test
	public void yourListReviewsTheInteractionsOfItsDrugs() {
		SearchMain main = open(SearchMain.class);
		main.findViewById(R.id.btnSearchMultipleMedication).performClick();
		SingleAndMultipleSearch search = open(SingleAndMultipleSearch.class, started(main, SingleAndMultipleSearch.class));
		// In multiple mode the search screen shows a button for reaching Your List.
		assertEquals(View.VISIBLE, search.findViewById(R.id.btnYourListforsinglesearchmedication).getVisibility());
		YourList yourList = add(search, "Cou", false);
		tap(yourList.findViewById(R.id.btnAddAnotherMedicationforYourList));
		Intent another = started(yourList, SingleAndMultipleSearch.class);
		// "Add another medication" reopens the search with SEARCH set to "Multiple", so the second
		// drug is added to the same list.
		assertEquals("Multiple", another.getStringExtra("SEARCH"));
		yourList = add(open(SingleAndMultipleSearch.class, another), "Bia", true);

		ListView list = populated(yourList, R.id.lsvYourList);
		// Rows keep the order of adding: Coumadin was added first, so it is row 0.
		assertEquals("Coumadin 5 mg oral tablet (warfarin)", text(list.getChildAt(0), R.id.txtYourListMedicineforyourlistfinal));
		assertEquals("Biaxin 500 mg oral tablet (clarithromycin)", text(list.getChildAt(1), R.id.txtYourListMedicineforyourlistfinal));
		tap(yourList.findViewById(R.id.btnReviewInteraction));
		MultipleSearchInteraction interaction = open(MultipleSearchInteraction.class, started(yourList, MultipleSearchInteraction.class));
		assertEquals("Interactions Found", toast());
		// The header joins the drugs' names with " + " and drops the generic name in parentheses.
		assertEquals("Coumadin 5 mg oral tablet + Biaxin 500 mg oral tablet",
				text(interaction.getWindow().getDecorView(), R.id.txtInteractionSearchName));
		LinearLayout rows = (LinearLayout) interaction.findViewById(R.id.llSingleInteractionforsinglemedicationinteraction);
		// The interaction rows arrive after work off the main thread, so the test polls instead of
		// idling once.
		waitUntil(() -> rows.getChildCount() > 0);
		assertEquals("Clarithromycin / Warfarin: raised warfarin levels;", rows(rows));
		// With a single interaction row, the "tap to load more" bar stays hidden.
		assertEquals(View.GONE, interaction.findViewById(R.id.llTapToLoadMoreRecords).getVisibility());
		rows.getChildAt(0).findViewById(R.id.llInteractionDetail).performClick();
		// Tapping a row expands its detail, which repeats the summary and adds the severity line.
		assertEquals("Clarithromycin / Warfarin: raised warfarin levels\nSeverity: moderate\n",
				text(rows.getChildAt(0), R.id.tvMonoGraphDetailforinteractionrow));
	}

	@Test
	public void yourListFindsEveryInteractingPairOrNone() {
		Util.routedMedIdDesc.addAll(Arrays.asList("Coumadin 5 mg oral tablet (warfarin)", "Biaxin 500 mg oral tablet (clarithromycin)",
				"Zocor 20 mg oral tablet (simvastatin)"));
		Util.routedMedId.addAll(Arrays.asList("101", "141", "131"));
		YourList yourList = open(YourList.class);
		tap(yourList.findViewById(R.id.btnReviewInteraction));
		Intent found = started(yourList, MultipleSearchInteraction.class);
		// For the three seeded drugs, finalvalues carries the two interaction ids that were found,
		// quoted and separated by ", ". routed_med_id lists every drug id in list order and is
		// separated by "," with no space.
		assertEquals("'31800', '300'", found.getStringExtra("finalvalues"));
		assertEquals("'101','141','131'", found.getStringExtra("routed_med_id"));

		// Removing the first two entries leaves Zocor and Tylenol, a pair with no interaction.
		Util.routedMedIdDesc.subList(0, 2).clear();
		Util.routedMedId.subList(0, 2).clear();
		Util.routedMedIdDesc.add("Tylenol 500 mg oral tablet (acetaminophen)");
		Util.routedMedId.add("151");
		tap(yourList.findViewById(R.id.btnReviewInteraction));
		// With no interaction found, only a toast appears, and it comes after the background
		// lookup ends, so the test waits for it.
		waitUntil(() -> "No Interactions Found".equals(toast()));
	}

	@Test
	public void yourListEditDeletesADrugAfterConfirming() {
		Util.routedMedIdDesc.addAll(Arrays.asList("Zocor 20 mg oral tablet (simvastatin)", "Tylenol 500 mg oral tablet (acetaminophen)"));
		Util.routedMedId.addAll(Arrays.asList("131", "151"));
		YourList yourList = open(YourList.class);
		// Edit mode gives each row a delete button.
		tap(yourList.findViewById(R.id.btnYourListEdit));
		ListView list = populated(yourList, R.id.lsvYourList);
		list.getChildAt(0).findViewById(R.id.btnYourListDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation message names the drug's full description and ends with " ? ".
		assertEquals("Do you want to delete Zocor 20 mg oral tablet (simvastatin) ? ", shadowOf(confirm).getMessage().toString());
		// Cancelling leaves both drugs in the list.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, Util.routedMedId.size());
		list.getChildAt(0).findViewById(R.id.btnYourListDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the deletion and the list refresh run before the lists are checked.
		idle();
		assertEquals(Arrays.asList("151"), Util.routedMedId);
		assertEquals(1, populated(yourList, R.id.lsvYourList).getCount());
		tap(yourList.findViewById(R.id.btnYourListEdit));
		// A second tap on Edit leaves the list backed by a YourListAdapter.
		assertTrue(populated(yourList, R.id.lsvYourList).getAdapter() instanceof YourListAdapter);
	}

	static String header(Activity screen) {
		return text(screen.getWindow().getDecorView(), R.id.txtInteractionSearchName);
	}

	static void rename(Activity screen, String title) {
		// Once a search is saved, this same button renames it, so rename only works on a screen
		// that has already been saved.
		tap(screen.findViewById(R.id.btnInteractionAddtoSave));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etNewSearchName)).setText(title);
		dialog.findViewById(R.id.btnRenameforrenamesearch).performClick();
	}

	/** Add to saved, a second save, rename and its refusals, the title dialog and Send. */
	static void saveRenameAndSend(Class<? extends Activity> type, Intent intent, String name, String listed) {
		// Two instances opened from the same intent share one store of saved searches, which lets
		// the second one test saving a duplicate.
		Activity screen = open(type, intent);
		Activity same = open(type, intent);
		View save = screen.findViewById(R.id.btnInteractionAddtoSave);
		tap(save);
		assertEquals(name + " successfully added to your list", toast());
		// After saving, the button's background switches to the rename drawable.
		assertEquals(R.drawable.rename, shadowOf(save.getBackground()).getCreatedFromResId());
		tap(same.findViewById(R.id.btnInteractionAddtoSave));
		assertEquals("Record already exists", toast());

		// An empty title is rejected with its own toast before any rename takes place.
		rename(screen, "");
		assertEquals("Enter valid name", toast());
		rename(screen, "My check");
		assertEquals("Search renamed successfully", toast());
		assertEquals("My check", header(screen));
		// Renaming to the title the search already has counts as a duplicate. Only the end of the
		// toast is fixed, so the test checks that part.
		rename(screen, "My check");
		assertTrue(toast().endsWith("... Duplicate Entry Exists !!! Please choose another name"));
		// A fresh instance still shows "My check", which proves the rename was stored.
		assertEquals("My check", header(open(type, intent)));

		// Tapping the header opens a dialog that shows the full title.
		tap(screen.findViewById(R.id.txtInteractionSearchName));
		assertEquals("My check", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvInteractionTitleforinteractionnamedialog));
		tap(screen.findViewById(R.id.btnInteractionSend));
		// Send starts a chooser that wraps the mail intent, and the mail text is the intent's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The mail text is used as the failure message, so a failing run shows what was actually
		// sent.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains(listed));
	}

	@Test
	public void singleInteractionsAreSavedRenamedAndSent() {
		// A single search is keyed by one routed drug id and its full description.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleSearchInteraction.class)
				.putExtra("ROUTED_MED_ID", "121").putExtra("SEARCH_INTERACTION_NAME", "Bayer Aspirin 325 mg oral tablet (aspirin)");
		// The saved name drops the generic name, and the mailed list gives one interacting drug
		// per line.
		saveRenameAndSend(SingleSearchInteraction.class, intent, "Bayer Aspirin 325 mg oral tablet",
				"Coumadin 5 mg oral tablet\nCoumadin 5 mg injection\nJantoven 5 mg oral tablet\n");
	}

	@Test
	public void multipleInteractionsAreSavedRenamedAndSent() {
		// This intent passes the interaction ids and drug ids in the same quoted formats that Your
		// List sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultipleSearchInteraction.class)
				.putExtra("finalvalues", "'31800'").putExtra("routed_med_id", "'101','141'");
		saveRenameAndSend(MultipleSearchInteraction.class, intent, "Coumadin 5 mg oral tablet + Biaxin 500 mg oral tablet",
				"Clarithromycin / Warfarin: raised warfarin levels\n\nClarithromycin / Warfarin: raised warfarin levels\nSeverity: moderate");
	}
}
