/*
 * Checks the feedback screens that replace the cards once enough use has built up. launch sets the
 * answer count to 7 and the time used to 20 minutes before the launcher starts, so the app opens
 * on the first feedback fragment. One test answers every question, adds comments and checks the
 * entry saved on the server. The other shows that submit stays disabled until every question is
 * answered, and that skipping both screens returns to the cards without sending anything.
 */
package com.fenletix.drpower;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;
import com.fenletix.drpower.fragments.UserFeedBackFragment1;
import com.fenletix.drpower.fragments.UserFeedBackFragment2;
import com.fenletix.drpower.fragments.UserFeedBackFragment3;
import com.fenletix.drpower.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;

/** Job 20: after 20 minutes and 7 answers the cards give way to the feedback screens; answers reach the server, skip works. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    private DrPowerLauncher launch(String token) {
        // Written before launcher is called so the launcher reads them on start; 20 * 60 * 1000 is
        // 1,200,000 ms.
        CommonUtil.saveIntegerPreferences("userAnswerCount", 7, app);
        CommonUtil.saveLongPreferences("TimeConsumed", 20 * 60 * 1000L, app);
        return launcher(token);
    }

    // taps answer (0 Disagree, 1 Neutral, 2 Agree) of the question at index
    private static void answer(View screen, int index, int answer) {
        // Questions are the children of questionLayout in order, and each answer is the radio
        // button at that index in its group. For example, answer(one, 2, 0) picks Disagree on the
        // third question.
        View question = ((ViewGroup) screen.findViewById(R.id.questionLayout)).getChildAt(index);
        ((RadioGroup) question.findViewById(R.id.rg_deviceAnswers)).getChildAt(answer).performClick();
    }

    @Test
    public void answersAndCommentsReachTheServer() throws Exception {
        final String token = newLinkedUser("t20.feedback@example.com", 150);
        DrPowerLauncher main = launch(token);
        View one = waitForFragment(main, UserFeedBackFragment1.class).getView();
        answer(one, 0, 2);
        answer(one, 1, 1);
        answer(one, 2, 0);
        // The three answers on the first screen fill q1 to q3, and the second screen's single
        // answer fills q4.
        click(one, R.id.submit);
        View two = waitForFragment(main, UserFeedBackFragment2.class).getView();
        answer(two, 0, 2);
        // Submit stays disabled with only the answer given; once both comments are typed, the
        // click moves on to the third screen.
        assertFalse(two.findViewById(R.id.submit).isEnabled());
        type(two, R.id.first_comment, "More tips please");
        type(two, R.id.second_comment, "Nice app");
        click(two, R.id.submit);
        View three = waitForFragment(main, UserFeedBackFragment3.class).getView();
        // The entry may reach the server after the third screen shows, so the test waits for
        // exactly one entry before reading it.
        waitFor("the feedback on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return new JSONArray(AppHost.call("GET", "/api/feedback", token, null)).length() == 1;
            }
        });
        // Each qN holds the tapped index, here 2, 1, 0 and 2. suggestions comes from the first
        // comment field and comments from the second.
        JSONObject sent = new JSONArray(call("GET", "/api/feedback", token, null)).getJSONObject(0);
        assertEquals(2, sent.getInt("q1"));
        assertEquals(1, sent.getInt("q2"));
        assertEquals(0, sent.getInt("q3"));
        assertEquals(2, sent.getInt("q4"));
        assertEquals("More tips please", sent.getString("suggestions"));
        assertEquals("Nice app", sent.getString("comments"));
        click(three, R.id.ok);
        waitForFragment(main, SwipeDeckScreenFragment.class);
    }

    @Test
    public void submitWaitsForAllAnswersAndSkipReturnsToTheCards() throws Exception {
        String token = newLinkedUser("t20.skip@example.com", 150);
        DrPowerLauncher main = launch(token);
        View one = waitForFragment(main, UserFeedBackFragment1.class).getView();
        answer(one, 0, 2);
        answer(one, 1, 2);
        // With two of the three questions answered, submit is still disabled.
        assertFalse(one.findViewById(R.id.submit).isEnabled());
        click(one, R.id.skip);
        click(waitForFragment(main, UserFeedBackFragment2.class).getView(), R.id.skip);
        waitForFragment(main, SwipeDeckScreenFragment.class);
        // Skipping still records that feedback was shown, and the server's list stays empty.
        assertTrue(CommonUtil.getBooleanPreference("userFeedbackShown", app));
        assertEquals("[]", call("GET", "/api/feedback", token, null));
    }
}
