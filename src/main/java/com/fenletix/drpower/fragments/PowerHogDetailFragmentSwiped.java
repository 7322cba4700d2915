/*
 * Shows one selected device's idle-power figures and runs a step-by-step flow around it. After a
 * delay it adds the first unanswered yes/no or multiple-choice question and sends each answer to
 * the server. It then refetches the device and slides in any new savings recommendations one at a
 * time, each ending with an enlarged image shrinking onto the row's money-box icon, before asking
 * the next question. A brand and model search box pulls suggestions from the server as the user
 * types; once a model is picked, brand and model are saved and the wattage labels refresh.
 * deviceInfo is the shared state: every server reply replaces it and writes it back into
 * DataStore.rightSelectedList, while three collections track which question and recommendation
 * views are on screen.
 */
package com.fenletix.drpower.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.adapters.SearchableAdapter;
import com.fenletix.drpower.chatView.ChatMessage;
import com.fenletix.drpower.model.Device;
import com.fenletix.drpower.model.FeatureBean;
import com.fenletix.drpower.model.Task;
import com.fenletix.drpower.util.BrandModelBean;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.webservice.WebAPIInterface;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * View references are kept as fields so the many anonymous listeners and asynchronous callbacks
 * below can reach them; they are null until onCreateView has run once.
 */
public class PowerHogDetailFragmentSwiped extends Fragment {
    ImageView ibtnPowerHogDetailsBack;
    private SeekBar seekBar;
    TextView tvPowerHogSelectedItemTitle, tvIdleLoadType, tvMinLoad;
    TextView tvMaxLoad;
    TextView tvIdleLoad, tv_deviceModelHide;
    Device deviceInfo;
    FragmentActivity mActivity;
    /**
     * Cached root view: onCreateView inflates and wires everything only while this is null, so a
     * fragment coming back from the back stack reuses the same tree, listeners and in-memory state
     * instead of rebuilding them.
     */
    View view;
    Typeface robotoRegular, robotoLight, robotoBold;
    ImageView selectedImage;
    EditText edtBrand, edtModelNumber;
    Button button_done, cancelNew, have_another;
    RelativeLayout rl_seekbarlayout,firstRecommendationLayout;
    LinearLayout does_not_contribute, messageIcon;
    FrameLayout flBrandList, flModelList, flDoYouKnow;
    LinearLayout llModelList;
    TextView tvPowerhogDoKnow;
    /**
     * Unread notification count read from preferences; it decides whether the badge fades in after
     * the start delay and what onResume shows.
     */
    int count;
    TextView messageCount;
    LinearLayout buttonLayout;
    ScrollView scrollView;
    LinearLayout questionLayout, topMainLinearLayout;
    public ListView lv_modelproductlist, lv_brandlist;
    private SearchableAdapter searchableAdapterModel;
    private SearchableAdapter searchableAdapter;
    public String[] itemList;
    /**
     * One-time flag so the button row and the do-you-know box are revealed only on the first
     * addQuestionLayout call.
     */
    private boolean recommendationLayoutShown;
    /**
     * bDoYOuKnow turns true once a model has been picked; while it is true, focus changes on the
     * model box no longer switch into full-screen list mode. Tapping the model summary line resets
     * it.
     */
    private boolean bDoYOuKnow, firstQuestionAdded;
    /**
     * Recommendation rows that are inflated but not yet animated in, in arrival order; index 0 is
     * always the next row translateFromLeftToRightAndScaleAnimation plays.
     */
    List<View> remainingRecommendationViews = new ArrayList<>();
    /**
     * Question rows on screen, keyed by feature id, so a question is not inflated twice and its
     * row can be removed when the device no longer lists that feature.
     */
    Map<Integer, View> addedQuestionViews = new HashMap<>();
    /**
     * Recommendation rows that have finished their entry animation, keyed by task id, which is
     * also stored as each row's view tag.
     */
    Map<Integer, View> addedRecommendationViews = new HashMap<>();
    TextView firstRecommendationText;
    TextView ok;
    /**
     * Container the enlarged image is added to during the recommendation animation and removed
     * from when that animation ends.
     */
    FrameLayout frame_layout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.activity_power_hog_details_swipe, container, false);
            // Requires the "selectedItem" argument, as getSelectedDevice supplies it; without an
            // arguments bundle getArguments() returns null and this line throws.
            deviceInfo = (Device) getArguments().getSerializable("selectedItem");

            mActivity = getActivity();
            count = CommonUtil.getIntegerPreference("notificationCount", mActivity);

            robotoRegular = CommonUtil.getFont(mActivity, 17);
            robotoLight = CommonUtil.getFont(mActivity, 13);
            robotoBold = CommonUtil.getFont(mActivity, 4);

            ibtnPowerHogDetailsBack = (ImageView) view.findViewById(R.id.ibtnPowerHogDetailsBack);
            ibtnPowerHogDetailsBack.setVisibility(View.GONE);
            selectedImage = (ImageView) view.findViewById(R.id.ivPowerHogSelectedItem);
            seekBar = (SeekBar) view.findViewById(R.id.sbPowerHogWatts);
            // Returning true consumes every touch event, so the seek bar is display-only and
            // cannot be dragged.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            does_not_contribute = (LinearLayout) view.findViewById(R.id.does_not_contribute);
            cancelNew = (Button) view.findViewById(R.id.cancel_new);
            // Cancel sets this unit's quantity to 0 through the host activity and then leaves the
            // screen; the cast requires the host to be DrPowerLauncher.
            cancelNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // update the quantity to 0
                    ((DrPowerLauncher) mActivity).updateDeviceQuantity(CommonUtil.getStringPreference("Userauth", mActivity), String.valueOf(deviceInfo.getId()), 0);
                    getActivity().onBackPressed();
                }
            });
            rl_seekbarlayout = (RelativeLayout) view.findViewById(R.id.rl_seekbarlayout);
            tvPowerHogSelectedItemTitle = (TextView) view.findViewById(R.id.tvPowerHogSelectedItemTitle);
            tvIdleLoadType = (TextView) view.findViewById(R.id.tv_idlewTyp);
            tvIdleLoad = (TextView) view.findViewById(R.id.tvidleload);
            tvMaxLoad = (TextView) view.findViewById(R.id.tv_idlewMax);
            tvMinLoad = (TextView) view.findViewById(R.id.tv_idlewMin);
            button_done = (Button) view.findViewById(R.id.button_done);
            have_another = (AppCompatButton) view.findViewById(R.id.button_have_other);
            scrollView = (ScrollView) view.findViewById(R.id.sv_mainlayout);
            tv_deviceModelHide = (TextView) view.findViewById(R.id.tv_deviceModelHide);
            tvPowerhogDoKnow = (TextView) view.findViewById(R.id.tvPowerhogDoKnow);
            firstRecommendationLayout = (RelativeLayout) view.findViewById(R.id.first_recommendation_layout);
            firstRecommendationText = (TextView) view.findViewById(R.id.text_first_recommendation);
            ok = (TextView) view.findViewById(R.id.ok);
            // Dismissing the first-recommendation overlay restarts the recommendation chain and
            // saves the flag. Saving it just after starting the next animation is in time, because
            // the flag is only checked when that animation ends; from then on rows play back to
            // back without the overlay.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    translateFromLeftToRightAndScaleAnimation();
                    firstRecommendationLayout.setVisibility(View.GONE);
                    CommonUtil.saveBooleanPreferences("firstRecommendationShown", true, mActivity);
                }
            });
            // Tapping anywhere on the overlay has the same effect as its button.
            firstRecommendationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    translateFromLeftToRightAndScaleAnimation();
                    firstRecommendationLayout.setVisibility(View.GONE);
                    CommonUtil.saveBooleanPreferences("firstRecommendationShown", true, mActivity);
                }
            });
            questionLayout = (LinearLayout) view.findViewById(R.id.questionLayout);
            topMainLinearLayout = (LinearLayout) view.findViewById(R.id.top_linear_layout);
            buttonLayout = (LinearLayout) view.findViewById(R.id.button_layout);
            llModelList = (LinearLayout) view.findViewById(R.id.llModelList);
            flDoYouKnow = (FrameLayout) view.findViewById(R.id.flDoYouKnow);
            lv_brandlist = (ListView) view.findViewById(R.id.lv_brandlist);
            lv_modelproductlist = (ListView) view.findViewById(R.id.lv_modelproductlist);
            flBrandList = (FrameLayout) view.findViewById(R.id.fl_Brandlist);
            frame_layout = (FrameLayout) view.findViewById(R.id.frame_layout);
            flModelList = (FrameLayout) view.findViewById(R.id.fl_modellist);
            edtModelNumber = (EditText) view.findViewById(R.id.edtModelNumber);
            edtModelNumber.setEnabled(false);
            edtBrand = (EditText) view.findViewById(R.id.edtBrand);
            // Minimum and maximum idle load are shown as bare numbers and the typical value with a
            // "W" suffix; updateDeviceBrandAndModel and updateDeviceIdleLoad rewrite these three
            // labels from refetched data.
            tvMinLoad.setText(deviceInfo.getIdlewMin() + "");
            tvMaxLoad.setText(deviceInfo.getIdlewMax() + "");
            tvIdleLoadType.setText(deviceInfo.getIdlewTyp() + "W");
            tvPowerHogSelectedItemTitle.setText(deviceInfo.getName());
            // Units after the first get a suffix: a count of 3 shows "Name #3", while a count of 1
            // or less shows only the name.
            if (deviceInfo.getCount() > 1)
                tvPowerHogSelectedItemTitle.setText(deviceInfo.getName() + " #" + deviceInfo.getCount());
            // get(0) needs at least one picture; an empty list throws IndexOutOfBoundsException
            // here. The placeholder drawable shows while the image downloads.
            Picasso.with(mActivity).load(Constants.IMAGE_URL + deviceInfo.getPics().get(0)).placeholder(R.drawable.chargerplug).into(selectedImage);

            // The arrow acts as a two-level back: while the search lists have hidden the top
            // section it only restores the normal layout, clears focus and hides the keyboard;
            // otherwise it leaves the screen.
            ibtnPowerHogDetailsBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topMainLinearLayout.isShown()) {
                        mActivity.onBackPressed();
                    } else {
                        topMainLinearLayout.setVisibility(View.VISIBLE);
                        buttonLayout.setVisibility(View.VISIBLE);
                        flModelList.setVisibility(View.GONE);
                        flBrandList.setVisibility(View.GONE);
                        edtModelNumber.clearFocus();
                        edtModelNumber.setVisibility(View.VISIBLE);
                        edtBrand.clearFocus();
                        CommonUtil.hideKeyBoard(mActivity);
                    }
                }
            });
            messageCount = (TextView) view.findViewById(R.id.message_count);
            messageIcon = (LinearLayout) view.findViewById(R.id.message_icon);
            messageIcon.setVisibility(View.GONE);
            messageCount.setVisibility(View.GONE);
            // The seek bar section starts hidden and fades in after 500 ms; the back arrow,
            // message icon and badge follow at 2000 ms, together with the first question.
            rl_seekbarlayout.setVisibility(View.GONE);
            // set animation for left to right.
            CommonUtil.translateFromLeftToRight(selectedImage, mActivity);
            CommonUtil.translateFromLeftToRight(tvPowerHogSelectedItemTitle, mActivity);
            // fade in the delayed views
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.fadeInAnimation(rl_seekbarlayout, mActivity);
                }
            }, 500);

            // The first question is added only after this 2 s delay. addQuestionLayout checks
            // getActivity() itself, because the fragment may already be detached when the runnable
            // fires.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.fadeInAnimation(ibtnPowerHogDetailsBack, mActivity);
                    CommonUtil.fadeInAnimation(messageIcon, mActivity);
                    // The badge fades in only when the stored unread count is above 0.
                    if (count > 0)
                        CommonUtil.fadeInAnimation(messageCount, mActivity);
                    // add first question
                    addQuestionLayout();
                }
            }, 2000);

            // Admin sessions get a read-only screen: finish, add-another and chat are disabled
            // here, and addQuestionLayout attaches no answer listeners, so no answers are sent.
            if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                button_done.setEnabled(false);
                have_another.setEnabled(false);
                messageIcon.setEnabled(false);
            } else {
                button_done.setEnabled(true);
                have_another.setEnabled(true);
                messageIcon.setEnabled(true);
            }
            // Each keystroke in the model box sends a new suggestion request filtered by the
            // current brand text. Replies update the list in the order they arrive, and an emptied
            // field shows the placeholder row instead of querying.
            edtModelNumber.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CommonUtil.log(ProfilePictureView.TAG, " the ontect change edtModelNumber");
                    if (s.length() > 0) {
                        getModelList("model", edtModelNumber.getText().toString().trim(), edtBrand.getText().toString().trim());
                    } else {
                        setmodlelist(new String[]{"Type for suggestions"}, "");
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The keyboard's Next action accepts whatever was typed as the brand, even text that
            // matches no suggestion; returning false leaves the editor's default handling of the
            // action in place.
            edtBrand.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        clickOnBrandProcess(edtBrand.getText().toString());
                    }

                    return false;
                }
            });

            // The Done action on the model box commits the typed text as the model and saves it to
            // the server through clickOnModelProcess.
            edtModelNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        clickOnModelProcess(edtModelNumber.getText().toString(), edtModelNumber);
                    }

                    return false;
                }
            });

            // Brand suggestions are requested with "undefined" as the brand argument because no
            // brand has been chosen at this point; an emptied field shows the placeholder row.
            edtBrand.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        getBrandList("brand", edtBrand.getText().toString().trim(), "undefined");
                    } else {
                        setlist(new String[]{"Type for suggestions"}, "");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Tapping the do-you-know box restores the normal layout the same way as the back
            // arrow's first level.
            flDoYouKnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topMainLinearLayout.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    flModelList.setVisibility(View.GONE);
                    flBrandList.setVisibility(View.GONE);
                    edtModelNumber.clearFocus();
                    edtModelNumber.setVisibility(View.VISIBLE);
                    edtBrand.clearFocus();
                    CommonUtil.hideKeyBoard(mActivity);

                }
            });
            // Gaining focus switches into brand list mode: the top section, buttons, model box and
            // model list hide and the brand list takes their place.
            // requestDisallowInterceptTouchEvent(true) keeps the scroll view from taking the
            // list's scroll gestures.
            edtBrand.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        topMainLinearLayout.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        scrollView.requestDisallowInterceptTouchEvent(true);

                        if (flModelList.getVisibility() == View.VISIBLE)
                            flModelList.setVisibility(View.GONE);

                        edtModelNumber.setVisibility(View.GONE);

                        flBrandList.setVisibility(View.VISIBLE);
                    }
                    // This check runs on focus loss as well as gain, so an empty brand box always
                    // ends up with the placeholder list.
                    if (edtBrand.getText().length() == 0) {
                        setlist(new String[]{"Type for suggestions"}, "");
                    }
                }
            });
            // This listener has no hasFocus check, so gaining or losing focus both make the brand
            // box visible again and close the brand list.
            edtModelNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    edtBrand.setVisibility(View.VISIBLE);
                    if (flBrandList.getVisibility() == View.VISIBLE)
                        flBrandList.setVisibility(View.GONE);

                    // After a model has been picked, bDoYOuKnow is true and focus changes here no
                    // longer open the model list or hide the top section.
                    if (!bDoYOuKnow) {
                        topMainLinearLayout.setVisibility(View.GONE);
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        buttonLayout.setVisibility(View.GONE);
                        flModelList.setVisibility(View.VISIBLE);
                    }
                    if (edtModelNumber.getText().length() == 0)
                        setmodlelist(new String[]{"Type for suggestions"}, "");

                }
            });
            // The placeholder rows "No suggestions" and "Type for suggestions" share the list with
            // real entries, so they are recognised by their text and ignored.
            lv_brandlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String value = searchableAdapter.getItemname(position);

                    if (!"No suggestions".equals(value) && !"Type for suggestions".equals(value)) {
                        clickOnBrandProcess(value);
                    }
                }
            });
            lv_modelproductlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String value = searchableAdapterModel.getItemname(position);
                    if (!"No suggestions".equals(value) && !"Type for suggestions".equals(value)) {
                        clickOnModelProcess(value, view);
                    }
                }
            });
            // Tapping the brand and model summary clears bDoYOuKnow so that model focus opens the
            // list again, then expands the collapsed entry section.
            tv_deviceModelHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_deviceModelHide.setVisibility(View.GONE);

                    bDoYOuKnow = false;
                    CommonUtil.expand(llModelList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
            // Both buttons are disabled before leaving, so a second tap cannot act while the
            // screen is closing.
            button_done.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    button_done.setEnabled(false);
                    have_another.setEnabled(false);

                    mActivity.onBackPressed();
                }
            });

            // set on click for have another
            have_another.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Both buttons stay disabled until getSelectedDevice gets an answer; its
                    // success and failure callbacks both enable them again.
                    have_another.setEnabled(false);
                    button_done.setEnabled(false);

                    getSelectedDevice(String.valueOf(deviceInfo.getPldbCatId()));
                }
            });
            // Held in a final local so the chat click listener can capture the image URL.
            final String finalFrontImage = Constants.IMAGE_URL + deviceInfo.getPics().get(0);

            messageIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The device name is wrapped in a font tag with a colour. The message is
                    // stored in the "chatList" preference, tagged with this device's id and image,
                    // before the screen switches to ChatFragment.
                    String message = "You requested to chat about <font color='#F98A73'>" + deviceInfo.getName() + " </font> How can we help?";
                    CommonUtil.addChatObjectToPreferences("chatList", new ChatMessage(true, message, finalFrontImage, getString(R.string.app_name), "deviceDetailView", System.currentTimeMillis(), ChatMessage.Status.RECEIVED, deviceInfo.getId()), mActivity);
                    CommonUtil.switchFragment(mActivity, new ChatFragment(), R.id.fragment_containerscreen, "ChatFragment");
                }
            });
            // change fonts
            FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
            fontChanger.replaceFonts((ViewGroup) view);
            tvIdleLoadType.setTypeface(robotoBold);
            tvIdleLoad.setTypeface(robotoBold);
            tvPowerhogDoKnow.setTypeface(robotoRegular);
            ok.setTypeface(robotoBold);
            firstRecommendationText.setTypeface(CommonUtil.getFont(mActivity, 20));
        }
        return view;
    }

    /**
     * Commits a model choice. setText also fires the model text watcher, which sends one more
     * suggestion request. Brand and model are then saved, the keyboard is hidden, and the entry
     * section collapses to a one-line "Brand Model" summary while the normal layout and buttons
     * return. The view argument only supplies a window token for hiding the keyboard.
     */
    private void clickOnModelProcess(String value, View view) {
        edtModelNumber.setText(value);
        deviceInfo.setModel(value);
        // The save runs asynchronously; the wattage labels change only when its reply arrives.
        performAddDeviceInfoCall();
        if (mActivity.getCurrentFocus() != null) {
            ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


        tv_deviceModelHide.setText(edtBrand.getText() + " " + edtModelNumber.getText());
        // Keeps later focus changes on the model box from reopening the model list.
        bDoYOuKnow = true;
        flModelList.setVisibility(View.GONE);
        tv_deviceModelHide.setVisibility(View.VISIBLE);
        CommonUtil.collapse(llModelList);
        CommonUtil.expand(topMainLinearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topMainLinearLayout.setVisibility(View.VISIBLE);
        scrollView.requestDisallowInterceptTouchEvent(false);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Commits a brand choice and moves on to the model box. requestFocus fires the model focus
     * listener, which closes the brand list and opens the model list. Setting the brand text also
     * fires the brand watcher, which sends one more brand request. If a model was already typed,
     * its suggestions are reloaded filtered by the new brand.
     */
    private void clickOnBrandProcess(String value) {
        edtModelNumber.setEnabled(true);
        edtModelNumber.setVisibility(View.VISIBLE);

        edtModelNumber.setBackgroundResource(R.drawable.edittextborder_color);
        edtModelNumber.requestFocus();

        flBrandList.setVisibility(View.GONE);
        edtBrand.setText(value);
        deviceInfo.setBrand(value);
        if (edtModelNumber.getText().length() > 0) {
            getModelList("model", edtModelNumber.getText().toString().trim(), edtBrand.getText().toString().trim());
        }
    }

    // add question layout
    private void addQuestionLayout() {
        // Adds at most one question per call: the first feature of type 3 or 4 that has no value
        // yet. It runs after the start delay and again whenever the recommendation queue empties,
        // so questions appear one at a time as earlier ones get answered. The getActivity() check
        // skips all work when the fragment is no longer attached.
        if (getActivity() != null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            if (deviceInfo.getFeatures() != null && deviceInfo.getFeatures().size() > 0) {
                // remove the question which are not present in device feature
                Iterator iterator_answerview = addedQuestionViews.keySet().iterator();
                while (iterator_answerview.hasNext()) {
                    Integer key = (Integer) iterator_answerview.next();
                    if (!containsKeyFeature(deviceInfo.getFeatures(), key)) {
                        // remove the question
                        removeViewWithAnimation(questionLayout, addedQuestionViews.get(key));
                        iterator_answerview.remove();
                    }
                }

                for (FeatureBean featureBean : deviceInfo.getFeatures()) {
                    // take the first type 3 or 4 question whose answer is not available
                    if ((featureBean.getFeature().getFeatureType() == 4 || featureBean.getFeature().getFeatureType() == 3) && featureBean.getValue() == null) {
                        // it is shown already
                        if (addedQuestionViews.containsKey(featureBean.getFeature().getId()))
                            break;
                        final View view = inflater.inflate(R.layout.question_layout, questionLayout, false);
                        final RadioGroup rg_deviceAnswers = (RadioGroup) view.findViewById(R.id.rg_deviceAnswers);
                        final TextView tvAnswerHide = (TextView) view.findViewById(R.id.tv_deviceChooseAnswerHide);
                        final LinearLayout ll_deviceChooseAnswer = (LinearLayout) view.findViewById(R.id.ll_deviceChooseAnswer);
                        TextView tvAnswer = (TextView) view.findViewById(R.id.tv_deviceChooseAnswer);
                        tvAnswer.setText(featureBean.getFeature().getQuestion());
                        ImageButton descButton = (ImageButton) view.findViewById(R.id.question_desc);
                        TextView tvDescription = (TextView) view.findViewById(R.id.description);
                        final LinearLayout descriptionLayout = (LinearLayout) view.findViewById(R.id.description_layout);
                        // The info button appears only when the feature has a non-empty
                        // description, and it toggles the description panel open and closed.
                        if (featureBean.getFeature().getDescr() == null || featureBean.getFeature().getDescr().length() == 0) {
                            descButton.setVisibility(View.GONE);
                        } else {
                            tvDescription.setText(featureBean.getFeature().getDescr());
                        }
                        descButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (descriptionLayout.isShown()) {
                                    descriptionLayout.setVisibility(View.GONE);
                                } else {
                                    descriptionLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        if (featureBean.getFeature().getFeatureType() == 4) {
                            // The range holds one answer per line, and each button shows the
                            // second colon-separated part: a line "2:Often" becomes a button
                            // "Often". A line without a colon makes index 1 throw
                            // ArrayIndexOutOfBoundsException.
                            String[] answerArray = featureBean.getFeature().getRange().split("\n");
                            for (int i = 0; i < answerArray.length; i++) {
                                RadioButton answerButton = new RadioButton(mActivity);
                                answerButton.setText(answerArray[i].split(":")[1]);
                                // Button ids are 1-based line positions, and that id is exactly
                                // what the checked listener sends as the answer: picking the third
                                // line sends "3".
                                answerButton.setId(i + 1);
                                // Top gravity and the extra padding apply only on API 17
                                // (JELLY_BEAN_MR1) and later; older versions keep the radio button
                                // defaults.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    answerButton.setGravity(Gravity.TOP);
                                    answerButton.setPadding((int) getResources().getDimension(R.dimen.margin_8dp), (int) getResources().getDimension(R.dimen.margin_5dp), 0, 0);
                                }
                                answerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));
                                // Tapping an option collapses the answer list and shows the
                                // summary line even when the selection does not change, such as
                                // when the chosen option is tapped again.
                                answerButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        CommonUtil.fadeInAnimation(tvAnswerHide, mActivity);
                                        CommonUtil.collapse(ll_deviceChooseAnswer);
                                    }
                                });
                                RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                radioParams.topMargin = (int) getResources().getDimension(R.dimen.margin_8dp);
                                radioParams.rightMargin = (int) getResources().getDimension(R.dimen.margin_8dp);
                                rg_deviceAnswers.addView(answerButton, radioParams);
                            }
                            // Outside admin sessions, checking an option sends its id as the
                            // answer and shows its label in the summary line; an empty summary
                            // line marks a question that has not been answered yet.
                            if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                                rg_deviceAnswers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        if (rg_deviceAnswers.getCheckedRadioButtonId() != -1) {
                                            RadioButton selectedAnswer = (RadioButton) view.findViewById(checkedId);
                                            CommonUtil.fadeInAnimation(tvAnswerHide, mActivity);
                                            CommonUtil.collapse(ll_deviceChooseAnswer);
                                            // update device feature call
                                            String userChoice = String.valueOf(checkedId);
                                            updateDeviceFeature(featureBean.getFeature().getId(), 0, String.valueOf(deviceInfo.getId()), CommonUtil.getStringPreference("Userauth", mActivity), null, userChoice);
                                            // The answer count grows only on the first answer to
                                            // this row, because the summary text is filled right
                                            // after; changing the answer later does not count
                                            // again.
                                            if (tvAnswerHide.getText().length() == 0) {
                                                // increase the user answer count
                                                CommonUtil.saveIntegerPreferences("userAnswerCount", CommonUtil.getIntegerPreference("userAnswerCount", mActivity) + 1, mActivity);
                                            }
                                            tvAnswerHide.setText(selectedAnswer.getText().toString());
                                        }
                                    }
                                });
                            }
                        } else {
                            if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                                rg_deviceAnswers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        if (rg_deviceAnswers.getCheckedRadioButtonId() != -1) {
                                            if (tvAnswerHide.getText().length() == 0) {
                                                // increase the user answer count
                                                CommonUtil.saveIntegerPreferences("userAnswerCount", CommonUtil.getIntegerPreference("userAnswerCount", mActivity) + 1, mActivity);
                                            }
                                            // In yes/no questions the yes button has id 1 and no
                                            // has id 0, so checkedId 0 sends "0" and anything else
                                            // sends "1". The summary shows the feature name in
                                            // lower case, with "not " in front for no.
                                            tvAnswerHide.setText(featureBean.getFeature().getName().toLowerCase());
                                            String selectedValue = "1";
                                            if (checkedId == 0) {
                                                selectedValue = "0";
                                                tvAnswerHide.setText("not " + featureBean.getFeature().getName().toLowerCase());
                                            }
                                            // The answer is stored on the local bean at once so
                                            // that checkValue below already sees it; the other
                                            // features keep their current values.
                                            featureBean.setValue(selectedValue);
                                            // check the device name
                                            if (deviceInfo.getName().equalsIgnoreCase("Other device")) {
                                                // check if any answer is "no"
                                                if (checkValue(deviceInfo.getFeatures())) {
                                                    // For the generic "Other device", buttons depend on
                                                    // the answers instead of idle wattage. For example,
                                                    // features [type 3 = "1", type 3 = null] return true
                                                    // at the null entry and show the buttons; [type 3 =
                                                    // "0", type 3 = "1"] return false and show the
                                                    // does-not-contribute note instead.
                                                    buttonLayout.setVisibility(View.VISIBLE);
                                                    if (deviceInfo.getEnableBrandModelBox()) {
                                                        flDoYouKnow.setVisibility(View.VISIBLE);
                                                    }
                                                    does_not_contribute.setVisibility(View.GONE);
                                                } else {
                                                    buttonLayout.setVisibility(View.GONE);
                                                    if (deviceInfo.getEnableBrandModelBox()) {
                                                        flDoYouKnow.setVisibility(View.GONE);
                                                    }
                                                    does_not_contribute.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            // update device feature
                                            updateDeviceFeature(featureBean.getFeature().getId(), 0, String.valueOf(deviceInfo.getId()), CommonUtil.getStringPreference("Userauth", mActivity), null, selectedValue);
                                            // collapse the layout
                                            CommonUtil.fadeInAnimation(tvAnswerHide, mActivity);
                                            CommonUtil.collapse(ll_deviceChooseAnswer);
                                        }
                                    }
                                });
                            }
                            // create the yes and no dynamically and add into radio group
                            for (int i = 0; i < 2; i++) {
                                RadioButton answerButton = new RadioButton(getActivity());
                                if (i == 0) {
                                    answerButton.setText("yes");
                                    answerButton.setId(1);
                                } else {
                                    answerButton.setText("no");
                                    answerButton.setId(0);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    answerButton.setGravity(Gravity.TOP);
                                    answerButton.setPadding((int) getResources().getDimension(R.dimen.margin_8dp), (int) getResources().getDimension(R.dimen.margin_5dp), 0, 0);
                                }

                                answerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));
                                answerButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtil.fadeInAnimation(tvAnswerHide, mActivity);
                                        CommonUtil.collapse(ll_deviceChooseAnswer);
                                    }
                                });
                                RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                radioParams.topMargin = (int) getResources().getDimension(R.dimen.margin_8dp);
                                radioParams.rightMargin = (int) getResources().getDimension(R.dimen.margin_8dp);
                                rg_deviceAnswers.addView(answerButton, radioParams);
                            }
                        }
                        // Tapping the summary line reopens the answer list so the answer can be
                        // changed.
                        tvAnswerHide.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtil.expand(ll_deviceChooseAnswer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                CommonUtil.fadeOutAnimation(tvAnswerHide, mActivity);
                            }
                        });
                        // set light font
                        FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
                        fontChanger.replaceFonts((ViewGroup) view);
                        tvAnswer.setTypeface(robotoRegular);
                        // The row is added, recorded under its feature id and expanded into view;
                        // the break that follows ends the loop so only this one question is added
                        // per call.
                        questionLayout.addView(view);
                        addedQuestionViews.put(featureBean.getFeature().getId(), view);
                        CommonUtil.expand(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        break;
                    }
                }
            }

            // For any named device, a typical idle load of 0 W means it does not contribute: the
            // buttons and do-you-know box hide and the note shows. Otherwise the reverse.
            if (!deviceInfo.getName().equalsIgnoreCase("Other device")) {
                if (deviceInfo.getIdlewTyp() == 0) {
                    buttonLayout.setVisibility(View.GONE);
                    if (deviceInfo.getEnableBrandModelBox()) {
                        flDoYouKnow.setVisibility(View.GONE);
                    }
                    does_not_contribute.setVisibility(View.VISIBLE);
                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                    if (deviceInfo.getEnableBrandModelBox()) {
                        flDoYouKnow.setVisibility(View.VISIBLE);
                    }
                    does_not_contribute.setVisibility(View.GONE);
                }
            }

            // device recommendation options
            if (!recommendationLayoutShown) {
                buttonLayout.setVisibility(View.VISIBLE);
                if (deviceInfo.getEnableBrandModelBox()) {
                    CommonUtil.expand(flDoYouKnow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                recommendationLayoutShown = true;
            }
        }
    }

    // Returns false if any type 3 feature is answered "0", true if one is unanswered or none is "0"
    private boolean checkValue(List<FeatureBean> deviceFeature) {
        // Only type 3 features count, in list order, and the loop returns true at the first
        // unanswered one, so a "0" after it is never reached. [null, "0"] gives true, ["0", null]
        // also gives true, ["0", "1"] gives false, and a list with no type 3 features gives true.
        boolean allFalse = true;
        for (FeatureBean bean : deviceFeature) {
            if (bean.getFeature().getFeatureType() == 3) {
                if (bean.getValue() == null) {
                    return true;
                }
                if (bean.getValue() != null) {
                    if (bean.getValue().equals("0")) {
                        // we have a "no" answer present
                        allFalse = false;
                    }
                }
            }
        }
        return allFalse;
    }

    // find id of feature
    private boolean containsKeyFeature(List<FeatureBean> features, Integer key) {
        // Linear scan; returns true at the first feature whose id equals key, and false for an
        // empty list.
        for (FeatureBean bean : features) {
            if (bean.getFeature().getId() == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the brand and model that the brand and model click handlers last wrote into
     * deviceInfo.
     */
    private void performAddDeviceInfoCall() {
        // update device brand & model
        updateDeviceBrandAndModel(CommonUtil.getStringPreference("Userauth", mActivity), deviceInfo.getBrand(), deviceInfo.getModel(), String.valueOf(deviceInfo.getId()));
    }

    // get the selected device
    public void getSelectedDevice(String catId) {

        try {
            // A new Retrofit client is built for each request, as in every network method here.
            // Retrofit runs the call in the background and delivers the callbacks on the Android
            // main thread, which is why they can change views directly.
            WebAPIInterface wapii = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build().create(WebAPIInterface.class);
            HashMap<String, String> bodyParams = new HashMap<String, String>();
            bodyParams.put("catId", catId);
            Call<ResponseBody> call = wapii.getaddnewdevice("application/json", CommonUtil.getStringPreference("Userauth", mActivity), bodyParams);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // the buttons come back for a retry; a new device replaces this screen
                    have_another.setEnabled(true);
                    button_done.setEnabled(true);
                    try {
                        if (response.isSuccessful()) {
                            String responseText = response.body().string();
                            // The body is parsed into a JSONObject first, so a reply that is not a
                            // JSON object fails with JSONException before Jackson sees it.
                            JSONObject jObject = new JSONObject(responseText);
                            // create a device object
                            Device device = parseDeviceDetail(jObject);
                            // parseDeviceDetail returns null when mapping fails; in that case
                            // nothing is added and the screen stays as it is.
                            if (device != null) {
                                // The new unit's number follows this one's: adding from unit #2
                                // creates #3, which its title then shows.
                                device.setCount(deviceInfo.getCount() + 1);
                                // add to the right selected list
                                DataStore.rightSelectedList.add(device);
                                // update device quantity to 1
                                ((DrPowerLauncher) mActivity).updateDeviceQuantity(CommonUtil.getStringPreference("Userauth", mActivity), String.valueOf(device.getId()), 1);
                                // open the detail screen for the new device
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("selectedItem", device);
                                PowerHogDetailFragmentSwiped powerHogDetailFragment = new PowerHogDetailFragmentSwiped();
                                powerHogDetailFragment.setArguments(bundle);
                                // Replacing, not adding, swaps this screen for the new unit's
                                // screen in the same container.
                                CommonUtil.replaceFragment(mActivity, powerHogDetailFragment, R.id.fragment_containerscreen, "PowerHogDetailFragmentSwiped");
                            }
                        } else {
                            // Error replies show the raw error body as a toast.
                            String responseText = response.errorBody().string().trim();
                            CommonUtil.showToastMessage(mActivity, responseText);
                        }

                    } catch (Exception e) {
                        // Parse or network errors are only logged; the buttons were already
                        // enabled again at the top of the callback.
                        Log.d(ProfilePictureView.TAG, " setrightswipeapi Error >> " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    have_another.setEnabled(true);
                    button_done.setEnabled(true);
                    // Messages containing ".com" are cut at their first dot, so "Unable to resolve
                    // host abc.com" shows "Unable to resolve host abc". Other messages appear in
                    // full, and a null message shows as "null".
                    if (t.getMessage() == null || !t.getMessage().contains(".com")) {

                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    } else {
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(ProfilePictureView.TAG, "setSignin: " + e.getLocalizedMessage());
        }
    }

    // parse device detail
    private Device parseDeviceDetail(JSONObject jObject) {
        // Converts the JSON text to a Device with Jackson. An IOException, which includes
        // Jackson's mapping errors, is printed and null is returned.
        Device device = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            device = mapper.readValue(jObject.toString(), new TypeReference<Device>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return device;
    }

    // update device brand & model
    public void updateDeviceBrandAndModel(String auth, String brand, String model, String deviceId) {
        // On success the server's copy replaces deviceInfo, so later reads such as feature answers
        // and tasks use the refreshed device. The labels show its new idle figures.
        try {
            WebAPIInterface wapii = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build().create(WebAPIInterface.class);
            BrandModelBean brandModelBean = new BrandModelBean();
            brandModelBean.setbranstring(brand);
            brandModelBean.setmodelstring(model);
            Call<ResponseBody> call = wapii.updatenewdevice("application/json", auth, deviceId, brandModelBean);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseText = response.body().string();
                            JSONObject jObject = new JSONObject(responseText);
                            // parse
                            deviceInfo = parseDeviceDetail(jObject);
                            // The labels are set before the list update below. That update finds
                            // the entry with Device.equals; if none matches, indexOf returns -1,
                            // set throws IndexOutOfBoundsException and the catch only logs it.
                            tvIdleLoadType.setText(deviceInfo.getIdlewTyp() + "W");
                            tvMinLoad.setText(deviceInfo.getIdlewMin() + "");
                            tvMaxLoad.setText(deviceInfo.getIdlewMax() + "");
                            // update the device in the right selected list
                            DataStore.rightSelectedList.set(DataStore.rightSelectedList.indexOf(deviceInfo), deviceInfo);
                        } else {
                            String responseText = response.errorBody().string().trim();
                            CommonUtil.showToastMessage(mActivity, responseText);
                        }
                    } catch (Exception e) {
                        Log.d(ProfilePictureView.TAG, " setrightswipeapi Error >> " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(ProfilePictureView.TAG, "autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                }
            });

        } catch (Exception e) {
        }
    }

    // update the device idle load
    public void updateDeviceIdleLoad(String deviceId) {
        // Refetches the device after an answer has been saved; this is how an answer turns into
        // new wattage figures and tasks, and addRecommendationView then continues the question and
        // recommendation cycle.
        try {
            final String userAuth = CommonUtil.getStringPreference("Userauth", mActivity);
            WebAPIInterface wapii = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build().create(WebAPIInterface.class);
            Call<ResponseBody> call = wapii.get_device("application/json", userAuth, deviceId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseText = response.body().string();
                            JSONObject jObject = new JSONObject(responseText);
                            // parse
                            deviceInfo = parseDeviceDetail(jObject);
                            // update the device in the right selected list
                            DataStore.rightSelectedList.set(DataStore.rightSelectedList.indexOf(deviceInfo), deviceInfo);
                            // These labels and addRecommendationView run only if the list update
                            // above did not throw; any exception skips them for this reply.
                            tvIdleLoadType.setText(deviceInfo.getIdlewTyp() + "W");
                            tvMinLoad.setText(deviceInfo.getIdlewMin() + "");
                            tvMaxLoad.setText(deviceInfo.getIdlewMax() + "");

                            addRecommendationView();

                        } else {
                            String responseText = response.errorBody().string().trim();
                            CommonUtil.showToastMessage(mActivity, responseText);
                        }
                    } catch (Exception e) {
                        Log.d(ProfilePictureView.TAG, " setrightswipeapi Error >> " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(ProfilePictureView.TAG, "autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                }
            });
        } catch (Exception e) {
        }
    }

    // update the device feature option
    public void updateDeviceFeature(int id, int type, String deviceId, String auth, MultipartBody.Part body, String value) {
        // Sends one answer; both callers in this class pass type 0 and a null body. The value is
        // Base64-encoded from its UTF-8 bytes, so "1" goes out as MQ== followed by the newline
        // that Base64.DEFAULT appends.
        try {
            WebAPIInterface wapii = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build().create(WebAPIInterface.class);
            String encodedValue = Base64.encodeToString(value.getBytes("UTF-8"), Base64.DEFAULT);
            Call<ResponseBody> call = wapii.updateDeviceFeatures(Integer.parseInt(deviceId), id, type, auth, body, encodedValue);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // On success the refetch is started before the body is read, so it runs
                        // even when the "progress" fields are missing. The reply's "progress"
                        // object supplies the two percentages stored in DataStore.
                        if (response.isSuccessful()) {
                            // update the device idle load status
                            updateDeviceIdleLoad(String.valueOf(deviceInfo.getId()));
                            String responseText = response.body().string();
                            // parse the details
                            JSONObject jObject = new JSONObject(responseText);
                            // get the progress JSONObject
                            jObject = jObject.getJSONObject("progress");
                            // set percentEstimated and percentIdentified
                            DataStore.percentEstimated = jObject.getInt("percentEstimated");
                            DataStore.percentIdentified = jObject.getInt("percentIdentified");
                        } else {
                            String responseText = response.errorBody().string();
                            CommonUtil.showToastMessage(mActivity, responseText);
                        }

                    } catch (Exception e) {
                        Log.d(ProfilePictureView.TAG, " setrightswipeapi Error >> " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(ProfilePictureView.TAG, "autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                }
            });

        } catch (Exception e) {
        }
    }

    // add recommendation views
    private void addRecommendationView() {
        // Reconciles recommendation rows with deviceInfo's tasks. New tasks with savings above 0
        // are inflated into the waiting queue, rows already shown get their savings text updated,
        // and shown rows whose task is gone are removed. When tasks exist the animation chain adds
        // the next question once the queue is empty; with no tasks every shown row is removed and
        // the next question is added directly.
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // check if deviceInfo has tasks
        boolean clearedAnimation = false;
        if (deviceInfo.getTasks() != null && deviceInfo.getTasks().size() > 0) {
            for (Task task : deviceInfo.getTasks()) {
                // check if its not added
                if (!addedRecommendationViews.containsKey(task.getId())) {
                    // Tasks with savings of 0 or less never get a row, and an existing row keeps
                    // its old savings text when its task drops to 0.
                    if (task.getSavings() > 0) {
                        final View view = inflater.inflate(R.layout.idle_powerhog_recommendation_row_layout, questionLayout, false);
                        TextView savingText = (TextView) view.findViewById(R.id.txtvSave);
                        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
                        ImageView itemImage = (ImageView) view.findViewById(R.id.iv_itemview);
                        Picasso.with(mActivity).load(Constants.IMAGE_URL + deviceInfo.getPics().get(0)).into(itemImage);
                        // set font
                        FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
                        fontChanger.replaceFonts((ViewGroup) view);
                        savingText.setTypeface(CommonUtil.getFont(mActivity, 4));
                        savingText.setText("Save $" + task.getSavings() + "/yr");
                        titleText.setText(task.getPrompt());
                        // The task id in the tag is what translateFromLeftToRightAndScaleAnimation
                        // uses to file the row into addedRecommendationViews once it has played.
                        view.setTag(task.getId());
                        remainingRecommendationViews.add(view);
                    }
                } else {
                    View view = addedRecommendationViews.get(task.getId());
                    if (task.getSavings() > 0) {
                        TextView savingText = (TextView) view.findViewById(R.id.txtvSave);
                        savingText.setText("Save $" + task.getSavings() + "/yr");
                    }
                }
            }

            // Setting this leaves asking the next question to the animation chain, which does so
            // when the queue runs empty.
            clearedAnimation = true;
            // translate the remaining views
            translateFromLeftToRightAndScaleAnimation();
            // now check in addedviews and if not present then remove it
            Iterator<Integer> iterator = addedRecommendationViews.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                if (!containsKey(deviceInfo.getTasks(), key)) {
                    // remove the view
                    removeViewWithAnimation(questionLayout, addedRecommendationViews.get(key));
                    iterator.remove();
                }
            }

        } else {
            // remove all added views
            Iterator<Integer> iterator = addedRecommendationViews.keySet().iterator();
            while (iterator.hasNext()) {
                removeViewWithAnimation(questionLayout, addedRecommendationViews.get(iterator.next()));
                iterator.remove();
            }
        }
        // Reached with the flag still false only when the device has no tasks, so the next
        // question is added here directly.
        if (!clearedAnimation) {
            // when cleared animation is false then we need to add the question layout
            addQuestionLayout();
        }
    }

    // remove view with animation
    private void removeViewWithAnimation(final LinearLayout viewGroup, final View view) {
        // Shrinks the row's height linearly from its measured height to 0, then removes it from
        // the parent when the animation ends: a row measured at 240 px is 120 px tall halfway
        // through.
        int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration is the current layout height plus 500 ms: a fixed 100 px height gives 600
        // ms, and a row still at WRAP_CONTENT (-2) gets 498 ms.
        a.setDuration(view.getLayoutParams().height + 500);
        view.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewGroup.removeView(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Linear scan of the task list; returns true at the first task whose id equals key.
     */
    private boolean containsKey(List<Task> tasks, Integer key) {
        for (Task task : tasks) {
            if (task.getId() == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays the next queued recommendation. The row is added to questionLayout and slides in; when
     * the slide ends, the big_pig image flies onto the row's money-box icon. When that ends the
     * row moves from the queue into addedRecommendationViews and the method calls itself, so rows
     * play one after another. An empty queue adds the next question instead.
     */
    public void translateFromLeftToRightAndScaleAnimation() {
        if (remainingRecommendationViews.size() > 0) {
            final View view = remainingRecommendationViews.get(0);
            // If the head row's task id is already registered, nothing plays and the chain does
            // not continue from this call.
            if (!addedRecommendationViews.containsKey(view.getTag())) {
                final ImageView moneyBoxImage = (ImageView) view.findViewById(R.id.money_box_image);
                final ImageView image = new ImageView(mActivity);
                image.setImageResource(R.drawable.big_pig);
                Animation translateAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.translate_left_to_right);
                final AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        moneyBoxImage.setVisibility(View.VISIBLE);
                        frame_layout.removeView(image);
                        // The size check guards the removal; the row at index 0 is the one that
                        // just played, because only this chain takes rows off the queue.
                        if (remainingRecommendationViews.size() > 0) {
                            remainingRecommendationViews.remove(0);
                            addedRecommendationViews.put((Integer) view.getTag(), view);
                        }
                        // now check first recommendation shown or not
                        if (CommonUtil.getBooleanPreference("firstRecommendationShown", mActivity)) {
                            // Once the overlay has been dismissed, the view scrolls over the
                            // finished row for 500 ms and the next row plays at once. Before that,
                            // the chain pauses after the first row and shows the overlay, whose
                            // tap handlers save the flag and restart the chain.
                            ObjectAnimator.ofInt(scrollView, "scrollY", view.getTop(), view.getBottom()).setDuration(500).start();
                            translateFromLeftToRightAndScaleAnimation();
                        }else {
                            firstRecommendationLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Runs after the slide so the icon has its final size and position; the
                        // image copies the icon's width, height and on-screen location before it
                        // is added to frame_layout.
                        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(moneyBoxImage.getWidth(), moneyBoxImage.getHeight());
                        image.setLayoutParams(imgParams);
                        int[] location = new int[2];
                        moneyBoxImage.getLocationOnScreen(location);
                        image.setX(location[0]);
                        image.setY(location[1] - 53);
                        frame_layout.addView(image);

                        // The image starts 300 px to the left of and 400 px above its end point,
                        // at ten times its final size, and all four properties animate together
                        // over 1000 ms onto the icon's scale.
                        ObjectAnimator X_Axis = ObjectAnimator.ofFloat(image, "x", image.getX() - 300, image.getX());
                        ObjectAnimator Y_Axis = ObjectAnimator.ofFloat(image, "y", image.getY() - 400, image.getY());

                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(image, "scaleX", 10f, moneyBoxImage.getScaleX());
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(image, "scaleY", 10f, moneyBoxImage.getScaleY());
                        animSetXY.setDuration(1000);
                        animSetXY.playTogether(X_Axis, Y_Axis, scaleX, scaleY);
                        animSetXY.start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                questionLayout.addView(view);
                view.requestFocus();
                view.startAnimation(translateAnimation);
            }
        } else {
            // add the full layout for now
            addQuestionLayout();
        }
    }

    // get brand list
    public void getBrandList(String type, final String q_prameter, String brand) {
        // Fills the brand list from the server's JSON array, taking each element's "v" string; the
        // typed query goes to the adapter through setboldstring. An empty array shows a single "No
        // suggestions" row. Error bodies are parsed the same way; one that is not a JSON array
        // throws JSONException, which is only logged.
        try {
            WebAPIInterface wapii = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build().create(WebAPIInterface.class);

            Call<ResponseBody> call = wapii.getbrandlist(type, q_prameter, brand, "application/json", CommonUtil.getStringPreference("Userauth", mActivity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String ret_result = "";
                        if (response.isSuccessful()) {
                            ret_result = response.body().string().trim();
                        } else {
                            ret_result = response.errorBody().string().trim();
                        }
                        CommonUtil.log(ProfilePictureView.TAG, " User getBrandList result result >>>>>>>>>>> : " + ret_result);
                        if (CommonUtil.isHavingValue(ret_result)) {
                            CommonUtil.log(ProfilePictureView.TAG, " User getBrandList in if result result >>>>>>>>>>> : " + ret_result);
                            JSONArray jarr = new JSONArray(ret_result);
                            if (jarr.length() > 0) {
                                CommonUtil.log(ProfilePictureView.TAG, jarr.get(0) + " User getBrandList in if result result >>>>>>>>>>> : " + jarr.length());
                                // The results are kept in the public itemList field as well as
                                // passed to setlist.
                                itemList = new String[jarr.length()];
                                for (int i = 0; i < jarr.length(); i++) {
                                    String suggestion = jarr.getJSONObject(i).getString("v");
                                    itemList[i] = suggestion;
                                    CommonUtil.log(ProfilePictureView.TAG, " the for value " + suggestion);
                                }
                                setlist(itemList, q_prameter);
                            } else {
                                itemList = new String[1];
                                itemList[0] = "No suggestions";
                                setlist(itemList, "");
                            }
                        }
                    } catch (Exception e) {
                        CommonUtil.log(ProfilePictureView.TAG, " setrightswipeapi Error >> " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    CommonUtil.log(ProfilePictureView.TAG, "autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                }
            });
        } catch (Exception e) {
            Log.e(ProfilePictureView.TAG, "setSignin: " + e.getLocalizedMessage());
        }
    }

    // get model number
    public void getModelList(String type, String q_prameter, String brand) {
        // Sends the same request as getBrandList, with type "model" and the chosen brand as the
        // filter, but only successful replies are parsed; an error body is read only for the log
        // line. Results go to the model list through setmodlelist.
        try {
            WebAPIInterface wapii = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build().create(WebAPIInterface.class);

            Call<ResponseBody> call = wapii.getbrandlist(type, q_prameter, brand, "application/json", CommonUtil.getStringPreference("Userauth", mActivity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String ret_result = "";
                        if (response.isSuccessful()) {
                            ret_result = response.body().string().trim();
                            if (CommonUtil.isHavingValue(ret_result)) {
                                CommonUtil.log(ProfilePictureView.TAG, " User getModelList in if result result >>>>>>>>>>> : " + ret_result);
                                JSONArray jarr = new JSONArray(ret_result);
                                if (jarr.length() > 0) {
                                    CommonUtil.log(ProfilePictureView.TAG, jarr.get(0) + " User getModelList in if result result >>>>>>>>>>> : " + jarr.length());
                                    String[] models = new String[jarr.length()];
                                    for (int i = 0; i < jarr.length(); i++) {
                                        String suggestion = jarr.getJSONObject(i).getString("v");
                                        models[i] = suggestion;
                                        CommonUtil.log(ProfilePictureView.TAG, " the for value " + suggestion);
                                    }
                                    setmodlelist(models, q_prameter);
                                } else {
                                    String[] models = new String[1];
                                    models[0] = "No suggestions";
                                    setmodlelist(models, "");
                                }
                            }
                        } else {
                            ret_result = response.errorBody().string().trim();
                        }
                        CommonUtil.log(ProfilePictureView.TAG, " User getModelList result result >>>>>>>>>>> : " + ret_result);
                    } catch (Exception e) {
                        CommonUtil.log(ProfilePictureView.TAG, " getModelList setrightswipeapi Error >> " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    CommonUtil.log(ProfilePictureView.TAG, "autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                }
            });
        } catch (Exception e) {
            Log.e(ProfilePictureView.TAG, "getModelList: " + e.getLocalizedMessage());
        }
    }

    // set list
    public void setlist(String[] strings, String textBold) {
        // Each result set gets a new adapter stored in searchableAdapter, which the brand list's
        // click listener reads to turn a tapped position back into its text.
        ArrayList<String> items = new ArrayList<>(Arrays.asList(strings));
        searchableAdapter = new SearchableAdapter(mActivity, items);
        searchableAdapter.setboldstring(textBold);
        lv_brandlist.setAdapter(searchableAdapter);
    }

    // set model list
    public void setmodlelist(String[] strings, String textBold) {
        // Same as setlist for the model list; searchableAdapterModel is what the model list's
        // click listener reads.
        ArrayList<String> items = new ArrayList<>(Arrays.asList(strings));
        searchableAdapterModel = new SearchableAdapter(mActivity, items);
        searchableAdapterModel.setboldstring(textBold);
        lv_modelproductlist.setAdapter(searchableAdapterModel);
    }

    @Override
    public void onResume() {
        // Re-reads the unread count each time the fragment resumes. It sets the badge text or
        // hides the badge, but never makes it visible; the delayed fade-in in onCreateView does
        // that.
        super.onResume();
        count = CommonUtil.getIntegerPreference("notificationCount", mActivity);
        if (count > 0) {
            messageCount.setText(String.valueOf(count));
        } else {
            messageCount.setVisibility(View.GONE);
        }
    }
}
