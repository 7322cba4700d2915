/*
 * Explains that a utility registration was refused because an account already exists, and offers
 * two ways on: going back to try again, or switching to HeaLoginFragment. The "error" argument
 * chooses between two message resources.
 */
package com.fenletix.drpower.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;

public class PgeErrorActivity extends Fragment {
    FragmentActivity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.existing_account, container, false);
        mActivity = getActivity();

        TextView errorTxt = view.findViewById(R.id.error_txt);

        String error_msg;
        // Only the same-email logref selects the second message; the other account-exists value,
        // or any other string, gets the first. The arguments must be set, since they are read
        // without a check.
        if("registration.error.accountAlreadyExistsWithSameEmail".equals(getArguments().getString("error")))
            error_msg = getString(R.string.existing_Account_error2);
        else
            error_msg = getString(R.string.existing_Account_error1);
        // Html.fromHtml renders markup held in the string resources, so the message may carry
        // formatting.
        errorTxt.setText(Html.fromHtml(error_msg));

        Button heaLogintBtn = view.findViewById(R.id.heaLogintBtn);

        Button TryAgainBtn = view.findViewById(R.id.tryAgainBtn);
        TryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });

        heaLogintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this screen in the same container that PgeAgreeFragment switches
                // fragments into.
                CommonUtil.switchFragment(mActivity, new HeaLoginFragment(),R.id.fragment_containerscreen, "HeaLoginFragment");
            }
        });
        return view;
    }
}
