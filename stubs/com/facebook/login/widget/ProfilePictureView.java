// Stands in for the Facebook SDK's ProfilePictureView; the app uses only its log tag.
package com.facebook.login.widget;

public class ProfilePictureView {
    public static final String TAG = ProfilePictureView.class.getSimpleName();
}
