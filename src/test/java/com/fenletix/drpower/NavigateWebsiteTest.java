/*
 * Tests the in-app browser from two entry points. From the HEA form's forgot-password link, it
 * loads the given page at once with the confirmation panel hidden, follows a link through the
 * WebView's own client so the address bar updates, and closes on Done. From a power-hog task, it
 * opens with the panel shown and nothing loaded, and loads the tip page only after OK.
 */
package com.fenletix.drpower;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.ElectricityProvider;
import com.fenletix.drpower.activity.NavigateWebsite;
import com.fenletix.drpower.fragments.CreateVsSignIn_Fragment;
import com.fenletix.drpower.fragments.HeaLoginFragment;
import com.fenletix.drpower.fragments.IdleLoadActivityFragment;
import com.fenletix.drpower.fragments.PowerHogDetailFragments;
import com.fenletix.drpower.fragments.PowerHogListFragment;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the in-app browser opens the page it is given, shows the address it goes to, and Done goes back. */
@RunWith(RobolectricTestRunner.class)
public class NavigateWebsiteTest {


    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /**
     * Both tests check the shadow's last-loaded URL on this WebView, that is, what the activity
     * asked to load, not rendered content.
     */
    private static WebView web(NavigateWebsite browser) {
        return (WebView) browser.findViewById(R.id.wvElectricity);
    }

    @Test
    public void opensThePageShowsTheAddressAndDoneGoesBack() throws Exception {
        ElectricityProvider login = (ElectricityProvider) Robolectric.buildActivity(ElectricityProvider.class).setup().get();
        click(waitForFragment(login, CreateVsSignIn_Fragment.class).getView(), R.id.already_hea_signIn_Btn);
        click(waitForFragment(login, HeaLoginFragment.class).getView(), R.id.forgot_password);
        NavigateWebsite browser = next(login);
        String page = server() + "/web/restoreActivationLink.do";
        assertEquals(page, shadowOf(web(browser)).getLastLoadedUrl());
        assertEquals(View.GONE, browser.findViewById(R.id.llMainView).getVisibility());
        // The same page is fetched straight from the server to check that it exists and is the HEA
        // password reset page.
        assertTrue(call("GET", "/web/restoreActivationLink.do", null, null).contains("Reset your HEA password"));

        String link = server() + "/web/tips/measure.html"; // the page's link, followed by the WebView
        // Calls the client as the WebView would when a link is tapped; the address bar and the
        // loaded URL must then both change to the link.
        web(browser).getWebViewClient().shouldOverrideUrlLoading(web(browser), link);
        // The address bar is in the activity's content view, so it is looked up from
        // android.R.id.content.
        assertEquals(link, text(browser.findViewById(android.R.id.content), R.id.txtvLoadURL));
        assertEquals(link, shadowOf(web(browser)).getLastLoadedUrl());

        click(browser.findViewById(android.R.id.content), R.id.btnDone);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void withoutUrlLoadThePageWaitsForOk() throws Exception {
        String token = newLinkedUser("t24.unplug@example.com", 100);
        // Question 6 gets quantity 1 so the sound bar is the one power hog, and its first task
        // points at its tip page.
        call("PUT", "/api/ident-q/6/qty", token, "{\"qty\":1}"); // the sound bar: its tip is "unplug-audio"
        DrPowerLauncher main = launcher(token);
        click(waitForFragment(main, SwipeDeckScreenFragment.class).getView(), R.id.menuicon);
        click(waitForFragment(main, IdleLoadActivityFragment.class).getView(), R.id.iBbackiconLHS);
        final View list = waitForFragment(main, PowerHogListFragment.class).getView();
        // The list fills after its fragment appears, so the test waits for a first row before
        // tapping its impact area.
        waitFor("the power-hog row", new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) list.findViewById(R.id.rvPowerHug)).getChildCount() > 0;
            }
        });
        click(list, R.id.ll_impact);
        View detail = waitForFragment(main, PowerHogDetailFragments.class).getView();
        ((ViewGroup) detail.findViewById(R.id.taskLayout)).getChildAt(0).performClick();
        NavigateWebsite browser = next(main);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.llMainView).getVisibility());
        // Nothing is loaded yet: the panel is visible and the page waits for OK.
        assertNull(shadowOf(web(browser)).getLastLoadedUrl());

        click(browser.findViewById(R.id.llMainView), R.id.txtvNavigateOK);
        assertEquals(View.GONE, browser.findViewById(R.id.llMainView).getVisibility());
        assertEquals(server() + "/web/tips/unplug-audio.html", shadowOf(web(browser)).getLastLoadedUrl());
    }
}
