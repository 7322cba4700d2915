package com.fenletix.drpower;

import android.content.Context;
import android.view.View;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.fragments.GuideScreenFragment;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenletix.drpower.AppHost.*;
import static com.fenletix.drpower.SwipeCardsTest.swipe;
import static org.junit.Assert.*;

/** Job 11: the watts tutorial shows the home's idle load; OK goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WattsTutorialTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** As a completed sign-in leaves it (LoginFragment_Register), then the tutorial starts. */
    private WattsDetailsList start(String token, int watts) throws Exception {
        CommonUtil.saveStringPreferences("Userauth", token, app);
        CommonUtil.saveIntegerPreferences("totalWatts", watts, app);
        DataStore.setJsobject(call("GET", "/api/ident-q", token, null));
        return Robolectric.buildActivity(WattsDetailsList.class).setup().get();
    }

    @Test
    public void pagesShowTheIdleLoadAndOkOpensTheLauncher() throws Exception {
        String token = newLinkedUser("t11.watts@example.com", 240);
        WattsDetailsList watts = start(token, 240);
        View root = watts.getWindow().getDecorView();
        assertEquals(call("GET", "/api/idle-load", token, null).trim(), text(root, R.id.tvWattsValue));
        assertEquals("300 W", text(root, R.id.tvWatts1));
        assertEquals("50 W", text(root, R.id.tvWatts6));
        assertEquals("240", text(root, R.id.txtvwatts));
        assertEquals(Constants.wattsDescriptionArray[2], text(root, R.id.tv_decrption));

        View pager = root.findViewById(R.id.watts_pager);
        swipe(pager, -0.8f);
        swipe(pager, -0.8f);
        assertEquals("240", text(root, R.id.txtvWattsCentre));
        click(root, R.id.btn_ok);
        assertTrue(CommonUtil.getBooleanPreference("watts_screen", app));
        DrPowerLauncher main = next(watts);
        waitForFragment(main, GuideScreenFragment.class);
    }

    @Test
    public void unknownIdleLoadShowsTheLowestRange() throws Exception {
        View root = start(newLinkedUser("t11.zero@example.com", 240), 0).getWindow().getDecorView();
        assertEquals("0", text(root, R.id.tvWattsValue));
        assertEquals(Constants.wattsDescriptionArray[0], text(root, R.id.tv_decrption));
    }
}
