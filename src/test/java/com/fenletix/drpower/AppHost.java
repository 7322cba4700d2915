package com.fenletix.drpower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.fragments.SelfMeasureFragment;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part for the tests and the start runner: the stand-in servers and the main looper. */
public final class AppHost {

    private static String url;
    private static boolean chat;

    /** Starts the stand-in server once per JVM and points the app's setting at it. */
    public static synchronized String server() throws Exception {
        // One server runs per JVM and is shared by all tests. The method is synchronized so that
        // two callers cannot start two servers.
        if (url == null) {
            url = server.StandInServer.start(0);
            // The system property is how the app's setting is pointed at this server.
            System.setProperty("drpower.server", url);
        }
        return url;
    }

    /** Starts the stand-in server and clears the static state that a new app process would not hold. */
    public static void fresh() throws Exception {
        server();
        // Static fields outlive a test in the same JVM, so each test starts from the state of a
        // new process. BASE_URL is restored because tests such as AdminViewTest change it.
        DataStore.setJsobject(null);
        DataStore.inventoryQ = null;
        DataStore.currentList.clear();
        DataStore.rightSelectedList.clear();
        DataStore.askLaterList.clear();
        DataStore.measureDevice = null;
        DataStore.descriptionShown = false;
        DataStore.isChatFragmentVisble = false;
        SelfMeasureFragment.isEdit = false;
        Constants.BASE_URL = Constants.BASE_URL_RYPL;
        Constants.BASE_URL_WEB = Constants.BASE_URL_WEB_RYPL;
    }

    /** Starts the chat server (prosody) once. */
    public static synchronized void chat() throws Exception {
        if (!chat) {
            // This blocks until the script exits. A non-zero exit fails the test, and the flag is
            // set only on success, so the next call tries again.
            Process p = new ProcessBuilder("bash", "stubs/chat/start-prosody.sh").inheritIO().start();
            assertTrue("prosody did not start", p.waitFor() == 0);
            chat = true;
        }
    }

    /** Runs the main looper, its clock following real time, until the condition holds (at most 30 s). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The 30 s limit is in real time. The looper's clock moves by the real time passed, so a
        // post the app delays by 500 ms runs about 500 ms after it was made.
        long start = System.nanoTime(), last = start;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() - start < 30_000_000_000L);
            Thread.sleep(10);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
        // This runs whatever is already due when the condition first holds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for a while (animations, delayed posts). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the activity to start another one, then starts that one as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("an activity to start from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so it is kept in the array
                // for the lines below.
                return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
            }
        });
        // The cast is unchecked: asking for the wrong T fails with a ClassCastException at the
        // caller.
        Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    public static Fragment fragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_containerscreen);
    }

    /** Waits until the screen's main fragment is of the class. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitForFragment(final FragmentActivity activity, final Class<T> cls) throws Exception {
        waitFor(cls.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // Commits run asynchronously, and executing them here lets the check see the
                // newest fragment. The view check matters because a fragment is added before its
                // view is created.
                activity.getSupportFragmentManager().executePendingTransactions();
                return cls.isInstance(fragment(activity)) && fragment(activity).getView() != null;
            }
        });
        return (T) fragment(activity);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        // performClick() fires the listener even on a disabled view. This check keeps the test
        // from doing what a user could not.
        assertTrue("not clickable: " + v, v.isEnabled());
        v.performClick();
        // This runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Calls the stand-in server directly, as another client would; returns the body. */
    public static String call(String method, String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", token);
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For codes 400 and up the body is in the error stream, which may be null. The body is
        // then empty.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        return body.toString("UTF-8");
    }

    /** Opens the main screen as the app does for a signed-in user who has done the practice tutorial. */
    public static DrPowerLauncher launcher(String token) {
        Context app = RuntimeEnvironment.getApplication();
        CommonUtil.saveStringPreferences("Userauth", token, app);
        CommonUtil.saveBooleanPreferences("bFragmentVisible", true, app);
        return Robolectric.buildActivity(DrPowerLauncher.class).setup().get();
    }

    /** A new e-mail user with no home linked yet: returns the token. */
    public static String newUser(String email) throws Exception {
        String token = call("POST", "/api/login", null, new JSONObject().put("email", email)
                .put("password", "password1").put("op", "register").toString());
        // The body is a JSON string, so the first and last characters are quotes: "\"abc\"" gives
        // abc.
        return token.substring(1, token.length() - 1);
    }

    /** A new e-mail user whose home is linked (utility "demo" with the given idle load): returns the token. */
    public static String newLinkedUser(String email, int idlew) throws Exception {
        String token = newUser(email);
        call("POST", "/api/utility-registration", token, new JSONObject().put("utilityId", "demo")
                .put("idlew", idlew).toString());
        return token;
    }
}
