/*
 * Exercises the idle-load estimate on the utility-link screen. A user registered through the API
 * opens UtlityLinkActivity, chooses to link later and answers two questions by tapping option
 * layouts. The user then confirms on the answer screen. assertRegistered checks the watts shown on
 * the next screen and the registration stored on the server. start must run first, since it sets
 * the token and link fields that answer and assertRegistered use.
 */
package com.fenletix.drpower;

import android.content.Context;
import android.view.View;

import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.fragments.ElectricityProviderMainScreenFragment;
import com.fenletix.drpower.fragments.UtilityFragment;
import com.fenletix.drpower.fragments.UtilityFragmentAnswer;
import com.fenletix.drpower.fragments.UtilityFragmentQuestion1;
import com.fenletix.drpower.fragments.UtilityFragmentQuestion2;
import com.fenletix.drpower.fragments.UtilityPGRegistrationFragment;
import com.fenletix.drpower.util.CommonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;

/** Job 8: two answers estimate the idle load; OK registers it as utility "demo". */
@RunWith(RobolectricTestRunner.class)
public class EstimateIdleLoadTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private String token;
    private UtlityLinkActivity link;

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    private View start(String email) throws Exception {
        // The login response is the token wrapped in quotes. The substring drops the first and
        // last character before the token is saved as Userauth for the activity to read.
        token = call("POST", "/api/login", null, "{\"email\":\"" + email + "\",\"password\":\"password1\",\"op\":\"register\"}");
        token = token.substring(1, token.length() - 1);
        CommonUtil.saveStringPreferences("Userauth", token, app);
        link = Robolectric.buildActivity(UtlityLinkActivity.class).setup().get();
        return waitForFragment(link, UtilityFragment.class).getView();
    }

    /**
     * home and stuff are the view ids of the options chosen in question one and question two.
     */
    private View answer(int home, int stuff) throws Exception {
        click(waitForFragment(link, UtilityFragmentQuestion1.class).getView(), home);
        click(waitForFragment(link, UtilityFragmentQuestion2.class).getView(), stuff);
        return waitForFragment(link, UtilityFragmentAnswer.class).getView();
    }

    private void assertRegistered(View answer, String watts) throws Exception {
        click(answer, R.id.okbtn);
        WattsDetailsList tutorial = next(link);
        // The estimate shown in tvWattsValue must match the idlew the server stores for utility
        // demo in state completed.
        assertEquals(watts, text(tutorial.getWindow().getDecorView(), R.id.tvWattsValue));
        JSONObject reg = new JSONObject(call("GET", "/api/utility-registration", token, null));
        assertEquals("demo completed " + watts, reg.getString("utilityId") + " " + reg.getString("state") + " " + reg.getInt("idlew"));
    }

    @Test
    public void twoAnswersGiveTheWattsAndOkRegistersThem() throws Exception {
        // Option 2 for home size and option 3 for amount of stuff give medium, lots and 350 watts.
        click(start("t8.estimate@example.com"), R.id.link_later);
        View answer = answer(R.id.options_layout2, R.id.options_layout3);
        assertEquals(app.getString(R.string.home_size_medium), text(answer, R.id.home_size_text));
        assertEquals(app.getString(R.string.amount_stuff_lots), text(answer, R.id.stuff_text_size));
        assertRegistered(answer, "350");
    }

    @Test
    public void aChangedAnswerReplacesAnEarlierComputerLink() throws Exception {
        // First links Southern California by computer. The utilityRegistered preference turning
        // true shows that this link is under way.
        click(start("t8.changed@example.com"), R.id.link_text);
        click(waitForFragment(link, ElectricityProviderMainScreenFragment.class).getView(), R.id.llSouthernCalifonia);
        click(waitForFragment(link, UtilityPGRegistrationFragment.class).getView(), R.id.computer_img);
        waitFor("the SCE link to be pending", new Callable<Boolean>() {
            public Boolean call() {
                return CommonUtil.getBooleanPreference("utilityRegistered", app);
            }
        });
        // Three back presses return to the utility choice screen, which the next line waits for.
        for (int i = 0; i < 3; i++) link.onBackPressed();
        click(waitForFragment(link, UtilityFragment.class).getView(), R.id.link_later);
        // Answers 3 then 2, goes back from the answer screen to question two and changes that
        // answer to 3. The estimate registered is then 500. The server reporting utility demo
        // shows it replaced the earlier computer link.
        click(answer(R.id.options_layout3, R.id.options_layout2), R.id.back_button);
        click(waitForFragment(link, UtilityFragmentQuestion2.class).getView(), R.id.options_layout3);
        assertRegistered(waitForFragment(link, UtilityFragmentAnswer.class).getView(), "500");
    }
}
