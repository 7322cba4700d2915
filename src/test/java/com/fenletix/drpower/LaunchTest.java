package com.fenletix.drpower;

import android.app.Activity;
import android.content.Context;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.ElectricityProvider;
import com.fenletix.drpower.activity.Splashscreen;
import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.fragments.CreateVsSignIn_Fragment;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;

/** Job 1: the launcher routes by the saved login and its registration state. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    private Activity launch() throws Exception {
        return next(Robolectric.buildActivity(Splashscreen.class).setup().get());
    }

    @Test
    public void noSavedLoginShowsTheLoginScreen() throws Exception {
        ElectricityProvider login = (ElectricityProvider) launch();
        waitForFragment(login, CreateVsSignIn_Fragment.class);
    }

    @Test
    public void completedRegistrationOpensTheCards() throws Exception {
        String token = newLinkedUser("launch.completed@example.com", 240);
        CommonUtil.saveStringPreferences("Userauth", token, app);
        CommonUtil.saveBooleanPreferences("bFragmentVisible", true, app);
        DrPowerLauncher main = (DrPowerLauncher) launch();
        waitForFragment(main, SwipeDeckScreenFragment.class);
        assertFalse(DataStore.currentList.isEmpty());
    }

    @Test
    public void registrationWaitingForDataGoesToUtilityLinking() throws Exception {
        String token = call("POST", "/api/login", null,
                "{\"email\":\"erin@example.com\",\"password\":\"erinpass12\",\"op\":\"login\"}");
        CommonUtil.saveStringPreferences("Userauth", token.substring(1, token.length() - 1), app);
        UtlityLinkActivity link = (UtlityLinkActivity) launch();
        assertTrue(link.getIntent().getBooleanExtra("waitingForData", false));
    }
}
