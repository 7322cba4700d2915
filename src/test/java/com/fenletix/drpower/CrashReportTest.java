/*
 * Checks the crash screen. After a signed-in launch, the test hands an IllegalStateException to
 * whatever default uncaught-exception handler is installed and expects ErrorActivity to open with
 * its report dialog. It then follows the yes and no buttons. The handler in place is saved in
 * setUp and restored in tearDown, so a handler installed during one test does not carry into the
 * next.
 */
package com.fenletix.drpower;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.ErrorActivity;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: an uncaught exception opens ErrorActivity with the trace; "yes" offers it by e-mail, "no" returns to the app. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private Thread.UncaughtExceptionHandler original;

    @Before
    public void setUp() throws Exception {
        fresh();
        original = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    // the signed-in app crashes on the main thread; returns the crash screen with its dialog
    private ErrorActivity crash(DrPowerLauncher main) throws Exception {
        waitForFragment(main, SwipeDeckScreenFragment.class);
        // The handler is called directly on the test thread instead of throwing, so the test keeps
        // running. The recorded trace therefore holds a frame from this crash method, which the
        // yes test checks for.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("t23 boom"));
        ErrorActivity error = next(main);
        // The error screen must still be alive to show its dialog.
        assertFalse(error.isFinishing());
        assertEquals("Oops! Some error occurred. Do you Want to send an error report",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        return error;
    }

    @Test
    public void yesOffersTheTraceByEmailThenGoesOnAndALaterCrashOffersItAgain() throws Exception {
        ErrorActivity error = crash(launcher(newLinkedUser("t23.yes@example.com", 90)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's pending work run before the started activity is read.
        idle(0);
        Intent chooser = shadowOf(error).getNextStartedActivity();
        // The mail intent is wrapped in a chooser. Its text starts with the exception's toString
        // and contains a frame from crash, showing the whole trace is sent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"error-reports@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("java.lang.IllegalStateException: t23 boom"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("at com.fenletix.drpower.CrashReportTest.crash"));

        // Pausing and resuming the error screen makes it go on to the launcher. Crashing that
        // launcher again checks that a second crash still reaches the crash screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(error); // to the mail app and back
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(error);
        crash((DrPowerLauncher) next(error));
    }

    @Test
    public void noReturnsToTheApp() throws Exception {
        ErrorActivity error = crash(launcher(newLinkedUser("t23.no@example.com", 90)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // No starts the launcher again and finishes the error screen.
        DrPowerLauncher main = next(error);
        assertTrue(error.isFinishing());
        waitForFragment(main, SwipeDeckScreenFragment.class);
    }
}
