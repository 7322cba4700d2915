/*
 * Robolectric tests of the device-card deck. A right swipe marks a card owned and opens its
 * detail, a left swipe records a count of 0, and ask later moves a card to the end of the deck
 * without answering it. The server stores each answer and returns progress percentages, which the
 * app shows in its ring. Once identified plus estimated reaches 100%, Done leads to the idle-load
 * screen. The helpers swipe, topCard and count are static, and answered ties the server's count to
 * the progress the app holds in DataStore.
 */
package com.fenletix.drpower;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.fragments.IdleLoadActivityFragment;
import com.fenletix.drpower.fragments.PowerHogDetailFragmentSwiped;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.DataStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;

/** Job 13: swiping the device cards; the server keeps the counts and the progress. */
@RunWith(RobolectricTestRunner.class)
public class SwipeCardsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** Drags across the view by a fraction of its width (negative = left), as a finger would. */
    static void swipe(View v, float fraction) {
        // The drag starts at the view's centre and moves by dx in four equal steps 20 ms apart,
        // then lifts at 100 ms; with width 400 and fraction 0.8, dx is 320 and x goes 280, 360,
        // 440, 520.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dx = v.getWidth() * fraction;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        // The 400 ms idle lets the card's fling or snap-back animation finish.
        idle(400);
    }

    static String topCard(View screen) {
        ViewGroup deck = (ViewGroup) screen.findViewById(R.id.swipe_deck);
        // The top card is the last child, since later children are drawn above earlier ones.
        return text(deck.getChildAt(deck.getChildCount() - 1), R.id.titleText);
    }

    /** The card's state on the server: its "count" (-1 while it is not answered). */
    static int count(String token, int id) throws Exception {
        JSONObject inv = new JSONObject(call("GET", "/api/ident-q", token, null));
        JSONArray q = inv.getJSONArray("q");
        // A null "owned" gives -1 (unanswered), otherwise the stored count; -2 means the id was
        // not in the list at all.
        for (int i = 0; i < q.length(); i++)
            if (q.getJSONObject(i).getInt("id") == id)
                return q.getJSONObject(i).isNull("owned") ? -1 : q.getJSONObject(i).getInt("count");
        return -2;
    }

    /** Waits until the server holds the card's count and the app has the progress the server sent back. */
    private JSONObject answered(String token, int id, int n) throws Exception {
        // The answer reaches the server after the swipe, so the count is polled first; only then
        // is the progress read.
        waitFor("count " + n + " of card " + id, () -> count(token, id) == n);
        JSONObject p = new JSONObject(call("GET", "/api/ident-q", token, null)).getJSONObject("progress");
        // Polls until the app's percentIdentified equals the server's value, so later checks see
        // the updated ring.
        waitFor("the server's progress in the app", () -> DataStore.percentIdentified == p.getInt("percentIdentified"));
        return p;
    }

    private DrPowerLauncher launch(String email, int idlew) throws Exception {
        return launcher(newLinkedUser(email, idlew));
    }

    @Test
    public void rightLeftAndAskLaterReachTheServerUntilTheIdleLoadIsExplained() throws Exception {
        // With an idle load of 20 W, the two owned cards in this test bring the progress to at
        // least 100%, as checked at the end.
        DrPowerLauncher main = launch("t13.swipe@example.com", 20);
        String token = CommonUtil.getStringPreference("Userauth", app);
        View screen = waitForFragment(main, SwipeDeckScreenFragment.class).getView();
        assertEquals("Television", topCard(screen));

        swipe(screen.findViewById(R.id.swipe_deck), 0.8f);
        View detail = waitForFragment(main, PowerHogDetailFragmentSwiped.class).getView();
        assertEquals("Television", text(detail, R.id.tvPowerHogSelectedItemTitle));
        JSONObject progress = answered(token, 1, 1);
        int identified = progress.getInt("percentIdentified"), estimated = progress.getInt("percentEstimated");

        click(detail, R.id.button_done);
        screen = waitForFragment(main, SwipeDeckScreenFragment.class).getView();
        View ring = screen.findViewById(R.id.custom_progressBar);
        // The ring's progress is the identified percentage and its secondary progress is
        // identified plus estimated; with 30 and 20 the label reads "+50%".
        assertEquals(identified, (float) ReflectionHelpers.getField(ring, "progress"), 0);
        assertEquals(identified + estimated, (float) ReflectionHelpers.getField(ring, "secondaryProgress"), 0);
        assertEquals("+" + (identified + estimated) + "%", text(screen, R.id.percentage));

        assertEquals("Game console", topCard(screen));
        // Ask later moves the game console off the top, and its count on the server stays -1.
        click(screen, R.id.txtvAskLater);
        assertEquals("Cable or satellite box", topCard(screen));
        assertEquals(-1, count(token, 2));

        // A left swipe records a count of 0 for card 3 and shows the next card.
        swipe(screen.findViewById(R.id.swipe_deck), -0.8f);
        answered(token, 3, 0);
        assertEquals("Desktop computer", topCard(screen));

        swipe(screen.findViewById(R.id.swipe_deck), 0.8f);
        detail = waitForFragment(main, PowerHogDetailFragmentSwiped.class).getView();
        progress = answered(token, 4, 1);
        // The second owned card brings identified plus estimated to at least 100%, so Done goes to
        // the idle-load screen instead of the deck.
        assertTrue(progress.getInt("percentIdentified") + progress.getInt("percentEstimated") >= 100);
        click(detail, R.id.button_done);
        waitForFragment(main, IdleLoadActivityFragment.class);
    }

    @Test
    public void askingLaterAgainOnACardKeepsItOnceAtTheEnd() throws Exception {
        DrPowerLauncher main = launch("t13.later@example.com", 2000);
        String token = CommonUtil.getStringPreference("Userauth", app);
        View screen = waitForFragment(main, SwipeDeckScreenFragment.class).getView();
        for (int i = 0; i < 9; i++) click(screen, R.id.txtvAskLater); // round the deck of 8, then the TV once more
        // The television, asked later a second time, appears only once at the end, so the game
        // console is on top again.
        assertEquals("Game console", topCard(screen));

        swipe(screen.findViewById(R.id.swipe_deck), 0.8f);
        View detail = waitForFragment(main, PowerHogDetailFragmentSwiped.class).getView();
        answered(token, 2, 1);
        click(detail, R.id.button_done);
        // Answering the game console leaves the deck's order intact, and the cable box comes next.
        assertEquals("Cable or satellite box", topCard(waitForFragment(main, SwipeDeckScreenFragment.class).getView()));
    }

    @Test
    public void firstLeftDragShowsTheInstructionAndKeepsTheCard() throws Exception {
        DrPowerLauncher main = launch("t13.instruction@example.com", 200);
        String token = CommonUtil.getStringPreference("Userauth", app);
        View screen = waitForFragment(main, SwipeDeckScreenFragment.class).getView();

        // The first left drag shows the instruction overlay instead of answering, so the card
        // stays and its count is still -1.
        swipe(screen.findViewById(R.id.swipe_deck), -0.8f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llInstructionScreen).getVisibility());
        assertEquals("Television", topCard(screen));
        assertEquals(-1, count(token, 1));

        // Once the overlay is dismissed, a left drag records 0 and moves on to the next card.
        click(screen, R.id.llInstructionScreen);
        assertEquals(View.GONE, screen.findViewById(R.id.llInstructionScreen).getVisibility());
        swipe(screen.findViewById(R.id.swipe_deck), -0.8f);
        waitFor("count 0 on the server", () -> count(token, 1) == 0);
        assertEquals("Game console", topCard(screen));
    }
}
