/*
 * Drives the HEA sign-in screen under Robolectric. setUp opens the login activity, taps from the
 * create-versus-sign-in choice to the HEA form and keeps that form's view for both tests. One test
 * signs in with good credentials and checks the next activity, the saved utility name and the
 * server's record of the registration. The other walks the validation messages from empty fields
 * to a wrong password, then follows the forgot-password link.
 */
package com.fenletix.drpower;

import android.content.Context;
import android.view.View;

import com.fenletix.drpower.activity.ElectricityProvider;
import com.fenletix.drpower.activity.NavigateWebsite;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.fragments.CreateVsSignIn_Fragment;
import com.fenletix.drpower.fragments.HeaLoginFragment;
import com.fenletix.drpower.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;

/** Job 5: sign in with a HEA account (frank, whose HEA account is linked to carol.pge). */
@RunWith(RobolectricTestRunner.class)
public class HeaLoginTest {

    /**
     * Application context, used to read the preferences the sign-in writes and to resolve the
     * expected message strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ElectricityProvider login;
    private View hea;

    @Before
    public void setUp() throws Exception {
        fresh();
        login = Robolectric.buildActivity(ElectricityProvider.class).setup().get();
        // The HEA form is reached only through this button, so the form's view below can be
        // fetched only after this click.
        click(waitForFragment(login, CreateVsSignIn_Fragment.class).getView(), R.id.already_hea_signIn_Btn);
        hea = waitForFragment(login, HeaLoginFragment.class).getView();
    }

    @Test
    public void goodCredentialsSignInAndOpenTheWattsOfTheHeaHome() throws Exception {
        type(hea, R.id.edt_username, "frank");
        type(hea, R.id.edt_password, "Frank-hea1");
        click(hea, R.id.btn_sign_in);
        assertTrue(next(login) instanceof WattsDetailsList);
        assertEquals("hea", CommonUtil.getStringPreference("utilityRegisteredName", app));
        // The saved Userauth value is sent as the token here, so this also checks that the sign-in
        // stored a token the server answers for.
        String reg = call("GET", "/api/utility-registration", CommonUtil.getStringPreference("Userauth", app), null);
        assertTrue(reg, reg.contains("\"hea\"") && reg.contains("\"completed\""));
    }

    @Test
    public void emptyOrBadCredentialsShowTheirMessagesAndForgotPasswordOpensTheResetPage() throws Exception {
        // Each click adds one field: an empty username is reported first, then an empty password,
        // so these checks follow the form's validation order.
        click(hea, R.id.btn_sign_in);
        assertEquals(app.getString(R.string.please_enter_the_username), text(hea, R.id.error_message));
        type(hea, R.id.edt_username, "frank");
        click(hea, R.id.btn_sign_in);
        assertEquals(app.getString(R.string.please_enter_the_password), text(hea, R.id.error_message));
        type(hea, R.id.edt_password, "Frank-hea2");
        click(hea, R.id.btn_sign_in);
        String invalid = app.getString(R.string.invalid_username_password_error);
        // The invalid-credentials message comes after a server round trip, so it is polled for
        // rather than read at once. The next line checks that no Userauth is saved on failure.
        waitFor(invalid, () -> text(hea, R.id.error_message).equals(invalid));
        assertNull(CommonUtil.getStringPreference("Userauth", app));

        click(hea, R.id.forgot_password);
        NavigateWebsite page = next(login);
        assertEquals(server() + "/web/restoreActivationLink.do", page.getIntent().getStringExtra("loadurl"));
    }
}
