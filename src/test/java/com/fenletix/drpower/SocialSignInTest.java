/*
 * Robolectric tests of third-party sign-in: Facebook from LoginFragment and Google from
 * UtilitySharedLoginFragment. Each test sets the Facebook account, the Google account, the Google
 * consent or a cancelled Facebook login through setters on those classes, and @After restores the
 * default accounts and consent. googleAnswers plays the device's Google sign-in screen by feeding
 * a result back to the login activity. The tests check where each outcome leads and what is saved:
 * a new user goes to utility linking, a linked user goes to the watts, and a cancel, a rejection
 * or a refused consent keeps the login screen usable.
 */
package com.fenletix.drpower;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fenletix.drpower.activity.ElectricityProvider;
import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.fragments.CreateVsSignIn_Fragment;
import com.fenletix.drpower.fragments.LoginFragment;
import com.fenletix.drpower.fragments.UtilitySharedLoginFragment;
import com.fenletix.drpower.util.CommonUtil;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: sign in with Facebook (LoginFragment) or Google (UtilitySharedLoginFragment). */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ElectricityProvider login;

    @Before
    public void setUp() throws Exception {
        fresh();
        login = Robolectric.buildActivity(ElectricityProvider.class).setup().get();
        waitForFragment(login, CreateVsSignIn_Fragment.class);
    }

    @After
    public void defaultAccounts() {
        // Runs after every test, so a test that changes an account or the consent does not affect
        // the next one.
        LoginManager.setAccount("10001", "Fb User", "fb.user@example.com", "fb-token-10001");
        GoogleSignInApi.setAccount("g.user@example.com", "G User");
        GoogleAuthUtil.setConsent(true);
    }

    /**
     * Taps a button on the current fragment and waits for the screen it should open.
     */
    private View open(int button, Class<? extends android.support.v4.app.Fragment> screen) throws Exception {
        click(fragment(login).getView(), button);
        return waitForFragment(login, screen).getView();
    }

    /** The device's Google sign-in screen answers request 9001. */
    private void googleAnswers(int resultCode, Intent data) {
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because the support library packs fragment
        // information into the upper bits of the request code.
        assertEquals(9001, signIn.requestCode & 0xffff);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", shadowOf(login).getNextStartedActivity().getAction());
        // The Google screen's answer is delivered to the activity as if that screen had finished.
        shadowOf(login).receiveResult(signIn.intent, resultCode, data);
    }

    @Test
    public void facebookSignInOfANewUserGoesOnToLinkAUtility() throws Exception {
        // A Facebook account the server has not seen becomes a new user with no utility, so the
        // app goes on to UtlityLinkActivity.
        LoginManager.setAccount("40001", "Fb Four", "t4.fb@example.com", "fb-token-t4");
        click(open(R.id.btn_sign_in, LoginFragment.class), R.id.txt_facebooklogin);
        assertTrue(next(login) instanceof UtlityLinkActivity);
        String token = CommonUtil.getStringPreference("Userauth", app);
        assertTrue(call("GET", "/api/utility-registration", token, null).contains("registration.error.notFound"));
    }

    @Test
    public void googleSignInOfALinkedUserOpensItsWatts() throws Exception {
        // The login response is a quoted JSON string, so substring strips the quotes: "\"abc\""
        // gives abc.
        String token = call("POST", "/api/login/thirdparty", null,
                "{\"provider\":\"google\",\"mobileAccessToken\":\"google-token-t4.g@example.com\"}");
        // Registering the demo utility with idlew 150 makes this Google user linked before the app
        // signs in.
        call("POST", "/api/utility-registration", token.substring(1, token.length() - 1), "{\"utilityId\":\"demo\",\"idlew\":150}");
        GoogleSignInApi.setAccount("t4.g@example.com", "G Four");
        click(open(R.id.create_account, UtilitySharedLoginFragment.class), R.id.txt_googlelogin);
        googleAnswers(Activity.RESULT_OK, new Intent());
        assertTrue(next(login) instanceof WattsDetailsList);
        // Sign-in copies the server's idle load into the totalWatts preference: 150 on both sides.
        assertEquals(150, CommonUtil.getIntegerPreference("totalWatts", app));
        assertEquals("150", call("GET", "/api/idle-load", CommonUtil.getStringPreference("Userauth", app), null));
    }

    @Test
    public void cancelledGoogleOrRejectedFacebookSignInStaysOnTheLoginScreen() throws Exception {
        View v = open(R.id.btn_sign_in, LoginFragment.class);
        click(v, R.id.txt_googlelogin);
        // A cancelled Google result starts no further activity.
        googleAnswers(Activity.RESULT_CANCELED, null);
        idle(500);
        assertNull(shadowOf(login).getNextStartedActivity());

        // An empty Facebook token makes the server refuse the sign-in; an alert shows, no token is
        // saved, and LoginFragment stays.
        LoginManager.setAccount("40002", "Fb Empty", "t4.empty@example.com", "");
        click(v, R.id.txt_facebooklogin);
        waitFor("the server's message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign-in with facebook failed", shadowOf(dialog).getMessage().toString());
        assertNull(CommonUtil.getStringPreference("Userauth", app));
        assertTrue(fragment(login) instanceof LoginFragment);
    }

    @Test
    public void deniedGoogleConsentOrCancelledFacebookDialogLeavesTheScreenFree() throws Exception {
        // With consent refused, a successful Google sign-in is followed by a consent screen that
        // has its own request code.
        GoogleAuthUtil.setConsent(false);
        View v = open(R.id.create_account, UtilitySharedLoginFragment.class);
        click(v, R.id.txt_googlelogin);
        googleAnswers(Activity.RESULT_OK, new Intent());
        waitFor("the consent screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(9002, consent.requestCode & 0xffff);
        shadowOf(login).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        idle(500);
        // Cancelling the consent hides the progress layer, so the screen is usable again.
        assertEquals(View.GONE, v.findViewById(R.id.progresLayer).getVisibility());

        // A cancelled Facebook dialog leaves no access token, keeps the same fragment, and does
        // not ask for Google consent again.
        LoginManager.cancelNextLogin();
        click(v, R.id.txt_facebooklogin);
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(fragment(login) instanceof UtilitySharedLoginFragment);
        assertNull("consent asked again", shadowOf(login).peekNextStartedActivityForResult());
    }
}
