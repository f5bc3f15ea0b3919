/*
 * Collects a registration form, checks its fields in a fixed order, and sends them as a SOAP
 * request when a network is available. onCreate wires the two spinners so their listeners keep the
 * profession and about fields current, and onTouch reads those fields together with the text boxes
 * when the Done button is released. A reply whose status matches the success literal stores the
 * returned code and device details in default shared preferences. It then shows a dialog whose OK
 * opens VerifyAccessCode with the code, while any other reply shows a dialog whose OK opens
 * Attribution. No network, or any exception, only shows a toast.
 */
package com.calmenia.druginteraction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

/**
 * This activity is used to generate a new password for the user When the user
 * is not registered
 */
public class RequestAccessCode extends Activity implements View.OnTouchListener {

    // Widgets
    EditText edtName, edtEmail, edtReEmail, edtOthers, edtTherapeuticArea;
    Spinner spProfession, spAboutUs;
    Button btnDone, btnBack;
    LinearLayout llOther;
    // List
    String profession = "", about = "";
    /**
     * Entry 0 is a prompt that onTouch rejects as no choice; the entry Other reveals llOther and
     * requires the free-text profession before a request is sent.
     */
    String[] spProValue = {"Select a Professional Designation", "Nurse Practitioner", "Nurse Practitioner, Certified Registered", "Nurse Practitioner, Registered", "Physician Assistant", "Physician Assistant, Certified", "Physician Assistant, Registered", "Primary Care Physician", "Other",};
    /**
     * Entry 0 is the prompt onTouch rejects; whatever entry is selected is sent unchanged as the
     * aboutus property.
     */
    String[] spAboutValue = {"Select a Method", "E-Mail", "Brochure", "Colleague", "LIDODERM \u00ac\u00c6 (lidocaine patch 5%) Sales Representative", "Website",};
    // Web Service
    private static final String SOAP_ACTION = "http://tempuri.org/requestAccessCode";
    /**
     * SOAP action, method name and namespace used to build the request and dispatch the call to
     * the endpoint in URL.
     */
    private static final String METHOD_NAME = "requestAccessCode";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "https://webservice.example/service.asmx";
    /**
     * Filled just before each request and reused when saving preferences, so they hold the values
     * of the most recent submission.
     */
    String deviceid, iOSVersion, deviceType;
    // SharePreference
    SharedPreferences appPreference;
    /**
     * One builder serves both outcome dialogs; each use sets a fresh message and positive button
     * before show().
     */
    AlertDialog.Builder builder;
    // Dialog
    DialogInterface.OnClickListener successDialog, failureDialog;

    // String
    String accessCode;

    // This method is used to create wiget
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_accesscode);
        // Creating Widget

        llOther = (LinearLayout) findViewById(R.id.llOther);
        // Starts hidden; only the profession listener changes it, and only ever to visible.
        llOther.setVisibility(View.GONE);
        spProfession = (Spinner) findViewById(R.id.spRequestCodeProfessionaType);
        spAboutUs = (Spinner) findViewById(R.id.spRequestCodeOther);
        edtName = (EditText) findViewById(R.id.edtRequestCodeName);
        edtEmail = (EditText) findViewById(R.id.edtRequestCodeEmail);
        edtReEmail = (EditText) findViewById(R.id.edtRequestCodeReEmail);
        edtOthers = (EditText) findViewById(R.id.edtOther);
        edtTherapeuticArea = (EditText) findViewById(R.id.edtTherapeuticArea);
        btnDone = (Button) findViewById(R.id.btnRequestCodeDone);
        btnBack = (Button) findViewById(R.id.btnBackforrequestaccesscode);
        // Adding Listener to button
        btnDone.setOnTouchListener(this);
        btnBack.setOnTouchListener(this);
        // Default preferences receive the reply and device values when a submission succeeds.
        appPreference = PreferenceManager.getDefaultSharedPreferences(this);
        builder = new AlertDialog.Builder(RequestAccessCode.this);
        // Setting adapter to spinner
        spProfession.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spProValue));
        spAboutUs.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spAboutValue));

        spProfession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the chosen text; validation and the request compare against these same
                // literal strings.
                profession = parent.getItemAtPosition(pos).toString();

                // Case-insensitive match, the same comparison onTouch uses for Other.
                if (profession.equalsIgnoreCase("Other")) {
                    llOther.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spAboutUs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Kept for validation and sent as the aboutus property.
                about = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Dialog OK button listener
        successDialog = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent i = new Intent(RequestAccessCode.this, VerifyAccessCode.class);
                        // Storing data vai bundle
                        Bundle b = new Bundle();
                        // Passes the value read from the reply's second property during the last
                        // submission.
                        b.putString("code", accessCode);
                        i.putExtras(b);
                        startActivity(i);
                        break;
                }
            }
        };
        //Dialog OK button listener for failed condition
        failureDialog = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        // Dismisses the dialog before starting Attribution; this activity is not
                        // finished, so it stays on the back stack.
                        dialog.dismiss();
                        startActivity(new Intent(RequestAccessCode.this, Attribution.class));
                        break;
                }
            }
        };

    }

    // Display message
    public void displayMessage(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
    }

    // Checking whether email is invalid (returns true when it does not match)
    public boolean emailValidation(String text) {
        boolean isInvalid = false;
        String regex = "([a-zA-Z]+[a-zA-Z0-9_.-]).+@.+\\.[a-z]+";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        if (m.matches()) {
            isInvalid = false;
        } else {
            isInvalid = true;
        }
        return isInvalid;
    }

    // Touch event of all Button
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every touch, so the buttons' own click handling never runs; all actions
        // happen on ACTION_UP.
        switch (v.getId()) {
            // Back
            case R.id.btnBackforrequestaccesscode:

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressed image on down; on up the back navigation runs before the normal
                        // image is restored.
                        btnBack.setBackgroundResource(R.drawable.back);
                        break;
                    case MotionEvent.ACTION_UP:
                        onBackPressed();
                        btnBack.setBackgroundResource(R.drawable.backbtn);
                        break;
                }
                break;
            // Validation and sending request to server
            case R.id.btnRequestCodeDone:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    // Checks stop at the first failure and show one toast per attempt, in this
                    // order: name, email, matching re-entry, designation, Other text, method,
                    // therapeutic area. Only the Other text is trimmed before checking, so a name
                    // or email made only of spaces passes; the email texts must match exactly,
                    // including case.
                    case MotionEvent.ACTION_UP:
                        // ************** Validating request **********************
                        if (edtName.getText().toString().equals("")) {
                            displayMessage("Please enter name ");
                        } else if (edtEmail.getText().toString().equals("")) {
                            displayMessage("Please enter Email Address ");
                        } else if (!edtEmail.getText().toString().equals(edtReEmail.getText().toString())) {
                            displayMessage("Email Id and Re-Enter Id is not match");
                        } else if (profession.equalsIgnoreCase("Select a Professional Designation")) {
                            displayMessage("Please select a Professional Designation");
                        } else if (profession.equalsIgnoreCase("Other")
                                && edtOthers.getText().toString().trim().equalsIgnoreCase("")) {
                            displayMessage("Enter a valid profession");
                        } else if (about.equalsIgnoreCase("Select a Method")) {
                            displayMessage("Please select a proper about value");
                        } else if (edtTherapeuticArea.getText().toString().equals("")) {
                            displayMessage("Please enter TherapeuticArea");
                        } else {
                            // ******** Validation Success *********
                            try {
                                // When offline, only the no-network toast is shown and no request
                                // is built.
                                if (isOnline()) {
                                    // From here on profession holds the typed text instead of
                                    // Other, so until the spinner changes again, later submissions
                                    // skip the Other-text check and send that text.
                                    if (profession.equalsIgnoreCase("Other"))
                                        profession = edtOthers.getText().toString().trim();
                                    // Each addProperty adds one named child to the request in this
                                    // order; the values are trimmed text, spinner strings and
                                    // device details.
                                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                                    request.addProperty("name", edtName.getText().toString().trim());
                                    request.addProperty("email", edtEmail.getText().toString().trim());
                                    request.addProperty("specialty", profession);
                                    request.addProperty("aboutus", about);
                                    // Device identifier from Installation.id, version label from
                                    // getAndroidVersion, and device type from the build
                                    // fingerprint; all three are also saved on success.
                                    deviceid = Installation.id(RequestAccessCode.this);
                                    iOSVersion = getAndroidVersion();
                                    deviceType = Build.FINGERPRINT;
                                    System.out.println("Device id :: " + deviceid);
                                    request.addProperty("deviceid", deviceid);
                                    request.addProperty("iosVersion", iOSVersion);
                                    request.addProperty("deviceType", deviceType);
                                    request.addProperty("TherapeuticArea", edtTherapeuticArea.getText().toString().trim());

                                    // SOAP 1.1 envelope with dotNet set, which makes ksoap2
                                    // serialize the parameters in the form .NET services expect.
                                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                                    envelope.dotNet = true;
                                    envelope.setOutputSoapObject(request);
                                    AndroidHttpTransport aht = new AndroidHttpTransport(URL);
                                    // Blocking HTTP call; any transport or parsing failure is
                                    // handled by the catch below.
                                    aht.call(SOAP_ACTION, envelope);
                                    // Expects the body's first property to be an object whose
                                    // property 0 is the status and property 1 the code; a reply of
                                    // another shape can throw here, and the catch turns that into
                                    // the no-network toast.
                                    SoapObject result = (SoapObject) envelope.bodyIn;
                                    SoapObject entry = (SoapObject) result.getProperty(0);
                                    String status = entry.getProperty(0).toString();
                                    // Read before the status test, so accessCode is set on the
                                    // failure branch too.
                                    accessCode = entry.getProperty(1).toString();
                                    String message;
                                    // Only this exact, case-sensitive status takes the success
                                    // branch.
                                    if (status.equals("AAA")) {
                                        // message and accessCode come from the same property, so
                                        // ACCESSCODE and code are saved with one value.
                                        message = entry.getProperty(1).toString();
                                        SharedPreferences.Editor edit = appPreference.edit();
                                        edit.putString("ACCESSCODE", message);
                                        edit.putString("code", accessCode); // AccessCode
                                        edit.putString("email", edtEmail.getText().toString().trim());
                                        edit.putString("deviceId", deviceid);
                                        edit.putString("ios", iOSVersion);
                                        edit.putString("deviceType", deviceType);
                                        // AccountCreated is written as true only on this branch;
                                        // all values are written in one commit.
                                        edit.putBoolean("AccountCreated", true);
                                        edit.commit();
                                        message = "Thank you for your interest in iKnow. \u00ac\u2020For immediate access, please use the following password " + message;

                                        // OK runs successDialog, which opens VerifyAccessCode with
                                        // accessCode.
                                        builder.setMessage(message).setPositiveButton("Ok", successDialog).show();
                                    } else {
                                        message = "Thank you for your interest in iKnow. We will process your request for a password now. Qualified users can expect to receive a password via email.";
                                        // Nothing is written to preferences on this branch; OK
                                        // runs failureDialog, which opens Attribution.
                                        builder.setMessage(message).setPositiveButton("Ok", failureDialog).show();
                                    }


                                } else {
                                    Toast.makeText(RequestAccessCode.this, getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // Every exception, including ones unrelated to the network, ends
                                // in the same no-network message.
                                e.printStackTrace();
                                Toast.makeText(RequestAccessCode.this, getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                }
                break;
        }
        return true;
    }

    // checking whether online or offline
    public boolean isOnline() {
        // A network that is still connecting counts as online, so the call can still fail; a null
        // active network means offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    // ******** Device ios and  version get using API ***********
    public String getAndroidVersion() {
        // Maps SDK levels 7 to 13 to fixed labels; any other level, including every newer one,
        // keeps the initial value. Example: SDK_INT 10 gives Android 2.3.3, which is sent as
        // iosVersion and saved under ios.
        String version = "";

        switch (Build.VERSION.SDK_INT) {
            case 13:
                version = "Android 3.2.";
                break;
            case 12:
                version = "Android 3.1.";
                break;
            case 11:
                version = "Android 3.0.";
                break;
            case 10:
                version = "Android 2.3.3.";
                break;
            case 9:
                version = "Android 2.3";
                break;
            case 8:
                version = "Android 2.2";
                break;
            case 7:
                version = "Android 2.1";
                break;

        }
        return version;
    }
}
