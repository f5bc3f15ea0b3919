/*
 * Shows one tutorial image at a time and steps forward or back through the drawable array on
 * horizontal flings. onCreate finds the views, loads the four slide animations, builds a
 * GestureDetector around the inner listener and shows the first page. onTouchEvent passes each
 * activity touch to that detector. The listener's onFling moves imageIndex by one, calls
 * setRecords to swap the image and has the ViewFlipper play the matching slide. imageIndex is the
 * only navigation state, shared by the listener and setRecords.
 */
package com.calmenia.druginteraction;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

/**
 * Activity that pages through the tutorial images with horizontal swipes. Field imageIndex is the
 * index into tutorial and stays within 0..tutorial.length-1.
 */
public class Tutorial extends MenuInflate {
	/**
	 * A fling counts only if it moves more than SWIPE_MIN_DISTANCE pixels horizontally, drifts at
	 * most SWIPE_MAX_OFF_PATH pixels vertically, and moves faster than SWIPE_THRESHOLD_VELOCITY
	 * pixels per second along x.
	 */
	static final int SWIPE_MIN_DISTANCE = 120;
	static final int SWIPE_MAX_OFF_PATH = 250;
	static final int SWIPE_THRESHOLD_VELOCITY = 300;
	ImageView ivTutorial;
	/**
	 * Array order is page order; the bounds checks use tutorial.length, so adding a drawable here
	 * extends the tutorial with no other change.
	 */
	int[] tutorial = { R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial2a, R.drawable.tutorial3,
			R.drawable.tutorial4, R.drawable.tutorial4a, R.drawable.tutorial5, R.drawable.tutorial5a, R.drawable.tutorial6,
			R.drawable.tutorial6a, R.drawable.tutorial7, R.drawable.tutorial7a, R.drawable.tutorial8, R.drawable.tutorial8a,
			R.drawable.tutorial9, R.drawable.tutorial9a };
	int imageIndex = 0;
	LinearLayout llTutorial;
	GestureDetector gestureDetector;
	ViewFlipper viewFlipper;
	Animation slideLeftIn;
	Animation slideLeftOut;
	Animation slideRightIn;
	Animation slideRightOut;
	View.OnTouchListener gestureListener;

	/**
	 * Menu id handed to MenuInflate by the no-argument constructor, which Android uses when it
	 * launches the activity.
	 */
	static int defaultMenuId = R.id.tvTutorial;

	public Tutorial() {
		super(defaultMenuId);
	}

	public Tutorial(int menuId) {
		super(menuId);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		ivTutorial = (ImageView) findViewById(R.id.ivTutorialImage);
		llTutorial = (LinearLayout) findViewById(R.id.llTutorialfortutorial);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlip);
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		llTutorial.setOnTouchListener(gestureListener);
		ivTutorial.setOnTouchListener(gestureListener);
		// The detector must exist before any touch reaches onTouchEvent, which calls it without a
		// null check.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		// imageIndex starts at 0, so the tutorial always opens on the first drawable.
		setRecords(imageIndex);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gestureDetector.onTouchEvent(me);
	}

	/**
	 * index must be within 0..tutorial.length-1 or the array lookup throws; onFling only calls
	 * this after its bounds check.
	 */
	public void setRecords(int index) {
		ivTutorial.setImageResource(tutorial[index]);

	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// Mostly vertical drags are dropped first: a drag from y=100 to y=400 differs by
				// 300, which is more than 250, so it is ignored however far it goes sideways.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// On the last page a further left swipe only pins the index; no image change
					// or animation happens.
					if (imageIndex >= tutorial.length - 1) {
						imageIndex = tutorial.length - 1;
					} else {
						// Pre-increment advances the index before the lookup, so from page 0 this
						// shows tutorial[1].
						setRecords(++imageIndex);
						viewFlipper.setInAnimation(slideLeftIn);
						viewFlipper.setOutAnimation(slideLeftOut);
						viewFlipper.showNext();
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// On the first page a right swipe changes nothing.
					if (imageIndex <= 0) {
						imageIndex = 0;
					} else {
						setRecords(--imageIndex);
						viewFlipper.setInAnimation(slideRightIn);
						viewFlipper.setOutAnimation(slideRightOut);
						viewFlipper.showPrevious();
					}
				}

			} catch (Exception e) {
				// Any exception in the handler is logged and swallowed, and the fling is still
				// reported as unhandled.
				e.printStackTrace();
			}
			// Always false, even after a page change, so the fling is never reported as consumed.
			return false;
		}
	}
}
