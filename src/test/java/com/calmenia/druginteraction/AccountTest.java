/*
 * Robolectric tests of the account screens: requesting a password, verifying it, creating an
 * account, pinging the server for a returning user, sending feedback, and the messages shown when
 * the server or network cannot be reached. Tests drive screens through the statically imported
 * Screens helpers. They fill fields with type, pick spinner positions with choose, and check
 * toasts, started screens and stored preferences. Server-side effects are checked by searching the
 * text log read by stubLog, where requests appear with their fields and replies. issuePassword
 * calls the password request over SOAP directly, so a password exists without using the request
 * screen.
 */
package com.calmenia.druginteraction;

import static com.calmenia.druginteraction.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric lets activities, dialogs, toasts and shared preferences run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Replaces the whole text at once, unlike DrugDatabaseTest.typeSlowly, which adds letters one
	 * at a time.
	 */
	static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Idles after selecting so the spinner's selection handler has run before the test goes on.
	 */
	static void choose(android.app.Activity screen, int id, int position) {
		((Spinner) screen.findViewById(id)).setSelection(position);
		idle();
	}

	/**
	 * Reads the whole log as UTF-8 text. Callers look in it for an operation name followed by its
	 * fields, or for a reply after an arrow.
	 */
	static String stubLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get("target/stub.log")), "UTF-8");
	}

	@Test
	public void requestedPasswordIsShownAndVerified() throws Exception {
		RequestAccessCode request = open(RequestAccessCode.class);
		View done = request.findViewById(R.id.btnRequestCodeDone);
		// Each tap of Done, with one more field filled each time, shows the next validation toast.
		// This pins the order of the checks: name, email, matching re-entry, designation, typed
		// profession, about value, therapeutic area.
		tap(done);
		assertEquals("Please enter name ", toast());
		type(request, R.id.edtRequestCodeName, "Ann Lee");
		tap(done);
		assertEquals("Please enter Email Address ", toast());
		type(request, R.id.edtRequestCodeEmail, "ann@clinic.test");
		// A re-entered email that differs by one letter must be refused.
		type(request, R.id.edtRequestCodeReEmail, "ann@clinic.tst");
		tap(done);
		assertEquals("Email Id and Re-Enter Id is not match", toast());
		type(request, R.id.edtRequestCodeReEmail, "ann@clinic.test");
		tap(done);
		assertEquals("Please select a Professional Designation", toast());
		assertEquals(View.GONE, request.findViewById(R.id.llOther).getVisibility());
		// Designation position 8 reveals the profession text field and makes it required.
		choose(request, R.id.spRequestCodeProfessionaType, 8);
		assertEquals(View.VISIBLE, request.findViewById(R.id.llOther).getVisibility());
		tap(done);
		assertEquals("Enter a valid profession", toast());
		type(request, R.id.edtOther, "Pharmacist");
		tap(done);
		assertEquals("Please select a proper about value", toast());
		choose(request, R.id.spRequestCodeOther, 3);
		tap(done);
		assertEquals("Please enter TherapeuticArea", toast());
		type(request, R.id.edtTherapeuticArea, "Pain");
		tap(done);

		// Once every field passes, a dialog appears whose message ends with the password stored
		// under ACCESSCODE.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		String password = prefs().getString("ACCESSCODE", "");
		assertTrue(message, password.length() > 0 && message.endsWith(password));
		// The typed profession, not the spinner entry, is what reaches the server as specialty.
		assertTrue(stubLog().contains("'specialty': 'Pharmacist'"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		VerifyAccessCode verify = follow(request, VerifyAccessCode.class);
		// Entering the stored password starts SearchMain with ACCESS set to verified and sets
		// AccountCreated.
		type(verify, R.id.edtAccessCode, password);
		tap(verify.findViewById(R.id.btnAccessCodeStartHere));
		assertEquals("verified", started(verify, SearchMain.class).getStringExtra("ACCESS"));
		assertTrue(prefs().getBoolean("AccountCreated", false));
	}

	/** Has the stand-in issue a password, as a request from another device would. */
	static String issuePassword(String email) throws Exception {
		// Builds a SOAP 1.1 request with one email property. Setting dotNet true makes ksoap2
		// encode it in the style .NET web services use.
		SoapObject request = new SoapObject("http://tempuri.org/", "requestAccessCode");
		request.addProperty("email", email);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new AndroidHttpTransport("https://webservice.example/service.asmx").call("http://tempuri.org/requestAccessCode", envelope);
		// The password is the second property of the first property of the response body. A reply
		// of any other shape fails here with a cast or index exception.
		return ((SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0)).getProperty(1).toString();
	}

	/**
	 * Reaches CreateAccount the way a user does. AcceptTerms is set first so that Attribution
	 * leads to VerifyAccessCode rather than to the terms screen, as MenuTest shows happens with
	 * cleared preferences.
	 */
	static CreateAccount createAccountFor(String email, String password) {
		prefs().edit().putBoolean("AcceptTerms", true).commit();
		Attribution attribution = open(Attribution.class);
		tap(attribution.findViewById(R.id.btnContinueforattribution));
		VerifyAccessCode verify = follow(attribution, VerifyAccessCode.class);
		type(verify, R.id.edtAccessCode, password);
		tap(verify.findViewById(R.id.btnAccessCodeStartHere));
		return follow(verify, CreateAccount.class);
	}

	@Test
	public void verifiedPasswordCreatesTheAccount() throws Exception {
		// nanoTime makes the address new on every run, so an account from an earlier run cannot
		// already hold it.
		String email = "bo" + System.nanoTime() + "@clinic.test";
		String password = issuePassword(email);
		CreateAccount create = createAccountFor(email, password);
		// Verifying stored the issued password under ACCESSCODE before CreateAccount opened.
		assertEquals(password, prefs().getString("ACCESSCODE", ""));
		View done = create.findViewById(R.id.btnCreateAccountDone);
		tap(done);
		assertEquals("Please enter name ", toast());
		type(create, R.id.edtCreateAccountName, "Bo Berg");
		tap(done);
		assertEquals("Please enter Email Address ", toast());
		type(create, R.id.edtCreateAccountEmail, email);
		tap(done);
		assertEquals("Email Id and Re-Enter Id is not match", toast());
		type(create, R.id.edtCreateAccountReEmail, email);
		tap(done);
		assertEquals("Please select a Professional Designation", toast());
		// Position 8 needs a typed profession. Switching to 7 removes that need, and the log check
		// below shows 7 is sent as Primary Care Physician.
		choose(create, R.id.spnrCreateAccount, 8);
		assertEquals(View.VISIBLE, create.findViewById(R.id.llCreateAccountOther).getVisibility());
		tap(done);
		assertEquals("Enter a valid profession", toast());
		choose(create, R.id.spnrCreateAccount, 7);
		tap(done);
		assertEquals("Please enter TherapeuticArea", toast());
		type(create, R.id.edtTherapeuticAreaforCreateAccount, "Cardiology");
		tap(done);
		// On success the account is kept locally: the email, the password as code, and this
		// installation's id as deviceId.
		started(create, SearchMain.class);
		assertTrue(prefs().getBoolean("AccountCreated", false));
		assertEquals(email, prefs().getString("email", ""));
		assertEquals(password, prefs().getString("code", ""));
		assertEquals(Installation.id(create), prefs().getString("deviceId", ""));
		assertTrue(stubLog().contains("createAccount {'name': 'Bo Berg', 'email': '" + email + "', 'specialty': 'Primary Care Physician'"));
	}

	/**
	 * Fills every field CreateAccount validates with passing values. Spinner position 1 needs no
	 * typed profession.
	 */
	static void fillIn(CreateAccount create, String name, String email) {
		type(create, R.id.edtCreateAccountName, name);
		type(create, R.id.edtCreateAccountEmail, email);
		type(create, R.id.edtCreateAccountReEmail, email);
		choose(create, R.id.spnrCreateAccount, 1);
		type(create, R.id.edtTherapeuticAreaforCreateAccount, "Pain");
	}

	/**
	 * The same for RequestAccessCode, which also needs its about spinner set.
	 */
	static void fillIn(RequestAccessCode request, String name, String email) {
		type(request, R.id.edtRequestCodeName, name);
		type(request, R.id.edtRequestCodeEmail, email);
		type(request, R.id.edtRequestCodeReEmail, email);
		choose(request, R.id.spRequestCodeProfessionaType, 1);
		choose(request, R.id.spRequestCodeOther, 1);
		type(request, R.id.edtTherapeuticArea, "Pain");
	}

	@Test
	public void createAccountRepliesOtherThanOkAreTold() throws Exception {
		String email = "cy" + System.nanoTime() + "@clinic.test";
		String password = issuePassword(email);
		// The same email goes through twice. The first create gets OK and the second
		// EMAIL_ALREADY_EXIST, yet both lead to SearchMain.
		for (String reply : new String[] {"OK", "EMAIL_ALREADY_EXIST"}) {
			// Clearing preferences makes each pass start with no local account or accepted terms.
			prefs().edit().clear().commit();
			CreateAccount create = createAccountFor(email, password);
			fillIn(create, "Cy", email);
			tap(create.findViewById(R.id.btnCreateAccountDone));
			started(create, SearchMain.class);
			assertTrue(stubLog().contains("-> ['" + reply + "']"));
		}
		// a password the stand-in never issued: pending, nothing stored
		prefs().edit().clear().commit();
		// Opening CreateAccount directly with an accessCode extra skips verification. A code that
		// was never issued leaves the request pending: Attribution starts, a thank-you toast
		// shows, and no account flag is stored.
		CreateAccount create = open(CreateAccount.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateAccount.class).putExtra("accessCode", "NOTISSUED"));
		fillIn(create, "Dee", "dee@clinic.test");
		tap(create.findViewById(R.id.btnCreateAccountDone));
		started(create, Attribution.class);
		assertTrue(toast().startsWith("Thank you for your interest in iKnow. We will process"));
		assertFalse(prefs().getBoolean("AccountCreated", false));
	}

	@Test
	public void verifyRefusesEmptyAndUnknownPasswords() {
		VerifyAccessCode verify = open(VerifyAccessCode.class);
		View start = verify.findViewById(R.id.btnAccessCodeStartHere);
		// An empty field and an unknown password give different toasts. Neither starts a screen or
		// stores ACCESSCODE.
		tap(start);
		assertTrue(toast().startsWith("Please enter a password to continue."));
		type(verify, R.id.edtAccessCode, "WRONG");
		tap(start);
		assertTrue(toast().startsWith("Please enter a valid  password to continue."));
		assertNull(shadowOf(verify).getNextStartedActivity());
		assertEquals("", prefs().getString("ACCESSCODE", ""));
		// Both the text link and the arrow open RequestAccessCode.
		tap(verify.findViewById(R.id.txtAccessCodeClickHere));
		started(verify, RequestAccessCode.class);
		tap(verify.findViewById(R.id.btnAccessCodeArrow));
		started(verify, RequestAccessCode.class);
	}

	@Test
	public void returningUserPingsTheServer() throws Exception {
		String device = "device-" + System.nanoTime();
		// AccountCreated together with a stored device, code and email marks a returning user,
		// whom Attribution sends straight to SearchMain.
		prefs().edit().putBoolean("AcceptTerms", true).putBoolean("AccountCreated", true).putString("deviceId", device)
				.putString("code", "PW1").putString("email", "eve@clinic.test").commit();
		Attribution attribution = open(Attribution.class);
		tap(attribution.findViewById(R.id.btnContinueforattribution));
		started(attribution, SearchMain.class);
		// The log is polled because the ping may arrive after the screen change. The lambda wraps
		// the checked exception from stubLog because the condition cannot throw it.
		waitUntil(() -> {
			try {
				return stubLog().contains("iKnowPing {'code': 'PW1', 'deviceID': '" + device + "', 'email': 'eve@clinic.test'");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void feedbackGoesWithTheStoredAccount() throws Exception {
		// Feedback is sent with the stored deviceId, code and email; nothing typed on this screen
		// except the comment is sent.
		prefs().edit().putString("deviceId", "dev-7").putString("code", "PW7").putString("email", "fay@clinic.test").commit();
		Feedback feedback = open(Feedback.class);
		View submit = feedback.findViewById(R.id.btnFeedbackSubmit);
		// Text of spaces only counts as no feedback.
		type(feedback, R.id.edtFeedback, "   ");
		tap(submit);
		assertEquals("Please enter some feedback", toast());
		String text = "Great app " + System.nanoTime();
		type(feedback, R.id.edtFeedback, text);
		tap(submit);
		assertEquals("FeedBack submitted successfully", toast());
		started(feedback, SearchMain.class);
		assertTrue(stubLog().contains("AddNewFeedback {'comments': '" + text + "', 'deviceID': 'dev-7', 'accessCode': 'PW7', 'email': 'fay@clinic.test'"));
		// The clear button closes the screen.
		tap(feedback.findViewById(R.id.btnClearforfeedback));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void unreachableServerIsToldAndFeedbackStays() {
		// Setting the HTTPS proxy port to 9 is how this test makes server calls fail. The finally
		// block puts the old value back so later tests reach the server.
		String noNetwork = RuntimeEnvironment.getApplication().getString(R.string.nonetwork);
		String port = System.getProperty("https.proxyPort");
		System.setProperty("https.proxyPort", "9");
		try {
			RequestAccessCode request = open(RequestAccessCode.class);
			fillIn(request, "Hal", "hal@clinic.test");
			tap(request.findViewById(R.id.btnRequestCodeDone));
			assertEquals(noNetwork, toast());

			Feedback feedback = open(Feedback.class);
			type(feedback, R.id.edtFeedback, "kept note");
			tap(feedback.findViewById(R.id.btnFeedbackSubmit));
			assertEquals(noNetwork, toast());
			// When sending fails, Feedback stays open and starts nothing.
			assertNull(shadowOf(feedback).getNextStartedActivity());
		} finally {
			System.setProperty("https.proxyPort", port);
		}
	}

	@Test
	public void offlineScreensSayNoNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes each screen report no network instead of trying the call.
		shadowOf(cm).setActiveNetworkInfo(null);
		String noNetwork = RuntimeEnvironment.getApplication().getString(R.string.nonetwork);

		VerifyAccessCode verify = open(VerifyAccessCode.class);
		type(verify, R.id.edtAccessCode, "ANY");
		tap(verify.findViewById(R.id.btnAccessCodeStartHere));
		assertEquals(noNetwork, toast());

		RequestAccessCode request = open(RequestAccessCode.class);
		fillIn(request, "Gil", "gil@clinic.test");
		tap(request.findViewById(R.id.btnRequestCodeDone));
		assertEquals(noNetwork, toast());

		CreateAccount create = open(CreateAccount.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateAccount.class).putExtra("accessCode", "PW"));
		fillIn(create, "Gil", "gil@clinic.test");
		tap(create.findViewById(R.id.btnCreateAccountDone));
		assertEquals(noNetwork, toast());

		Feedback feedback = open(Feedback.class);
		type(feedback, R.id.edtFeedback, "offline note");
		tap(feedback.findViewById(R.id.btnFeedbackSubmit));
		assertTrue(toast().startsWith("iKnow could not connect to the server"));
		assertNull(shadowOf(feedback).getNextStartedActivity());

		// With no database and no network, SearchMain cannot download and falls back to
		// Attribution.
		deleteDatabase();
		SearchMain search = open(SearchMain.class);
		assertTrue(toast().startsWith("iKnow could not connect to the server to download drug database."));
		started(search, Attribution.class);
	}
}
