/*
 * Robolectric tests of the drug database download and of the searches run against it. SearchMain
 * downloads the zipped database when it is missing, or when the size saved under zipfilesize
 * differs from the size the server reports. The search screens then list brand names and
 * interactions from the database. Tests prepare the database through the Screens helpers, type
 * search text letter by letter with typeSlowly, and read the shown rows back as semicolon-joined
 * text with names and rows. Background work is awaited by polling dialogs, list contents or thread
 * flags with waitUntil.
 */
package com.calmenia.druginteraction;

import static com.calmenia.druginteraction.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrugDatabaseTest {

	/**
	 * The Content-Length of the served zip, which the app must store under zipfilesize after a
	 * download.
	 */
	static long servedSize() throws Exception {
		return new URL("https://db.example/android/EndoAppDB.sqlite.zip").openConnection().getContentLengthLong();
	}

	@Test
	public void searchMainDownloadsAMissingDatabase() throws Exception {
		SearchMain search = database();
		// The progress message ends with the download size in megabytes.
		assertTrue(shadowOf(search.pd1).getMessage().toString().endsWith(" mb.."));
		assertTrue(DATABASE.length() > 0);
		// The zip is not left on external storage once the database is written.
		assertFalse(new File(SDCARD, "iKnow/EndoAppDB.sqlite.zip").exists());
		assertEquals(servedSize(), prefs().getLong("zipfilesize", 0));
	}

	@Test
	public void searchMainFetchesAgainOnlyWhenTheSizeDiffers() throws Exception {
		database();
		long written = DATABASE.lastModified();
		SearchMain same = open(SearchMain.class);
		// When the saved size matches, no progress dialog opens and the database file is not
		// rewritten.
		assertNull(same.pd1);
		assertEquals(written, DATABASE.lastModified());

		// A saved size of 1 cannot match the served size, so a fresh download is forced.
		prefs().edit().putLong("zipfilesize", 1).commit();
		SearchMain other = open(SearchMain.class);
		assertTrue(other.pd1 != null);
		// Keeps waiting while the old value 1 is stored, then until the download dialog has
		// closed.
		waitUntil(() -> prefs().getLong("zipfilesize", 0) == 1 ? false : other.pd != null && !other.pd.isShowing());
		assertEquals(servedSize(), prefs().getLong("zipfilesize", 0));
		assertTrue(DATABASE.exists());
	}

	@Test
	public void downloadsWithTheServerUnreachableSaySo() {
		deleteDatabase();
		String port = System.getProperty("https.proxyPort");
		System.setProperty("https.proxyPort", "9");
		try {
			SearchMain search = open(SearchMain.class);
			started(search, Attribution.class);
			// A failed download toasts File not found, returns to Attribution and leaves no
			// database file.
			assertEquals("File not found", toast());
			waitUntil(() -> !search.pd1.isShowing());
			assertNull(search.pd);
			assertFalse(DATABASE.exists());

			SingleAndMultipleSearch single = search("Single");
			((AutoCompleteTextView) single.findViewById(R.id.actvSearchMedicationValue)).setText("Zoc");
			AlertDialog[] offer = new AlertDialog[1];
			// The latest alert is skipped while it is a ProgressDialog, because ProgressDialog
			// extends AlertDialog and would otherwise be taken for the download offer.
			waitUntil(() -> (offer[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && !(offer[0] instanceof ProgressDialog));
			offer[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil(() -> single.pd != null && !single.pd.isShowing());
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errorDownload), toast());
		} finally {
			System.setProperty("https.proxyPort", port);
		}
	}

	/**
	 * The SEARCH extra picks the screen's mode; these tests use Single.
	 */
	static SingleAndMultipleSearch search(String mode) {
		return open(SingleAndMultipleSearch.class,
				new Intent(RuntimeEnvironment.getApplication(), SingleAndMultipleSearch.class).putExtra("SEARCH", mode));
	}

	/**
	 * Joins the medicine text of every row in the result list, each followed by a semicolon.
	 */
	static String names(SingleAndMultipleSearch search) {
		LinearLayout list = (LinearLayout) search.findViewById(R.id.llSearchMedicationList);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.txtSearchMedicine)).getText()).append(';');
		}
		return names.toString();
	}

	/** Types the letters one by one, as a user does, and waits for the list the app shows. */
	static void typeSlowly(SingleAndMultipleSearch search, String letters) {
		// Appending one character at a time makes the app see every length, as real typing does.
		// At three characters a lookup starts, so the loop waits for isThreadStopped before adding
		// more.
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.actvSearchMedicationValue);
		for (char c : letters.toCharArray()) {
			field.append(String.valueOf(c));
			idle();
			// Only the third character waits. For example, typing y after Ba reaches length 3 and
			// waits, while er A typed after three letters never does.
			if (field.getText().length() == 3) {
				waitUntil(() -> search.isThreadStopped);
			}
		}
		idle();
	}

	@Test
	public void typingListsAndFiltersBrandNames() {
		database();
		SingleAndMultipleSearch search = search("Single");
		assertEquals("Single Medication", ((TextView) search.findViewById(R.id.txtSearchMedicationforsinglesearchmedication)).getText());
		// Two letters are too few, so tapping Search toasts the three-character rule.
		typeSlowly(search, "Ba");
		tap(search.findViewById(R.id.btnSearch));
		assertEquals("Please Enter atleast 3 characters to begin search!", toast());
		typeSlowly(search, "y");
		// Three letters list two brand rows, more letters narrow the list to one, and a letter
		// with no match gives the no-records toast.
		assertEquals("Bayer Aspirin (aspirin);Bayer Back and Body (aspirin);", names(search));
		typeSlowly(search, "er A");
		assertEquals("Bayer Aspirin (aspirin);", names(search));
		typeSlowly(search, "x");
		assertEquals("No Records Found!", toast());

		SingleAndMultipleSearch other = search("Single");
		typeSlowly(other, "asp");
		// Text matching a generic name lists that name alone.
		assertEquals("aspirin;", names(other));
		SingleAndMultipleSearch none = search("Single");
		typeSlowly(none, "Xyz");
		assertEquals("No Records Found!", toast());
	}

	@Test
	public void searchScreenOffersTheDownloadWhenTheDatabaseIsMissing() {
		deleteDatabase();
		SingleAndMultipleSearch search = search("Single");
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.actvSearchMedicationValue);
		field.setText("Zoc");
		// The download offer appears after the text change, without any tap.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Data is not yet downloaded.Do you want to download now?", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the offer downloads the database, and the test waits for the success toast.
		waitUntil(() -> "You have succesfully downloaded data".equals(toast()));
		assertTrue(DATABASE.exists());
		// The field is cleared first so typeSlowly reaches length three again and waits for the
		// lookup.
		field.setText("");
		typeSlowly(search, "Zoc");
		assertEquals("Zocor (simvastatin);", names(search));
	}

	static String rows(LinearLayout list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.txtInteractionMedicine)).getText()).append(';');
		}
		return names.toString();
	}

	/**
	 * ROUTED_MED_ID chooses the drug whose interactions load, and SEARCH_INTERACTION_NAME is the
	 * name shown in messages such as the no-interactions toast.
	 */
	static SingleSearchInteraction interactions(String routedMedId, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleSearchInteraction.class)
				.putExtra("ROUTED_MED_ID", routedMedId).putExtra("SEARCH_INTERACTION_NAME", name);
		return open(SingleSearchInteraction.class, intent);
	}

	@Test
	public void singleSearchShowsFormsThenInteractions() throws Exception {
		database();
		SearchMain main = open(SearchMain.class);
		main.findViewById(R.id.btnSearchSingleMedication).performClick();
		SingleAndMultipleSearch search = open(SingleAndMultipleSearch.class, started(main, SingleAndMultipleSearch.class));
		typeSlowly(search, "Bay");
		((LinearLayout) search.findViewById(R.id.llSearchMedicationList)).getChildAt(0).performClick();
		SingleSearchContinue forms = follow(search, SingleSearchContinue.class);
		ListView list = (ListView) forms.findViewById(R.id.lsvSearchMedicationAction);
		// Robolectric does not create list item views by itself; populateItems builds the children
		// read below.
		shadowOf(list).populateItems();
		assertEquals("Bayer Aspirin (aspirin)", ((TextView) forms.findViewById(R.id.tView2)).getText());
		assertEquals(1, list.getCount());
		View form = list.getChildAt(0);
		assertEquals("Bayer Aspirin 325 mg oral tablet (aspirin)", ((TextView) form.findViewById(R.id.txtSearchMedicine)).getText());
		list.performItemClick(form, 0, 0);
		SingleSearchInteraction interaction = follow(forms, SingleSearchInteraction.class);
		LinearLayout rows = (LinearLayout) interaction.findViewById(R.id.llSingleInteractionforsinglemedicationinteraction);
		// Interaction rows arrive after the screen opens, so the test waits for the first ones.
		waitUntil(() -> rows.getChildCount() > 0);
		assertEquals("Coumadin 5 mg oral tablet;Coumadin 5 mg injection;Jantoven 5 mg oral tablet;", rows(rows));
		// Three rows fit on one page, so the load-more row stays hidden.
		assertEquals(View.GONE, interaction.findViewById(R.id.llTapToLoadMoreRecords).getVisibility());
		View row = rows.getChildAt(1);
		View detail = row.findViewById(R.id.svMonoGraphDetail);
		assertEquals(View.GONE, detail.getVisibility());
		// Tapping a row's detail area toggles its monograph text between shown and hidden.
		row.findViewById(R.id.llInteractionDetail).performClick();
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals("Aspirin / Warfarin: increased risk of bleeding\nSeverity: moderate\n",
				((TextView) row.findViewById(R.id.tvMonoGraphDetailforinteractionrow)).getText().toString());
		row.findViewById(R.id.llInteractionDetail).performClick();
		assertEquals(View.GONE, detail.getVisibility());
	}

	@Test
	public void interactionsComeInPagesOfFifty() {
		database();
		// Id 161 yields 60 interactions. The first page shows 50 plus the load-more row; one tap
		// adds the last 10 and hides that row.
		SingleSearchInteraction interaction = interactions("161", "Cordarone 200 mg oral tablet");
		LinearLayout rows = (LinearLayout) interaction.findViewById(R.id.llSingleInteractionforsinglemedicationinteraction);
		View more = interaction.findViewById(R.id.llTapToLoadMoreRecords);
		waitUntil(() -> rows.getChildCount() > 0);
		assertEquals(50, rows.getChildCount());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitUntil(() -> rows.getChildCount() > 50);
		assertEquals(60, rows.getChildCount());
		assertEquals(View.GONE, more.getVisibility());
		assertTrue(rows(rows).startsWith("Interactor 01 oral tablet;"));
		assertTrue(rows(rows).endsWith("Interactor 60 oral tablet;"));
	}

	@Test
	public void aDrugWithoutInteractionsSaysSo() {
		database();
		// Id 151 has no interactions, so a toast names the drug and the list stays empty.
		SingleSearchInteraction interaction = interactions("151", "Tylenol 500 mg oral tablet (acetaminophen)");
		waitUntil(() -> toast() != null);
		assertEquals("No interactions found for Tylenol 500 mg oral tablet (acetaminophen)", toast());
		assertEquals(0, ((LinearLayout) interaction.findViewById(R.id.llSingleInteractionforsinglemedicationinteraction)).getChildCount());
		assertEquals(View.GONE, interaction.findViewById(R.id.llTapToLoadMoreRecords).getVisibility());
	}
}
