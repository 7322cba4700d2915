/*
 * Covers the hidden demo switch in the e-mail sign-in field. setUp types demodp, checks the dialog
 * explaining how to leave demo mode, and checks that Constants.BASE_URL now holds the sandbox
 * address. Each test starts from that state. One test signs in a sandbox user and registers typed
 * watts; the other types livedp to switch back.
 */
package com.fenletix.drpower;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenletix.drpower.activity.ElectricityProvider;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.fragments.CreateVsSignIn_Fragment;
import com.fenletix.drpower.fragments.DemoMode_Actvity;
import com.fenletix.drpower.fragments.LoginFragment;
import com.fenletix.drpower.fragments.LoginFragment_Register;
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
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: "demodp" switches to the sandbox server, "livedp" back; demo mode registers typed watts as utility "demo". */
@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ElectricityProvider login;
    private View email;

    @Before
    public void setUp() throws Exception {
        fresh();
        login = Robolectric.buildActivity(ElectricityProvider.class).setup().get();
        click(waitForFragment(login, CreateVsSignIn_Fragment.class).getView(), R.id.btn_sign_in);
        email = waitForFragment(login, LoginFragment.class).getView();
        type(email, R.id.edtEmailId, "demodp");
        click(email, R.id.ib_registerscreen);
        assertEquals(app.getString(R.string.exit_demo_mode_enter_livedp),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Constants.BASE_URL_SANDBOX, Constants.BASE_URL);
    }

    @Test
    public void typedWattsRegisterUtilityDemoOnTheSandbox() throws Exception {
        // The user is registered directly on the sandbox API because the app now points there. The
        // response is the token in quotes, which are stripped before it is used to read the
        // registration.
        String token = call("POST", "/sandbox/api/login", null, "{\"email\":\"t9.demo@example.com\",\"password\":\"password1\",\"op\":\"register\"}");
        type(email, R.id.edtEmailId, "t9.demo@example.com");
        click(email, R.id.ib_registerscreen);
        View password = waitForFragment(login, LoginFragment_Register.class).getView();
        type(password, R.id.edt_password, "password1");
        click(password, R.id.btn_Login);
        View demo = waitForFragment(login, DemoMode_Actvity.class).getView();
        EditText watts = (EditText) demo.findViewById(R.id.edtEmailId);
        // A single W key press on the focused field gives input the demo screen refuses with the
        // enter_wats error.
        watts.requestFocus();
        watts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
        click(demo, R.id.ib_registerscreen);
        assertEquals(app.getString(R.string.enter_wats), String.valueOf(watts.getError()));
        // 99999999999, eleven digits, is refused with the same message, whereas 275 is accepted
        // and opens WattsDetailsList.
        type(demo, R.id.edtEmailId, "99999999999");
        click(demo, R.id.ib_registerscreen);
        assertEquals(app.getString(R.string.enter_wats), String.valueOf(watts.getError()));
        type(demo, R.id.edtEmailId, "275");
        click(demo, R.id.ib_registerscreen);
        assertEquals(WattsDetailsList.class, next(login).getClass());
        JSONObject reg = new JSONObject(call("GET", "/sandbox/api/utility-registration", token.substring(1, token.length() - 1), null));
        // Joins utility id, state and idlew into one string, so one assert checks all three: demo,
        // completed, 275.
        assertEquals("demo completed 275", reg.getString("utilityId") + " " + reg.getString("state") + " " + reg.getInt("idlew"));
    }

    @Test
    public void livedpSwitchesBackToTheLiveServer() throws Exception {
        type(email, R.id.edtEmailId, "livedp");
        click(email, R.id.ib_registerscreen);
        // livedp restores both the API and web base addresses and clears the isDemoDP preference.
        assertEquals(Constants.BASE_URL_RYPL, Constants.BASE_URL);
        assertEquals(Constants.BASE_URL_WEB_RYPL, Constants.BASE_URL_WEB);
        assertFalse(CommonUtil.getBooleanPreference("isDemoDP", app));
    }
}
