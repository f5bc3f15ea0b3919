/*
 * Collects a user's name, email (entered twice), professional designation and therapeutic area,
 * and checks them in a fixed order. It then sends a createAccount SOAP request that also carries
 * device details and the access code passed in by the launching intent. Only the Done button's
 * release triggers validation and the request, which runs inside the touch handler. On a reply of
 * EMAIL_ALREADY_EXIST, OK or BBB, the same values are stored in the default shared preferences
 * with AccountCreated set, and the search screen opens. Any other reply shows a notice and returns
 * to Attribution.
 */
package com.calmenia.druginteraction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class CreateAccount extends Activity implements OnTouchListener{
	Button btnBack,btnDone;
	Spinner spProfession;
	EditText edtName,edtEmail,edtReEmail,edtOthers,edtTherapeuticArea;
	LinearLayout llCreateAccountOther;
	/**
	 * Holds the spinner's current label; it starts empty and is overwritten with the typed text
	 * when 'Other' is submitted.
	 */
	String profession="";
	/**
	 * Entry 0 is a placeholder that validation rejects; 'Other' reveals the free-text field.
	 */
	String[] spProValue={"Select a Professional Designation",
							"Nurse Practitioner",
							"Nurse Practitioner, Certified Registered",
							"Nurse Practitioner, Registered",
							"Physician Assistant",
							"Physician Assistant, Certified",
							"Physician Assistant, Registered",
							"Primary Care Physician",
							"Other"};
	SharedPreferences appPreference;
	String deviceid,iOSVersion,deviceType,accessCode;	
    private static final String SOAP_ACTION="http://tempuri.org/createAccount";
    private static final String METHOD_NAME = "createAccount";
    private static final String NAMESPACE="http://tempuri.org/";
	private static final String URL ="https://soap-service.example/service.asmx";	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createaccount);
		appPreference=PreferenceManager.getDefaultSharedPreferences(this);
		llCreateAccountOther=(LinearLayout)findViewById(R.id.llCreateAccountOther);
		llCreateAccountOther.setVisibility(View.GONE);
		spProfession=(Spinner)findViewById(R.id.spnrCreateAccount);
		edtName=(EditText)findViewById(R.id.edtCreateAccountName);
		edtEmail=(EditText)findViewById(R.id.edtCreateAccountEmail);
		edtReEmail=(EditText)findViewById(R.id.edtCreateAccountReEmail);
		edtOthers=(EditText)findViewById(R.id.edtCreateAccountOthers);
		edtTherapeuticArea=(EditText)findViewById(R.id.edtTherapeuticAreaforCreateAccount);
		btnBack=(Button)findViewById(R.id.btnBackforcreateaccount);
		btnDone=(Button)findViewById(R.id.btnCreateAccountDone);
		btnBack.setOnTouchListener(this);
		btnDone.setOnTouchListener(this);
		// getExtras() must be non-null and carry accessCode, so this screen has to be started with
		// that extra.
		accessCode=getIntent().getExtras().getString("accessCode");
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spProValue);
		spProfession.setAdapter(adapter);
		spProfession.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				profession=parent.getItemAtPosition(pos).toString();
				// Only shows the Other field; choosing another designation later leaves it
				// visible, but its text is checked and sent only while 'Other' is selected.
				if(profession.equalsIgnoreCase("Other")){
					llCreateAccountOther.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both buttons share this handler and are told apart by view id; only Back reacts to
		// ACTION_DOWN.
		switch(v.getId()){
		case R.id.btnBackforcreateaccount:
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
										btnBack.setBackgroundResource(R.drawable.back);
										break;
							case MotionEvent.ACTION_UP:
										// The drawable is restored after onBackPressed, which by
										// default finishes this activity.
										onBackPressed();
										btnBack.setBackgroundResource(R.drawable.backbtn);
										break;
						}
						break;
		case R.id.btnCreateAccountDone:
					switch(event.getAction()){
					case	MotionEvent.ACTION_UP: 
							// Checks run in order and the first failure shows one toast and stops;
							// for example, an empty name reports only that, even if the email is
							// also blank. The two email fields are compared untrimmed and
							// case-sensitively, while the values sent later are trimmed.
							if(edtName.getText().toString().equals("")){
								displayMessage("Please enter name ");
							}else if(edtEmail.getText().toString().equals("")){
								displayMessage("Please enter Email Address ");
							}else if(!edtEmail.getText().toString().equals(edtReEmail.getText().toString())){
								displayMessage("Email Id and Re-Enter Id is not match");
							}else if(profession.equalsIgnoreCase("Select a Professional Designation")){
								displayMessage("Please select a Professional Designation");	
							}else if(profession.equalsIgnoreCase("Other")&& edtOthers.getText().toString().trim().equalsIgnoreCase("")){
								displayMessage("Enter a valid profession");
							}else if(edtTherapeuticArea.getText().toString().equals("")){
								displayMessage("Please enter TherapeuticArea");
							}else{
							try {
								if(isOnline()) {
									// The placeholder 'Other' is replaced by the typed designation
									// before it becomes the specialty property.
									if (profession.equalsIgnoreCase("Other")) {
										profession=edtOthers.getText().toString().trim();
									}
									SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
									request.addProperty("name", edtName.getText().toString().trim());
									request.addProperty("email", edtEmail.getText().toString().trim());
									request.addProperty("specialty", profession);
									// Device id, OS label and build fingerprint are kept in fields
									// so the same values can be stored in preferences after a
									// successful reply.
									deviceid=Installation.id(this);
									iOSVersion=getAndroidVersion();
									deviceType=Build.FINGERPRINT;
									request.addProperty("deviceid", deviceid);		
									request.addProperty("code", accessCode);		
									request.addProperty("iosVersion", iOSVersion);		
									request.addProperty("deviceType", deviceType);		
									request.addProperty("TherapeuticArea", edtTherapeuticArea.getText().toString().trim());		
									
									SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
									envelope.dotNet = true;
									envelope.setOutputSoapObject(request);		
									AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(URL);
									// The call is synchronous; a transport error or a reply
									// without the expected nested property throws and is reported
									// with the no-network toast.
									androidHttpTransport.call(SOAP_ACTION, envelope);		
									SoapObject response = (SoapObject)envelope.bodyIn;
									SoapObject property = (SoapObject)response.getProperty(0);
									String msg=property.getProperty(0).toString();
									System.out.println("msg :: "+msg);
									// Three replies count as success, including an already
									// registered email, so registering an existing address still
									// lets the user in.
									if(msg.equals("EMAIL_ALREADY_EXIST") || msg.equals("OK") || msg.equals("BBB")) {
											Editor edit=appPreference.edit();
											// These keys must match what Attribution reads.
											edit.putString("deviceId", deviceid);
											edit.putString("code", accessCode);
											edit.putString("email", edtEmail.getText().toString().trim());
											edit.putString("ios",iOSVersion);
											edit.putString("deviceType", deviceType);
											edit.putBoolean("AccountCreated", true);
											// commit writes synchronously, so AccountCreated is
											// stored before the search screen starts.
											edit.commit();
											startActivity(new Intent(CreateAccount.this,SearchMain.class));
									} else {
										Toast.makeText(CreateAccount.this,"Thank you for your interest in iKnow. We will process your request for a password now. Qualified users can expect to receive a password via email.", Toast.LENGTH_LONG).show();
										startActivity(new Intent(this,Attribution.class));
									}						
								} else {
									Toast.makeText(CreateAccount.this,getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(CreateAccount.this,getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
							}
							}
					}
					break;
		}
		return true;
	}
	public void displayMessage(String msg){
		Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
	}
	public boolean emailValidation(final String email) {
		Pattern p = Pattern.compile("([a-zA-Z]+[a-zA-Z0-9_.-]).+@.+\\.[a-z]+");
		Matcher m = p.matcher(email);
		return !m.matches();
	}
	public boolean isOnline() 
	{
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	
	/**
	 * Maps SDK levels 7 to 13 to a fixed label, e.g. 10 gives 'Android 2.3.3.'; any other level
	 * gives an empty string, which is what gets sent and stored.
	 */
	public String getAndroidVersion(){
		String version="";
		switch (Build.VERSION.SDK_INT){
				case 7: version="Android 2.1";
						break;
				case 8: version="Android 2.2";
						break;
				case 9: version="Android 2.3";
						break;
				case 10: version="Android 2.3.3.";
						break;
				case 11: version="Android 3.0.";
						break;
				case 12: version="Android 3.1.";
						break;
				case 13: version="Android 3.2.";
						break;
		}
		return version;
	}

}
