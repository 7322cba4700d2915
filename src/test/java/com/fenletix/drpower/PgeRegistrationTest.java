/*
 * Tests registration with PG&E credentials on the login activity. setUp taps from create-account
 * through the shared-login choice and the PG&E confirmation to the credentials form. connect fills
 * in and submits that form, and the agreement screen follows when the fields pass. The first test
 * completes a registration and checks the server's record. The second walks through empty and
 * malformed fields, rejected credentials and an account already taken, then registers on retry.
 * Both tests end by checking that the utility password is absent from the app's preferences.
 */
package com.fenletix.drpower;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.fenletix.drpower.activity.ElectricityProvider;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.fragments.CreateVsSignIn_Fragment;
import com.fenletix.drpower.fragments.ElectricityProviderFetchedDataFragment;
import com.fenletix.drpower.fragments.PgeAgreeFragment;
import com.fenletix.drpower.fragments.PgeErrorActivity;
import com.fenletix.drpower.fragments.PgeLoginFragment;
import com.fenletix.drpower.fragments.PgeUtilityConfirmationFragment;
import com.fenletix.drpower.fragments.UtilitySharedLoginFragment;
import com.fenletix.drpower.util.CommonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;

/** Job 6: register through PG&E credentials; the server creates the HEA account and the app signs in. */
@RunWith(RobolectricTestRunner.class)
public class PgeRegistrationTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ElectricityProvider login;

    @Before
    public void setUp() throws Exception {
        fresh();
        login = Robolectric.buildActivity(ElectricityProvider.class).setup().get();
        click(waitForFragment(login, CreateVsSignIn_Fragment.class).getView(), R.id.create_account);
        click(waitForFragment(login, UtilitySharedLoginFragment.class).getView(), R.id.registerviaPge);
        click(waitForFragment(login, PgeUtilityConfirmationFragment.class).getView(), R.id.conncet_pge);
    }

    /**
     * The form is looked up again on each call, so the helper also works after the app returns
     * from the agreement or error screen to a new form.
     */
    private View connect(String user, String password, String email) throws Exception {
        View form = waitForFragment(login, PgeLoginFragment.class).getView();
        type(form, R.id.userName, user);
        type(form, R.id.password, password);
        type(form, R.id.email, email);
        click(form, R.id.connectBtn);
        return form;
    }

    /** Signing in after the registration needs the utility password; the app keeps it nowhere in its preferences. */
    private void assertSignedInWithoutKeepingThePassword(String password) throws Exception {
        waitForFragment(login, ElectricityProviderFetchedDataFragment.class);
        assertEquals(WattsDetailsList.class, next(login).getClass());
        // Every value in the DRPOWER_APP_PREF file is compared with the password, so a copy kept
        // under any key would fail the test.
        assertFalse(app.getSharedPreferences("DRPOWER_APP_PREF", Context.MODE_PRIVATE).getAll().containsValue(password));
    }

    @Test
    public void pgeCredentialsCreateTheAccountAndSignIn() throws Exception {
        connect("grace.pge", "Grace-pge1", "t6.grace@example.com");
        click(waitForFragment(login, PgeAgreeFragment.class).getView(), R.id.connectBtn);
        assertSignedInWithoutKeepingThePassword("Grace-pge1");
        JSONObject reg = new JSONObject(call("GET", "/api/utility-registration", CommonUtil.getStringPreference("Userauth", app), null));
        // The registration is recorded under hea, not pge, with 141 idle watts for this account.
        assertEquals("hea completed 141", reg.getString("utilityId") + " " + reg.getString("state") + " " + reg.getInt("idlew"));
    }

    @Test
    public void missingFieldsRejectedCredentialsAndATakenAccountThenARetryRegisters() throws Exception {
        // An empty username is rejected before any request. The next call fills the username but
        // gives a malformed email, so the email check is reached only once the username passes.
        View form = connect("", "Grace-pge1", "t6.wrong@example.com");
        assertEquals(app.getString(R.string.please_enter_the_username), text(form, R.id.error_txt));
        connect("grace.pge", "Wrong-pge1", "t6.wrong");
        assertEquals(app.getString(R.string.please_enter_a_valid_email_id), text(form, R.id.error_txt));
        connect("grace.pge", "Wrong-pge1", "t6.wrong@example.com");
        click(waitForFragment(login, PgeAgreeFragment.class).getView(), R.id.connectBtn);
        // Rejected credentials bring back the same form view, not a new fragment, with the
        // rejection message in its error text.
        assertSame(form, waitForFragment(login, PgeLoginFragment.class).getView());
        assertEquals(app.getString(R.string.provided_credentials_rejected), text(form, R.id.error_txt));
        connect("carol.pge", "Carol-pge1", "t6.carol@example.com");
        View taken = waitForFragment(login, PgeErrorActivity.class).getView();
        // The expected text is the HTML resource turned into plain text, as the error screen shows
        // it.
        assertEquals(Html.fromHtml(app.getString(R.string.existing_Account_error1)).toString(), text(taken, R.id.error_txt));
        click(taken, R.id.tryAgainBtn);
        connect("alice.pge", "Alice-pge1", "t6.alice@example.com");
        assertSignedInWithoutKeepingThePassword("Alice-pge1");
    }
}
