/*
 * A screen with a terms button, a back button and a tappable image, under the shared custom menu.
 * Terms opens the Terms activity with a boolean extra set, the image opens a fixed web address in
 * a browser, and releasing back leaves the screen.
 */
package com.calmenia.druginteraction;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/* ****************************************************************
 * Class : MoreMenu
 ********************************************************************/

public class MoreMenu extends MenuInflate{

	Button btnterms,btnBack;

	public MoreMenu(int menuId) {
		super(menuId);
	}

	/**
	 * The menu anchors to the terms text view in the terms_condition layout.
	 */
	static int defaultMenuId = R.id.tvTermsAndConditions;
	public MoreMenu()
	{
		super(defaultMenuId);
	}


	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_condition);

		Button btn_terms=(Button)findViewById(R.id.btn_terms);


		btnBack=(Button)findViewById(R.id.btnBackforterms_condition);
		btnBack.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Only the back button is registered with this listener, so the switch on its id
				// always takes this case.
				switch(v.getId())
				{
				case R.id.btnBackforterms_condition:
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						btnBack.setBackgroundResource(R.drawable.back);
						return true;
					case MotionEvent.ACTION_UP:
						// On release, onBackPressed runs first and then the background is reset.
						onBackPressed();
						btnBack.setBackgroundResource(R.drawable.backbtn);
						return true;
					}
				}
				return true;
			}
		});

		btn_terms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle forTerms = new Bundle();
				// The true value under key "MoreMenu" is sent with the intent for Terms to read.
				forTerms.putBoolean("MoreMenu", true);
				Intent i = new Intent(MoreMenu.this, Terms.class);
				i.putExtras(forTerms);
				startActivity(i);

			}
		});

		ImageView iv_sanova = (ImageView)findViewById(R.id.ivSanovaWorks);
		iv_sanova.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startBrowser("http://www.vendor.example");
			}
		});

	}

	public void startBrowser(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// An ACTION_VIEW intent with an http URI lets the system choose an app to show the page.
		i.setData(Uri.parse(url));
		startActivity(i);
	}
}
