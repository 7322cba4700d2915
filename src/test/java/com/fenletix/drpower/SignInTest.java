/*
 * Robolectric tests of e-mail and password sign-in. setUp opens the login activity, taps sign in
 * and keeps the e-mail pane, and passwordPane enters an address and moves on to the password pane.
 * The tests cover a successful sign-in with a completed utility registration, a pending
 * registration that shows the retrieving screen, and the messages for a bad address, an unknown
 * address, an empty password and a wrong password.
 */
package com.fenletix.drpower;

import android.content.Context;
import android.view.View;

import com.fenletix.drpower.activity.ElectricityProvider;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.fragments.CreateVsSignIn_Fragment;
import com.fenletix.drpower.fragments.ElectricityProviderFetchedDataFragment;
import com.fenletix.drpower.fragments.LoginFragment;
import com.fenletix.drpower.fragments.LoginFragment_Register;
import com.fenletix.drpower.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;

/** Job 3: sign in with e-mail and password (alice and erin are only read). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ElectricityProvider login;
    private View email;

    @Before
    public void setUp() throws Exception {
        fresh();
        // setup() takes the activity through its lifecycle to a visible state before any click.
        login = Robolectric.buildActivity(ElectricityProvider.class).setup().get();
        click(waitForFragment(login, CreateVsSignIn_Fragment.class).getView(), R.id.btn_sign_in);
        email = waitForFragment(login, LoginFragment.class).getView();
    }

    private View passwordPane(String address) throws Exception {
        type(email, R.id.edtEmailId, address);
        click(email, R.id.ib_registerscreen);
        View v = waitForFragment(login, LoginFragment_Register.class).getView();
        // The password pane shows its login section and hides its register section, so the address
        // was recognised as registered.
        assertEquals(View.VISIBLE, v.findViewById(R.id.login_fragment_place).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.Register_fragment_place).getVisibility());
        return v;
    }

    @Test
    public void rightPasswordSignsInAndOpensTheWattsOfALinkedHome() throws Exception {
        View v = passwordPane("alice@example.com");
        type(v, R.id.edt_password, "alicepass1");
        click(v, R.id.btn_Login);
        assertTrue(next(login) instanceof WattsDetailsList);
        assertTrue(login.isFinishing());
        // Sign-in stores the account's id, "1001" here, in preferences.
        assertEquals("1001", CommonUtil.getStringPreference("id", app));
        // The saved token is sent to the server; the response body doubles as the failure message.
        String reg = call("GET", "/api/utility-registration", CommonUtil.getStringPreference("Userauth", app), null);
        assertTrue(reg, reg.contains("\"completed\""));
    }

    @Test
    public void homeWaitingForDataShowsTheRetrievingScreenOfItsUtility() throws Exception {
        // A new user whose registration was only posted, not completed, lands on the retrieving
        // screen instead of the watts.
        String token = newUser("t3.pgewait@example.com");
        call("POST", "/api/utility-registration", token, "{\"utilityId\":\"pge\"}");
        View pge = passwordPane("t3.pgewait@example.com");
        type(pge, R.id.edt_password, "password1");
        click(pge, R.id.btn_Login);
        View fetchedPge = waitForFragment(login, ElectricityProviderFetchedDataFragment.class).getView();
        assertTrue(text(fetchedPge, R.id.txtvAnimation).contains("retrieving your data from PG&E"));

        // Running setUp again starts a new login activity, so a second account can sign in within
        // the same test.
        setUp();
        View v = passwordPane("erin@example.com");
        type(v, R.id.edt_password, "erinpass12");
        click(v, R.id.btn_Login);
        View fetched = waitForFragment(login, ElectricityProviderFetchedDataFragment.class).getView();
        assertTrue(text(fetched, R.id.txtvAnimation).startsWith("Retrieving data from SC&E"));
        assertEquals("1004", CommonUtil.getStringPreference("id", app));
    }

    @Test
    public void badOrUnknownEmailAndWrongPasswordShowTheirMessages() throws Exception {
        // A malformed address is rejected on the screen at once, without a server call, so no wait
        // is needed.
        type(email, R.id.edtEmailId, "alice@");
        click(email, R.id.ib_registerscreen);
        assertEquals(app.getString(R.string.valid_email_error), text(email, R.id.error_txt));
        type(email, R.id.edtEmailId, "t3.nobody@example.com");
        click(email, R.id.ib_registerscreen);
        // An unregistered address needs the server's answer, so the error text is polled, and the
        // e-mail pane stays current.
        waitFor("email_not_registered", () -> text(email, R.id.error_txt).equals(app.getString(R.string.email_not_registered)));
        assertTrue(LoginFragment.class.isInstance(fragment(login)));

        View v = passwordPane("alice@example.com");
        // An empty password is caught on the screen before any request.
        click(v, R.id.btn_Login);
        assertEquals(app.getString(R.string.enter_password), text(v, R.id.error_message));
        type(v, R.id.edt_password, "alicepass2");
        click(v, R.id.btn_Login);
        // A wrong password shows the server's message and saves no token.
        waitFor("the server's message", () -> text(v, R.id.error_message).equals("Wrong e-mail or password"));
        assertNull(CommonUtil.getStringPreference("Userauth", app));
    }
}
