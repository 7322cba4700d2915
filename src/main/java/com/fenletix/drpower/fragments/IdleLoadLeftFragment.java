/*
 * Builds the left tab: each device in DataStore.rightSelectedList with a name and a positive
 * impact gets a row showing its name and a bar whose width scales with its impact and the screen
 * width. The header shows how many rows were added, and tapping the list opens the power hog list.
 * The view is built once and reused.
 */
package com.fenletix.drpower.fragments;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.model.Device;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;

/*
Tab listing the selected idle power hogs, each with a bar sized by its impact.
 */
public class IdleLoadLeftFragment extends Fragment {

    /**
     * Cached, so the rows are inflated only once per fragment instance.
     */
    View view;
    LinearLayout llIdleMainScreen;
    TextView txtvPowerHog;
    private ImageView imgMenuicon;
    String TAG = "IdleLoadLeftFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.idle_powerhog_left, container, false);
            init(view);
             /*
             Replace the font at the field given in the below parameter
             */
            new FontChangeCrawler(getActivity(), 13).replaceFonts((ViewGroup) view);
            // Loading Font Face
            Typeface robotoRegular = CommonUtil.getFont(getActivity(), 17);

            // Set after the crawler pass so this font is not replaced.
            txtvPowerHog.setTypeface(robotoRegular);

        }
        return view;
    }

    private void init(View vi) {
        txtvPowerHog = (TextView) vi.findViewById(R.id.txtvPwerHog);
        llIdleMainScreen = (LinearLayout) vi.findViewById(R.id.llIdleMainScreen);
        // Taken from the activity's toolbar so the click handler can hide it before leaving.
        imgMenuicon = (ImageView) getActivity().findViewById(R.id.menuicon);
        if (DataStore.rightSelectedList != null) {
            LayoutInflater inflator = getActivity().getLayoutInflater();
            // Counts only the rows actually added, so it can be smaller than the list size.
            int shown = 0;
            for (Device device : com.fenletix.drpower.util.DataStore.rightSelectedList) {
                if (device.getName() != null && device.getImpact() > 0) {
                    View listHeader = inflator.inflate(R.layout.widget_idleload_listlayout, llIdleMainScreen, false);

                    TextView txtvHog = (TextView) listHeader.findViewById(R.id.txtvIdleHogItemName);
                    ImageView rbHog = (ImageView) listHeader.findViewById(R.id.rbIdleHogItem);
                    txtvHog.setText(device.getName());
                    Point size = CommonUtil.getSize(getActivity());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rbHog.getLayoutParams();
                    params.rightMargin = 16;
                    // Width is screen width × impact / 200 − 32, floored at 0, using integer maths
                    // in pixels. A 1080-wide screen with impact 50 gives 270 − 32 = 238; impact 5
                    // gives 27 − 32, which becomes 0.
                    params.width = Math.max(0, (((size.x * device.getImpact())) / 200) - 32);
                    // for setting width dynamically.
                    rbHog.setLayoutParams(params);
                    // Rows are appended in list order.
                    llIdleMainScreen.addView(listHeader);
                    shown++;

                }
            }
            llIdleMainScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgMenuicon.setVisibility(View.GONE);
                    Fragment fragment = new PowerHogListFragment();
                    CommonUtil.switchFragment(getActivity(), fragment, R.id.fragment_containerscreen, "PowerHogListFragement");
                }
            });
            // If rightSelectedList is null this line is never reached, and the header keeps its
            // layout text.
            txtvPowerHog.setText(shown + " Idle Power Hogs");
        }


    }
}
