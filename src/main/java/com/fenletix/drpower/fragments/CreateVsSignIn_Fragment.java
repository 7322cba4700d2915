/*
 * Shows the entry screen that offers three routes: sign in with the HEA option, normal sign in, or
 * create an account. Each button replaces the content of fragment_containerscreen with the
 * matching fragment through CommonUtil.switchFragment. Building the view also resets the
 * "adminLogin" preference to false and renders an intro paragraph as justified HTML in a
 * transparent WebView using a bundled font.
 */
package com.fenletix.drpower.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

public class CreateVsSignIn_Fragment extends Fragment implements View.OnClickListener {

    WebView aboutAppText;
    LinearLayout already_hea_signIn_Btn;
    Button btn_sign_in;
    Button create_account;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout's own layout_* attributes are not
        // applied from a parent.
        View rootView = inflater.inflate(R.layout.create_account_vs_sign_in_layout, null);
        already_hea_signIn_Btn = (LinearLayout) rootView.findViewById(R.id.already_hea_signIn_Btn);
        btn_sign_in = (Button) rootView.findViewById(R.id.btn_sign_in);
        create_account = (Button) rootView.findViewById(R.id.create_account);
        aboutAppText = (WebView) rootView.findViewById(R.id.aboutAppText);

        already_hea_signIn_Btn.setOnClickListener(this);
        btn_sign_in.setOnClickListener(this);
        create_account.setOnClickListener(this);

        // Applies the font at size 13 to every view under the root before the WebView content is
        // loaded.
        FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity(),
                13);
        fontChanger.replaceFonts((ViewGroup) rootView);
        // Each time this screen is built, the admin login flag is cleared, whichever route the
        // user takes next.
        CommonUtil.saveBooleanPreferences("adminLogin", false, getActivity());

        // The returned font is not kept here.
        CommonUtil.getFont(
                getActivity(), 13);


        String text;
        // The page declares a font from the app's assets folder and places the string resource
        // inside a paragraph without escaping, so markup in that resource is rendered as HTML.
        text = "<html><head>"
                + "<style type=\"text/css\">@font-face {font-family: MyFont;src: url('file:///android_asset/fonts/Roboto-Light.ttf')}body {color:black;font-family: MyFont;font-size: medium;text-align: justify;}"

                + "p"
                + "{   font-family:\"MyFont\"}"
                + "</style></head>"
                + "<body><p>"
                + getString(R.string.create_vs_sign_in_acount_text1)


                + "</p></body></html>";

        // A transparent background lets the layout behind show through the WebView.
        aboutAppText.setBackgroundColor(Color.TRANSPARENT);
        aboutAppText.loadData(text, "text/html", "utf-8");

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The first two routes share the tag "pgeUtlityFragment"; only account creation uses its
        // own class name as the tag.
        switch (v.getId()) {
            case R.id.already_hea_signIn_Btn:
                CommonUtil.switchFragment(getActivity(),
                        new HeaLoginFragment(), R.id.fragment_containerscreen,
                        "pgeUtlityFragment");
                break;
            case R.id.btn_sign_in:
                CommonUtil.switchFragment(getActivity(),
                        new LoginFragment(), R.id.fragment_containerscreen,
                        "pgeUtlityFragment");
                break;
            case R.id.create_account:
                CommonUtil.switchFragment(getActivity(),
                        new UtilitySharedLoginFragment(), R.id.fragment_containerscreen,
                        "UtilitySharedLoginFragment");
                break;
        }

    }
}
