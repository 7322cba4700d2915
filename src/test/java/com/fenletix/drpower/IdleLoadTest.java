/*
 * Checks the idle-load overview against a server that worked out the load itself. The first test
 * links a new user's PG&E account through the consent helper and marks one identified device. It
 * then opens the overview from the swipe deck and compares the centre figure, the share labels and
 * both child tabs with fixed values. The second test answers every identification question, so no
 * cards remain, and checks that the overview opens first and that its ring leads to the power-hog
 * list.
 */
package com.fenletix.drpower;

import android.view.View;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.fragments.IdleLoadActivityFragment;
import com.fenletix.drpower.fragments.IdleLoadLeftFragment;
import com.fenletix.drpower.fragments.IdleLoadRightFragment;
import com.fenletix.drpower.fragments.PowerHogListFragment;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;

/** Job 15: the idle-load overview shows the server's idle watts, the identified/estimated shares and both tabs. */
@RunWith(RobolectricTestRunner.class)
public class IdleLoadTest {


    @Before
    public void setUp() throws Exception {
        fresh();
    }

    private DrPowerLauncher launch(String token) {
        return launcher(token);
    }

    /** A new user who linked PG&E (carol.pge): the server has worked out the idle load, the phone has no watts saved. */
    private String pgeHome(String email) throws Exception {
        // The utility is registered through the API, not the UI. The consent helper returns the
        // redirect location, and everything after "code=" is posted as the grant code; the 5 is
        // the length of "code=".
        String token = newUser(email);
        String grant = LinkUtilityTest.consent(server() + "/utility/pge/", "carol.pge", "Carol-pge1");
        call("POST", "/api/utility-registration", token, new JSONObject().put("utilityId", "pge")
                .put("code", grant.substring(grant.indexOf("code=") + 5)).toString());
        return token;
    }

    private View tab(IdleLoadActivityFragment idle, int tab, Class<?> cls) throws Exception {
        click(idle.getView(), tab);
        // A tab click only schedules a child fragment transaction. Running the pending ones here
        // makes findFragmentById return the new tab and not the previous one.
        idle.getChildFragmentManager().executePendingTransactions();
        View v = idle.getChildFragmentManager().findFragmentById(R.id.login_fragment_place).getView();
        assertTrue(cls.isInstance(idle.getChildFragmentManager().findFragmentById(R.id.login_fragment_place)));
        return v;
    }

    @Test
    public void showsTheServersIdleWattsSharesAndBothTabs() throws Exception {
        final String token = pgeHome("t15.idle@example.com");
        call("PUT", "/api/ident-q/3/qty", token, "{\"qty\":1}"); // the cable box, swiped right before
        DrPowerLauncher main = launch(token);
        click(waitForFragment(main, SwipeDeckScreenFragment.class).getView(), R.id.menuicon);
        final IdleLoadActivityFragment idle = waitForFragment(main, IdleLoadActivityFragment.class);
        // The centre text is polled until it equals the server's own idle-load answer, so the
        // fixed assertions below run only once the screen shows that value.
        waitFor("the server's idle watts", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return text(idle.getView(), R.id.txtvWattsCentre).equals(AppHost.call("GET", "/api/idle-load", token, null));
            }
        });
        assertEquals("323", text(idle.getView(), R.id.txtvWattsCentre));
        assertEquals("2% identified", text(idle.getView(), R.id.tv_right));
        assertEquals("6% estimated", text(idle.getView(), R.id.tv_center));
        assertEquals("1", text(idle.getView(), R.id.tv_rightpigvalue));

        // No tab has been clicked yet, so this reads the child that is shown first. Its labels
        // give the 323 W total together with the identified and still-estimated watts.
        View right = idle.getChildFragmentManager().findFragmentById(R.id.login_fragment_place).getView();
        assertEquals("Your idle load: 323 W", text(right, R.id.idle_right_total));
        assertEquals("Identified: 6 W (2%)", text(right, R.id.idle_right_identified));
        assertEquals("Still estimated: 12 W (4%)", text(right, R.id.idle_right_estimated));

        View left = tab(idle, R.id.login_selected, IdleLoadLeftFragment.class);
        assertEquals("1 Idle Power Hogs", text(left, R.id.txtvPwerHog));
        assertEquals("Cable or satellite box", text(left, R.id.txtvIdleHogItemName));
        assertEquals("Your idle load: 323 W", text(tab(idle, R.id.register_selection, IdleLoadRightFragment.class), R.id.idle_right_total));
    }

    @Test
    public void withNoCardsLeftItOpensFirstAndTheRingLeadsToThePowerHogs() throws Exception {
        String token = newLinkedUser("t15.nocards@example.com", 100);
        // Questions 1 to 8 are all answered, with quantity 1 for question 1 and 0 for the rest, so
        // no cards are left and the launcher opens the overview directly.
        for (int id = 1; id <= 8; id++) {
            call("PUT", "/api/ident-q/" + id + "/qty", token, "{\"qty\":" + (id == 1 ? 1 : 0) + "}");
        }
        DrPowerLauncher main = launch(token);
        IdleLoadActivityFragment idle = waitForFragment(main, IdleLoadActivityFragment.class);
        // With no deck to go back to, the navigation button is gone, and the progress ring leads
        // on to the power-hog list.
        assertEquals(View.GONE, idle.getView().findViewById(R.id.imgbtnNavigation).getVisibility());
        click(idle.getView(), R.id.custom_progressBar);
        waitForFragment(main, PowerHogListFragment.class);
    }
}
