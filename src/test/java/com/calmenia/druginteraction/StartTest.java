/*
 * Opens the splash screen, checks that it has set its static custom font, and then waits, through
 * Screens.follow, for it to start Attribution, whose Continue button must exist.
 */
package com.calmenia.druginteraction;

import static com.calmenia.druginteraction.Screens.*;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensAttributionAfterThreeSeconds() {
		SplashActivity splash = open(SplashActivity.class);
		assertNotNull(SplashActivity.customFont);
		Attribution attribution = follow(splash, Attribution.class);
		assertNotNull(attribution.findViewById(R.id.btnContinueforattribution));
	}
}
