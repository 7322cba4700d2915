/*
 * Shows the app's version name with a back button that calls the activity's onBackPressed. It
 * hides the launcher's drawer toggle while the screen is built, so DrPowerLauncher.drawerToggle
 * must already exist.
 */
package com.fenletix.drpower.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.util.FontChangeCrawler;

public class AboutFragment extends Fragment {
    FragmentActivity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        View v = inflater.inflate(R.layout.about_screen_layout, container, false);
        DrPowerLauncher.drawerToggle.setVisibility(View.GONE);

        String version = null;
        try {
            // If the package lookup fails, the exception is swallowed and version stays null.
            version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A fixed fallback string is shown when the lookup gave nothing, so the label is never
        // filled with null.
        if (version == null)
            version = "2.0.6";
        ((TextView) v.findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));

        v.findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });
        new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) v);
        return v;
    }
}
