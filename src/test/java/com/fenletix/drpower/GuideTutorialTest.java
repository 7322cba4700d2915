/*
 * Tests the practice swipe tutorial the launcher shows before the card deck. start saves the
 * token, builds DrPowerLauncher, finds the guide fragment and its swipe deck, and taps past the
 * introduction until the message asks for a right swipe. swipe, count and topCard come from
 * SwipeCardsTest, with 0.8 meaning a right swipe and -0.8 a left one. Pressing OK at the end opens
 * the cards, or the idle-load screen when the user has no cards left.
 */
package com.fenletix.drpower;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.fragments.GuideScreenFragment;
import com.fenletix.drpower.fragments.IdleLoadActivityFragment;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;
import com.fenletix.drpower.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenletix.drpower.AppHost.*;
import static com.fenletix.drpower.SwipeCardsTest.count;
import static com.fenletix.drpower.SwipeCardsTest.swipe;
import static org.junit.Assert.*;

/** Job 12: the practice swipe tutorial, DrPowerLauncher's first screen until it is done. */
@RunWith(RobolectricTestRunner.class)
public class GuideTutorialTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private DrPowerLauncher main;
    private View guide, deck;

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    private void start(String token) throws Exception {
        CommonUtil.saveStringPreferences("Userauth", token, app);
        main = Robolectric.buildActivity(DrPowerLauncher.class).setup().get();
        guide = waitForFragment(main, GuideScreenFragment.class).getView();
        deck = guide.findViewById(R.id.swipe_deck);
        beginPractice(guide);
        assertTrue(text(guide, R.id.messageId).contains("right"));
    }

    /** Taps through the introduction to the practice cards. */
    static void beginPractice(View guide) {
        ViewGroup layout = (ViewGroup) guide.findViewById(R.id.mainLayout);
        // The last child of mainLayout leads out of the introduction, and idle(600) gives the
        // change time to finish before swiping.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        idle(600);
    }

    @Test
    public void swipeRightThenLeftThenOkOpensTheCards() throws Exception {
        String token = newLinkedUser("t12.guide@example.com", 240);
        start(token);
        swipe(deck, 0.8f);
        assertTrue(text(guide, R.id.messageId).contains("left"));
        // Lets the accepted right swipe settle before the left one is tried.
        idle(600);
        swipe(deck, -0.8f);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.last_layout).getVisibility());

        click(guide, R.id.ok_button);
        View cards = waitForFragment(main, SwipeDeckScreenFragment.class).getView();
        // Finishing the practice opens the real deck with Television on top and sets
        // bFragmentVisible. Question 1's count must still be -1 after the practice swipes.
        assertEquals("Television", SwipeCardsTest.topCard(cards));
        assertTrue(CommonUtil.getBooleanPreference("bFragmentVisible", app));
        assertEquals(-1, count(token, 1));
    }

    @Test
    public void swipesTheWrongWayAreRefusedAndOkOpensTheIdleLoadWhenNoCardIsLeft() throws Exception {
        String token = newLinkedUser("t12.nocards@example.com", 240);
        // Setting qty 0 on ident-q 1 to 8 leaves the user with no cards, so OK later leads to the
        // idle-load screen instead of the deck.
        for (int id = 1; id <= 8; id++)
            call("PUT", "/api/ident-q/" + id + "/qty", token, "{\"qty\":0}");
        start(token);
        // A left swipe while right is asked for is refused, and the message still asks for right.
        swipe(deck, -0.8f);
        assertTrue(text(guide, R.id.messageId).contains("right"));
        swipe(deck, 0.8f);
        idle(600);
        // After the accepted right swipe, a second right swipe is refused: the message asks for
        // left, and the final layout stays hidden.
        swipe(deck, 0.8f);
        assertTrue(text(guide, R.id.messageId).contains("left"));
        assertEquals(View.GONE, guide.findViewById(R.id.last_layout).getVisibility());

        swipe(deck, -0.8f);
        click(guide, R.id.ok_button);
        waitForFragment(main, IdleLoadActivityFragment.class);
    }
}
