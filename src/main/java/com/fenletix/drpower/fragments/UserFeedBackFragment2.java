/*
 * Shows one more radio question and two comment fields, then merges them with any answers received
 * from the first feedback screen into a single map. The radio choice is stored under key 3 and the
 * first comment under key 4. The radio listener, the text watcher and both button handlers all
 * share that map. Submit converts the answers to indices, sends them through the host
 * DrPowerLauncher and opens UserFeedBackFragment3. Both submit and skip set the userFeedbackShown
 * preference.
 */
package com.fenletix.drpower.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFeedBackFragment2 extends Fragment {
	View view;
	LinearLayout questionLayout;
	Button submit;
	FragmentActivity mActivity;
	Button skip;
	Map<Integer, String> answer = new HashMap<>();
	EditText firstComment, secondComment;
	/**
	 * Set only when the arguments carry the first screen's map; it decides whether q1 to q3 are
	 * sent at all.
	 */
	boolean hasPreviousData;
	TextView heading, firstCommentText, secondCommentText;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.user_feedback_2_layout, container, false);
			mActivity = getActivity();
			if (getArguments() != null && getArguments().containsKey("userFeedbackAnswer")) {
				// The received map replaces the empty one, so keys 0 to 2 from the first screen
				// and keys 3 and 4 from this one end up in the same map.
				answer = (Map<Integer, String>) getArguments().getSerializable("userFeedbackAnswer");
				hasPreviousData = true;
			}
			questionLayout = (LinearLayout) view.findViewById(R.id.questionLayout);
			submit = (Button) view.findViewById(R.id.submit);
			skip = (Button) view.findViewById(R.id.skip);
			firstComment = (EditText) view.findViewById(R.id.first_comment);
			secondComment = (EditText) view.findViewById(R.id.second_comment);
			firstCommentText = (TextView) view.findViewById(R.id.first_comment_text);
			secondCommentText = (TextView) view.findViewById(R.id.second_comment_text);
			heading = (TextView) view.findViewById(R.id.heading_text);
			new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) view);
			heading.setTypeface(CommonUtil.getFont(mActivity, 4));
			addQuestionLayout();
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> feedbackData = new HashMap<>();
					// Answers are stored as display text, and indexOf maps them back to their
					// position in feedback_answer_array. For example, text equal to the array's
					// second entry yields 1, while a missing key (null) or unmatched text yields
					// -1.
					List<String> stringArrayList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.feedback_answer_array)));

					// Without first-screen data, q1 to q3 are left out of the payload rather than
					// sent as -1.
					if (hasPreviousData) {
						feedbackData.put("q1", stringArrayList.indexOf(answer.get(0)));
						feedbackData.put("q2", stringArrayList.indexOf(answer.get(1)));
						feedbackData.put("q3", stringArrayList.indexOf(answer.get(2)));
					}

					feedbackData.put("q4", stringArrayList.indexOf(answer.get(3)));
					feedbackData.put("suggestions", answer.get(4));
					// suggestions comes from key 4 (the first comment field). comments is read
					// directly from the second field, which the map does not track and which may
					// be empty. The map is then handed to the host, which must be a
					// DrPowerLauncher for the cast to succeed.
					feedbackData.put("comments", secondComment.getText().toString());

					((DrPowerLauncher) mActivity).sendUserFeedback(feedbackData);
					CommonUtil.saveBooleanPreferences("userFeedbackShown", true, mActivity);
					CommonUtil.switchFragment(mActivity, new UserFeedBackFragment3(), R.id.fragment_containerscreen, "UserFeedBackFragment2");
				}
			});

			skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.saveBooleanPreferences("userFeedbackShown", true, mActivity);
					// The map is non-empty when first-screen answers arrived or when anything was
					// chosen or typed here; in that case the thank-you screen is still shown.
					if (answer.size() > 0) {
						CommonUtil.switchFragment(mActivity, new UserFeedBackFragment3(), R.id.fragment_containerscreen, "UserFeedBackFragment2");
					} else {
						// popBackStackImmediate runs synchronously, so the second pop acts on the
						// state the first one leaves.
						mActivity.getSupportFragmentManager().popBackStackImmediate();
						mActivity.getSupportFragmentManager().popBackStackImmediate();
					}
				}
			});

			firstComment.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Clearing the field removes key 4, which lets the check below disable submit
					// again.
					if (firstComment.getText().length() > 0) {
						answer.put(4, firstComment.getText().toString());
					}else{
						answer.remove(4);
					}
					// Unlike the radio listener, this watcher also disables the button. Together
					// they keep submit enabled only while both key 3 and a non-empty first comment
					// are present.
					if (answer.containsKey(3) && answer.containsKey(4)) {
						submit.setEnabled(true);
					}else{
						submit.setEnabled(false);
					}
				}
			});
		}
		return view;
	}

	private void addQuestionLayout() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// The local view shadows the fragment's field and is the single question row.
		final View view = inflater.inflate(R.layout.question_layout_user_feedback, questionLayout, false);
		new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) view);
		final RadioGroup rdGroup = (RadioGroup) view.findViewById(R.id.rg_deviceAnswers);
		final TextView question = (TextView) view.findViewById(R.id.tv_deviceChooseAnswer);
		question.setText(getString(R.string.the_information_was_presented_text));
		question.setTypeface(CommonUtil.getFont(mActivity, 4));
		rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton checkedButton = (RadioButton) view.findViewById(checkedId);
				answer.put((int) view.getTag(), checkedButton.getText().toString());
				// This listener only ever enables the button; disabling is left to the text
				// watcher.
				if (answer.containsKey(4)) {
					submit.setEnabled(true);
				}
			}
		});
		// Tag 3 puts this answer after the first screen's keys 0 to 2, and submit sends it as q4.
		view.setTag(3);
		questionLayout.addView(view);
	}

}
