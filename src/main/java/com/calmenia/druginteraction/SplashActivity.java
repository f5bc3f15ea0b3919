package com.calmenia.druginteraction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.text.NumberFormat;

/**
 * Launch screen that loads the shared font and moves on after a fixed delay.
 */
public class SplashActivity extends Activity {
	ProgressDialog pd1;
	SharedPreferences app_preferences;
	String accsessCode = "";
    ProgressDialog pd;
    double downloadedSize;
	Long fileSize;
	NumberFormat nf;
	Handler handlerDownload = new Handler();
	public static Typeface customFont;

	Util util;
	HttpURLConnection urlConnection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// this code is for calling font that will be used all over application
		customFont = Typeface.createFromAsset(this.getAssets(), "helr65w.ttf");

		Thread t = new Thread(new Runnable() {

			public void run() {
				try {
					// Waits three seconds off the UI thread, then opens Attribution unless the user
					// has backed out; this activity is not finished, so it stays in the back stack.
					Thread.sleep(3000);
					if (!isFinishing())
						startActivity(new Intent(SplashActivity.this,
								Attribution.class));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});
		t.start();
	}
}
