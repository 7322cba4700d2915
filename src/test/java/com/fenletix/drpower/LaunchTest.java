/*
 * Tests how the splash screen routes a launch by the saved login. With no login it goes to the
 * login screen, with a completed registration to the cards, and with a registration waiting for
 * data to utility linking. Two tests shape the network through the JVM-wide ProxySelector. One
 * holds the app's request on a local socket until the splash has ended and then relays it to the
 * test server; the other points the request at a port nobody listens on. The default selector is
 * captured once and restored after each test, so later tests connect directly.
 */
package com.fenletix.drpower;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.ElectricityProvider;
import com.fenletix.drpower.activity.Splashscreen;
import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.fragments.CreateVsSignIn_Fragment;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.*;
import java.util.Collections;
import java.util.List;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;

/** Job 1: the launcher routes by the saved login and its registration state. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Captured when the class loads, before any test installs its own selector.
     */
    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(DIRECT);
    }

    /** The host's network setting: the app's new connections go through a proxy at this address. */
    private static void proxy(final SocketAddress at) {
        // The selector is global to the JVM, so every new connection from any thread goes to the
        // given address until the default is set back.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, at));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    private static void pipe(final Socket from, final Socket to) {
        // Copies one direction of the relay on its own thread. It ends when either socket closes
        // or fails, and the exception is dropped.
        new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ignored) {
            }
        }).start();
    }

    private Activity launch() throws Exception {
        // next() is given the splash activity, so each routing test gets back whatever activity
        // the splash started.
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

    /** A slow network: the registration answer is held back until the splash animation has ended. */
    @Test
    public void aRegistrationAnswerAfterTheSplashStillOpensTheCards() throws Exception {
        CommonUtil.saveStringPreferences("Userauth", newLinkedUser("launch.slow@example.com", 240), app);
        CommonUtil.saveBooleanPreferences("bFragmentVisible", true, app);
        // A backlog of 1 on the loopback address serves the single held request. The 10-second
        // timeout makes accept throw rather than hang if the app never connects.
        try (ServerSocket slowNetwork = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            slowNetwork.setSoTimeout(10000);
            proxy(slowNetwork.getLocalSocketAddress());
            Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
            // The direct selector is restored right after the splash starts, so connections opened
            // from here on, including the relay's own socket to the server, go direct.
            ProxySelector.setDefault(DIRECT);
            Socket asked = slowNetwork.accept();
            // The accepted request is held for 5 seconds of idling, long enough for the splash
            // animation to end before any answer arrives.
            idle(5000);
            URL server = new URL(server());
            Socket answer = new Socket(server.getHost(), server.getPort());
            // Two pipes, one for each direction, turn the accepted socket into a plain relay to
            // the server.
            pipe(asked, answer);
            pipe(answer, asked);
            Activity next = next(splash);
            assertTrue("opened " + next, next instanceof DrPowerLauncher);
            waitForFragment((DrPowerLauncher) next, SwipeDeckScreenFragment.class);
        }
    }

    /** The network goes down before the main screen loads the user's cards (nobody listens on port 1). */
    @Test
    public void withTheNetworkDownTheLauncherShowsTheErrorAndDropsItsLoadingDialog() throws Exception {
        String token = newLinkedUser("launch.offline@example.com", 240);
        // Nothing listens on port 1, so the launcher's card request fails to connect.
        proxy(new InetSocketAddress(InetAddress.getLoopbackAddress(), 1));
        launcher(token);
        // Waits until the latest dialog is no longer a progress dialog, then checks that no
        // progress dialog shown during the test is still showing.
        waitFor("the error", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("the loading dialog stays", d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void registrationWaitingForDataGoesToUtilityLinking() throws Exception {
        String token = call("POST", "/api/login", null,
                "{\"email\":\"erin@example.com\",\"password\":\"erinpass12\",\"op\":\"login\"}");
        // The login answer is a JSON string, so its surrounding quotes are cut off before it is
        // saved as the token.
        CommonUtil.saveStringPreferences("Userauth", token.substring(1, token.length() - 1), app);
        UtlityLinkActivity link = (UtlityLinkActivity) launch();
        assertTrue(link.getIntent().getBooleanExtra("waitingForData", false));
    }
}
