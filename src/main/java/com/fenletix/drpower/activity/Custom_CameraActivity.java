/*
 * Shows a live back-camera preview and hands the caller an image path, either from a photo taken
 * here or from a gallery pick copied into the app's private files directory. The camera is opened
 * in onResume and released in onPause, while the surface arrives separately through the
 * SurfaceHolder callbacks; whichever becomes ready second starts the preview. A capture returns
 * RESULT_OK with extra "path", a gallery pick returns code 102 with extra "pickImgPath", and both
 * finish the activity.
 */
package com.fenletix.drpower.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.fenletix.drpower.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a picture of a device, or picks one from the gallery
 */
public class Custom_CameraActivity extends Activity implements SurfaceHolder.Callback {

    private static final int PICK_IMAGE = 1;
    private String TAG = "Custom_CameraActivity";
    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);
        ((TextView) findViewById(R.id.camera_hint)).setText(getIntent().getStringExtra("cameraText"));
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);

        findViewById(R.id.camera_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera == null) // no back-facing camera: the gallery is left
                    return;
                // takePicture is asynchronous; the JPEG bytes arrive later in onPictureTaken
                // through the third callback.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera c) {
                        try {
                            // A millisecond timestamp in the name keeps successive captures from
                            // overwriting each other.
                            File file = new File(getFilesDir(), "device_" + System.currentTimeMillis() + ".jpg");
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                out.write(data);
                            }
                            // Set only after the write succeeds; if it throws, finish still runs
                            // and the caller gets the default canceled result with no path.
                            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                        } catch (Exception e) {
                            Log.e(TAG, "onPictureTaken: " + e.getMessage());
                        }
                        finish();
                    }
                });
            }
        });
        findViewById(R.id.camera_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open returns null when there is no back-facing camera, which the capture handler
        // and onPause both check.
        camera = Camera.open();
        // If the surface is already ready, surfaceCreated has passed, so the preview must start
        // here.
        if (holder != null)
            startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera == null)
            return;
        // Released on every pause so other apps can use the camera; the cleared field makes
        // capture clicks while paused return early.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "startPreview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Kept so a camera opened later in onResume can attach its preview to this surface.
        holder = surfaceHolder;
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so onResume does not start a preview on a destroyed surface.
        holder = null;
    }

    /*
    The picked picture is copied to a file of the app, so the caller gets a plain path
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick, or one without a content URI, leaves this activity open so the user can
        // still take a photo.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                File file = new File(getFilesDir(), "picked_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0)
                        out.write(buffer, 0, n);
                }
                // A distinct result code and extra key let the caller tell a gallery pick from a
                // camera capture.
                setResult(102, new Intent().putExtra("pickImgPath", file.getAbsolutePath()));
                finish();
            } catch (Exception e) {
                Log.e(TAG, "pick: " + e.getMessage());
            }
        }
    }
}
