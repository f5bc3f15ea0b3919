/*
 * An activity with the shared custom menu where the user types feedback and sends it to a SOAP web
 * service. When the submit button is released, it checks for non-blank text and a network
 * connection. It then builds an AddNewFeedback request from the text plus device id, access code,
 * email, OS version and device type taken from default shared preferences, sends it, and on
 * success opens SearchMain. Releasing the clear button goes back instead, and each failure path
 * ends in a toast.
 */
package com.calmenia.druginteraction;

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
import android.widget.Toast;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/* ****************************************************************
 * Class : Feedback
 ********************************************************************/

public class Feedback extends MenuInflate implements View.OnTouchListener{

	EditText etFeedBack;
	Button btnClear, btnSubmit;
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "https://ws.vendor.example/service.asmx";
	private static final String SOAP_ACTION = "http://tempuri.org/AddNewFeedback";
	private static final String METHOD_NAME = "AddNewFeedback";

	/**
	 * Read at submit time; a missing key becomes an empty-string parameter.
	 */
	SharedPreferences app_prefs;

	public Feedback(int menuId) {
		super(menuId);
	}

	/**
	 * Used by the no-argument constructor; it names the view that the custom menu is anchored to.
	 */
	static int defaultMenuId = R.id.edtFeedback;
	public Feedback()
	{
		super(defaultMenuId);
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the custom_menu layout set by the superclass; the menu object built there
		// remains.
		setContentView(R.layout.feedback);

		etFeedBack=(EditText)findViewById(R.id.edtFeedback);
		btnClear=(Button)findViewById(R.id.btnClearforfeedback);
		btnSubmit=(Button)findViewById(R.id.btnFeedbackSubmit);
		app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
		btnClear.setOnTouchListener(this);
		btnSubmit.setOnTouchListener(this);

	}

	/**
	 * Handles touches on both buttons: pressing swaps in a pressed background and releasing acts.
	 * Returning true for every event consumes it.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId())
		{
		case R.id.btnClearforfeedback:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btnClear.setBackgroundResource(R.drawable.back);
				break;
			case MotionEvent.ACTION_UP:
				btnClear.setBackgroundResource(R.drawable.backbtn);
				// Leaves the screen without sending anything.
				onBackPressed();
			}
			break;

		case R.id.btnFeedbackSubmit:
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				btnSubmit.setBackgroundResource(R.drawable.submit1);
				break;
			case MotionEvent.ACTION_UP:
				btnSubmit.setBackgroundResource(R.drawable.submit1);
				// trim() makes whitespace-only input count as empty, so "   " also gets the
				// prompt.
				if(etFeedBack.getText().toString().trim().equals(""))
					Toast.makeText(Feedback.this, "Please enter some feedback", Toast.LENGTH_LONG).show();
				else
				{
					if(isOnline())
					{
						String deviceId = app_prefs.getString("deviceId", "");
						String accessCode = app_prefs.getString("code", "");
						String email = app_prefs.getString("email", "");
						String iOSVersion = app_prefs.getString("ios", "");
						String deviceType = app_prefs.getString("deviceType", "");
						SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
						request.addProperty("comments", etFeedBack.getText().toString());
						request.addProperty("deviceID", deviceId);
						request.addProperty("accessCode", accessCode);
						request.addProperty("email", email);
						request.addProperty("iosVersion", iOSVersion);
						request.addProperty("deviceType", deviceType);
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
						// Makes ksoap2 use the encoding expected by .NET-style services.
						envelope.dotNet = true;
						envelope.setOutputSoapObject(request);
						AndroidHttpTransport transport = new AndroidHttpTransport(URL);
						try {
							// Blocks until the reply arrives or fails. The response is never read,
							// so any reply without an exception counts as success.
							transport.call(SOAP_ACTION, envelope);
							Toast.makeText(Feedback.this, "FeedBack submitted successfully", Toast.LENGTH_LONG).show();

							//goto search main
							Intent feedbackintent = new Intent(Feedback.this,SearchMain.class);
							startActivity(feedbackintent);
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(this, getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
							Toast.makeText(this, getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
						}
					}
					else{
						Toast.makeText(this, "iKnow could not connect to the server to download drug database. Please check the network connection and try again", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		default:
		}
		return true;
	}

	//check for network connectivity
	public boolean isOnline() {
		// A connection still being set up counts as online; with no active network,
		// getActiveNetworkInfo gives null and this returns false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
