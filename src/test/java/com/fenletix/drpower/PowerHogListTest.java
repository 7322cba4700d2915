/*
 * Robolectric tests of the power-hog list, covering the rows for owned devices, deleting a row,
 * opening a row's detail or self-measure screen, and adding a device from the plus icon. Each test
 * calls open to create a linked user and mark devices 1 and 2 as owned with a quantity of 1. It
 * then walks the launcher from the swipe deck through the idle-load screen and the drawer to the
 * list. The static helpers openList, row and slide are also used by SelfMeasureTest, so their
 * navigation order affects that class too. Each test checks what the screen shows against the
 * device record the server returns.
 */
package com.fenletix.drpower;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.fragments.AddNewDeviceFragment;
import com.fenletix.drpower.fragments.IdleLoadActivityFragment;
import com.fenletix.drpower.fragments.PowerHogDetailFragments;
import com.fenletix.drpower.fragments.PowerHogListFragment;
import com.fenletix.drpower.fragments.SelfMeasureFragment;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;

/** Job 16: the list of the user's power hogs. */
@RunWith(RobolectricTestRunner.class)
public class PowerHogListTest {

    /**
     * Auth token of the user that open creates; device() sends it, so open must run before any
     * device() call.
     */
    private String token;
    private DrPowerLauncher main;

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** Signs the user in, goes from the cards to the idle load and opens "Power Hogs" in the drawer (also for jobs 17, 18). */
    static DrPowerLauncher openList(String token) throws Exception {
        DrPowerLauncher main = launcher(token);
        // The deck's menu icon leads to the idle-load screen, and the drawer can only be opened
        // once that fragment is up.
        click(waitForFragment(main, SwipeDeckScreenFragment.class).getView(), R.id.menuicon);
        waitForFragment(main, IdleLoadActivityFragment.class);
        // Searches the whole window for the menu icon, which now opens the drawer.
        click(main.getWindow().getDecorView(), R.id.menuicon);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Position 2 of the drawer is Power Hogs; passing the child view, position and id imitates
        // a real tap.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        View list = waitForFragment(main, PowerHogListFragment.class).getView();
        // The instruction overlay shows when the list is first entered, and tapping its image must
        // hide it before rows can be touched.
        assertTrue(list.findViewById(R.id.lldemoScreen).isShown());
        click(list, R.id.ivInstructionScreen);
        assertFalse(list.findViewById(R.id.lldemoScreen).isShown());
        // Lets the RecyclerView lay out its rows before callers read them through row().
        idle(100);
        return main;
    }

    static View row(DrPowerLauncher main, int i) {
        // The index counts laid-out children, not adapter positions, so a scrolled list shifts it;
        // ViewGroup.getChildAt returns null past the last child, which the delete test relies on.
        return ((RecyclerView) fragment(main).getView().findViewById(R.id.rvPowerHug)).getChildAt(i);
    }

    /** Slides a row open to show its Measure and Delete buttons. */
    static View slide(DrPowerLauncher main, int i) {
        // The restore button slides the row sideways; the 600 ms wait covers the slide before the
        // row is looked up again for its buttons.
        click(row(main, i), R.id.ivrestorebutton);
        idle(600);
        return row(main, i);
    }

    private void open(String email) throws Exception {
        token = newLinkedUser(email, 300);
        // With exactly devices 1 and 2 owned, the list holds two rows (television, game console),
        // which is why adding one later makes three.
        for (int id = 1; id <= 2; id++) call("PUT", "/api/ident-q/" + id + "/qty", token, "{\"qty\":1}");
        main = openList(token);
    }

    private JSONObject device(int id) throws Exception {
        // Fetches the server's record of one device; tests read its "count" and "owned" fields.
        return new JSONObject(call("GET", "/api/ident-q/" + id, token, null));
    }

    @Test
    public void listsOwnedDevicesAndDeleteSetsTheCountToZero() throws Exception {
        open("t16.delete@example.com");
        assertEquals("Television", text(row(main, 0), R.id.title));
        assertEquals("Idle load: 2 to 25 watts", text(row(main, 0), R.id.description));
        assertEquals("Game console", text(row(main, 1), R.id.title));

        // Deletes the second row through its slid-open Delete button; after the 600 ms wait there
        // is no child at index 1.
        click(slide(main, 1), R.id.iv_deletbutton);
        idle(600);
        assertNull(row(main, 1));
        // The server update does not finish within the click, so the count is polled until it
        // reaches 0; device 1 staying owned shows that only the deleted row changed.
        waitFor("the server to drop the console", () -> device(2).getInt("count") == 0);
        assertFalse(device(2).getBoolean("owned"));
        assertTrue(device(1).getBoolean("owned"));
    }

    @Test
    public void aRowOpensItsDetailAndMeasureOpensSelfMeasure() throws Exception {
        open("t16.open@example.com");
        // Tapping the row's impact area, not its slide button, opens the detail screen.
        click(row(main, 0), R.id.ll_impact);
        View detail = waitForFragment(main, PowerHogDetailFragments.class).getView();
        assertEquals("Television", text(detail, R.id.tvPowerHogSelectedItemTitle));
        // Back returns to the list, and the short idle lets the rows lay out again before the
        // second row is slid open.
        main.onBackPressed();
        waitForFragment(main, PowerHogListFragment.class);
        idle(100);
        click(slide(main, 1), R.id.measure);
        assertEquals("Game console", text(waitForFragment(main, SelfMeasureFragment.class).getView(), R.id.device_name));
    }

    @Test
    public void tappingASlidOpenRowOnlyClosesIt() throws Exception {
        open("t16.closes@example.com");
        // A positive scrollX shows the row is slid open, so the tap that follows must close it
        // rather than navigate.
        assertTrue(slide(main, 0).getScrollX() > 0);
        click(row(main, 0), R.id.ll_impact);
        idle(600);
        assertTrue(fragment(main) instanceof PowerHogListFragment);
        assertEquals(0, row(main, 0).getScrollX());
    }

    @Test
    public void plusAddsADevice() throws Exception {
        open("t16.add@example.com");
        click(fragment(main).getView(), R.id.ivAddicon);
        ListView devices = (ListView) waitForFragment(main, AddNewDeviceFragment.class).getView().findViewById(R.id.add_device_list);
        idle(100);
        // The Hot tub entry is found by its text among the laid-out children, not by a fixed
        // index.
        int hotTub = 0;
        while (!((TextView) devices.getChildAt(hotTub)).getText().toString().equals("Hot tub")) hotTub++;
        devices.performItemClick(devices.getChildAt(hotTub), hotTub, hotTub);
        RecyclerView rows = (RecyclerView) waitForFragment(main, PowerHogListFragment.class).getView().findViewById(R.id.rvPowerHug);
        // Three items means the two owned devices plus the one just added.
        waitFor("the hot tub in the list", () -> rows.getAdapter().getItemCount() == 3);
        // Scrolling to position 2 lays out the third row, which is then the last attached child.
        rows.scrollToPosition(2);
        idle(100);
        assertEquals("Hot tub", text(rows.getChildAt(rows.getChildCount() - 1), R.id.title));
        // The added device is stored as owned under id 7 on the server.
        assertTrue(device(7).getBoolean("owned"));
    }
}
