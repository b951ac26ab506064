/*
 * Drives sign-in and account screens against the server: the drawer's sign-in and sign-out in the
 * listing, the separate login screen, the data capture form and restoring purchases. Outcomes are
 * checked on both sides: the server's session for the home's guid, and on the device the login
 * flag, the stored user id, the application's refresh request and the cleared edition cache. Steps
 * that go through the network use waitFor. Checks of purely local validation follow the click
 * directly.
 */
package com.veltetra.trackdaydirectory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.AppTestCase;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.db.AppDBManager;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class AccountTest extends AppTestCase {

	@Test
	public void drawerSignInRefusesEmptyAndWrongFieldsThenSignsInAndOut() throws Exception {
		// The home and the Display All listing come from ListingTest's helpers. The home's stored
		// guid names this device's session on the server.
		CustomPDFViewerActivity home = ListingTest.home();
		String guid = OneComAppPrefs.getSingleInstance().getAppPrefs().getString("guid", "");
		MagazineListingActivity listing = ListingTest.listing(home, "Display All");
		// The server's sign-in text and field hints, handed on by the home.
		assertEquals("Sign in with the e-mail address and password of your subscription.",
				((TextView) listing.findViewById(R.id.signInContent)).getText().toString());
		assertEquals("E-mail", ((EditText) listing.findViewById(R.id.edtEmail)).getHint().toString());
		assertEquals("Password", ((EditText) listing.findViewById(R.id.edtPassword)).getHint().toString());
		View signIn = listing.findViewById(R.id.tvSignInButton);

		// With both fields empty, the refusal shows at once, without a wait.
		signIn.performClick();
		assertEquals("Please provide valid credentials.", latestAlert());

		type(listing, R.id.edtEmail, "guest@trackday.example");
		type(listing, R.id.edtPassword, "apex2025");
		// The server rejects this pair: the listing stays open, and the session keeps no user.
		signIn.performClick();
		assertTrue(waitFor(() -> "Please provide correct username and password.".equals(latestAlert())));
		assertFalse(listing.isFinishing());
		assertNull(server.session(guid).user);

		type(listing, R.id.edtEmail, "rider@trackday.example");
		// Using the same password with the other address succeeds. The listing finishes, the
		// session holds user 7001, the login flag is 1, the application is asked to refresh, and
		// the edition cache is cleared.
		signIn.performClick();
		assertTrue(waitFor(listing::isFinishing));
		assertEquals("7001", server.session(guid).user.get("userId").getAsString());
		assertEquals(1, loginPrefs().getInt("isLogin", 0));
		assertTrue(((AppDelegate) RuntimeEnvironment.getApplication()).isRefresh());
		assertNull(CustomPDFViewerActivity.pdfInfoCache);

		MagazineListingActivity again = ListingTest.listing(home, "Display All");
		assertEquals(View.VISIBLE, again.findViewById(R.id.signOutLayout).getVisibility());
		// Signing out switches the layouts back and clears the flag at once. The server's session
		// loses its user later, hence the wait.
		again.findViewById(R.id.tvSignOutButton).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.signInLayout).getVisibility());
		assertEquals(0, loginPrefs().getInt("isLogin", 1));
		assertTrue(waitFor(() -> server.session(guid).user == null));
	}

	@Test
	public void loginScreenSignsInAndAsksTheHomeToRefresh() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class)
				.putExtra("LoginText1", "Already a subscriber?").putExtra("UserName", "E-mail")
				.putExtra("ForgotPasswordUrl", "http://publisher.example/version5/feeds/password.html");
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class, intent).setup().get();
		assertEquals("Already a subscriber?", ((TextView) login.findViewById(R.id.loginText1)).getText().toString());
		assertEquals("E-mail", ((TextView) login.findViewById(R.id.lbl_username1)).getText().toString());

		login.findViewById(R.id.forgotPassword).performClick();
		Intent forgot = shadowOf(login).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), forgot.getComponent().getClassName());
		assertEquals("http://publisher.example/version5/feeds/password.html", forgot.getStringExtra("url"));

		// Seeded with an empty list so that the final null check shows that signing in cleared it.
		CustomPDFViewerActivity.pdfInfoCache = new ArrayList<>();
		type(login, R.id.edit_username, "guest@trackday.example");
		type(login, R.id.edit_password, "chicane");
		login.findViewById(R.id.btn_login).performClick();
		// This pair is accepted: the screen finishes with RESULT_FIRST_USER and stores user 7002
		// in the app's preferences.
		assertTrue(waitFor(login::isFinishing));
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(login).getResultCode());
		assertEquals("7002", OneComAppPrefs.getSingleInstance().getAppPrefs().getString("userId", ""));
		assertEquals(1, loginPrefs().getInt("isLogin", 0));
		assertTrue(((AppDelegate) RuntimeEnvironment.getApplication()).isRefresh());
		assertNull(CustomPDFViewerActivity.pdfInfoCache);
	}

	@Test
	public void dataCaptureRefusesAnEmptyFieldAndTakesFilledOnes() {
		DataCaptureScreen capture = start(DataCaptureScreen.class);
		type(capture, R.id.firstName, "Alex");
		type(capture, R.id.lastName, "Apex");
		capture.findViewById(R.id.btn_submit).performClick();
		// The e-mail is still empty, so a toast refuses the form.
		assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		type(capture, R.id.emailid, "alex@trackday.example");
		capture.findViewById(R.id.btn_submit).performClick();
		// With all three fields filled, submit shows no toast and the screen stays open. Only No
		// thanks finishes it.
		assertNull(ShadowToast.getLatestToast());
		assertFalse(capture.isFinishing());

		capture.findViewById(R.id.btn_nothanks).performClick();
		assertTrue(capture.isFinishing());
	}

	@Test
	public void subscriptionScreenFromTheDrawerRestoresNothingWhenNothingIsOwned() throws Exception {
		CustomPDFViewerActivity home = ListingTest.home();
		String guid = OneComAppPrefs.getSingleInstance().getAppPrefs().getString("guid", "");
		MagazineListingActivity listing = ListingTest.listing(home, "Display All");
		// The drawer's Restore Purchases starts the subscription screen, built here from the
		// captured intent.
		listing.findViewById(R.id.tvRestorePurchases).performClick();
		Intent intent = shadowOf(listing).getNextStartedActivity();
		SubscriptionScreen screen = Robolectric.buildActivity(SubscriptionScreen.class, intent).setup().get();
		assertEquals("Subscribe and get every issue, including the specials.",
				((TextView) screen.findViewById(R.id.subscriptionText1)).getText().toString());

		// With nothing owned, restore shows an error alert and leaves both the server's session
		// and the local database without subscriptions. The screen stays open.
		screen.findViewById(R.id.restoreBtn).performClick();
		assertEquals("Error: No subscription linked to your account!", latestAlert());
		assertTrue(server.session(guid).subscriptions.isEmpty());
		assertTrue(new AppDBManager(screen).getSubscribedData().isEmpty());
		assertFalse(screen.isFinishing());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String latestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown, otherwise that alert's message as a string.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static SharedPreferences loginPrefs() {
		// The login flag is read from the preferences file named after the package.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.veltetra.trackdaydirectory", Context.MODE_PRIVATE);
	}
}
