/*
 * Shows the utility-linking screen. Its message is rendered as HTML in a transparent WebView.
 * "Link now" and "link later" lead to different fragments, and a problem panel opens the chat
 * screen. The "why" control expands or collapses a question section, with the visible flag
 * remembering which state it is in.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

public class UtilityFragment extends Fragment {

	View view;
	TextView linkNow, linkLater, whyButton;
	LinearLayout questionLayout;
	/**
	 * Starts false, so the first tap on the why button expands the section.
	 */
	boolean visible = false;
	ScrollView scrollView;
	WebView message;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.utility_network_layout, container, false);
			linkNow = (TextView) view.findViewById(R.id.link_text);
			linkLater = (TextView) view.findViewById(R.id.link_later);
			whyButton = (TextView) view.findViewById(R.id.button_why);
			questionLayout = (LinearLayout) view.findViewById(R.id.layout_question);
			scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
			message = (WebView) view.findViewById(R.id.message1);

			// The resource string is placed inside the paragraph as it is, so any markup it
			// contains is rendered as HTML. The style block applies a bundled asset font, black
			// justified text and medium size.
			String htmlString = "<html>" +
					"<head>" +
					"<style type=\"text/css\">@font-face {font-family: MyFont;" +
					"src: url(\'file:///android_asset/fonts/Roboto-Light.ttf\')" +
					"}body {color:black;font-family: MyFont;" +
					"font-size: medium;" +
					"text-align: justify;}p{   font-family:\"MyFont\"}</style>" +
					"</head>" +
					"<body>" +
					"<p>" + getString(R.string.utility_likn_message1) + "</p>" +
					"</body>" +
					"</html>";

			// A transparent background lets the surrounding layout show through behind the black
			// text.
			message.setBackgroundColor(Color.TRANSPARENT);
			message.loadData(htmlString, "text/html", "utf-8");

			final LinearLayout probLayout = (LinearLayout) view.findViewById(R.id.problem_layout);
			// While this preference reads false, the problem panel is hidden and the flag is set
			// to true, so the panel is shown from the next time this view is built onward.
			if (!CommonUtil.getBooleanPreference("UtilityFragment", getActivity())) {
				probLayout.setVisibility(View.GONE);
				CommonUtil.saveBooleanPreferences("UtilityFragment", true, getActivity());
			}
			probLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.switchFragment(getActivity(), new ChatFragment(), R.id.fragment_containerscreen, "ChatFragment");
				}
			});
			// Only the subtree under R.id.content gets the crawler's font, not the whole view.
			new FontChangeCrawler(getActivity(), 8).replaceFonts((ViewGroup) view.findViewById(R.id.content));
			linkLater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.switchFragment(getActivity(), new UtilityFragmentQuestion1(), R.id.fragment_containerscreen, "UtilityFragmentQuestion1");
				}
			});
			linkNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.switchFragment(getActivity(), new ElectricityProviderMainScreenFragment(), R.id.fragment_containerscreen, "UtilityFragmentQuestion1");
				}
			});
			whyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The arrow icon is swapped before the animation starts, and the flag is
					// flipped after either branch so the next tap does the opposite.
					if (!visible) {
						whyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
						CommonUtil.expandWithScroll(questionLayout, scrollView);
					} else {
						whyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
						CommonUtil.collapse(questionLayout);
					}
					visible = !visible;
				}
			});
		}
		return view;
	}
}
