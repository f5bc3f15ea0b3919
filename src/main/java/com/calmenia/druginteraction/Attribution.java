/*
 * Shows the attribution screen and, when its continue button is released, routes the user by two
 * stored flags. A user who has not accepted the terms goes to the terms screen, and one without an
 * account goes to access-code verification. Otherwise the user goes to the search screen, and a
 * background thread sends an iKnowPing SOAP request built from values CreateAccount saved in the
 * default shared preferences, logging only the reply. isOnline gates that request on the active
 * network state.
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

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class Attribution extends Activity  {
	
	Button btnContinue;
	SharedPreferences app_preferences;
	/**
	 * The action string is passed to the transport call, and the method name and namespace name
	 * the request element; all four constants serve only the ping.
	 */
	private static final String SOAP_ACTION = "http://tempuri.org/iKnowPing";
	private static final String METHOD_NAME = "iKnowPing";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL ="https://soap-service.example/service.asmx";	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attribution);
		app_preferences=PreferenceManager.getDefaultSharedPreferences(this);
		btnContinue = (Button) findViewById(R.id.btnContinueforattribution);
		// A touch listener, not a click listener, lets the button swap drawables on press and
		// release; returning true consumes every event, so only this handler reacts.
		btnContinue.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent i;
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
								btnContinue.setBackgroundResource(R.drawable.btncontinue1);
								break;
					case MotionEvent.ACTION_UP:
								btnContinue.setBackgroundResource(R.drawable.btncontinue);
								// Both flags default to false, so a fresh install with neither key
								// stored goes to the terms screen.
								boolean accept_terms=app_preferences.getBoolean("AcceptTerms", false);
								boolean isAccountCreated=app_preferences.getBoolean("AccountCreated", false);
								if(accept_terms) {
									if(isAccountCreated) {
										startActivity(new Intent(Attribution.this,SearchMain.class));
										// The ping runs on its own thread so the network call
										// stays off the main thread; the search screen is started
										// first and never waits for it.
										new Thread(new Runnable(){

											@Override
											public void run() {
												if(isOnline()) {
													// A missing key is sent as an empty string instead
													// of skipping the request.
													String code=app_preferences.getString("code","");
													String deviceId=app_preferences.getString("deviceId","");
													String email=app_preferences.getString("email","");
													String iOSVersion=app_preferences.getString("ios","");
													String deviceType=app_preferences.getString("deviceType","");
													SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
													request.addProperty("code", code);
													request.addProperty("deviceID", deviceId);
													request.addProperty("email", email);
													request.addProperty("iosVersion", iOSVersion);		
													request.addProperty("deviceType", deviceType);		
													SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
													// dotNet makes ksoap2 serialize the request in the
													// form ASP.NET services expect.
													envelope.dotNet = true;
													envelope.setOutputSoapObject(request);		
													AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(URL);
													try {
														androidHttpTransport.call(SOAP_ACTION, envelope);
														SoapObject response = (SoapObject)envelope.bodyIn;
														// The reply is read as the first property of the
														// body's first property; a reply of another shape
														// throws into the last catch, which, like the
														// others, only prints the stack trace.
														SoapObject property = (SoapObject)response.getProperty(0);
														String msg=property.getProperty(0).toString();
														System.out.println("msg :: "+msg);
													} catch (IOException e) {
														e.printStackTrace();
													} catch (XmlPullParserException e) {
														e.printStackTrace();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
											
										}).start();
																				
									} else {
										startActivity(new Intent(Attribution.this,VerifyAccessCode.class));
									}
								} else {
									i=new Intent(Attribution.this,Terms.class);
									startActivity(i);
								}
								break;
				}
				return true;
			}
		});
	}
	/**
	 * Returns true only when an active network exists and is connected or still connecting; with
	 * no active network getActiveNetworkInfo returns null and the result is false.
	 */
	public boolean isOnline() 
	{
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
