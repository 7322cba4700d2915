/*
 * Robolectric tests of the Settings screen, reached as drawer item 4 after the swipe deck and the
 * idle-load screen. For a normal user they check the about page version, restarting the tutorial,
 * and logging out, which clears stored preferences. For a demo user, set through the isDemoDP
 * preference and the sandbox base URLs before launch, they check clearing the inventory on the
 * server and leaving demo mode, which restores BASE_URL_RYPL.
 */
package com.fenletix.drpower;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.ElectricityProvider;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.fragments.AboutFragment;
import com.fenletix.drpower.fragments.CreateVsSignIn_Fragment;
import com.fenletix.drpower.fragments.IdleLoadActivityFragment;
import com.fenletix.drpower.fragments.SettingsFragment;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: Settings (drawer item 4): about, tutorial again, log out; in demo mode clear inventory and exit demo mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Application context used to read and write shared preferences through CommonUtil.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    // signs the user in, goes from the cards to the idle-load screen and opens Settings from the drawer
    private View settings(DrPowerLauncher main) throws Exception {
        click(waitForFragment(main, SwipeDeckScreenFragment.class).getView(), R.id.menuicon);
        waitForFragment(main, IdleLoadActivityFragment.class);
        // The menu icon must be shown on the idle-load screen before it can be clicked to open the
        // drawer.
        assertTrue(main.findViewById(R.id.menuicon).isShown());
        click(main.findViewById(R.id.drawer_layout), R.id.menuicon);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Builds item 4's view from the adapter, so the tap works even if that row is not laid out
        // as a child.
        drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
        return waitForFragment(main, SettingsFragment.class).getView();
    }

    private DrPowerLauncher launch(String token) {
        return launcher(token);
    }

    @Test
    public void aboutTutorialAgainAndLogOut() throws Exception {
        DrPowerLauncher main = launch(newLinkedUser("t21.settings@example.com", 120));
        View settings = settings(main);
        // A user who is not in demo mode sees neither demo-only option.
        assertEquals(View.GONE, settings.findViewById(R.id.clear_inventory).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.exit_demo_mode).getVisibility());

        click(settings, R.id.about_dr_power);
        assertEquals("Version 2.0.6", text(waitForFragment(main, AboutFragment.class).getView(), R.id.about_version));
        click(fragment(main).getView(), R.id.about_back);
        // The 2000 ms idle lets the back transition finish before the settings fragment is looked
        // up again.
        idle(2000);
        settings = waitForFragment(main, SettingsFragment.class).getView();

        click(settings, R.id.go_through_tutorial_again);
        // Tutorial again starts WattsDetailsList and sets bFragmentVisible to false.
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(WattsDetailsList.class.getName(), tutorial.getComponent().getClassName());
        assertFalse(CommonUtil.getBooleanPreference("bFragmentVisible", app));

        click(settings, R.id.logoutBtn);
        ElectricityProvider login = next(main);
        waitForFragment(login, CreateVsSignIn_Fragment.class);
        // Log out opens the login activity, finishes the launcher, drops the Userauth token and
        // resets totalWatts to 0.
        assertTrue(main.isFinishing());
        assertNull(CommonUtil.getStringPreference("Userauth", app));
        assertEquals(0, CommonUtil.getIntegerPreference("totalWatts", app));
    }

    @Test
    public void demoModeClearsTheInventoryAndExits() throws Exception {
        final String token = newLinkedUser("t21.demo@example.com", 120);
        // Owning device 1 gives clear inventory something to clear.
        call("PUT", "/api/ident-q/1/qty", token, "{\"qty\":1}");
        // The demo flag and sandbox URLs are set before launch, so the app starts in demo mode and
        // shows the demo-only options.
        CommonUtil.saveBooleanPreferences("isDemoDP", true, app);
        Constants.BASE_URL = Constants.BASE_URL_SANDBOX;
        Constants.BASE_URL_WEB = Constants.BASE_URL_WEB_SANDBOX;
        DrPowerLauncher main = launch(token);
        View settings = settings(main);

        click(settings, R.id.clear_inventory);
        // Waits for the exact confirmation text, not just any dialog.
        waitFor("the inventory cleared dialog", new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && "Your inventory has been cleared.".equals(shadowOf(d).getMessage().toString());
            }
        });
        JSONArray q = new JSONObject(call("GET", "/api/ident-q", token, null)).getJSONArray("q");
        for (int i = 0; i < q.length(); i++) {
            // A null "owned" is the unanswered state (SwipeCardsTest.count reads it as -1), so
            // every device is back to unanswered.
            assertTrue(q.getJSONObject(i).isNull("owned"));
        }

        click(settings, R.id.exit_demo_mode);
        ElectricityProvider login = next(main);
        waitForFragment(login, CreateVsSignIn_Fragment.class);
        assertFalse(CommonUtil.getBooleanPreference("isDemoDP", app));
        assertNull(CommonUtil.getStringPreference("Userauth", app));
        // Leaving demo mode clears the flag and the token and points BASE_URL back at
        // BASE_URL_RYPL.
        assertEquals(Constants.BASE_URL_RYPL, Constants.BASE_URL);
    }
}
