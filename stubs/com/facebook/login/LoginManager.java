// Stands in for the Facebook SDK's LoginManager: signs in one stand-in account without contacting Facebook.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static String id = "10001";
    private static String name = "Fb User";
    private static String email = "fb.user@example.com";
    private static String token = "fb-token-10001";
    private static boolean cancel;
    private FacebookCallback<LoginResult> callback;

    public static void setAccount(String userId, String userName, String userEmail, String accessToken) {
        id = userId;
        name = userName;
        email = userEmail;
        token = accessToken;
    }

    /** The user cancels the next login dialog. */
    public static void cancelNextLogin() {
        cancel = true;
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Unlike the SDK, which opens a login screen whose result comes back through the
     * CallbackManager, this stub posts straight to the registered callback on the main looper.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    cancel = false;
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                AccessToken accessToken = new AccessToken(token, id, name, email);
                AccessToken.setCurrentAccessToken(accessToken);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    /**
     * Ignores callbackManager, unlike the SDK.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
