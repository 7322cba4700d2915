/*
 * Shows a static help screen. text2 comes from a string resource rendered as HTML, and text4 holds
 * inline HTML describing how to create an online account. The back button acts like the system
 * back button, and the other button swaps the content container for UtilitySharedLoginFragment.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

public class HelpFragment extends Fragment {
    FragmentActivity mActivity;
    ImageView backBtn;
    Button otherMethodBtn;
    TextView text1, text2, text3,text4,text5,text6;

    public HelpFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not resolved against a
        // container.
        View v = inflater.inflate(R.layout.help_layout, null);

        mActivity = getActivity();
        otherMethodBtn = (Button) v.findViewById(R.id.otherMethodBtn);
        text1 = (TextView) v.findViewById(R.id.text1);
        text2 = (TextView) v.findViewById(R.id.text2);
        text3 = (TextView) v.findViewById(R.id.text3);
        text4 = (TextView) v.findViewById(R.id.text4);
        text5 = (TextView) v.findViewById(R.id.text5);
        text6 = (TextView) v.findViewById(R.id.text6);
        backBtn = (ImageView) v.findViewById(R.id.backBtn);
        // The crawler applies the shared font with value 13 to the whole tree first. The three
        // calls after it then give text1, text3 and text5 the font for value 4; in the reverse
        // order the crawler would overwrite them.
        new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) v);
        text1.setTypeface(CommonUtil.getFont(getActivity(),4));
        text3.setTypeface(CommonUtil.getFont(getActivity(),4));
        text5.setTypeface(CommonUtil.getFont(getActivity(),4));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });

        otherMethodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment utilityShareFragment = new UtilitySharedLoginFragment();
                // The replacement is registered under the tag "UtilitySharedLoginFragment" in
                // R.id.fragment_containerscreen.
                CommonUtil.switchFragment(mActivity, utilityShareFragment, R.id.fragment_containerscreen, "UtilitySharedLoginFragment");
            }
        });
        text2.setText(Html.fromHtml(getString(R.string.help_layout_text2)));

        // Html.fromHtml turns "&amp;" into "&" and each "<br>" into a line break, so the steps
        // appear as separate lines.
        text4.setText(Html.fromHtml("Every PG&amp;E user gets a free online account. Creating this account takes only a few minutes. To create your free PG&amp;E online account you will need " +
                "two things. <br><br>(1) An email account and <br>(2) A recent PG&amp;E bill either your account number and phone number<br><br>To activate your PG&amp;E online account, perform the following steps:<br><br>" +
                "(1) Use your browser to go to <b><font color=\"#000\"> www.pge.com.</font></b><br><br>(2) Select \"New user? Register here\" at the bottom of the page.<br><br>(3) Fill in your account information on the My Account: Sign Up -- Account Information page.<br><br>(4) Usually you will need " +
                "only the account number from your PG&amp;E bill and phone number to activate the account. Occasionally, PG&amp;E will have an old phone number on file and you will need to use your meter " +
                "number to activate the account. The meter number can also be found on your PG&amp;E bill.<br><br>(5) after successfully entering your PG&amp;E information, you will be automatically logged into your " +
                "PG&amp;E  online account. You can look at current and past energy use data. "));

        return v;
    }
}
