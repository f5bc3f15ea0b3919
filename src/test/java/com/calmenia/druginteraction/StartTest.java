package com.calmenia.druginteraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensAttributionAfterThreeSeconds() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertNotNull(SplashActivity.customFont);
		Intent next = null;
		for (long end = SystemClock.uptimeMillis() + 10000; next == null && SystemClock.uptimeMillis() < end; Thread.sleep(100)) {
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(Attribution.class.getName(), next.getComponent().getClassName());
		Attribution attribution = Robolectric.buildActivity(Attribution.class, next).setup().get();
		assertNotNull(attribution.findViewById(R.id.btnContinueforattribution));
	}
}
