/*
 * Shown after a crash. It finishes at once when the intent carries EXIT set to true. When the
 * "FromEmail" preference is already true, it moves straight on to the next screen. Otherwise it
 * asks whether to email an error report whose body is the "error" extra. Answering Yes saves
 * "FromEmail" and opens a mail chooser, and onResume then sends the user on when they come back;
 * answering No moves on directly. showActivity opens DrPowerLauncher when the "Userauth"
 * preference is non-null, otherwise ElectricityProvider, and then finishes this activity.
 */
package com.fenletix.drpower.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletix.drpower.R;
import com.fenletix.drpower.model.ExceptionHandler;
import com.fenletix.drpower.util.CommonUtil;

/**
 * Error Activity if App force close
 */

public class ErrorActivity extends Activity
{
    /**
     * Cached value of the "FromEmail" preference, read again in onCreate and onResume.
     */
    private boolean FromEmail;
private Activity mActivity;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //to handle un-expected exception
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ErrorActivity.this));

        setContentView(R.layout.erroractivity);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Demo mode tints the status bar green and other modes tint it black; this block only
            // runs on Lollipop or later.
            if (CommonUtil.getBooleanPreference("isDemoDP", ErrorActivity.this))
                window.setStatusBarColor(getResources().getColor(R.color.green_colore));
                else
                    window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        mActivity = ErrorActivity.this;
        // The EXIT extra lets a caller close this activity without any UI; returning here skips
        // the preference check and the dialog.
        if (getIntent().getBooleanExtra("EXIT", false))
        {
           finish();
           return;
        }

        FromEmail = CommonUtil.getBooleanPreference("FromEmail", mActivity);
        if(FromEmail){
            showActivity();
            return;
        }

        // The error text view is hidden so only the dialog is visible.
        TextView error = (TextView) findViewById(R.id.error);
        error.setVisibility(View.GONE);

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.appicon)
                .setTitle(R.string.app_name)
                .setMessage("Oops! Some error occurred. Do you Want to send an error report")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("message/rfc822");
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "error-reports@example.com" });
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Error Message");
                        // Prefixing with "" turns a missing "error" extra into the text "null"
                        // rather than a null extra.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "" + getIntent().getStringExtra("error"));

                        try
                        {
                            // The flag is saved before the chooser starts so that onResume routes
                            // on through showActivity when the user returns. If no mail client
                            // exists, the Toast shows, but the flag is already saved.
                            CommonUtil.saveBooleanPreferences("FromEmail",true,mActivity);
                            mActivity.startActivity(Intent.createChooser(sendIntent, "Send mail..."));

                        }
                        catch (ActivityNotFoundException ex)
                        {
                            Toast.makeText(mActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        showActivity();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Method used for calling relavent activity
     *
     */
    public void showActivity()
    {
        // Any stored "Userauth" value, even an empty one, counts as signed in; only null sends the
        // user to ElectricityProvider.
        if (CommonUtil.getStringPreference("Userauth", mActivity) != null)
        {
            Intent i = new Intent(mActivity, DrPowerLauncher.class);
            mActivity.startActivity(i);
        }
        else
        {
            Intent i = new Intent(mActivity, ElectricityProvider.class);
            mActivity.startActivity(i);
        }
        // Finishing removes this screen, so Back from the next activity does not return to it.
        mActivity.finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Checked every time the activity comes to the foreground, including the return from the
        // mail chooser or mail app.
        FromEmail = CommonUtil.getBooleanPreference("FromEmail", mActivity);
        if(FromEmail){
            showActivity();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

}
