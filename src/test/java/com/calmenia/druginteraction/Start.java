/*
 * Walks the app the way a user sees it at start, without any taps. It opens the manifest's
 * launcher activity and prints each screen's visible, non-empty texts, then opens whichever
 * activity that screen starts on its own. The walk stops at the first screen that starts nothing
 * within about five seconds.
 */
package com.calmenia.druginteraction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its host (the README's start command): runs the manifest's
 * launcher activity and prints each screen it reaches, with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (intent != null) {
			// Each screen is built from the intent that the previous screen started, so the class
			// comes from that intent's component.
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			StringBuilder texts = new StringBuilder();
			collect(screen.getWindow().getDecorView(), texts);
			System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
			intent = null;
			// The loop polls every 100 ms for up to 5000 ms. A null intent after this ends the
			// outer loop.
			for (int waited = 0; intent == null && waited < 5000; waited += 100) {
				Thread.sleep(100);
				intent = shadowOf(screen).getNextStartedActivity();
			}
		}
	}

	/**
	 * Walks the view tree depth first and appends each shown TextView with text, buttons included,
	 * after a " | " separator.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
