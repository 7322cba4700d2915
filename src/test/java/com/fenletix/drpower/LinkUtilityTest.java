package com.fenletix.drpower;

import android.content.Context;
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

    private final Context app = RuntimeEnvironment.getApplication();
    private String token;

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** A new signed-in user on the utility list, as UtlityLinkActivity opens after sign-in. */
    private UtlityLinkActivity start(String email, int row) throws Exception {
        token = call("POST", "/api/login", null, "{\"email\":\"" + email + "\",\"password\":\"password1\",\"op\":\"register\"}");
        token = token.substring(1, token.length() - 1);
        CommonUtil.saveStringPreferences("Userauth", token, app);
        UtlityLinkActivity link = Robolectric.buildActivity(UtlityLinkActivity.class).setup().get();
        click(waitForFragment(link, UtilityFragment.class).getView(), R.id.link_text);
        click(waitForFragment(link, ElectricityProviderMainScreenFragment.class).getView(), row);
        return link;
    }

    /** The host's part: the user signs in on the utility's page; returns where it redirects (null: refused). */
    private static String consent(String page, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("username=" + user + "&password=" + password).getBytes("UTF-8"));
        return c.getResponseCode() == 302 ? c.getHeaderField("Location") : null;
    }

    /** The WebView loading a page: its client hears the page start and finish. */
    private static void load(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, url));
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
    }

    private void assertLinked(UtlityLinkActivity link, String expected) throws Exception {
        assertEquals(WattsDetailsList.class, next(link).getClass());
        JSONObject reg = new JSONObject(call("GET", "/api/utility-registration", token, null));
        assertEquals(expected, reg.getString("utilityId") + " " + reg.getString("state") + " " + reg.getInt("idlew"));
    }

    @Test
    public void pgeConsentLinksTheAccountAndOpensTheWattsTutorial() throws Exception {
        UtlityLinkActivity link = start("t7.pge@example.com", R.id.llpacificGas);
        click(waitForFragment(link, UtilityFragmentLinkNowInstruction.class).getView(), R.id.okbtn);
        WebView web = (WebView) waitForFragment(link, WebViewFragment.class).getView().findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server() + "/utility/pge/"));
        load(web, consent(page, "alice.pge", "Alice-pge1"));
        assertLinked(link, "pge completed 186");
    }

    @Test
    public void sceConsentRefusingAWrongPasswordKeepsThePageThenLinks() throws Exception {
        UtlityLinkActivity link = start("t7.sce@example.com", R.id.llSouthernCalifonia);
        click(waitForFragment(link, UtilityPGRegistrationFragment.class).getView(), R.id.mobile_img);
        WebViewFragment fragment = waitForFragment(link, WebViewFragment.class);
        WebView web = (WebView) fragment.getView().findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertNull(consent(page, "sam.sce", "Wrong-pass1"));
        load(web, page);
        idle(500);
        assertSame(fragment, fragment(link));
        assertTrue(call("GET", "/api/utility-registration", token, null).contains("registration.error.notFound"));
        load(web, consent(page, "sam.sce", "Sam-sce12"));
        assertLinked(link, "sce completed 250");
    }
}
