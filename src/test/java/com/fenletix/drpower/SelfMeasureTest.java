/*
 * Robolectric tests of measuring an owned device's idle load yourself. The flow starts at the
 * Measure button of a power-hog row, picks a meter, fills in the fields and submits. measureTv
 * reuses PowerHogListTest.openList and slide to reach the form with the plug-in meter already
 * chosen. The tests then check the saved values, when Done becomes enabled, the server's
 * validation message, and the result when the server cannot be reached.
 */
package com.fenletix.drpower;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.fragments.MeasureDeviceListFragment;
import com.fenletix.drpower.fragments.PowerHogListFragment;
import com.fenletix.drpower.fragments.SelfMeasureFragment;
import com.fenletix.drpower.util.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: measuring an owned device yourself. */
@RunWith(RobolectricTestRunner.class)
public class SelfMeasureTest {

    private String token;
    private DrPowerLauncher main;

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** A new user who owns the TV taps Measure on its row of the power-hog list, then picks the plug-in meter. */
    private View measureTv(String email) throws Exception {
        token = newLinkedUser(email, 300);
        // Only device 1 is owned, so row 0 of the list is the television.
        call("PUT", "/api/ident-q/1/qty", token, "{\"qty\":1}");
        main = PowerHogListTest.openList(token);
        click(PowerHogListTest.slide(main, 0), R.id.measure);
        View v = waitForFragment(main, SelfMeasureFragment.class).getView();
        assertEquals("Television", text(v, R.id.device_name));
        // Done starts disabled before any field has a value.
        assertFalse(v.findViewById(R.id.button_done).isEnabled());

        // The method field opens the meter list; picking an entry returns to the self-measure
        // screen.
        click(v, R.id.method_used);
        ExpandableListView meters = (ExpandableListView) waitForFragment(main, MeasureDeviceListFragment.class).getView().findViewById(R.id.list_view);
        // Polls until the three meter rows are laid out before reading the first.
        waitFor("the meters", () -> meters.getChildCount() == 3);
        assertEquals("Plug-in power meter", text(meters.getChildAt(0), R.id.method_used_text));
        click(meters.getChildAt(0), R.id.method_used_text);
        // The view is looked up again, because returning from the meter list may give the fragment
        // a new view.
        v = waitForFragment(main, SelfMeasureFragment.class).getView();
        assertEquals("Plug-in power meter", text(v, R.id.method_used));
        assertEquals("Switch the device off, leave it plugged into the meter and read the watts.", text(v, R.id.idle_load_info_text));
        return v;
    }

    @Test
    public void submittingTheMeasurementUpdatesTheDevice() throws Exception {
        View v = measureTv("t18.measure@example.com");
        type(v, R.id.idle_load, "4");
        type(v, R.id.kwhPerYear, "35");
        type(v, R.id.brand, "Samsung");
        type(v, R.id.model, "UN40M5300");
        click(v, R.id.button_done);
        RecyclerView rows = (RecyclerView) waitForFragment(main, PowerHogListFragment.class).getView().findViewById(R.id.rvPowerHug);
        // The list is rebuilt after submitting, so row 0 can be null at first and is checked
        // before its text is read.
        waitFor("the measured watts", () -> rows.getChildAt(0) != null && text(rows.getChildAt(0), R.id.description).equals("Idle load: 4 watts"));
        JSONObject tv = new JSONObject(call("GET", "/api/ident-q/1", token, null));
        assertEquals(4, tv.getInt("idlewTyp"));
        // A self-measured value is stored with certainty 100, next to the entered watts and model.
        assertEquals(100, tv.getInt("certainty"));
        assertEquals("UN40M5300", tv.getString("model"));
    }

    @Test
    public void doneStaysDisabledUntilTheRequiredFieldsAreFilled() throws Exception {
        View v = measureTv("t18.required@example.com");
        // Done needs idle load, brand and model all filled in; each partial step below keeps it
        // disabled.
        type(v, R.id.idle_load, "4");
        assertFalse(v.findViewById(R.id.button_done).isEnabled());
        type(v, R.id.brand, "Samsung");
        assertFalse(v.findViewById(R.id.button_done).isEnabled());
        type(v, R.id.model, "UN40M5300");
        assertTrue(v.findViewById(R.id.button_done).isEnabled());
        // Clearing the idle load turns Done off again, so the check reruns on every edit.
        type(v, R.id.idle_load, "");
        assertFalse(v.findViewById(R.id.button_done).isEnabled());

        // "2.5" passes the check on the screen, but the server rejects it as not a whole number;
        // the null brand shows that nothing was saved.
        type(v, R.id.idle_load, "2.5");
        click(v, R.id.button_done);
        waitFor("the server's message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("whole number of watts"));
        assertTrue(new JSONObject(call("GET", "/api/ident-q/1", token, null)).isNull("brand"));

        // No server listens on port 1 of the loopback address, so the next request fails to
        // connect.
        Constants.BASE_URL = "http://127.0.0.1:1/api/"; // the server cannot be reached
        type(v, R.id.idle_load, "4");
        click(v, R.id.button_done);
        // The failure alert quotes the unreachable address, and the progress layer being GONE
        // shows the spinner is cleared on failure.
        waitFor("the failure", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("127.0.0.1:1"));
        assertEquals(View.GONE, v.findViewById(R.id.progresLayer).getVisibility());
    }
}
