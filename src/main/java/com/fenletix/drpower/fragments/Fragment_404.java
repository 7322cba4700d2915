/*
 * Shows an error screen inside the host activity. It hides the activity's menu icon, picks a logo
 * from the stored "utilityRegisteredName" preference and shows the text stored under the
 * "errorMessage" preference. Its OK button replaces the content of R.id.fragment_containerscreen
 * with a new ChatFragment.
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
import com.fenletix.drpower.util.FontChangeCrawler;

public class Fragment_404 extends Fragment {
    View Baseview;
    FragmentActivity mActivity;
    Button ok;
    TextView errorMessage;
    ImageView utilityImage;

    public Fragment_404() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_404, container, false);
        Baseview = v;

        mActivity = getActivity();
        // The menu icon belongs to the activity's layout, not this fragment's view, so it is found
        // through the activity and null-checked in case the host layout lacks it.
        ImageView settingImage = (ImageView) mActivity.findViewById(R.id.menuicon);
        if (settingImage != null){
            settingImage.setVisibility(View.GONE);
        }
        errorMessage = (TextView) v.findViewById(R.id.error_message);
        utilityImage = (ImageView) v.findViewById(R.id.utility_image);
        String utility = CommonUtil.getStringPreference("utilityRegisteredName", mActivity);
        // Only the values "pge", "sce" and "hea" pick an image; any other value keeps whatever
        // drawable the layout declares for utility_image.
        if (utility.equals("pge")) {
            utilityImage.setImageResource(R.drawable.pge_drpower);
        } else if (utility.equals("sce")) {
            utilityImage.setImageResource(R.drawable.sce_hea);
        } else if (utility.equals("hea")) {
            utilityImage.setImageResource(R.drawable.hea_drpower);
        }
        ok = (Button) v.findViewById(R.id.btn_ok);
        String errorMessage_text = CommonUtil.getStringPreference("errorMessage", mActivity);
        // When the preference is null, the layout's own text for error_message stays in place.
        if (errorMessage_text != null) {
            errorMessage.setText(errorMessage_text);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment chat_fragment = new ChatFragment();
                // The tag "ChatFragment" goes to switchFragment along with the container id, so
                // the chat screen is registered under that name.
                CommonUtil.switchFragment(mActivity, chat_fragment, R.id.fragment_containerscreen, "ChatFragment");
            }
        });
        // Runs after all views are set up, so the crawler walks the finished view tree.
        new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) v);
        return v;
    }

}
