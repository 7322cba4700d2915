// Start runner: the host's part of starting Dr Power. Robolectric stands in for the device: it
// launches the launcher activity against the stand-in servers, lets it run, then prints what
// shows and writes a screenshot. Run: mvn -q test -Dtest=StartApp [-Ddrpower.login=<e-mail>:<password>]
package com.fenletix.drpower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletix.drpower.activity.Splashscreen;
import com.fenletix.drpower.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + AppHost.server());
        AppHost.chat();
        String login = System.getProperty("drpower.login");
        if (login != null && login.contains(":")) {
            // the saved login an earlier sign-in of that user would have left
            String token = AppHost.call("POST", "/api/login", null, new org.json.JSONObject().put("op", "login")
                    .put("email", login.substring(0, login.indexOf(':'))).put("password", login.substring(login.indexOf(':') + 1)).toString());
            CommonUtil.saveStringPreferences("Userauth", token.substring(1, token.length() - 1), RuntimeEnvironment.getApplication());
        }
        Activity activity = Robolectric.buildActivity(Splashscreen.class).setup().get();
        for (int quiet = 0; quiet < 30; quiet++) {
            Thread.sleep(100);
            AppHost.idle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
                quiet = 0;
            }
        }
        System.out.println("activity: " + activity.getClass().getName());
        if (activity instanceof FragmentActivity && AppHost.fragment((FragmentActivity) activity) != null) {
            System.out.println("fragment: " + AppHost.fragment((FragmentActivity) activity).getClass().getName());
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("on screen:");
        printText(root);
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        File file = new File(System.getProperty("drpower.screenshot", "target/start-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
