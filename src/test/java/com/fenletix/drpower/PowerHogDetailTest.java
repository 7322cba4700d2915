/*
 * Tests the detail screen for a television the user owns. openTv creates a linked user, sets
 * quantity 1 for question 1 through the API, opens the list with PowerHogListTest's helpers and
 * taps the first row, leaving token and main set for the other helpers. The tests then answer
 * feature questions, pick a brand and model, follow tasks and take a photo. Each reads the device
 * back from the server with device and value to check that the answer was saved. The camera flows
 * answer the platform permission dialog by hand before the camera activity is started.
 */
package com.fenletix.drpower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.fenletix.drpower.activity.Custom_CameraActivity;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.NavigateWebsite;
import com.fenletix.drpower.fragments.PowerHogDetailFragments;
import com.fenletix.drpower.fragments.PowerHogListFragment;
import com.fenletix.drpower.fragments.SelfMeasureFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.fenletix.drpower.AppHost.*;
import static com.fenletix.drpower.SwipedQuestionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the detail screen of an owned device. */
@RunWith(RobolectricTestRunner.class)
public class PowerHogDetailTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set by openTv, so device, answerPermission and takePicture work only after
     * it has run.
     */
    private String token;
    private DrPowerLauncher main;

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** A new user who owns the TV opens it from the power-hog list. */
    private View openTv(String email) throws Exception {
        token = newLinkedUser(email, 300);
        call("PUT", "/api/ident-q/1/qty", token, "{\"qty\":1}");
        main = PowerHogListTest.openList(token);
        click(PowerHogListTest.row(main, 0), R.id.ll_impact);
        View v = waitForFragment(main, PowerHogDetailFragments.class).getView();
        // A second of idling lets the detail screen settle before the tests read its texts.
        idle(1000);
        return v;
    }

    private JSONObject device(int id) throws Exception {
        return new JSONObject(call("GET", "/api/ident-q/" + id, token, null));
    }

    @Test
    public void answersUpdateTheWattsAndTheCertainty() throws Exception {
        View v = openTv("t17.answers@example.com");
        assertEquals("10W", text(v, R.id.tv_idlewTyp));
        assertEquals("30% certainty", text(v, R.id.tv_certainly));
        // First row of the yes/no layout; its answer buttons are found by their numeric view ids.
        View yesNo = ((ViewGroup) v.findViewById(R.id.featureType3Layout)).getChildAt(0);
        assertEquals("Does it have a light that stays on when it is off?", text(yesNo, R.id.tv_deviceChooseAnswer));
        yesNo.findViewById(1).performClick();
        // The yes answer raises certainty from 30% to 50% and the typical idle watts from 10W to
        // 14W, and value 11 of the device then reads back as 1.
        waitText(v, R.id.tv_certainly, "50% certainty");
        assertEquals("14W", text(v, R.id.tv_idlewTyp));
        assertEquals("standby light", text(yesNo, R.id.tv_deviceChooseAnswerHide));
        assertEquals("1", value(device(1), 11));

        View choice = ((ViewGroup) v.findViewById(R.id.featureType4Layout)).getChildAt(0);
        // Idling first lets the screen settle after the previous answer before the choice row's
        // visibility is checked.
        idle(1000);
        assertTrue(choice.isShown());
        // Choice 3 is "More than 10 years": it takes certainty to 70% and the watts to 22W, and
        // value 12 of the device reads back as 3.
        choice.findViewById(3).performClick();
        waitText(v, R.id.tv_certainly, "70% certainty");
        assertEquals("22W", text(v, R.id.tv_idlewTyp));
        assertEquals("More than 10 years", text(choice, R.id.tv_deviceChooseAnswerHide));
        assertEquals("3", value(device(1), 12));
    }

    @Test
    public void brandAndModelShowTheProductDetails() throws Exception {
        View v = openTv("t17.brand@example.com");
        click(v, R.id.llmainListSeeAll);
        assertTrue(v.findViewById(R.id.edtBrand).isShown());
        // Brand first, then a model of that brand, each going from a typed prefix to a full entry
        // in its list.
        pick(v, R.id.edtBrand, R.id.lv_brandlist, "Sam", "Samsung");
        pick(v, R.id.edtModelNumber, R.id.lv_modelproductlist, "UN55", "UN55NU7100");
        waitText(v, R.id.tv_styel, "55-inch 4K LED TV");
        assertTrue(v.findViewById(R.id.ll_brandresponse).isShown());
        assertEquals("Annual kWh: 141", text(v, R.id.tv_anualkwh));
        assertEquals("Source: ENERGY STAR", text(v, R.id.tv_source));
        assertEquals("Samsung UN55NU7100", text(v, R.id.tvPowerhogDoKnowHide));
        // A known product replaces the estimate with 1W at 100% certainty, and the server stores
        // the model with product id 9001.
        assertEquals("1W", text(v, R.id.tv_idlewTyp));
        assertEquals("100% certainty", text(v, R.id.tv_certainly));
        JSONObject tv = device(1);
        assertEquals("UN55NU7100", tv.getString("model"));
        assertEquals(9001, tv.getInt("pldbProductId"));
    }

    @Test
    public void tasksOpenTheirPages() throws Exception {
        View v = openTv("t17.tasks@example.com");
        ViewGroup tasks = (ViewGroup) v.findViewById(R.id.taskLayout);
        // Task 0 opens the browser on the smart-power-strip tip. Task 2 is the measure task and
        // opens the self-measure screen named after the device.
        tasks.getChildAt(0).performClick();
        NavigateWebsite web = next(main);
        assertTrue(web.getIntent().getStringExtra("loadurl").endsWith("/web/tips/smart-power-strip.html"));
        assertEquals("Measure it", text(tasks.getChildAt(2), R.id.txtvSave));
        tasks.getChildAt(2).performClick();
        assertEquals("Television", text(waitForFragment(main, SelfMeasureFragment.class).getView(), R.id.device_name));
    }

    /** Plays the system's permission dialog: the user allows or denies what the app asked for. */
    private void answerPermission(boolean allow) {
        // The permission request is an activity started for result; the names it asks for are read
        // from its extra and sent back in the reply.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Granting in the shadow application as well keeps later permission checks in line with
        // the answer the dialog returns.
        if (allow) shadowOf(main.getApplication()).grantPermissions(asked);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{allow ? 0 : -1}));
        idle(100);
    }

    /** Taps "take a picture" of the front, allows the camera and the pictures; returns the camera's intent. */
    private Intent takePicture(View front) {
        click(front, R.id.take_picture_container);
        // Two requests are answered, the camera and then the pictures, before the camera activity
        // is started for result.
        answerPermission(true);
        answerPermission(true);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Custom_CameraActivity.class.getName(), camera.getComponent().getClassName());
        return camera;
    }

    @Test
    public void aPhotoIsUploadedAndShown() throws Exception {
        View v = openTv("t17.photo@example.com");
        click(v, R.id.llmainListSeeAll);
        View front = ((ViewGroup) v.findViewById(R.id.featureType5Layout)).getChildAt(0);
        Intent camera = takePicture(front);
        File jpeg = new File(app.getFilesDir(), "front.jpg");
        // A blank 8 by 8 JPEG is written with the JVM's ImageIO, so the camera result points at a
        // real file whose length can be compared with the server's copy.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", jpeg.getPath()));
        // The upload happens after the result is delivered, so the test polls until value 14 of
        // the device holds an image name.
        waitFor("the upload", () -> value(device(1), 14) != null);
        // The image fetched from the server under that name must have the local file's length.
        assertEquals(jpeg.length(), call("GET", "/images/" + value(device(1), 14), token, null).length());
        assertTrue(front.findViewById(R.id.camera_text).isShown());
        click(v, R.id.ibtnPowerHogDetailsBack);
        waitForFragment(main, PowerHogListFragment.class);
        idle(100);
        // Reopening the row makes the detail screen load the stored picture, which must end up
        // shown as a Glide drawable.
        click(PowerHogListTest.row(main, 0), R.id.ll_impact);
        View again = waitForFragment(main, PowerHogDetailFragments.class).getView();
        ImageView shown = (ImageView) again.findViewById(R.id.ivPowerHogSelectedItem);
        waitFor("the uploaded picture", () -> shown.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void deniedCameraOrCancelledPhotoUploadsNothing() throws Exception {
        View v = openTv("t17.nophoto@example.com");
        click(v, R.id.llmainListSeeAll);
        View front = ((ViewGroup) v.findViewById(R.id.featureType5Layout)).getChildAt(0);
        click(front, R.id.take_picture_container);
        // Denying the first request shows a toast and starts no camera activity.
        answerPermission(false);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        Intent camera = takePicture(front);
        // A cancelled capture with no data shows its own toast and leaves value 14 empty on the
        // server.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled image capture", ShadowToast.getTextOfLatestToast());
        assertNull(value(device(1), 14));
    }
}
