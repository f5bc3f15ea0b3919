package com.calmenia.druginteraction;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a user does: opens them, taps, waits for the app's threads. */
class Screens {
	/**
	 * The absolute path does not depend on the working directory at later calls. It lies under
	 * target, with the build output.
	 */
	static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
	static final File DATABASE = new File(SDCARD, "iKnow/EndoAppDB.sqlite");

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// one external storage for all tests: DBAdapter keeps the path it first saw
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// This runs what the screen posted to the main looper while it was set up.
		idle();
		return activity;
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Opens the screen that the activity started last, as Android would. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		return open(screen, started(from, screen));
	}

	/** Presses and releases the view: the app acts on touch listeners and clicks. */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point inside the view make one tap, so both touch listeners and
		// click handlers fire.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the app's own threads work. */
	static void waitUntil(BooleanSupplier condition) {
		// The wait gives up after 20 seconds of real time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Sleeping lets the app's threads progress, and idle then runs what they posted to
				// the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	/** The next activity the screen started, which must be of the given class. */
	static Intent started(Activity from, Class<?> screen) {
		Intent[] next = new Intent[1];
		// Each call takes the intent off the queue, so two calls see two different starts. The
		// wait covers starts made from other threads.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Has SearchMain download the drug database from the stand-in, as on a first start. */
	static SearchMain database() {
		deleteDatabase();
		SearchMain search = open(SearchMain.class);
		// The download is done once the size is stored and the progress dialog exists and is no
		// longer showing. The test does not stop before the dialog appears.
		waitUntil(() -> prefs().getLong("zipfilesize", 0) > 0 && search.pd != null && !search.pd.isShowing());
		return search;
	}

	static void deleteDatabase() {
		// The zip is removed too, so the next download starts from nothing.
		DATABASE.delete();
		new File(SDCARD, "iKnow/EndoAppDB.sqlite.zip").delete();
	}
}
