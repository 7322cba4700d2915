/*
 * Builds one radio-button row per entry in the question_array resource and records the chosen
 * answer's text in a map keyed by the row index. Submit passes that map to UserFeedBackFragment2
 * as a serializable argument. Skip opens the same screen with no arguments. The view tree is
 * inflated only on the first onCreateView, so the rows, listeners and collected answers are kept
 * when the fragment's view is requested again.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserFeedBackFragment1 extends Fragment {
	View view;
	LinearLayout questionLayout;
	Button submit;
	FragmentActivity mActivity;
	Button skip;
	/**
	 * Keys are the row tags set in addQuestionLayout (0, 1, 2, …). Values are the visible text of
	 * the checked radio button, not its id; UserFeedBackFragment2 later turns that text back into
	 * a position in feedback_answer_array.
	 */
	Map<Integer, String> answer = new HashMap<>();
	TextView heading;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Rebuilding here would add a second set of question rows and lose the answers, so an
		// existing view is returned unchanged.
		if (view == null) {
			view = inflater.inflate(R.layout.user_feedback_1_layout, container, false);
			mActivity = getActivity();
			questionLayout = (LinearLayout) view.findViewById(R.id.questionLayout);
			submit = (Button) view.findViewById(R.id.submit);
			skip = (Button) view.findViewById(R.id.skip);
			heading = (TextView) view.findViewById(R.id.heading_text);
			// The crawler covers the whole tree first, and the heading's typeface is set
			// afterwards so it is not overwritten.
			new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) view);
			heading.setTypeface(CommonUtil.getFont(mActivity, 4));
			addQuestionLayout();

			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Fragment fragment = new UserFeedBackFragment2();
					Bundle bundle = new Bundle();
					// The cast holds because HashMap implements Serializable.
					bundle.putSerializable("userFeedbackAnswer", (Serializable) answer);
					fragment.setArguments(bundle);
					CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "UserFeedBackFragment2");
				}
			});

			skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No arguments are attached, so the next screen starts with an empty answer
					// map and hasPreviousData false.
					CommonUtil.switchFragment(mActivity, new UserFeedBackFragment2(), R.id.fragment_containerscreen, "UserFeedBackFragment2");
				}
			});
		}
		return view;
	}

	private void addQuestionLayout() {
		String[] questionArray = getResources().getStringArray(R.array.question_array);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		for (int i = 0; i < questionArray.length; i++) {
			final View view = inflater.inflate(R.layout.question_layout_user_feedback, questionLayout, false);
			new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) view);
			final RadioGroup rdGroup = (RadioGroup) view.findViewById(R.id.rg_deviceAnswers);
			final TextView question = (TextView) view.findViewById(R.id.tv_deviceChooseAnswer);
			question.setText(questionArray[i]);
			question.setTypeface(CommonUtil.getFont(mActivity, 4));
			rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton checkedButton = (RadioButton) view.findViewById(checkedId);
					// The tag is read when the choice changes, not captured in the loop. Choosing
					// again in the same group overwrites that key, so the map size counts distinct
					// questions answered.
					answer.put((int) view.getTag(), checkedButton.getText().toString());
					// The count of three is fixed rather than taken from questionArray.length.
					// With three questions, submit becomes enabled only once every group has a
					// choice, and nothing here disables it again.
					if (answer.size() == 3) {
						submit.setEnabled(true);
					}
				}
			});
			view.setTag(i);
			questionLayout.addView(view);
		}
	}
}
