/*
 * Links a utility account through the in-app consent flow, driving the WebView by hand. start
 * creates a signed-in user and taps the chosen utility's row. consent posts the credentials
 * straight to the consent page without following redirects. load then hands the resulting address
 * to the WebView's client as if the page had loaded. The helpers are static and consent is also
 * used by other tests, so the token field is shared state that start sets and assertLinked reads.
 */
package com.fenletix.drpower;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.fragments.ElectricityProviderMainScreenFragment;
import com.fenletix.drpower.fragments.UtilityFragment;
import com.fenletix.drpower.fragments.UtilityFragmentLinkNowInstruction;
import com.fenletix.drpower.fragments.UtilityPGRegistrationFragment;
import com.fenletix.drpower.fragments.WebViewFragment;
import com.fenletix.drpower.util.CommonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: link PG&E or SCE through the utility's consent page; the server works out the idle load. */
@RunWith(RobolectricTestRunner.class)
public class LinkUtilityTest {

    /**
     * Static because the static helpers write it, so a test must call start before assertLinked.
     */
    private static String token;

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** A new signed-in user on the utility list, as UtlityLinkActivity opens after sign-in. */
    private static UtlityLinkActivity start(String email, int row) throws Exception {
        token = newUser(email);
        CommonUtil.saveStringPreferences("Userauth", token, RuntimeEnvironment.getApplication());
        UtlityLinkActivity link = Robolectric.buildActivity(UtlityLinkActivity.class).setup().get();
        click(waitForFragment(link, UtilityFragment.class).getView(), R.id.link_text);
        click(waitForFragment(link, ElectricityProviderMainScreenFragment.class).getView(), row);
        return link;
    }

    /** The host's part: the user signs in on the utility's page; returns where it redirects (null: refused). */
    static String consent(String page, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed so that the 302's Location, which carries the grant, can be
        // returned. Any other status means the credentials were refused and gives null.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form body is built without URL encoding, so the user names and passwords passed here
        // must not contain characters such as & or =.
        c.getOutputStream().write(("username=" + user + "&password=" + password).getBytes("UTF-8"));
        return c.getResponseCode() == 302 ? c.getHeaderField("Location") : null;
    }

    /** The WebView loading a page: its client hears the page start and finish. */
    private static void load(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The client must let the WebView load the address itself. The start and finish callbacks
        // are then replayed in the order a real load would make them.
        assertFalse(client.shouldOverrideUrlLoading(view, url));
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
    }

    /** A new user links PG&E (alice.pge) on its consent page in the app: returns the screen the app opens next. */
    static Activity linkPge(String email) throws Exception {
        UtlityLinkActivity link = start(email, R.id.llpacificGas);
        click(waitForFragment(link, UtilityFragmentLinkNowInstruction.class).getView(), R.id.okbtn);
        WebView web = (WebView) waitForFragment(link, WebViewFragment.class).getView().findViewById(R.id.webview);
        // The consent page the app opened is read from the shadow, which keeps the last URL given
        // to the WebView.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server() + "/utility/pge/"));
        load(web, consent(page, "alice.pge", "Alice-pge1"));
        return next(link);
    }

    private static void assertLinked(Activity next, String expected) throws Exception {
        assertEquals(WattsDetailsList.class, next.getClass());
        JSONObject reg = new JSONObject(call("GET", "/api/utility-registration", token, null));
        // Utility id, state and idle watts are joined with spaces so that one assertion checks all
        // three, for example "pge completed 186".
        assertEquals(expected, reg.getString("utilityId") + " " + reg.getString("state") + " " + reg.getInt("idlew"));
    }

    @Test
    public void pgeConsentLinksTheAccountAndOpensTheWattsTutorial() throws Exception {
        assertLinked(linkPge("t7.pge@example.com"), "pge completed 186");
    }

    @Test
    public void sceConsentRefusingAWrongPasswordKeepsThePageThenLinks() throws Exception {
        UtlityLinkActivity link = start("t7.sce@example.com", R.id.llSouthernCalifonia);
        click(waitForFragment(link, UtilityPGRegistrationFragment.class).getView(), R.id.mobile_img);
        WebViewFragment fragment = waitForFragment(link, WebViewFragment.class);
        WebView web = (WebView) fragment.getView().findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // A wrong password gets no redirect. Reloading the same page must leave the same WebView
        // fragment in place and the registration not found.
        assertNull(consent(page, "sam.sce", "Wrong-pass1"));
        load(web, page);
        // Gives the app half a second to react to the reload before checking it stayed on the same
        // fragment.
        idle(500);
        assertSame(fragment, fragment(link));
        assertTrue(call("GET", "/api/utility-registration", token, null).contains("registration.error.notFound"));
        load(web, consent(page, "sam.sce", "Sam-sce12"));
        assertLinked(next(link), "sce completed 250");
    }
}
