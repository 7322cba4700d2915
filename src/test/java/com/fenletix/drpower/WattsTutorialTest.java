/*
 * Robolectric tests of WattsDetailsList, the screen that shows the linked home's idle load against
 * a set of watt ranges. The first test gets there through LinkUtilityTest.linkPge, waits for the
 * server's 186, pages twice and presses OK. It then follows into the guide practice, whose message
 * repeats the same number. The second test signs in a user whose idle load the server answers with
 * 404 and checks that the screen falls back to "0" and the first description.
 */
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

    @Test
    public void pagesShowTheLinkedHomesIdleLoadAndOkOpensThePracticeWithIt() throws Exception {
        // linkPge must end on WattsDetailsList, or this cast throws ClassCastException.
        WattsDetailsList watts = (WattsDetailsList) LinkUtilityTest.linkPge("t11.watts@example.com");
        View root = watts.getWindow().getDecorView();
        // The value arrives from the server after the screen is built, so it is polled for rather
        // than read at once.
        waitFor("the server's idle load", () -> text(root, R.id.tvWattsValue).equals("186"));
        assertEquals("225 W", text(root, R.id.tvWatts1));
        assertEquals("100 W", text(root, R.id.tvWatts6));
        assertEquals("186", text(root, R.id.txtvwatts));
        // 186 selects description index 1, while the missing load in the next test gives "0" and
        // index 0.
        assertEquals(Constants.wattsDescriptionArray[1], text(root, R.id.tv_decrption));

        View pager = root.findViewById(R.id.watts_pager);
        // A negative fraction swipes left; two swipes move two pages on, to the page that has
        // txtvWattsCentre.
        swipe(pager, -0.8f);
        swipe(pager, -0.8f);
        assertEquals("186", text(root, R.id.txtvWattsCentre));
        click(root, R.id.btn_ok);
        // OK stores the watts_screen preference as true before opening the main screen.
        assertTrue(CommonUtil.getBooleanPreference("watts_screen", app));
        DrPowerLauncher main = next(watts);
        View guide = waitForFragment(main, GuideScreenFragment.class).getView();
        GuideTutorialTest.beginPractice(guide);
        swipe(guide.findViewById(R.id.swipe_deck), 0.8f);
        // The pause lets the first practice swipe settle before the second one.
        idle(600);
        swipe(guide.findViewById(R.id.swipe_deck), -0.8f);
        assertTrue(text(guide, R.id.message).contains("186 watt"));
    }

    @Test
    public void aHomeWithoutAnIdleLoadFromTheServerShowsTheLowestRange() throws Exception {
        // dave's SCE account shared no usage data: the server answers 404 for his idle load
        String token = call("POST", "/api/login", null, "{\"email\":\"dave@example.com\",\"password\":\"davepass12\"}");
        // Drops the first and last characters of the response, the quotes of the JSON string, so
        // "abc" with quotes is stored as abc.
        CommonUtil.saveStringPreferences("Userauth", token.substring(1, token.length() - 1), app);
        // The ident-q data must be in DataStore before the activity is built, since it is set up
        // at once by setup().
        DataStore.setJsobject(call("GET", "/api/ident-q", CommonUtil.getStringPreference("Userauth", app), null));
        View root = Robolectric.buildActivity(WattsDetailsList.class).setup().get().getWindow().getDecorView();
        // "0" may already be shown before the server answers, so the test waits a fixed second of
        // wall-clock time instead of waiting for a value.
        long answered = System.nanoTime() + 1_000_000_000L;
        waitFor("the server's answer", () -> System.nanoTime() > answered);
        assertEquals("0", text(root, R.id.tvWattsValue));
        assertEquals(Constants.wattsDescriptionArray[0], text(root, R.id.tv_decrption));
    }
}
