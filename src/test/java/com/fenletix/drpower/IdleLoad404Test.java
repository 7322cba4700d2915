package com.fenletix.drpower;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.fragments.ChatFragment;
import com.fenletix.drpower.fragments.Fragment_404;
import com.fenletix.drpower.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.fenletix.drpower.AppHost.*;
import static com.fenletix.drpower.ChatTest.*;
import static org.junit.Assert.*;

/** Job 22: a 404 from the watts call shows Fragment_404 and tells support once. Uses dave (no usage data), read only. */
@RunWith(RobolectricTestRunner.class)
public class IdleLoad404Test {

    private static final String ERROR = "Your utility did not share enough usage data to work out your idle load.";
    /**
     * The exact message support receives: a fixed opening plus the same text the error screen
     * shows. The final check compares against it word for word.
     */
    private static final String PROBLEM = "I encountered a problem retrieving idle load for my home. " + ERROR;

    @Before
    public void setUp() throws Exception {
        // Borrows ChatTest's setup and teardown, so this test starts and ends the way the chat
        // tests do.
        new ChatTest().setUp();
    }

    @After
    public void tearDown() throws Exception {
        new ChatTest().tearDown();
    }

    /** The app starts with the saved login and the user taps the idle-load icon on the cards. */
    private Fragment_404 idleLoad(String token) throws Exception {
        DrPowerLauncher main = launch(token);
        click(fragment(main).getView(), R.id.menuicon);
        Fragment_404 error = waitForFragment(main, Fragment_404.class);
        // The screen must show exactly ERROR, the same text that PROBLEM ends with.
        assertEquals(ERROR, text(error.getView(), R.id.error_message));
        return error;
    }

    @Test
    public void notFoundShowsTheMessageAndTellsSupportOnce() throws Exception {
        String token = call("POST", "/api/login", null,
                "{\"email\":\"dave@example.com\",\"password\":\"davepass12\",\"op\":\"login\"}");
        // Drops the first and last character, the quotes around the returned token: "abc" with
        // quotes becomes abc.
        token = token.substring(1, token.length() - 1);
        // saved by the sign-in, read by Fragment_404
        CommonUtil.saveStringPreferences("utilityRegisteredName", "sce", RuntimeEnvironment.getApplication());
        idleLoad(token);
        supportJoins();
        connect();
        // Blocks until support has received the problem, so the restart below starts after the
        // first report.
        waitForSupport(PROBLEM);

        // the app starts again and meets the same 404: support is not told twice
        disconnect();
        fresh();
        // The same 404 is seen again on this second launch.
        Fragment_404 again = idleLoad(token);
        connect();
        click(again.getView(), R.id.btn_ok);
        ChatFragment chat = waitForFragment(again.getActivity(), ChatFragment.class);
        type(chat.getView(), R.id.chat_input, "Any news?");
        click(chat.getView(), R.id.chat_send);
        waitForSupport("Any news?");
        // Exactly one PROBLEM and then the typed message. A second report from the restart would
        // make this list three long.
        assertEquals(Arrays.asList(PROBLEM, "Any news?"), received);
    }
}
