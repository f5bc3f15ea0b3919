/*
 * Screen for entering an access code, which is checked against the SOAP service when the start
 * button is released. onCreate reads the saved email and deviceId plus the launching intent's
 * extras, and sends touches on all four controls to onTouch, which dispatches on view id and
 * action. If the service returns OK, displayMsg saves the code and continues to SearchMain when
 * extras were passed in, or to CreateAccount otherwise.
 */
package com.calmenia.druginteraction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class VerifyAccessCode extends Activity implements View.OnTouchListener {
	EditText edtAccessCode;
	Button btnStart, btnClickHere, btnBack;
	TextView txtClickHere;
	Util util;
	/**
	 * Read from default SharedPreferences; both are empty strings when never saved.
	 */
	String email, deviceId;
	SharedPreferences appPrefences;
	/**
	 * Extras of the launching intent; whether it is null decides where displayMsg navigates.
	 */
	Bundle b;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accesscode);
		edtAccessCode = (EditText) findViewById(R.id.edtAccessCode);
		btnStart = (Button) findViewById(R.id.btnAccessCodeStartHere);
		btnClickHere = (Button) findViewById(R.id.btnAccessCodeArrow);
		txtClickHere = (TextView) findViewById(R.id.txtAccessCodeClickHere);
		btnBack = (Button) findViewById(R.id.btnBackforaccesscode);
		appPrefences = PreferenceManager.getDefaultSharedPreferences(this);
		email = appPrefences.getString("email", "");
		deviceId = appPrefences.getString("deviceId", "");
		b = getIntent().getExtras();
		btnStart.setOnTouchListener(this);
		btnClickHere.setOnTouchListener(this);
		txtClickHere.setOnTouchListener(this);
		btnBack.setOnTouchListener(this);
	}

	public void displayMsg(String msg) {

		// Only the exact string OK counts as success; any other reply shows the invalid-password
		// toast.
		if (msg.equals("OK")) {
			SharedPreferences.Editor edit = appPrefences.edit();
			// The code is read again from the text field rather than passed in.
			edit.putString("ACCESSCODE", edtAccessCode.getText().toString());
			edit.commit();
			Toast.makeText(VerifyAccessCode.this, "Password Verify", Toast.LENGTH_LONG).show();
			if (b != null) {
				SharedPreferences.Editor edit1 = appPrefences.edit();
				edit1.putBoolean("AccountCreated", true);
				edit1.commit();
				Intent i = new Intent(VerifyAccessCode.this, SearchMain.class);
				i.putExtra("ACCESS", "verified");
				startActivity(i);
			} else {
				Intent i = new Intent(VerifyAccessCode.this, CreateAccount.class);
				// This local bundle shadows the field b and carries the code and verification flag
				// to CreateAccount.
				Bundle b = new Bundle();
				b.putString("accessCode", edtAccessCode.getText().toString());
				b.putString("ACCESS", "verified");
				i.putExtras(b);
				startActivity(i);

			}
		} else {
			Toast.makeText(
					VerifyAccessCode.this,
					"Please enter a valid  password to continue.  If you do not have a password, please click on the \"Request a Password\" link",
					4).show();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each control shows its pressed image on ACTION_DOWN and acts on ACTION_UP. The handler
		// returns true for every touch, so these views get no default click handling.
		switch (v.getId()) {
		case R.id.btnBackforaccesscode:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btnBack.setBackgroundResource(R.drawable.back);
				break;
			case MotionEvent.ACTION_UP:
				btnBack.setBackgroundResource(R.drawable.backbtn);
				this.onBackPressed();
				break;
			}
			break;
		// The text link and the arrow button both open RequestAccessCode.
		case R.id.txtAccessCodeClickHere:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				Intent i = new Intent(VerifyAccessCode.this, RequestAccessCode.class);
				startActivity(i);
				break;
			}
			break;
		case R.id.btnAccessCodeArrow:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				Intent intent = new Intent(VerifyAccessCode.this, RequestAccessCode.class);
				startActivity(intent);
				break;
			}
			break;

		case R.id.btnAccessCodeStartHere:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btnStart.setBackgroundResource(R.drawable.start_here1);
				break;
			case MotionEvent.ACTION_UP:
				btnStart.setBackgroundResource(R.drawable.start_here);

				// Only a truly empty field is rejected; whitespace-only input is sent to the
				// service.
				if (edtAccessCode.getText().toString().equals(""))
					Toast.makeText(
							VerifyAccessCode.this,
							"Please enter a password to continue.  If you do not have a password, please click on the \"Request an Password\" link",
							Toast.LENGTH_LONG).show();
				else {
					try {
						// Connectivity is checked first; an exception from verifyCode shows the
						// same no-network toast as being offline.
						if (isOnline()) {
							Util util = new Util();
							String iOSVersion = appPrefences.getString("ios", "");
							
							String deviceType = appPrefences.getString("deviceType", "");
							String msg = util.verifyCode(edtAccessCode.getText().toString(), email, deviceId,iOSVersion,deviceType);
							displayMsg(msg);
						} else {
							Toast.makeText(this, getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
					}
				}
				
				break;
			}
			break;
		}

		return true;
	}

	/**
	 * True only when an active network exists and is connected or connecting; no active network
	 * gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
