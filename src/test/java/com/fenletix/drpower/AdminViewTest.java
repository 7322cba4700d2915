/*
 * Drives the support sign-in from the login screen, where "godmode" typed as the e-mail opens the
 * admin form, and checks that support can view another user's data without changing it and that
 * each form error is shown. setUp walks to AdminLoginFragment before every test; submit fills
 * username, password and uid and returns the error text shown right after the click.
 */
package com.fenletix.drpower;

import android.content.Context;
import android.view.View;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.ElectricityProvider;
import com.fenletix.drpower.fragments.AdminLoginFragment;
import com.fenletix.drpower.fragments.CreateVsSignIn_Fragment;
import com.fenletix.drpower.fragments.IdleLoadActivityFragment;
import com.fenletix.drpower.fragments.LoginFragment;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.fenletix.drpower.AppHost.*;
import static com.fenletix.drpower.SwipeCardsTest.count;
import static com.fenletix.drpower.SwipeCardsTest.swipe;
import static com.fenletix.drpower.SwipeCardsTest.topCard;
import static org.junit.Assert.*;

/** Job 10: support signs in ("godmode") and views another user's idle load and cards, read-only. */
@RunWith(RobolectricTestRunner.class)
public class AdminViewTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ElectricityProvider login;
    private View form;

    @Before
    public void setUp() throws Exception {
        fresh();
        login = Robolectric.buildActivity(ElectricityProvider.class).setup().get();
        click(waitForFragment(login, CreateVsSignIn_Fragment.class).getView(), R.id.btn_sign_in);
        View email = waitForFragment(login, LoginFragment.class).getView();
        type(email, R.id.edtEmailId, "godmode");
        click(email, R.id.ib_registerscreen);
        form = waitForFragment(login, AdminLoginFragment.class).getView();
    }

    private String submit(String user, String password, String uid) throws Exception {
        type(form, R.id.username, user);
        type(form, R.id.password, password);
        type(form, R.id.uid, uid);
        click(form, R.id.loginBtn);
        // Read right after the click, so it catches validation messages shown at once; server-side
        // errors need waitFor.
        return text(form, R.id.error_message);
    }

    @Test
    public void supportSeesTheUsersIdleLoadAndCardsReadOnly() throws Exception {
        String token = newLinkedUser("t10.viewed@example.com", 321);
        // The viewed user's registration id is the uid support enters.
        String uid = new JSONObject(call("GET", "/api/utility-registration", token, null)).getString("id");
        call("PUT", "/api/ident-q/1/qty", token, "{\"qty\":0}");
        CommonUtil.saveBooleanPreferences("watts_screen", true, app);
        CommonUtil.saveBooleanPreferences("bFragmentVisible", true, app);
        submit("support", "Support-pass1", uid);

        DrPowerLauncher main = next(login);
        View cards = waitForFragment(main, SwipeDeckScreenFragment.class).getView();
        // 600 ms lets animations and delayed posts finish before the top card is read.
        idle(600);
        assertEquals("Game console", topCard(cards));
        swipe(cards.findViewById(R.id.swipe_deck), 0.8f);
        // The swipe leaves the same card on top and the server count for item 2 at -1, so nothing
        // the viewer did was saved.
        assertEquals("Game console", topCard(cards));
        assertEquals(-1, count(token, 2));

        click(cards, R.id.menuicon);
        // 321 is the idle load given to newLinkedUser, shown unchanged for the viewed user.
        assertEquals("321", text(waitForFragment(main, IdleLoadActivityFragment.class).getView(), R.id.txtvWattsCentre));
    }

    @Test
    public void missingFieldsWrongPasswordAndWrongUidAreShown() throws Exception {
        // Each empty field is reported in turn: username, then password, then uid.
        assertEquals(login.getString(R.string.please_enter_a_username), submit("", "Support-pass1", "1001"));
        assertEquals(login.getString(R.string.enter_password), submit("support", "", "1001"));
        assertEquals(login.getString(R.string.please_enter_a_uid), submit("support", "Support-pass1", ""));
        // Wrong password and unknown uid are reported by the server, so these wait for the message
        // instead of reading it at once.
        submit("support", "wrong-pass", "1001");
        waitFor("the credentials error", () -> text(form, R.id.error_message).equals(login.getString(R.string.invalid_username_password_error)));
        submit("support", "Support-pass1", "999999");
        waitFor("invalid_uid", () -> text(form, R.id.error_message).equals(login.getString(R.string.invalid_uid)));

        // fresh() in the next setUp restores BASE_URL, so this change stays within this test.
        Constants.BASE_URL = "http://127.0.0.1:1/api/"; // the API cannot be reached after the sign-in
        submit("support", "Support-pass1", "1001");
        waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After the failure the progress overlay must be hidden again.
        assertEquals(View.GONE, form.findViewById(R.id.progresLayer).getVisibility());
    }
}
