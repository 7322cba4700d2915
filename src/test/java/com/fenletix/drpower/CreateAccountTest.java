/*
 * Walks the create-account path from the sign-in choice screen. The shared e-mail pane hands off
 * to the register pane, which checks the passwords and, on success, opens the utility-link screen.
 * Results are checked in the UI and also against the server through call, either with the saved
 * Userauth token or with no token.
 */
package com.fenletix.drpower;

import android.content.Context;
import android.view.View;

import com.fenletix.drpower.activity.ElectricityProvider;
import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.fragments.CreateVsSignIn_Fragment;
import com.fenletix.drpower.fragments.LoginFragment_Register;
import com.fenletix.drpower.fragments.UtilitySharedLoginFragment;
import com.fenletix.drpower.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;

/** Job 2: create an account with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ElectricityProvider login;

    @Before
    public void setUp() throws Exception {
        fresh();
        // Each test starts on the shared e-mail pane, because setUp builds the activity and picks
        // create account.
        login = Robolectric.buildActivity(ElectricityProvider.class).setup().get();
        click(waitForFragment(login, CreateVsSignIn_Fragment.class).getView(), R.id.create_account);
    }

    /**
     * Types the e-mail and moves on, then checks that the register layout, not the login layout,
     * is shown with the e-mail carried over. Returns the register pane's view.
     */
    private View registerPane(String email) throws Exception {
        View shared = waitForFragment(login, UtilitySharedLoginFragment.class).getView();
        type(shared, R.id.edtEmailId, email);
        click(shared, R.id.ib_registerscreen);
        View v = waitForFragment(login, LoginFragment_Register.class).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.Register_fragment_place).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.login_fragment_place).getVisibility());
        assertEquals(email, text(v, R.id.edt_EmailId));
        return v;
    }

    @Test
    public void newEmailCreatesTheAccountAndGoesOnToLinkAUtility() throws Exception {
        View v = registerPane("t2.new@example.com");
        type(v, R.id.edt_newpassword, "newpass12");
        type(v, R.id.edt_confirmpassword, "newpass12");
        click(v, R.id.btn_Register);
        // On success the app goes straight to linking a utility. A new account has none yet, so
        // utility-registration reports notFound, while the same e-mail and password log in without
        // an error.
        assertTrue(next(login) instanceof UtlityLinkActivity);
        String token = CommonUtil.getStringPreference("Userauth", app);
        assertTrue(call("GET", "/api/utility-registration", token, null).contains("registration.error.notFound"));
        assertFalse(call("POST", "/api/login", null,
                "{\"email\":\"t2.new@example.com\",\"password\":\"newpass12\",\"op\":\"login\"}").contains("error"));
    }

    @Test
    public void badEmailShortOrMismatchedPasswordShowTheirMessages() throws Exception {
        View shared = waitForFragment(login, UtilitySharedLoginFragment.class).getView();
        type(shared, R.id.edtEmailId, "t2.bad@example");
        click(shared, R.id.ib_registerscreen);
        // A malformed address is caught on the shared pane itself, before the register pane opens.
        assertEquals(app.getString(R.string.valid_email_error), text(shared, R.id.error));

        View v = registerPane("t2.mistakes@example.com");
        // short12 has 7 characters and is refused as too short, while the 9-character newpass12 in
        // the other test is accepted. longpass12 and longpass21 are both long enough but differ,
        // which gives the mismatch message.
        type(v, R.id.edt_newpassword, "short12");
        type(v, R.id.edt_confirmpassword, "short12");
        click(v, R.id.btn_Register);
        assertEquals(app.getString(R.string.password_lenth_error), text(v, R.id.error_message));
        type(v, R.id.edt_newpassword, "longpass12");
        type(v, R.id.edt_confirmpassword, "longpass21");
        click(v, R.id.btn_Register);
        assertEquals(app.getString(R.string.same_password_error), text(v, R.id.error_message));
        assertEquals(View.VISIBLE, v.findViewById(R.id.error_layout).getVisibility());
        // None of the failed attempts may create the account on the server.
        assertTrue(call("GET", "/api/users/exists?email=t2.mistakes@example.com", null, null).contains("not registered"));
    }
}
