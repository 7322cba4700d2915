/*
 * Robolectric tests for the screen that follows a right swipe on the card deck, checked both on
 * screen and in the server's record for the device. Each test makes its own user with its own
 * e-mail through newLinkedUser, launches with that token and swipes a card, mostly through
 * swipeRight. The token and main fields are filled there and read later by device and the
 * "another" test, so device may only be called after a swipe. answer always works on the newest
 * question and waits for the new watts, while value picks one feature out of the JSON that device
 * fetches.
 */
package com.fenletix.drpower;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.fragments.PowerHogDetailFragmentSwiped;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the questions shown right after a card is swiped "I have it". */
@RunWith(RobolectricTestRunner.class)
public class SwipedQuestionsTest {

    /**
     * Set by swipeRight or by a test itself; device sends it, so it is still null until then.
     */
    private String token;
    private DrPowerLauncher main;

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** A new user opens the cards and drags the top card to the right; returns the screen that follows. */
    private View swipeRight(String email, boolean askLaterFirst) throws Exception {
        // The 300 is passed through unchanged; it comes from the calling tests and is not
        // explained here.
        token = newLinkedUser(email, 300);
        main = launcher(token);
        View cards = waitForFragment(main, SwipeDeckScreenFragment.class).getView();
        // Tapping Ask later first moves the swipe to the next card: with it the tests see "Game
        // console" and device 2, without it "Television" and device 1.
        if (askLaterFirst) click(cards, R.id.txtvAskLater);
        View deck = cards.findViewById(R.id.swipe_deck);
        // The drag starts at the deck's centre and ends at 1.9 times that x, e.g. a 400 px deck
        // goes from 200 to 380, far enough right to count as a swipe.
        float x = deck.getWidth() / 2f, y = deck.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All three events share the time t, so the drag takes no time; the up is sent at the
        // moved point so the gesture ends on the right side.
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x * 1.9f, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x * 1.9f, y, 0));
        idle(500);
        View v = waitForFragment(main, PowerHogDetailFragmentSwiped.class).getView();
        // The first question is shown after a delay; without this wait questionLayout may still be
        // empty when answer reads it.
        idle(2500);
        return v;
    }

    /** Taps an answer to the question shown last, waits for the new watts, then lets the savings and the next question come in. */
    private void answer(View v, String question, int radioId, String watts) throws Exception {
        ViewGroup questions = (ViewGroup) v.findViewById(R.id.questionLayout);
        // Questions are appended, so the last child is the one asked most recently.
        View q = questions.getChildAt(questions.getChildCount() - 1);
        // Checking the text first makes a wrong or repeated question fail here instead of at the
        // watts.
        assertEquals(question, text(q, R.id.tv_deviceChooseAnswer));
        // radioId is the option's view id; the tests pass small numbers such as 0, 1 and 3.
        q.findViewById(radioId).performClick();
        waitText(v, R.id.tv_idlewTyp, watts);
        // Gives the savings line and the next question up to six seconds, dismissing the
        // recommendation with OK whenever it shows during one of those ticks.
        for (int i = 0; i < 6; i++) {
            idle(1000);
            if (v.findViewById(R.id.first_recommendation_layout).isShown()) click(v, R.id.ok);
        }
    }

    static void waitText(View v, int id, String want) throws Exception {
        // The null check lets the wait keep polling while the view is not there yet instead of
        // throwing.
        waitFor(want, () -> v.findViewById(id) != null && text(v, id).equals(want));
    }

    private JSONObject device(int id) throws Exception {
        return new JSONObject(call("GET", "/api/ident-q/" + id, token, null));
    }

    static String value(JSONObject device, int feature) throws Exception {
        JSONArray f = device.getJSONArray("features");
        // Returns null both when the feature is missing and when its value is JSON null, so
        // callers cannot tell the two apart.
        for (int i = 0; i < f.length(); i++)
            if (f.getJSONObject(i).getJSONObject("feature").getInt("id") == feature)
                return f.getJSONObject(i).isNull("value") ? null : f.getJSONObject(i).getString("value");
        return null;
    }

    @Test
    public void answersGoToTheServerAndTheWattsFollow() throws Exception {
        View v = swipeRight("t14.answers@example.com", false);
        assertEquals("Television", text(v, R.id.tvPowerHogSelectedItemTitle));
        assertEquals("10W", text(v, R.id.tv_idlewTyp));
        // The swipe itself marks device 1 as owned on the server, before any question is answered.
        assertTrue(device(1).getBoolean("owned"));

        // Option 1 takes the television from 10W to 14W, and the server stores "1" under feature
        // 11.
        answer(v, "Does it have a light that stays on when it is off?", 1, "14W");
        ViewGroup questions = (ViewGroup) v.findViewById(R.id.questionLayout);
        // The savings line sits on the second question, the one asked after the answer.
        assertEquals("Save $27/yr", text(questions.getChildAt(1), R.id.txtvSave));
        assertEquals("1", value(device(1), 11));

        // changing the first answer while the next question is open shows that question once
        View first = questions.getChildAt(0);
        // Clicking the first question's answer text and then option 0 changes the earlier answer
        // while the second question is still open, dropping the watts to 6W.
        click(first, R.id.tv_deviceChooseAnswerHide);
        first.findViewById(0).performClick();
        waitText(v, R.id.tv_idlewTyp, "6W");
        idle(3000);
        // The last of these four children must be "How old is it?", which the next answer call
        // checks.
        assertEquals(4, questions.getChildCount());

        answer(v, "How old is it?", 3, "14W");
        // Option 3 shows as "More than 10 years" and is saved as "3" under feature 12.
        assertEquals("More than 10 years", text(questions.getChildAt(3), R.id.tv_deviceChooseAnswerHide));
        assertEquals("3", value(device(1), 12));
    }

    @Test
    public void turningThePhoneBeforeTheFirstQuestionComesIn() throws Exception {
        token = newLinkedUser("t14.turn@example.com", 300);
        main = launcher(token);
        SwipeCardsTest.swipe(waitForFragment(main, SwipeDeckScreenFragment.class).getView().findViewById(R.id.swipe_deck), 0.8f);
        waitForFragment(main, PowerHogDetailFragmentSwiped.class);
        // Robolectric keeps the ActivityController in the shadow's private field "controller";
        // reading it lets the test rotate the activity that launcher created.
        ActivityController<DrPowerLauncher> phone = ReflectionHelpers.getField(shadowOf(main), "controller");
        // The qualifier must be set before configurationChange so the recreated activity sees
        // landscape; main is then replaced by the new instance.
        RuntimeEnvironment.setQualifiers("+land");
        main = phone.configurationChange().get();
        idle(2500); // the first screen's delayed question comes due
        // The test only needs the new activity to come back to the deck after the old screen's
        // delayed question fires.
        waitForFragment(main, SwipeDeckScreenFragment.class);
    }

    /** Types into a field and picks the first suggestion shown. */
    static void pick(View v, int field, int list, String typed, String suggestion) throws Exception {
        // Focus alone already fills the list, as the placeholder test shows with "Type for
        // suggestions" before any typing.
        v.findViewById(field).requestFocus();
        type(v, field, typed);
        ListView suggestions = (ListView) v.findViewById(list);
        // findViewById gives the first matching row, so this waits until the top suggestion reads
        // as expected before row 0 is clicked.
        waitText(suggestions, R.id.tv_autocompletetext, suggestion);
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
    }

    @Test
    public void brandAndModelFromSuggestions() throws Exception {
        View v = swipeRight("t14.brand@example.com", false);
        assertTrue(v.findViewById(R.id.flDoYouKnow).isShown());
        pick(v, R.id.edtBrand, R.id.lv_brandlist, "Sam", "Samsung");
        pick(v, R.id.edtModelNumber, R.id.lv_modelproductlist, "UN55", "UN55NU7100");
        waitText(v, R.id.tv_idlewTyp, "1W");
        assertEquals("Samsung UN55NU7100", text(v, R.id.tv_deviceModelHide));
        assertEquals(9001, device(1).getInt("pldbProductId"));
    }

    @Test
    public void suggestionPlaceholdersCannotBePicked() throws Exception {
        View v = swipeRight("t14.nobrand@example.com", false);
        v.findViewById(R.id.edtBrand).requestFocus();
        ListView brands = (ListView) v.findViewById(R.id.lv_brandlist);
        waitText(brands, R.id.tv_autocompletetext, "Type for suggestions");
        brands.performItemClick(brands.getChildAt(0), 0, 0);
        pick(v, R.id.edtBrand, R.id.lv_brandlist, "Zz", "No suggestions");
        // Picking either placeholder must leave the brand unset, so the model field stays disabled
        // and the server's brand stays null.
        assertFalse(v.findViewById(R.id.edtModelNumber).isEnabled());
        assertTrue(device(1).isNull("brand"));
    }

    @Test
    public void iHaveAnotherAddsASecondOne() throws Exception {
        View v = swipeRight("t14.another@example.com", false);
        click(v, R.id.button_have_other);
        waitFor("a second TV", () -> {
            // Pending transactions are run on every poll so fragment(main) can return the
            // replacement; next != v rules out the old screen.
            main.getSupportFragmentManager().executePendingTransactions();
            View next = fragment(main).getView();
            return next != v && text(next, R.id.tvPowerHogSelectedItemTitle).equals("Television #2");
        });
        JSONArray q = new JSONObject(call("GET", "/api/ident-q", token, null)).getJSONArray("q");
        int owned = 0;
        for (int i = 0; i < q.length(); i++)
            if (q.getJSONObject(i).getString("name").equals("Television") && q.getJSONObject(i).optBoolean("owned")) owned++;
        assertEquals(2, owned);
    }

    @Test
    public void iDontHaveItSetsTheCountToZero() throws Exception {
        View v = swipeRight("t14.none@example.com", true);
        assertEquals("Game console", text(v, R.id.tvPowerHogSelectedItemTitle));
        answer(v, "Which console is it?", 3, "3W");
        // Option 0 on rest mode brings the console to 0W, which brings up the does-not-contribute
        // note and the cancel button.
        answer(v, "Is instant-on or rest mode turned on?", 0, "0W");
        assertTrue(v.findViewById(R.id.does_not_contribute).isShown());
        assertTrue(v.findViewById(R.id.cancel_new).isShown());
        click(v, R.id.cancel_new);
        waitForFragment(main, SwipeDeckScreenFragment.class);
        // Cancelling sets the server's count for device 2 to 0 and clears owned.
        assertEquals(0, device(2).getInt("count"));
        assertFalse(device(2).getBoolean("owned"));
    }
}
