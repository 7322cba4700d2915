/*
 * Turns the stored answers to two earlier questions into a home-size and amount-of-stuff display
 * plus a totalWatts estimate. Pressing OK shows a progress overlay, saves totalWatts, and asks the
 * host UtlityLinkActivity to either delete an old registration or save utility data, depending on
 * the utilityRegistered preference. The view is inflated once, and the estimate is computed only
 * at that point.
 */
package com.fenletix.drpower.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.util.ProgressBarAnimation;

public class UtilityFragmentAnswer extends Fragment {
	View view;
	ImageView homeImage, stuffImage;
	TextView homeText, stuffText;
	/**
	 * Holds the same view; initProgressBar looks up its progress widgets through it.
	 */
	View Baseview;
	Button okButton, backButton;
	FrameLayout mainLayout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.estimations_layout, container, false);
			Baseview = view;

			homeImage = (ImageView) view.findViewById(R.id.home_size_img);
			stuffImage = (ImageView) view.findViewById(R.id.stuff_img_size);
			homeText = (TextView) view.findViewById(R.id.home_size_text);
			stuffText = (TextView) view.findViewById(R.id.stuff_text_size);
			okButton = (Button) view.findViewById(R.id.okbtn);
			backButton = (Button) view.findViewById(R.id.back_button);
			mainLayout = (FrameLayout) view.findViewById(R.id.main_layout);
			// Stays hidden until OK fades it in with startAlphaAnimation.
			mainLayout.setVisibility(View.GONE);

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});

			new FontChangeCrawler(getActivity(), 8).replaceFonts((ViewGroup) view.findViewById(R.id.content));
			// Question 1 value "2" sets a medium home with base 150. Question 2 then raises it to
			// 225 for "2" or 350 for "3"; any other value keeps 150 and leaves the stuff image at
			// its layout default.
			if (CommonUtil.getStringPreference("question1Answer", getActivity()).equals("2")) {
				homeImage.setImageResource(R.drawable.medium_home);
				homeText.setText(getString(R.string.home_size_medium));
				totalWatts = 150;
				if (CommonUtil.getStringPreference("question2Answer", getActivity()).equals("2")) {
					totalWatts = 225;
					stuffImage.setImageResource(R.drawable.medium_stuff);
					stuffText.setText(getString(R.string.amount_stuff_typical));
				}
				if (CommonUtil.getStringPreference("question2Answer", getActivity()).equals("3")) {
					totalWatts = 350;
					stuffImage.setImageResource(R.drawable.lots_stuff);
					stuffText.setText(getString(R.string.amount_stuff_lots));
				}
			} else if (CommonUtil.getStringPreference("question1Answer", getActivity()).equals("3")) {
				homeImage.setImageResource(R.drawable.large_home);
				homeText.setText(getString(R.string.home_size_large));
				totalWatts = 250;
				if (CommonUtil.getStringPreference("question2Answer", getActivity()).equals("2")) {
					stuffImage.setImageResource(R.drawable.medium_stuff);
					stuffText.setText(getString(R.string.amount_stuff_typical));
					totalWatts = 325;
				}
				if (CommonUtil.getStringPreference("question2Answer", getActivity()).equals("3")) {
					stuffImage.setImageResource(R.drawable.lots_stuff);
					stuffText.setText(getString(R.string.amount_stuff_lots));
					totalWatts = 500;
				}
			} else {
				if (CommonUtil.getStringPreference("question2Answer", getActivity()).equals("2")) {
					stuffImage.setImageResource(R.drawable.medium_stuff);
					stuffText.setText(getString(R.string.amount_stuff_typical));
					totalWatts = 150;
				} else if (CommonUtil.getStringPreference("question2Answer", getActivity()).equals("3")) {
					stuffImage.setImageResource(R.drawable.lots_stuff);
					stuffText.setText(getString(R.string.amount_stuff_lots));
					totalWatts = 250;
				}
			}
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The overlay is shown and totalWatts is stored before either host call, so
					// the saved value is already in place when the activity's method runs.
					initProgressBar();
					CommonUtil.startAlphaAnimation(mainLayout);
					CommonUtil.saveIntegerPreferences("totalWatts", totalWatts, getActivity());
					// When a registration already exists, the host deletes the old one (passing
					// false and "demo"); otherwise it saves the utility data directly. Either way
					// the host must be a UtlityLinkActivity for the cast to succeed.
					if (CommonUtil.getBooleanPreference("utilityRegistered", getActivity())){
						((UtlityLinkActivity)getActivity()).deleteOldRegistration(false, "demo");
					} else{
						((UtlityLinkActivity)getActivity()).performSaveUtilityDataCall();
					}
				}
			});
		}
		return view;
	}

	/**
	 * Default used when neither question produced a recognised "2" or "3" answer.
	 */
	int totalWatts = 100;
	/**
	 * The Relative layout holding the Progress bar
	 */
	private RelativeLayout mProgressLayer = null;
	/**
	 * The Progress Bar Layout
	 */
	private ProgressBar mProgressBar = null;

	/**
	 * The Relative layout holding the Progress bar
	 */
	private RelativeLayout mScrollProgressLayer = null;
	/**
	 * The Progress Bar Layout
	 */
	private ProgressBar mScrollProgressBar = null;

	/**
	 * Text that needs to be displayed on the Layout.
	 */
	TextView tv_progresstext;
	/**
	 * Runs on every OK press, looking up both progress layers again and handing them to
	 * ProgressBarAnimation. Only the main layer is made visible here; the scroll layer is left to
	 * ProgressBarAnimation.
	 */
	private void initProgressBar() {
		mProgressLayer = (RelativeLayout) Baseview.findViewById(R.id.progresLayer);
		mProgressBar = (ProgressBar) Baseview.findViewById(R.id.customprogressBar);

		mScrollProgressLayer = (RelativeLayout) Baseview.findViewById(R.id.scrollprogresLayer);
		mScrollProgressBar = (ProgressBar) Baseview.findViewById(R.id.scrollprogressBar);

		tv_progresstext = (TextView) Baseview.findViewById(R.id.tv_progresstext);

		ProgressBarAnimation.setInstance(getActivity(),mProgressLayer,mProgressBar,mScrollProgressLayer,mScrollProgressBar);
		mProgressLayer.setVisibility(View.VISIBLE);

	}
}
