/*
 * Robolectric tests of the MENU key popup, the tutorial's swipe paging, the More screen and the
 * terms screen. pressMenu sends a MENU key down and returns the newest popup window. fling sends a
 * down, move and up touch sequence. page maps the tutorial's current image back to its index in
 * the tutorial array. Tests check started screens, view visibility and the AcceptTerms preference.
 */
package com.calmenia.druginteraction;

import static com.calmenia.druginteraction.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	static PopupWindow pressMenu(Activity screen) {
		// Only ACTION_DOWN is sent. The popup is the one the application shadow saw open most
		// recently.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void menuKeyOpensEachItemsScreen() {
		// items[i] is the screen the i-th menu cell opens and screens[i] is where MENU is pressed;
		// at every index the two differ, so each click leads away from the current screen.
		Class<?>[] items = {SearchMain.class, SavedList.class, Tutorial.class, Feedback.class, MoreMenu.class};
		Class<?>[] screens = {MoreMenu.class, Tutorial.class, Feedback.class, SavedList.class, YourList.class};
		for (int i = 0; i < items.length; i++) {
			Activity screen = open(screens[i].asSubclass(Activity.class));
			PopupWindow menu = pressMenu(screen);
			assertTrue(menu.isShowing());
			// All five cells are in the first row of the popup's content.
			ViewGroup row = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
			assertEquals(5, row.getChildCount());
			row.getChildAt(i).performClick();
			started(screen, items[i]);
			// Picking an item also hides the menu.
			assertFalse(menu.isShowing());
			// MENU again while it shows hides it
			menu = pressMenu(screen);
			pressMenu(screen);
			assertFalse(menu.isShowing());
		}
	}

	/**
	 * Moves x from fromX to toX over 20 ms. y starts at 100, so a toY far from 100 makes the
	 * gesture largely vertical.
	 */
	static void fling(Activity screen, float fromX, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (100 + toY) / 2, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
		idle();
	}

	/**
	 * Returns -1 when the shown drawable is none of the tutorial pages.
	 */
	static int page(Tutorial tutorial) {
		ImageView image = (ImageView) tutorial.findViewById(R.id.ivTutorialImage);
		int resource = shadowOf(image.getDrawable()).getCreatedFromResId();
		for (int i = 0; i < tutorial.tutorial.length; i++) {
			if (tutorial.tutorial[i] == resource) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void tutorialFlingsStepThroughSixteenPages() {
		Tutorial tutorial = open(Tutorial.class);
		assertEquals(0, page(tutorial));
		// A left-to-right swipe on the first page stays on it.
		fling(tutorial, 100, 400, 100);
		assertEquals(0, page(tutorial));
		// Each right-to-left swipe moves forward one page until the last index, 15. The sixteenth
		// swipe leaves the tutorial on 15, since Math.min(16, 15) is 15.
		for (int i = 1; i <= 16; i++) {
			fling(tutorial, 400, 100, 100);
			assertEquals(Math.min(i, 15), page(tutorial));
		}
		// A swipe that ends 400 pixels below its start changes nothing; the level swipe after it
		// goes back one page.
		fling(tutorial, 100, 400, 500);
		assertEquals(15, page(tutorial));
		fling(tutorial, 100, 400, 100);
		assertEquals(14, page(tutorial));
	}

	@Test
	public void moreOpensReadOnlyTermsAndTheVendorSite() {
		MoreMenu more = open(MoreMenu.class);
		more.findViewById(R.id.btn_terms).performClick();
		Terms terms = follow(more, Terms.class);
		// Opened from More, the terms screen hides its accept toggle, next button and accept text.
		assertEquals(View.GONE, terms.findViewById(R.id.tbtnTermsAccept).getVisibility());
		assertEquals(View.GONE, terms.findViewById(R.id.btnTermOfUse).getVisibility());
		assertEquals(View.GONE, terms.findViewById(R.id.txtTermsAccept).getVisibility());
		more.findViewById(R.id.ivSanovaWorks).performClick();
		// The vendor image starts an ACTION_VIEW intent for the vendor's site.
		Intent browser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.vendor.example", browser.getDataString());
		// The back button closes the More screen.
		tap(more.findViewById(R.id.btnBackforterms_condition));
		assertTrue(more.isFinishing());
	}

	@Test
	public void termsMustBeAcceptedToContinue() {
		// With nothing stored, Attribution leads to Terms rather than to verification.
		prefs().edit().clear().commit();
		Attribution attribution = open(Attribution.class);
		tap(attribution.findViewById(R.id.btnContinueforattribution));
		Terms terms = follow(attribution, Terms.class);
		assertEquals(View.VISIBLE, terms.findViewById(R.id.tbtnTermsAccept).getVisibility());
		View next = terms.findViewById(R.id.btnTermOfUse);
		// Tapping next before the toggle is checked only shows a toast and starts nothing.
		tap(next);
		assertTrue(toast().startsWith("In order to use the iKnow Drug-Drug Interaction, you must first accept"));
		assertNull(shadowOf(terms).getNextStartedActivity());
		((ToggleButton) terms.findViewById(R.id.tbtnTermsAccept)).setChecked(true);
		tap(next);
		// Once accepted, the choice is stored, VerifyAccessCode starts and the terms screen
		// closes.
		assertTrue(prefs().getBoolean("AcceptTerms", false));
		started(terms, VerifyAccessCode.class);
		assertTrue(terms.isFinishing());
	}
}
