/*
 * Shows a screen with two choices. The connect button opens PgeLoginFragment, the other opens
 * UtilitySharedLoginFragment, and the back icon defers to the activity. The layout is inflated
 * again on every onCreateView, and fonts are applied at sizes 13 and 15.
 */
package com.fenletix.drpower.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;

public class PgeUtilityConfirmationFrragment extends Fragment {

    Button conncet_pge,dont_UsePgeBtn;
    ImageView backBtn;
    public TextView text1;
    public TextView version;
    FragmentActivity actvity;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pge_utility_confirmation_layout,null);
        actvity = getActivity();
        conncet_pge = (Button) view.findViewById(R.id.conncet_pge);
        dont_UsePgeBtn = (Button) view.findViewById(R.id.dont_UsePgeBtn);
        backBtn = (ImageView) view.findViewById(R.id.backBtn);
        text1 = (TextView) view.findViewById(R.id.text1);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back handling is left entirely to the hosting activity.
                actvity.onBackPressed();
            }
        });

        conncet_pge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both transitions pass the same tag string, so the tag alone does not show which
                // of the two screens was opened.
                CommonUtil.switchFragment(actvity,new PgeLoginFragment(),R.id.fragment_containerscreen,"pgeUtlityConfimation");
            }
        });

        dont_UsePgeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replaces this screen in fragment_containerscreen with the shared-login screen,
                // under the same tag as above.
                CommonUtil.switchFragment(actvity,new UtilitySharedLoginFragment(),R.id.fragment_containerscreen,"pgeUtlityConfimation");
            }
        });

        text1.setTypeface(CommonUtil.getFont(getActivity(),13));
        conncet_pge.setTypeface(CommonUtil.getFont(getActivity(),15));
        dont_UsePgeBtn.setTypeface(CommonUtil.getFont(getActivity(),15));

        return view;
    }
}
