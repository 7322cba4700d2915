/*
 * Shows one device's energy details and lets the user refine them: a header with the device image
 * and idle-watt estimate, a brand/model search box with live suggestions, yes/no and
 * multiple-choice questions, photo prompts, and follow-up tasks. onCreateView builds everything
 * once from the Device passed as "selectedItem", and init fills the views from it. Each answer,
 * photo or brand/model choice goes to the server through Retrofit; the device is then fetched
 * again, and the question and task lists are reconciled with the new data. Unanswered views are
 * collected in viewToBeHide, and only the first stays visible until the user taps see all.
 * Permission grants and camera results come back through fields that remember which photo row
 * started the capture.
 */
package com.fenletix.drpower.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.Custom_CameraActivity;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.NavigateWebsite;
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
import com.fenletix.drpower.util.ImageLoader;
import com.fenletix.drpower.util.ImageUploader;
import com.fenletix.drpower.webservice.WebAPIInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Must be created with arguments that hold a serializable Device under "selectedItem". The
 * fragment keeps its root view in baseview and returns that same view on later onCreateView calls,
 * so widget state and listeners survive a return from the back stack without a rebuild.
 */
public class PowerHogDetailFragments extends Fragment {

    /**
     * The device being shown. It is replaced by the freshly parsed copy after brand/model updates
     * and idle-load refreshes, and it is written back into DataStore.rightSelectedList at its
     * matching index.
     */
    public Device selectedInfo;
    public ProgressDialog progress;
    public SharedPreferences.Editor editor;
    public FrameLayout flModelList, flDoYouKnow, flBrandList, flDeviceQuestion;
    public ListView lv_brandlist, lv_modelproductlist;
    private LinearLayout llmainListSeeAll;
    public long lastChange = 0;
    /**
     * Platform SDK level, captured once in onCreate. It is compared against M and N to decide the
     * permission defaults and how capture file URIs are built.
     */
    int currentapiVersion;
    /**
     * Root view, inflated on the first onCreateView only. A non-null value means the whole build
     * in onCreateView is skipped.
     */
    View baseview;
    /**
     * Only touched by clickOnModelProcess, which clears any pending posts on it before sending a
     * brand/model update.
     */
    Handler handler;
    private LinearLayout featureType3Layout, featureType4Layout, featureType5Layout, taskLayout, ll_mainpictuerlayout, layoutAbove, layoutBelow;
    /**
     * Ids of features that have a view in one of the three feature containers.
     * updateDeviceIdleLoad compares the refreshed device against this list to decide which views
     * to add and which to remove.
     */
    private ArrayList<Integer> displayedFeatures;
    private FragmentActivity mActivity;
    private TextView tvTitle = null, tvPowerhogDoKnow = null, tvSeeall = null, tvPowerhogDoKnowHide = null, tvidleload = null;

    private WebAPIInterface apiInterface;
    private ImageView ivPowerHogMoreSelectedItem = null;


    private ImageButton ibBack = null;
    private SeekBar sbPowerHogWatts = null;
    private EditText edtBrand = null, edtModelNumber = null;
    private LinearLayout llMainCaptureList = null, llModelList = null;
    /**
     * Authorization token, read once at view creation. It is the admin token when the admin flag
     * is set and the user token otherwise. It is used for image headers, uploads, product lookups
     * and brand/model updates.
     */
    private String userauth;
    private Uri currentfileUri = null;
    public Bitmap bitmap = null;
    private String TAG = "PowerHogDetails";
    /**
     * Request code for the storage permission. It must match case 150 in
     * onRequestPermissionsResult.
     */
    private int permissioncode_read = 150;
    /**
     * Request code for the camera permission. It must match case 100 in
     * onRequestPermissionsResult. The camera activity result also uses 100, but it arrives through
     * a separate callback.
     */
    private int camerapermissioncode = 100;
    /**
     * The photo row that was tapped last. It is set together with pictureTakenText and captureView
     * just before the permission flow starts, and read when the capture result returns. These
     * fields share their names with the locals inside addFeatureTypeLayout, which is why the click
     * handler writes them through PowerHogDetailFragments.this.
     */
    private LinearLayout pictureTakenLayout;
    private TextView pictureTakenText;
    private View captureView;
    /**
     * Views for questions, photos and the brand/model editor that still need an answer. hideViews
     * keeps the first entry visible and hides the rest. Answering removes a view from the list,
     * and the new first entry is then expanded.
     */
    private List<View> viewToBeHide;
    TextView tv_idlewTyp, tv_idlewMin, tv_idlewMax, tv_certainly;
    private RelativeLayout rl_model, rl_seekbarlayout, rl_determain, rl_cameraline;
    private LinearLayout ll_brandresponse;
    /**
     * Unread notification count from preferences. Zero or less hides the badge and keeps the
     * scroll listener from fading it.
     */
    private int count;
    ScrollView scrollView;
    private LinearLayout messageIcon;
    private TextView messageCount;
    /**
     * Rebuilt on every suggestion update. The item click listeners read the row text through these
     * adapters, so a list must have been set before a row can be tapped.
     */
    SearchableAdapter brandAdapter, modelAdapter;


    /**
     * Fields of the matched-product summary, filled only by brandModelResponseProcess.
     */
    private TextView txtvStyle, txtvYear, txtvAnualKWH, txtvSize, txtvAnnualEnergy, txtvConfig, txtvSource;


    /**
     * Runs before onCreateView, so mActivity and currentapiVersion are ready for everything built
     * there.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached activity, used as the context by all later calls, including the network
        // callbacks.
        mActivity = getActivity();
        currentapiVersion = Build.VERSION.SDK_INT;

        // Without a connection the user only gets a dialog; the fragment still goes on to build
        // its views.
        if (!CommonUtil.isConnectedToInternet(mActivity)) {
            CommonUtil.showNoNetworkDialog(mActivity);
        }

    }

    /**
     * Everything inside the null check runs once per fragment instance; a second call returns the
     * cached tree as it is.
     */
    @Override
    public View onCreateView(LayoutInflater in, ViewGroup container, Bundle savedInstanceState) {

        if (baseview == null) {
            baseview = in.inflate(R.layout.activity_powe_hog_details, container, false);

            Bundle bundle = this.getArguments();
            // Three typefaces are fetched from CommonUtil by index. They are applied at the end of
            // this block, after the font crawler, so they override its base font.
            robotoRegular = CommonUtil.getFont(mActivity, 17);
            robotoLight = CommonUtil.getFont(mActivity, 13);
            robotoBold = CommonUtil.getFont(mActivity, 4);


            SharedPreferences prefs = mActivity.getSharedPreferences("DRPOWER_APP_PREF",
                    Context.MODE_PRIVATE);
            // Admin sessions use the admin token and normal sessions the user token. The same
            // choice is repeated before most of the requests below.
            if (CommonUtil.getBooleanPreference("adminLogin", getActivity())) {
                userauth = CommonUtil.getStringPreference("admin_acsess_token", getActivity());

            } else {
                userauth = CommonUtil.getStringPreference("Userauth", getActivity());
            }

            // Permission flags are restored from preferences into the shared Constants.
            // camera_process later forces them to true on devices below M.
            Constants.bPermissonCamara = prefs.getBoolean("bPermissonCamara", false);
            Constants.bPermissonReadEX = prefs.getBoolean("bPermissonReadEX", false);
            Constants.bPermissonWritteEx = prefs.getBoolean("bPermissonWritteEx", false);

            // The arguments must carry the Device under "selectedItem"; every later step reads it.
            selectedInfo = (Device) bundle.getSerializable("selectedItem");
            displayedFeatures = new ArrayList<>();
            viewToBeHide = new ArrayList<>();
            handler = new Handler();

            // Prefers the image path CommonUtil picks from the device. When that is null it falls
            // back to the first entry of getPics, which must then be non-empty.
            String detailsImageUrl = CommonUtil.getImagePathFromDevice(selectedInfo);

            final String imageUrl;
            if (detailsImageUrl != null) {
                imageUrl = Constants.IMAGE_URL + detailsImageUrl;
            } else {
                imageUrl = Constants.IMAGE_URL + selectedInfo.getPics().get(0);
            }

            // A Retrofit client with Gson conversion is built per fragment. All calls go to
            // Constants.BASE_URL and return a raw ResponseBody that is parsed by hand.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            apiInterface = retrofit.create(WebAPIInterface.class);

            // Warms Glide's cache for the header image; init later loads the displayed images
            // itself.
            Glide.with(this).load(imageUrl).preload();
            // The order matters. initView binds the widgets the listeners use, the crawler sets a
            // base font, and init fills in the data and queues unanswered views. hideViews can
            // only hide what init queued, and the explicit typefaces come last so they override
            // the crawler.
            initView(baseview);
            initListeners();

            FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
            fontChanger.replaceFonts((ViewGroup) baseview);

            init();
            hideViews();

            tv_idlewTyp.setTypeface(robotoBold);
            tvidleload.setTypeface(robotoBold);
            tvPowerhogDoKnow.setTypeface(robotoRegular);
            tvSeeall.setTypeface(robotoBold);
        }


        return baseview;
    }


    /**
     * Binds every widget from the inflated layout into fields. It reads selectedInfo and
     * preferences, so it must run after selectedInfo is set.
     */
    private void initView(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.sv_mainlayout);
        featureType3Layout = (LinearLayout) view.findViewById(R.id.featureType3Layout);
        featureType4Layout = (LinearLayout) view.findViewById(R.id.featureType4Layout);
        featureType5Layout = (LinearLayout) view.findViewById(R.id.featureType5Layout);
        taskLayout = (LinearLayout) view.findViewById(R.id.taskLayout);
        layoutAbove = (LinearLayout) view.findViewById(R.id.layout_above);
        layoutBelow = (LinearLayout) view.findViewById(R.id.layout_below);
        lv_brandlist = (ListView) view.findViewById(R.id.lv_brandlist);
        lv_modelproductlist = (ListView) view.findViewById(R.id.lv_modelproductlist);
        flBrandList = (FrameLayout) view.findViewById(R.id.fl_Brandlist);
        flModelList = (FrameLayout) view.findViewById(R.id.fl_modellist);
        flDoYouKnow = (FrameLayout) view.findViewById(R.id.flDoYouKnow);

        llMainCaptureList = (LinearLayout) view.findViewById(R.id.llMainCaptureList);
        llModelList = (LinearLayout) view.findViewById(R.id.llModelList);
        llmainListSeeAll = (LinearLayout) view.findViewById(R.id.llmainListSeeAll);
        sbPowerHogWatts = (SeekBar) view.findViewById(R.id.sbPowerHogWatts);
        tvPowerhogDoKnowHide = (TextView) view.findViewById(R.id.tvPowerhogDoKnowHide);
        sbPowerHogWatts.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The seek bar only displays a value; swallow all touches
                return true;
            }
        });
        edtModelNumber = (EditText) view.findViewById(R.id.edtModelNumber);
        edtBrand = (EditText) view.findViewById(R.id.edtBrand);
        tvTitle = (TextView) view.findViewById(R.id.tvPowerHogSelectedItemTitle);
        tvSeeall = (TextView) view.findViewById(R.id.tvSeeall);
        tvPowerhogDoKnow = (TextView) view.findViewById(R.id.tvPowerhogDoKnow);
        tvidleload = (TextView) view.findViewById(R.id.tvidleload);

        ivPowerHogMoreSelectedItem = (ImageView) view.findViewById(R.id.ivPowerHogMoreSelectedItem);
        imgPreview = (ImageView) view.findViewById(R.id.ivPowerHogSelectedItem);
        ibBack = (ImageButton) view.findViewById(R.id.ibtnPowerHogDetailsBack);
        flDeviceQuestion = (FrameLayout) view.findViewById(R.id.fl_deviceQuestion);
        rl_model = (RelativeLayout) view.findViewById(R.id.rl_model);

        tv_idlewMin = (TextView) view.findViewById(R.id.tv_idlewMin);
        tv_idlewTyp = (TextView) view.findViewById(R.id.tv_idlewTyp);
        tv_idlewMax = (TextView) view.findViewById(R.id.tv_idlewMax);
        tv_certainly = (TextView) view.findViewById(R.id.tv_certainly);
        ll_mainpictuerlayout = (LinearLayout) view.findViewById(R.id.ll_mainpictuerlayout);

        rl_seekbarlayout = (RelativeLayout) view.findViewById(R.id.rl_seekbarlayout);
        rl_determain = (RelativeLayout) view.findViewById(R.id.rl_determain);
        rl_cameraline = (RelativeLayout) view.findViewById(R.id.rl_cameraline);

        txtvStyle = (TextView) view.findViewById(R.id.tv_styel);
        txtvYear = (TextView) view.findViewById(R.id.tv_year);
        txtvAnualKWH = (TextView) view.findViewById(R.id.tv_anualkwh);
        txtvSize = (TextView) view.findViewById(R.id.tv_size);
        txtvAnnualEnergy = (TextView) view.findViewById(R.id.tv_annualennergy);
        txtvConfig = (TextView) view.findViewById(R.id.tv_config);
        txtvSource = (TextView) view.findViewById(R.id.tv_source);
        messageCount = (TextView) view.findViewById(R.id.message_count);
        messageIcon = (LinearLayout) view.findViewById(R.id.message_icon);
        ll_brandresponse = (LinearLayout) view.findViewById(R.id.ll_brandresponse);


        // The brand/model box is shown here only when the device enables it;
        // brandModelResponseProcess shows it as well.
        if (selectedInfo.getEnableBrandModelBox()) {
            flDoYouKnow.setVisibility(View.VISIBLE);
        }

        // Admins view a user's device read-only. Chat, brand, model and the summary label that
        // reopens the editor are all disabled.
        if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {

            messageIcon.setEnabled(false);

            edtBrand.setEnabled(false);
            edtModelNumber.setEnabled(false);
            tvPowerhogDoKnowHide.setEnabled(false);
        }
    }

    /**
     * Wires scrolling, the see-all toggle, back handling and the brand/model search flow. The
     * fields from initView must already be bound.
     */
    private void initListeners() {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The threshold is 10 px: above it the chat icon fades out, below it the icon
                // fades back in. The isShown checks keep each fade from repeating on every scroll
                // event, and at exactly 10 nothing changes.
                int scrollY = scrollView.getScrollY();
                if (scrollY > 10 && messageIcon.isShown()) {

                    CommonUtil.fadeOutAnimation(messageIcon, mActivity);

                    // The count badge is only animated when there are notifications, because init
                    // hides it otherwise.
                    if (count > 0) {
                        CommonUtil.fadeOutAnimation(messageCount, mActivity);
                    }
                } else if (scrollY < 10 && !messageIcon.isShown()) {
                    CommonUtil.fadeInAnimation(messageIcon, mActivity);
                    if (count > 0) {
                        CommonUtil.fadeInAnimation(messageCount, mActivity);
                    }
                }
            }
        });

        llmainListSeeAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tag 1 means the list is collapsed, which is the state init sets; tag 0 means it
                // is expanded. Each tap shows or hides the queued views and flips the tag.
                int pos = (Integer) v.getTag();

                if (pos == 1) {
                    showViews();
                    tvSeeall.setText("hide");
                    v.setTag(0);
                } else {
                    hideViews();
                    tvSeeall.setText("see all");
                    tvSeeall.setVisibility(View.VISIBLE);

                    v.setTag(1);
                }

            }
        });

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The main sections are hidden only while a suggestion list is open. In that
                // state, back closes the list instead of leaving the screen.
                if (layoutAbove.getVisibility() == View.VISIBLE) {
                    mActivity.onBackPressed();

                } else {
                    flModelList.setVisibility(View.GONE);
                    flBrandList.setVisibility(View.GONE);
                    layoutBelow.setVisibility(View.VISIBLE);
                    layoutAbove.setVisibility(View.VISIBLE);

                    // With no brand chosen, the model field is shown but disabled with the
                    // inactive border; model lookups are filtered by brand.
                    if (edtBrand.getText().length() == 0) {
                        edtModelNumber.setEnabled(false);
                        edtModelNumber.setVisibility(View.VISIBLE);
                        edtModelNumber.setBackgroundResource(R.drawable.loginedittextborder);
                    }

                    // Clearing focus lets the focus listeners fire again on the next tap.
                    edtBrand.clearFocus();
                    edtModelNumber.clearFocus();
                }
            }
        });

        edtBrand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the brand field switches to a full-screen suggestion mode: the model
                // field and the main sections are hidden. An empty field gets the placeholder row,
                // which the item click listener ignores.
                if (hasFocus) {
                    edtModelNumber.setVisibility(View.GONE);
                    flModelList.setVisibility(View.GONE);
                    flBrandList.setVisibility(View.VISIBLE);
                    layoutBelow.setVisibility(View.GONE);
                    layoutAbove.setVisibility(View.GONE);
                    if (edtBrand.getText().length() == 0) {
                        setBrandList(new String[]{"Type for suggestions"}, "");
                    }
                }
            }
        });

        edtModelNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Same mode for the model field, but the brand field stays in place. An empty
                // field again shows the placeholder row.
                if (hasFocus) {
                    flBrandList.setVisibility(View.GONE);
                    flModelList.setVisibility(View.VISIBLE);
                    layoutBelow.setVisibility(View.GONE);
                    layoutAbove.setVisibility(View.GONE);
                    if (edtModelNumber.getText().length() == 0) {
                        setModelList(new String[]{"Type for suggestions"}, "");
                    }
                }
            }
        });


        edtBrand.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Next on the keyboard accepts the typed text as the brand. Returning false lets
                // the default editor action still run.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    clickOnBrandProcess(edtBrand.getText().toString());
                }
                return false;
            }
        });
        edtModelNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done accepts the typed model as it is, even when it does not appear among the
                // suggestions.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clickOnModelProcess(edtModelNumber.getText().toString());


                }
                return false;
            }
        });

        edtModelNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every keystroke sends a model lookup filtered by the current brand. Replies are
                // not matched to keystrokes, so the list shows whichever reply is handled last.
                if (s.length() > 0) {
                    getModelList("model", edtModelNumber.getText().toString().trim(), edtBrand.getText().toString().trim());
                } else {
                    setModelList(new String[]{"Type for suggestions"}, "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        edtBrand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Brand lookups pass "undefined" as the brand filter. Clearing the field restores
                // the placeholder row instead of sending a request.
                if (s.length() > 0) {
                    getBrandList("brand", edtBrand.getText().toString().trim(), "undefined");
                } else {
                    setBrandList(new String[]{"Type for suggestions"}, "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        tvPowerhogDoKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tvPowerhogDoKnowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the summary reopens the editor: the label hides, the box turns white,
                // the editor expands and both fields are prefilled from the device. The setText
                // calls fire the text watchers, so both suggestion lists are requested.
                tvPowerhogDoKnowHide.setVisibility(View.GONE);
                flDoYouKnow.setBackgroundColor(getResources().getColor(R.color.white_color));

                CommonUtil.expand(llModelList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                edtBrand.setText(selectedInfo.getBrand());
                edtModelNumber.setText(selectedInfo.getModel());
                edtModelNumber.setEnabled(true);
                edtModelNumber.setBackgroundResource(R.drawable.edittextborder_color);
            }
        });

        lv_modelproductlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Placeholder rows are ignored, so they can never be sent as a model.
                String selectedmodel = modelAdapter.getItemname(position);

                if (!("No suggestions".equals(selectedmodel) || "Type for suggestions".equals(selectedmodel))) {
                    clickOnModelProcess(selectedmodel);
                }

            }
        });
        lv_brandlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String selectedmodel = brandAdapter.getItemname(position);
                // The same placeholder filter keeps "No suggestions" and "Type for suggestions"
                // from being accepted as a brand.
                if (!("No suggestions".equals(selectedmodel) || "Type for suggestions".equals(selectedmodel))) {
                    clickOnBrandProcess(selectedmodel);
                }
            }
        });

    }


    /**
     * Accepts a model from a tap or from Done. It puts the model in the field and restores the
     * main layout. Only when both brand and model are non-empty does it send the update and turn
     * the editor back into its one-line summary.
     */
    private void clickOnModelProcess(String selectedmodel) {
        // setText fires the model watcher, so one more suggestion request goes out even though the
        // list is being closed.
        edtModelNumber.setText(selectedmodel);
        hideKeyboard();

        layoutAbove.setVisibility(View.VISIBLE);
        layoutBelow.setVisibility(View.VISIBLE);
        flModelList.setVisibility(View.GONE);
        flBrandList.setVisibility(View.GONE);

        if (edtModelNumber.getText().toString().length() > 0 && edtBrand.getText().toString().length() > 0) {
            handler.removeCallbacksAndMessages(null);
            updateNewDevice(String.valueOf(selectedInfo.getId()), edtBrand.getText().toString(), edtModelNumber.getText().toString());

            tvPowerhogDoKnowHide.setText(edtBrand.getText() + " " + edtModelNumber.getText());
            tvPowerhogDoKnowHide.setTypeface(robotoLight);
            collapse(llModelList);
            // Taking the editor out of viewToBeHide keeps see all and the next-question expansion
            // from reopening it.
            if (viewToBeHide.indexOf(llModelList) > -1) {
                viewToBeHide.remove(viewToBeHide.indexOf(llModelList));
            }
            CommonUtil.fadeInAnimation(tvPowerhogDoKnowHide, mActivity);
        }
    }


    /**
     * Accepts a brand and moves the user on to the model field. requestFocus triggers the model
     * focus listener, which opens the model list. A model already typed is looked up again under
     * the new brand.
     */
    private void clickOnBrandProcess(String selectedbrand) {

        // This setText also fires the brand watcher, and so a brand lookup.
        edtBrand.setText(selectedbrand);
        hideKeyboard();
        edtModelNumber.setVisibility(View.VISIBLE);
        edtModelNumber.requestFocus();
        if (edtModelNumber.getText().length() > 0) {
            getModelList("model", edtModelNumber.getText().toString().trim(), edtBrand.getText().toString().trim());
        }
        edtModelNumber.setBackgroundResource(R.drawable.edittextborder_color);
        edtModelNumber.setEnabled(true);


    }

    /**
     * Header image. It shows the front photo from the server, a local capture path, or the first
     * device picture.
     */
    private ImageView imgPreview;

    Typeface robotoRegular, robotoLight, robotoBold;

    /**
     * Fills the fields from selectedInfo, builds the tasks and questions, picks the header images
     * and wires the chat icon. It also seeds viewToBeHide, so hideViews must run after it.
     */
    private void init() {

        tvTitle.setText(selectedInfo.getName());

        constructData();


        addTaskLayout(selectedInfo.getTasks());
        // The removal list is empty on the first build, because nothing has been displayed yet.
        addFeatureTypeLayout(selectedInfo.getFeatures(), new ArrayList<Integer>());


        // A known brand and model shows the summary and collapses the editor. Otherwise the editor
        // is queued as unanswered, after any unanswered feature views already added.
        if (selectedInfo.getBrand() != null && selectedInfo.getModel() != null) {
            tvPowerhogDoKnowHide.setText(selectedInfo.getBrand() + " " + selectedInfo.getModel());
            tvPowerhogDoKnowHide.setVisibility(View.VISIBLE);
            collapse(llModelList);

        } else {
            viewToBeHide.add(llModelList);
        }

        // Starts the see-all toggle in its collapsed state (tag 1).
        llmainListSeeAll.setTag(1);
        tvSeeall.setText("see all");
        String url = null;
        // Scans type-5 (photo) features for the front and label pictures. url ends up holding the
        // front picture source, or null when no front picture has a value.
        for (final FeatureBean feature : selectedInfo.getFeatures()) {


            if (feature.getFeature().getFeatureType() == 5 && feature.getFeature().getName().equals("Front Pic") && feature.getValue() != null) {
                final String fronturl = Constants.IMAGE_URL + feature.getValue();
                // A local path stored after a capture takes precedence over the server copy, so a
                // fresh photo shows before the server has it.
                if (selectedInfo.getBitmap() == null) {
                    GlideUrl glideurl = new GlideUrl(fronturl,
                            new LazyHeaders.Builder()
                                    .addHeader("Authorization", userauth)
                                    .build());

                    // Admin sessions replace the header set with the admin token plus X-Run-As
                    // carrying the stored user id, so images are fetched on behalf of that user.
                    if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                        glideurl = new GlideUrl(fronturl,
                                new LazyHeaders.Builder()
                                        .addHeader("Authorization", CommonUtil.getStringPreference("admin_acsess_token", mActivity))
                                        .addHeader("X-Run-As", CommonUtil.getStringPreference("Uid", mActivity))
                                        .build());
                    }

                    url = fronturl;


                    Glide.with(mActivity).load(glideurl).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .skipMemoryCache(true).into(imgPreview);
                } else {
                    url = selectedInfo.getBitmap();
                    Glide.with(mActivity).load(selectedInfo.getBitmap()).placeholder(R.drawable.chargerplug).into(imgPreview);
                }

            } else if (feature.getFeature().getFeatureType() == 5 && feature.getFeature().getName().equals("Label Pic") && feature.getValue() != null) {
                // The secondary image is shown only when a label picture exists, either on the
                // server or as a local capture.
                ivPowerHogMoreSelectedItem.setVisibility(View.VISIBLE);
                if (selectedInfo.getBitmapLable() == null) {
                    final String labelurl = Constants.IMAGE_URL + feature.getValue();
                    GlideUrl glideurl = new GlideUrl(labelurl,
                            new LazyHeaders.Builder()
                                    .addHeader("Authorization", userauth)
                                    .build());

                    if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                        glideurl = new GlideUrl(labelurl,
                                new LazyHeaders.Builder()
                                        .addHeader("Authorization", CommonUtil.getStringPreference("admin_acsess_token", mActivity))
                                        .addHeader("X-Run-As", CommonUtil.getStringPreference("Uid", mActivity))
                                        .build());

                    }
                    Glide.with(mActivity).load(glideurl).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .skipMemoryCache(true).into(ivPowerHogMoreSelectedItem);
                } else {
                    Glide.with(mActivity).load(selectedInfo.getBitmapLable()).placeholder(R.drawable.chargerplug).into(ivPowerHogMoreSelectedItem);
                }
            }


        }

        // No front photo among the features. The code falls back to the first device picture,
        // which requires getPics to be non-empty, or to a local capture. A local label capture is
        // also shown if one exists.
        if (url == null) {

            if (selectedInfo.getBitmap() == null) {
                url = Constants.IMAGE_URL + selectedInfo.getPics().get(0);

                new ImageLoader(url, imgPreview, mActivity);
            } else {
                Glide.with(mActivity).load(selectedInfo.getBitmap()).placeholder(R.drawable.chargerplug).into(imgPreview);
            }

            if (selectedInfo.getBitmapLable() != null) {
                ivPowerHogMoreSelectedItem.setVisibility(View.VISIBLE);
                Glide.with(mActivity).load(selectedInfo.getBitmapLable()).placeholder(R.drawable.chargerplug).into(ivPowerHogMoreSelectedItem);
            }
        }

        // Badge count from preferences. Zero hides the badge, so the scroll listener does not
        // animate it.
        count = CommonUtil.getIntegerPreference("notificationCount", mActivity);
        if (count > 0) {
            messageCount.setText(String.valueOf(count));
        } else {
            messageCount.setVisibility(View.GONE);
        }

        // Kept in a final local for the click listener. It holds the front image source; without
        // one, it holds the first-picture URL when there is no local capture, and null otherwise.
        final String finalFrontImage = url;

        // Starting a chat stores a greeting with the device name highlighted, the front image and
        // the device id in the preference-backed chat list. It then swaps to ChatFragment.
        messageIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String htmlString = "You requested to chat about <font color='#F98A73'>" + selectedInfo.getName() + " </font> How can we help?";
                ChatMessage chatMessage = new ChatMessage(true, htmlString, finalFrontImage, getString(R.string.app_name), "deviceDetailView", System.currentTimeMillis(), ChatMessage.Status.RECEIVED, selectedInfo.getId());
                CommonUtil.addChatObjectToPreferences("chatList", chatMessage, mActivity);
                CommonUtil.switchFragment(mActivity, new ChatFragment(), R.id.fragment_containerscreen, "ChatFragment");
            }
        });

    }

    /**
     * Hides every queued unanswered view except the first, so one open question is offered at a
     * time. Views that are not queued keep whatever visibility they have.
     */
    private void hideViews() {
        boolean firstView = true;
        for (View view : viewToBeHide) {
            if (firstView) {
                firstView = false;
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reveals every queued unanswered view for see all. Answered views are not in the list and
     * stay as they are.
     */
    private void showViews() {
        for (View view : viewToBeHide) {
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Writes the minimum, typical (with a W suffix) and maximum idle watts and the certainty
     * percentage to the header. When certainty reaches 100, the seek bar switches to the dashed
     * drawable, and a positive pldbProductId also fetches the matched product summary. It runs
     * again after every device refresh.
     */
    public void constructData() {
        tv_idlewMin.setText(String.valueOf(selectedInfo.getIdlewMin()));
        tv_idlewTyp.setText(String.valueOf(selectedInfo.getIdlewTyp()) + "W");
        tv_idlewMax.setText(String.valueOf(selectedInfo.getIdlewMax()));
        tv_certainly.setText(selectedInfo.getCertainty() + "% certainty");

        if (selectedInfo.getCertainty() >= 100) {
            if (selectedInfo.getPldbProductId() > 0) {

                processServerData(selectedInfo.getPldbProductId());
            }
            sbPowerHogWatts.setProgressDrawable((getResources().getDrawable(R.drawable.dashedline)));
        }


    }


    /**
     * Rebuilds the task list from scratch. Only tasks whose more-info URL is longer than one
     * character get a row. A savings value of zero marks a measuring task that opens
     * SelfMeasureFragment with the device. Any other value shows the yearly savings and opens the
     * URL in NavigateWebsite.
     */
    private void addTaskLayout(List<Task> tasks) {

        // Clearing first makes it possible to call this again after every refresh without
        // duplicate rows.
        taskLayout.removeAllViews();
        if (tasks != null) {
            final LayoutInflater inflater = mActivity.getLayoutInflater();

            for (final Task task : tasks) {
                final String url = task.getMoreInfoUrl();
                if (url != null && url.length() > 1) {

                    View view = inflater.inflate(R.layout.task_layout, taskLayout, false);
                    TextView taskText = (TextView) view.findViewById(R.id.task_prompt);
                    taskText.setTypeface(robotoLight);
                    TextView questionText = (TextView) view.findViewById(R.id.txtvSave);

                    ImageView nextIcon = (ImageView) view.findViewById(R.id.more_info);

                    if (task.getSavings() == 0) {
                        questionText.setText(task.getName());


                        nextIcon.setVisibility(View.VISIBLE);
                        nextIcon.setImageResource(R.drawable.measure_icon_white);
                        // Multiply blending tints the white icon with the app tint color.
                        nextIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.tintcolor), PorterDuff.Mode.MULTIPLY);

                    } else {
                        if (task.getMoreInfoUrl() != null) {
                            nextIcon.setVisibility(View.VISIBLE);
                        }
                        questionText.setText("Save $" + task.getSavings() + "/yr");
                    }
                    taskText.setText(task.getPrompt());

                    questionText.setTypeface(robotoBold);

                    // Admins get rows without click handlers, so tasks cannot be started from an
                    // admin session.
                    if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (task.getSavings() == 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("selectedItem", selectedInfo);
                                    Fragment screen = new SelfMeasureFragment();
                                    screen.setArguments(bundle);
                                    CommonUtil.switchFragment(mActivity, screen, R.id.fragment_containerscreen, "SelfMeasureFragment");
                                } else {
                                    Intent intent = new Intent(mActivity, NavigateWebsite.class);
                                    intent.putExtra("loadurl", "" + url);

                                    // URLs containing "unplug" are opened without the urlLoad
                                    // flag; every other URL sets it to true.
                                    if (!url.contains("unplug")) {
                                        intent.putExtra("urlLoad", true);
                                    }
                                    startActivity(intent);

                                }
                            }
                        });
                    }
                    taskLayout.addView(view);
                    CommonUtil.fadeInAnimation(view, mActivity);
                }
            }
        }


    }

    /**
     * First removes the views whose feature ids are in unlinkedFeatures, found by their
     * "feature<id>" tag in any of the three containers. Then it inflates a view per feature: type
     * 3 is yes/no, type 4 is multiple choice from the range text, type 5 is a photo prompt. Every
     * feature id goes into displayedFeatures, including types that get no view, and unanswered
     * views join viewToBeHide.
     */
    private void addFeatureTypeLayout(final List<FeatureBean> features, ArrayList<Integer> unlinkedFeatures) {
        final LayoutInflater inflater = mActivity.getLayoutInflater();

        for (final Integer featureId : unlinkedFeatures) {

            // The containers are searched in turn; the first match is removed and the search for
            // that id stops there.
            View view = featureType3Layout.findViewWithTag("feature" + featureId);
            if (view != null) {
                featureType3Layout.removeView(view);
                continue;
            }

            view = featureType4Layout.findViewWithTag("feature" + featureId);
            if (view != null) {
                featureType4Layout.removeView(view);
                continue;
            }

            view = featureType5Layout.findViewWithTag("feature" + featureId);
            if (view != null) {
                featureType5Layout.removeView(view);
            }

        }

        // A null or empty list only runs the removal step above.
        if (features != null && features.size() > 0) {
            for (final FeatureBean feature : features) {
                displayedFeatures.add(feature.getFeature().getId());
                if (feature.getFeature().getFeatureType() == 3) {

                    // Yes/no question. The tag lets a later refresh find and remove this view by
                    // feature id.
                    final View view = inflater.inflate(R.layout.question_layout, featureType3Layout, false);
                    view.setTag("feature" + feature.getFeature().getId());
                    final RadioGroup rgGroup = (RadioGroup) view.findViewById(R.id.rg_deviceAnswers);
                    final TextView tv_deviceAnswers = (TextView) view.findViewById(R.id.tv_deviceChooseAnswerHide);
                    final LinearLayout linearAnswers = (LinearLayout) view.findViewById(R.id.ll_deviceChooseAnswer);
                    final TextView tv_deviceQuestion = (TextView) view.findViewById(R.id.tv_deviceChooseAnswer);
                    final ImageButton questionDesc = (ImageButton) view.findViewById(R.id.question_desc);
                    final TextView descText = (TextView) view.findViewById(R.id.description);
                    final LinearLayout descLayout = (LinearLayout) view.findViewById(R.id.description_layout);
                    // Without a description the info button is hidden. With one, the button
                    // toggles the description panel.
                    if (feature.getFeature().getDescr() != null && feature.getFeature().getDescr().length() != 0) {
                        descText.setText(feature.getFeature().getDescr());
                    } else {
                        questionDesc.setVisibility(View.GONE);
                    }

                    questionDesc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (descLayout.isShown()) {
                                descLayout.setVisibility(View.GONE);
                            } else {
                                descLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    tv_deviceQuestion.setText(feature.getFeature().getQuestion());

                    // Two buttons whose view ids carry the answer: yes is id 1 and no is id 0. The
                    // listener maps checked id 0 to "0" and any other id to "1".
                    for (int j = 0; j < 2; j++) {
                        RadioButton rb = new RadioButton(getActivity());
                        if (j == 0) {
                            rb.setText("yes");
                            rb.setId(1);
                        } else {
                            rb.setText("no");
                            rb.setId(0);
                        }

                        // Top-aligned text with padding applies only on API 17 and later; older
                        // versions keep the default alignment.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            rb.setGravity(Gravity.TOP);
                            rb.setPadding((int) getResources().getDimension(R.dimen.margin_8dp), (int) getResources().getDimension(R.dimen.margin_5dp), 0, 0);
                        }

                        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));

                        // Clicking a button collapses the choices even when the same answer is
                        // tapped again, which does not fire the checked-change listener.
                        if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {

                            rb.setOnClickListener(new RadioButton.OnClickListener() {


                                public void onClick(View view) {
                                    CommonUtil.fadeInAnimation(tv_deviceAnswers, mActivity);
                                    collapse(linearAnswers);

                                }
                            });
                        } else {
                            rb.setEnabled(false);
                        }

                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.topMargin = (int) getResources().getDimension(R.dimen.margin_8dp);
                        params.rightMargin = (int) getResources().getDimension(R.dimen.margin_8dp);
                        rgGroup.addView(rb, params);
                    }

                    // The saved answer is restored before the change listener is attached below,
                    // so restoring does not send an update. The values "0" and "1" (any case) show
                    // "not <name>" or "<name>". Any other value, or null, leaves the question
                    // unanswered and queued.
                    if (feature.getValue() != null) {


                        if (feature.getValue().equalsIgnoreCase("0")) {
                            tv_deviceAnswers.setText("not " + feature.getFeature().getName().toLowerCase());
                            rgGroup.check(0);
                            CommonUtil.fadeInAnimation(tv_deviceAnswers, mActivity);
                            collapse(linearAnswers);
                        } else if (feature.getValue().equalsIgnoreCase("1")) {
                            tv_deviceAnswers.setText(feature.getFeature().getName().toLowerCase());
                            rgGroup.check(1);
                            CommonUtil.fadeInAnimation(tv_deviceAnswers, mActivity);
                            collapse(linearAnswers);
                        } else {
                            viewToBeHide.add(view);
                        }


                    } else {
                        viewToBeHide.add(view);
                    }


                    if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Acts only on a real selection; a cleared group reports -1.
                                if (rgGroup.getCheckedRadioButtonId() != -1) {
                                    tv_deviceAnswers.setText(feature.getFeature().getName().toLowerCase());
                                    String value = "1";
                                    // Example: for a feature named Timer, no (id 0) sends "0" and
                                    // shows "not timer", while yes sends "1" and shows "timer".
                                    if (checkedId == 0) {
                                        value = "0";
                                        tv_deviceAnswers.setText("not " + feature.getFeature().getName().toLowerCase());
                                    }

                                    if (viewToBeHide.indexOf(view) > -1) {
                                        viewToBeHide.remove(viewToBeHide.indexOf(view));
                                    }

                                    // The local FeatureBean is updated first, so the in-memory
                                    // device already holds the answer before the server replies.
                                    feature.setValue(value);
                                    String user_auth = "";

                                    if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                                        user_auth = CommonUtil.getStringPreference("adminLogin", mActivity);
                                    } else {
                                        user_auth = CommonUtil.getStringPreference("Userauth", mActivity);
                                    }

                                    // Sends the answer with count 0 and no file part. A successful
                                    // reply triggers updateDeviceIdleLoad, which can add or remove
                                    // questions.
                                    updateDeviceFeature(feature.getFeature().getId(), 0, String.valueOf(selectedInfo.getId()), user_auth, null, value);

                                    CommonUtil.fadeInAnimation(tv_deviceAnswers, mActivity);
                                    collapse(linearAnswers);

                                    // Leads the user on: the next queued view is expanded and
                                    // scrolled to. With none left, the see-all row is hidden.
                                    if (viewToBeHide.size() > 0) {
                                        CommonUtil.expandWithScroll(viewToBeHide.get(0), scrollView);

                                    } else {
                                        llmainListSeeAll.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });


                    } else {
                        rgGroup.setEnabled(false);
                    }
                    // Tapping the answer summary reopens the choices so the answer can be changed.
                    tv_deviceAnswers.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.expand(linearAnswers, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            CommonUtil.fadeOutAnimation(tv_deviceAnswers, mActivity);
                        }
                    });
                    // Each inflated row gets the base font, then the question text gets the
                    // regular typeface.
                    FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
                    fontChanger.replaceFonts((ViewGroup) view);
                    tv_deviceQuestion.setTypeface(robotoRegular);
                    featureType3Layout.addView(view);
                } else if (feature.getFeature().getFeatureType() == 4) {
                    // Multiple-choice question built from the feature's range text.
                    final View view = inflater.inflate(R.layout.question_layout, featureType4Layout, false);
                    view.setTag("feature" + feature.getFeature().getId());
                    final RadioGroup rgGroup = (RadioGroup) view.findViewById(R.id.rg_deviceAnswers);
                    final TextView tv_deviceAnswers = (TextView) view.findViewById(R.id.tv_deviceChooseAnswerHide);
                    final LinearLayout linearAnswers = (LinearLayout) view.findViewById(R.id.ll_deviceChooseAnswer);
                    final TextView tv_deviceQuestion = (TextView) view.findViewById(R.id.tv_deviceChooseAnswer);
                    final ImageButton questionDesc = (ImageButton) view.findViewById(R.id.question_desc);
                    final TextView descText = (TextView) view.findViewById(R.id.description);
                    final LinearLayout descLayout = (LinearLayout) view.findViewById(R.id.description_layout);
                    if (feature.getFeature().getDescr() != null && feature.getFeature().getDescr().length() != 0) {
                        descText.setText(feature.getFeature().getDescr());
                    } else {
                        questionDesc.setVisibility(View.GONE);
                    }

                    questionDesc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (descLayout.isShown()) {
                                descLayout.setVisibility(View.GONE);
                            } else {
                                descLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    tv_deviceQuestion.setText(feature.getFeature().getQuestion());

                    // The range holds one option per line as key:label, and only the label is
                    // shown. Button ids are 1-based positions: for "a:Low\nb:High", Low gets id 1
                    // and High gets id 2. Every line must contain a colon for arr[1] to exist.
                    String range[] = feature.getFeature().getRange().split("\n");
                    for (int j = 0; j < range.length; j++) {
                        RadioButton rb = new RadioButton(mActivity);
                        String arr[] = range[j].split(":");
                        rb.setText(arr[1]);
                        rb.setId(j + 1);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            rb.setGravity(Gravity.TOP);
                            rb.setPadding((int) getResources().getDimension(R.dimen.margin_8dp), (int) getResources().getDimension(R.dimen.margin_5dp), 0, 0);
                        }

                        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));

                        if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                            rb.setOnClickListener(new RadioButton.OnClickListener() {


                                public void onClick(View view) {
                                    CommonUtil.fadeInAnimation(tv_deviceAnswers, mActivity);
                                    collapse(linearAnswers);
                                }
                            });
                        } else {

                            rb.setEnabled(false);
                        }
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.topMargin = (int) getResources().getDimension(R.dimen.margin_8dp);
                        params.rightMargin = (int) getResources().getDimension(R.dimen.margin_8dp);
                        rgGroup.addView(rb, params);
                    }

                    // The saved value is the 1-based option position: "2" checks id 2 and shows
                    // the label from range[1]. It must parse as an integer from 1 to the number of
                    // lines. As with yes/no, this runs before the change listener is attached, so
                    // no update is sent.
                    if (feature.getValue() != null) {
                        rgGroup.check(Integer.parseInt(feature.getValue()));
                        String arr1[] = range[Integer.parseInt(feature.getValue()) - 1].split(":");
                        tv_deviceAnswers.setText(arr1[1]);
                        CommonUtil.fadeInAnimation(tv_deviceAnswers, mActivity);
                        collapse(linearAnswers);
                    } else {
                        viewToBeHide.add(view);
                    }

                    if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if (rgGroup.getCheckedRadioButtonId() != -1) {

                                    // The checked id is also the value sent, so the stored answer
                                    // is the option position and not its key.
                                    RadioButton checkedButton = (RadioButton) view.findViewById(checkedId);
                                    String value = String.valueOf(checkedId);

                                    if (viewToBeHide.indexOf(view) > -1) {
                                        viewToBeHide.remove(viewToBeHide.indexOf(view));
                                    }

                                    feature.setValue(value);

                                    String user_auth = "";
                                    if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                                        user_auth = CommonUtil.getStringPreference("adminLogin", mActivity);
                                    } else {
                                        user_auth = CommonUtil.getStringPreference("Userauth", mActivity);
                                    }
                                    updateDeviceFeature(feature.getFeature().getId(), 0, String.valueOf(selectedInfo.getId()), user_auth, null, value);
                                    tv_deviceAnswers.setText(checkedButton.getText().toString());
                                    CommonUtil.fadeInAnimation(tv_deviceAnswers, mActivity);
                                    collapse(linearAnswers);
                                    if (viewToBeHide.size() > 0) {
                                        CommonUtil.expandWithScroll(viewToBeHide.get(0), scrollView);

                                    } else {
                                        llmainListSeeAll.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    } else {
                        rgGroup.setEnabled(false);

                    }

                    tv_deviceAnswers.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            CommonUtil.expand(linearAnswers, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            CommonUtil.fadeOutAnimation(tv_deviceAnswers, mActivity);
                        }
                    });

                    FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
                    fontChanger.replaceFonts((ViewGroup) view);
                    tv_deviceQuestion.setTypeface(robotoRegular);
                    featureType4Layout.addView(view);


                } else if (feature.getFeature().getFeatureType() == 5) {
                    // Photo prompt. The text view is tagged with the feature id, which becomes the
                    // upload path segment. The container is tagged with the feature name, which
                    // picks the target image and the camera prompt.
                    final View view = inflater.inflate(R.layout.camera_layout, featureType5Layout, false);
                    FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
                    fontChanger.replaceFonts((ViewGroup) view);
                    view.setTag("feature" + feature.getFeature().getId());
                    final LinearLayout pictureTakenLayout = (LinearLayout) view.findViewById(R.id.take_picture_container);
                    final TextView pictureTakenText = (TextView) view.findViewById(R.id.camera_text);
                    final TextView cameraText = (TextView) view.findViewById(R.id.take_picture_text);
                    final String name = feature.getFeature().getName();
                    pictureTakenText.setTag(feature.getFeature().getId());
                    pictureTakenLayout.setTag(name);


                    // Only the two known names get a fixed label; any other name keeps the
                    // layout's text.
                    if (name != null && name.equals("Front Pic")) {
                        pictureTakenText.setText("pic: front view of device");

                    } else if (name != null && name.equals("Label Pic")) {
                        pictureTakenText.setText("pic: label or manual for device");

                    }


                    cameraText.setText(feature.getFeature().getQuestion());

                    // A stored value means a photo exists, so the prompt collapses to its label.
                    if (feature.getValue() != null) {
                        CommonUtil.fadeInAnimation(pictureTakenText, mActivity);
                        collapse(pictureTakenLayout);
                    } else {
                        viewToBeHide.add(view);
                    }


                    if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {


                        pictureTakenLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The tapped row is stored in fields because the result comes back
                                // later through permission and activity callbacks that carry no
                                // reference to it. captureImage and previewCapturedImage read
                                // these fields.
                                PowerHogDetailFragments.this.pictureTakenLayout = pictureTakenLayout;
                                PowerHogDetailFragments.this.pictureTakenText = pictureTakenText;
                                PowerHogDetailFragments.this.captureView = view;

                                PowerHogDetailFragments.this.requestPermission();
                            }
                        });
                    }

                    if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                        // Tapping the label reopens the prompt so a new photo can be taken.
                        pictureTakenText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtil.fadeOutAnimation(pictureTakenText, mActivity);
                                CommonUtil.expand(pictureTakenLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                        });
                    }
                    featureType5Layout.addView(view);
                }
            }
        }
        // With no unanswered views at all, the see-all row is hidden from the start.
        if (viewToBeHide.size() == 0) {
            llmainListSeeAll.setVisibility(View.GONE);
        }

    }

    /**
     * Step one of the capture flow. If the camera permission is missing, it is requested with code
     * 100 in both branches of the rationale check. Otherwise the flow moves straight on to the
     * storage check.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        camerapermissioncode);
            } else {

                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        camerapermissioncode);
            }
        } else {
            request_Permission_read();
        }

    }

    /**
     * Step two. If read-storage permission is missing, it is requested with code 150. Otherwise
     * the camera opens.
     */
    public void request_Permission_read() {
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissioncode_read);
            } else {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissioncode_read);
            }
        } else {
            camera_process();
        }
    }

    /**
     * Below API M, permissions are granted at install, so the shared flags are set to true before
     * the camera opens.
     */
    public void camera_process() {
        if (currentapiVersion < Build.VERSION_CODES.M) {
            Constants.bPermissonCamara = true;
            Constants.bPermissonReadEX = true;
            Constants.bPermissonWritteEx = true;
        }
        captureImage();
    }


    /**
     * Decides by re-checking the current state of the first requested permission rather than
     * reading grantResults. On a grant, code 100 continues to the storage step and 150 opens the
     * camera, so a user granting both passes through here twice. Each grant or denial shows a
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        CommonUtil.log(TAG, " permission called " + requestCode);

        if (ActivityCompat.checkSelfPermission(mActivity, permissions[0]) == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                case 100:

                    request_Permission_read();
                    break;
                case 150:

                    camera_process();

                    break;

            }
            Toast.makeText(mActivity, "Permission granted", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(mActivity, "Permission denied", Toast.LENGTH_SHORT).show();

        }

    }

    //Capture image
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 here is the camera activity started by captureImage. RESULT_OK carries
        // the photo path in the "path" extra, and result code 102 carries a file path in
        // "pickImgPath". Both paths go to previewCapturedImage.
        super.onActivityResult(requestCode, resultCode, data);

        // if the result is capturing Image


        if (requestCode == 100) {

            // On success the extras bundle must be present, because the path is read from it
            // directly.
            if (resultCode == Activity.RESULT_OK) {

                Bundle extras = data.getExtras();
                previewCapturedImage(String.valueOf(extras.get("path")), 1);

            } else if (resultCode == 102) {
                // image picked from the gallery
                String imagePath = data.getStringExtra("pickImgPath");

                if (imagePath != null) {
                    previewCapturedImage(imagePath, 1);
                } else {
                    Toast.makeText(mActivity.getApplicationContext(), "Sorry! Failed to pick an image", Toast.LENGTH_SHORT).show();
                }


            } else if (resultCode == Activity.RESULT_CANCELED) {


                // user cancelled Image capture
                Toast.makeText(mActivity.getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();

            } else {
                // failed to capture image
                Toast.makeText(mActivity.getApplicationContext(), "Sorry! Failed to capture an image", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /*
     * Display Image from Path on successful camera or picture pick Activity
     */
    public void previewCapturedImage(String path, int reuqesttype) {

        // Relies on pictureTakenLayout, pictureTakenText and captureView from the last photo-row
        // tap. The row's name tag picks the header or the label image. The local path is stored on
        // the device so init prefers it later, and the device is written back into DataStore at
        // its index.
        if (path != null) {

            try {

                if (pictureTakenLayout.getTag().toString().equalsIgnoreCase("Front Pic")) {
                    Glide.with(mActivity).load(path).placeholder(R.drawable.chargerplug).into(imgPreview);
                    selectedInfo.setBitmap(path);


                } else if (pictureTakenLayout.getTag().toString().equalsIgnoreCase("Label Pic")) {
                    Glide.with(mActivity).load(path).placeholder(R.drawable.chargerplug).into(ivPowerHogMoreSelectedItem);

                    selectedInfo.setBitmapLable(path);
                }

                // Replaces the shared list entry at the index that equals finds for this device.
                DataStore.rightSelectedList.set(DataStore.rightSelectedList.indexOf(selectedInfo), selectedInfo);
                if (viewToBeHide.indexOf(captureView) > -1) {
                    viewToBeHide.remove(viewToBeHide.indexOf(captureView));
                }

                // The feature id tag becomes the upload path segment. The upload starts after the
                // preview is already showing.
                uploadImage(pictureTakenText.getTag() + "", path);

                CommonUtil.fadeInAnimation(pictureTakenText, mActivity);
                collapse(pictureTakenLayout);

                // Same follow-up as an answered question: expand the next queued view, or hide see
                // all when none are left.
                if (viewToBeHide.size() > 0) {
                    CommonUtil.expandWithScroll(viewToBeHide.get(0), scrollView);
                } else {
                    llmainListSeeAll.setVisibility(View.GONE);
                }
            } catch (OutOfMemoryError | Exception e) {
                // Any failure, including running out of memory while loading, is only logged with
                // the request type, and the remaining steps in the try block are skipped.
                Log.e("OutOfMemory Thrown", String.valueOf(reuqesttype));
            }


        }
    }

    /**
     * Opens the custom camera with a prompt chosen by the tapped row's name tag. The two string
     * resources are formatted with the device name; any other tag keeps "Take a Picture". The
     * result arrives in onActivityResult with code 100.
     */
    public void captureImage() {
        String cameraText = "Take a Picture";
        if (pictureTakenLayout.getTag().toString().equalsIgnoreCase("Front Pic")) {
            cameraText = String.format(getString(R.string.camera_text1), selectedInfo.getName());
        } else if (pictureTakenLayout.getTag().toString().equalsIgnoreCase("Label Pic")) {
            cameraText = String.format(getString(R.string.camera_text2), selectedInfo.getName());
        }

        Intent intent = new Intent(mActivity, Custom_CameraActivity.class);
        intent.putExtra("deviceName", selectedInfo.getName());
        intent.putExtra("cameraText", cameraText);
        startActivityForResult(intent, 100);
    }

    public Uri getOutputMediaFileUri(int type) {

        // From API N, file Uris cannot be handed to other apps, so a FileProvider content Uri is
        // built with the authority "<package>.provider". That authority must match a provider
        // declared for the app. Older versions use a plain file Uri.
        if (currentapiVersion >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(mActivity,
                    mActivity.getApplicationContext().getPackageName() + ".provider", getOutputMediaFile(type));
        } else {
            return Uri.fromFile(getOutputMediaFile(type));
        }

    }

    /*
     * returning image file
     */
    private File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "DrPower");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the directory cannot be created, the method returns null, and callers receive
            // that as the file.
            if (!mediaStorageDir.mkdirs()) {
                CommonUtil.log("DrPower", "Oops! Failed create DrPower"
                        + "directory");
                return null;
            }
        }

        // Asks the media scanner to scan the pictures folder.
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Get the file's content URI from its file path
        Uri contentUri = Uri.fromFile(mediaStorageDir);
        mediaScanIntent.setData(contentUri);
        mActivity.sendBroadcast(mediaScanIntent);

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // Only type 1 produces a file; any other type returns null. Names follow
        // IMG_<yyyyMMdd_HHmmss>.jpg in the default time zone, so two captures in the same second
        // get the same name.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }


    /**
     * Uploads the file to BASE_URL + "ident-q/<deviceId>/<featureId>/0"; for example, device 42
     * and feature 7 give "ident-q/42/7/0". A missing file is only logged. A reply that parses as
     * JSON goes to processImageApiResponse; null or unparsable replies are dropped.
     */
    public void uploadImage(String featureId, String imagePath) {
        String imageUploadUrl = "ident-q/" + selectedInfo.getId() + "/" + featureId + "/0";

        File file = new File(imagePath);

        // The device id is captured in a final local, so the callback uses the id from upload time
        // even if selectedInfo is replaced in the meantime.
        final String deviceIdText = String.valueOf(selectedInfo.getId());

        if (file.exists()) {

            new ImageUploader(file, file.getName(), userauth) {

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        try {
                            JSONObject jOBJImageResponse = new JSONObject(result);

                            processImageApiResponse(jOBJImageResponse, deviceIdText);

                        } catch (JSONException jOBJE) {
                            jOBJE.printStackTrace();
                        }
                    }
                }
            }.execute(Constants.BASE_URL + imageUploadUrl);
        } else {
            CommonUtil.log(TAG, imagePath + " Image File not found.");
        }
    }

    /**
     * Copies the progress percentages from the reply into DataStore, then asks the host activity
     * to fetch the device again. The host is cast to the launcher activity type, so it must be
     * that class. A missing "progress" object skips both steps.
     */
    public void processImageApiResponse(JSONObject jOBJ, String deviceId) {
        try {
            JSONObject jOBJProgress = jOBJ.getJSONObject("progress");
            DataStore.setPercentEstimated(jOBJProgress.getInt("percentEstimated"));
            DataStore.setPercentIdentified(jOBJProgress.getInt("percentIdentified"));
            if (mActivity != null) {
                ((DrPowerLauncher) mActivity).getDeviceById(deviceId);
            }

        } catch (JSONException jOBJE) {
            jOBJE.printStackTrace();
        }
    }

    /**
     * Maps the JSON text onto Device with Jackson. A mapping or IO error is printed and null is
     * returned, so callers must cope with a null device.
     */
    private Device parseDeviceDetail(JSONObject jOBJ) {
        Device device = null;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            device = objectMapper.readValue(jOBJ.toString(), new TypeReference<Device>() {
            });
        } catch (IOException IOE) {
            IOE.printStackTrace();
        }

        return device;
    }


    /**
     * Sends one feature answer. The value is encoded with Base64.DEFAULT, which appends a line
     * break: "1" goes out as "MQ==" followed by a newline. deviceId must be numeric; otherwise
     * parseInt throws and the outer catch ends the call without sending anything.
     */
    public void updateDeviceFeature(int featureId, int count, String deviceId, String authToken, MultipartBody.Part upload, String value) {
        try {

            String base64string = Base64.encodeToString(value.getBytes("UTF-8"), Base64.DEFAULT);

            int deviceNumber = Integer.parseInt(deviceId);

            apiInterface.updateDeviceFeatures(deviceNumber, featureId, count, authToken, upload, base64string).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseText = response.body().string();

                            // The device refresh starts before the reply is parsed, so it runs
                            // even when the reply lacks the progress object.
                            updateDeviceIdleLoad(String.valueOf(selectedInfo.getId()));
                            JSONObject jsonObject = new JSONObject(responseText);
                            JSONObject jOBJProgress = jsonObject.getJSONObject("progress");

                            DataStore.setPercentEstimated(jOBJProgress.getInt("percentEstimated"));
                            DataStore.setPercentIdentified(jOBJProgress.getInt("percentIdentified"));
                        } else {
                            // The server's error text is shown to the user as a toast.
                            String responseText = response.errorBody().string().trim();
                            CommonUtil.showToastMessage(mActivity, responseText);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, " setrightswipeapi Error >> " + e.getMessage());
                    }
                }


                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "autome onResponse: " + call.toString() + "   " +
                            t.getLocalizedMessage() + "   " + t.getMessage());
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the device again after an answer and reconciles the screen. The header numbers, the
     * question views and the task list are rebuilt from the new data.
     */
    public void updateDeviceIdleLoad(String deviceId) {
        try {
            String authToken;

            if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                authToken = CommonUtil.getStringPreference("admin_acsess_token", mActivity);
            } else {
                authToken = CommonUtil.getStringPreference("Userauth", mActivity);
            }

            apiInterface.get_device("application/json", authToken, deviceId).enqueue(new Callback<okhttp3.ResponseBody>() {
                @Override
                public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseText = response.body().string();

                            JSONObject jsonObject = new JSONObject(responseText);
                            selectedInfo = parseDeviceDetail(jsonObject);
                            // Written back into DataStore at the index that equals finds.
                            DataStore.rightSelectedList.set(DataStore.rightSelectedList.indexOf(selectedInfo), selectedInfo);
                            constructData();
                            List<FeatureBean> activeFeatures = new ArrayList<FeatureBean>();
                            List<Integer> newFeatures = new ArrayList<Integer>();
                            // Splits the refreshed features. Ids not yet displayed go to
                            // activeFeatures and get new views; ids already displayed are
                            // collected in newFeatures. For displayed [1,2,3] and server ids
                            // [2,3,4], activeFeatures is [4] and newFeatures is [2,3].
                            for (final FeatureBean feature : selectedInfo.getFeatures()) {
                                if (displayedFeatures.indexOf(feature.getFeature().getId()) == -1) {
                                    activeFeatures.add(feature);
                                } else {
                                    newFeatures.add(feature.getFeature().getId());
                                }
                            }
                            // In the example above, displayed minus still-present gives [1]. The
                            // view tagged feature1 is removed, and displayedFeatures becomes [2,3]
                            // before addFeatureTypeLayout appends 4.
                            ArrayList<Integer> removeFeatures = new ArrayList<Integer>();
                            removeFeatures.addAll(displayedFeatures);
                            removeFeatures.removeAll(newFeatures);

                            //Removing missing features from displayed features list hence saving them from removal again
                            displayedFeatures.removeAll(removeFeatures);

                            // Views for features that remain are left untouched, so answers
                            // already on screen are not redrawn.
                            addFeatureTypeLayout(activeFeatures, removeFeatures);

                            addTaskLayout(selectedInfo.getTasks());


                        } else {
                            String responseText = response.errorBody().string().trim();
                            CommonUtil.showToastMessage(mActivity, responseText);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, " setrightswipeapi Error >> " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                    Log.d(TAG, "autome onResponse: " + call.toString() + "   " +
                            t.getLocalizedMessage() + "   " + t.getMessage());

                }
            });
        } catch (Exception e) {
        }
    }


    // For Collapse Layout

    public void collapse(final View v) {
        // Starts from the current measured height and shrinks the height linearly, then sets the
        // view GONE at the end. The layout params keep the last reduced height.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden instead of being given a height of zero.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration is the current height param plus 1000 ms: a height of 200 gives 1200 ms,
        // and WRAP_CONTENT (-2) gives 998 ms.
        a.setDuration(v.getLayoutParams().height + 1000);
        v.startAnimation(a);
    }


    //getBrandList
    public void getBrandList(String type, String query, String brand) {
        // Asks the suggestion endpoint for entries of the given type that match the query,
        // filtered by brand. The reply is a JSON array of objects whose "v" strings become the
        // list, with the query shown in bold. An empty array shows the single row "No
        // suggestions"; a blank reply leaves the list unchanged.
        try {

            String authToken = "";
            if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                authToken = CommonUtil.getStringPreference("admin_acsess_token", mActivity);
            } else {
                authToken = CommonUtil.getStringPreference("Userauth", mActivity);
            }

            apiInterface.getbrandlist(type, query, brand, "application/json", authToken).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String jsonResponse = response.body().string().trim();

                            if (CommonUtil.isHavingValue(jsonResponse)) {
                                JSONArray jsonArray = new JSONArray(jsonResponse);

                                if (jsonArray.length() > 0) {
                                    String arr[] = new String[jsonArray.length()];

                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(j);

                                        arr[j] = jsonObject.getString("v");
                                    }

                                    setBrandList(arr, query);
                                } else {
                                    setBrandList(new String[]{"No suggestions"}, "");
                                }
                            }


                        } else {
                            String jsonResponse = response.errorBody().string().trim();
                            CommonUtil.showToastMessage(mActivity, jsonResponse);
                        }
                    } catch (Exception e) {
                        CommonUtil.log(TAG, " setrightswipeapi Error >> " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failures show a dialog. A message containing ".com" is cut at its
                    // first period, so only the text before it is shown.
                    if (t.getMessage() == null || !t.getMessage().contains(".com")) {
                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    } else {
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "setSignin: " + e.getLocalizedMessage());
        }
    }


    //getModelList
    public void getModelList(String type, String q_prameter, String brand) {
        try {

            String auth_token;
            if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                auth_token = CommonUtil.getStringPreference("admin_acsess_token", mActivity);
            } else {
                auth_token = CommonUtil.getStringPreference("Userauth", mActivity);
            }

            // Same endpoint as getBrandList; the type argument and the brand filter select model
            // suggestions.
            apiInterface.getbrandlist(type, q_prameter, brand, "application/json", auth_token).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            String jsonResponse = response.body().string().trim();
                            if (CommonUtil.isHavingValue(jsonResponse)) {
                                JSONArray jsonArray = new JSONArray(jsonResponse);

                                if (jsonArray.length() > 0) {
                                    String arr[] = new String[jsonArray.length()];

                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                                        arr[j] = jsonObject.getString("v");
                                    }


                                    // The query passed here is shown in bold in the matching rows.
                                    setModelList(arr, q_prameter);
                                } else {
                                    setModelList(new String[]{"No suggestions"}, "");
                                }
                            }

                        } else {
                            String jsonResponse = response.errorBody().string().trim();
                            CommonUtil.showToastMessage(mActivity, jsonResponse);
                        }
                    } catch (Exception e) {
                        CommonUtil.log(TAG, " getModelList setrightswipeapi Error >> " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t.getMessage() == null || !t.getMessage().contains(".com")) {
                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    } else {
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getModelList: " + e.getLocalizedMessage());
        }
    }


    /**
     * Each call builds a new adapter over a copy of data and installs it, replacing any earlier
     * list. The item click listener reads rows through this adapter.
     */
    public void setBrandList(String[] data, String searchString) {


        CommonUtil.log(TAG, " the sting lenght setList " + data.length);
        ArrayList<String> brandList = new ArrayList<>(Arrays.asList(data));
        brandAdapter = new SearchableAdapter(mActivity, brandList);
        brandAdapter.setboldstring(searchString);
        lv_brandlist.setAdapter(brandAdapter);
    }

    /**
     * Same as setBrandList, for the model list and modelAdapter.
     */
    public void setModelList(String[] data, String searchString) {

        ArrayList<String> list = new ArrayList<>(Arrays.asList(data));

        modelAdapter = new SearchableAdapter(mActivity, list);
        modelAdapter.setboldstring(searchString);
        lv_modelproductlist.setAdapter(modelAdapter);
    }


    /**
     * Sends the chosen brand and model for the device. The reply is the updated device, which is
     * handed to updateBrandModel.
     */
    private void updateNewDevice(String deviceId, String brand, String model) {
        try {
            final BrandModelBean brandModelBean = new BrandModelBean();
            brandModelBean.setbranstring(brand);
            brandModelBean.setmodelstring(model);


            // Uses the token cached at view creation rather than a fresh preference read.
            apiInterface.updatenewdevice("application/json", userauth, deviceId, brandModelBean).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            String jsonResponse = response.body().string().trim();
                            JSONObject jOBJ = new JSONObject(jsonResponse);
                            updateBrandModel(jOBJ);
                        } else {
                            String jsonResponse = response.errorBody().string().trim();
                            CommonUtil.showToastMessage(mActivity, jsonResponse);
                        }
                    } catch (Exception e) {
                        CommonUtil.log(TAG, " processServerData setrightswipeapi Error >> " + e.getMessage());
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    CommonUtil.log(TAG, " processServerData autome onResponse: " + call.toString() + "   " +
                            t.getLocalizedMessage() + "   " + t.getMessage());

                    if (t.getMessage() == null || !t.getMessage().contains(".com")) {
                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    } else {
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "processServerData : " + e.getLocalizedMessage());
        }
    }


    //ProductDetailsById
    public void processServerData(int pldbProductId) {
        // Fetches the matched product record by its product id. Admin sessions use the by-uid
        // variant with the stored user id. The reply fills the summary in
        // brandModelResponseProcess.
        try {
            final Call<ResponseBody> ProductDetailsById;

            if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                String admin_Uid = CommonUtil.getStringPreference("Uid", mActivity);
                ProductDetailsById = apiInterface.getsingle_product_detail_by_uid(userauth, pldbProductId, admin_Uid);
            } else {
                ProductDetailsById = apiInterface.getsingle_product_detail(userauth, pldbProductId);
            }

            ProductDetailsById.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            String jsonResponse = response.body().string().trim();
                            JSONObject jOBJ = new JSONObject(jsonResponse);
                            brandModelResponseProcess(jOBJ);
                        } else {
                            String jsonResponse = response.errorBody().string().trim();
                            CommonUtil.showToastMessage(mActivity, jsonResponse);
                        }
                    } catch (Exception e) {
                        CommonUtil.log(TAG, " processServerData setrightswipeapi Error >> " + e.getMessage());
                    }
                }


                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    CommonUtil.log(TAG, " processServerData autome onResponse: " + call.toString() + "   " +
                            t.getLocalizedMessage() + "   " + t.getMessage());
                    if (t.getMessage() == null || !t.getMessage().contains(".com")) {
                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    } else {
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "processServerData : " + e.getLocalizedMessage());
        }
    }


    //brandModelResponseProcess
    public void brandModelResponseProcess(JSONObject jsonObject) {
        // Switches the page to the matched-product summary. The estimate panels and the summary
        // box are shown; the editor, the capture list and see all are hidden; then the text is
        // filled in from the reply.
        hideKeyboard();
        rl_seekbarlayout.setVisibility(View.VISIBLE);
        tv_idlewTyp.setVisibility(View.VISIBLE);
        tv_certainly.setVisibility(View.VISIBLE);
        ll_mainpictuerlayout.setVisibility(View.VISIBLE);
        tvidleload.setVisibility(View.VISIBLE);
        rl_determain.setVisibility(View.VISIBLE);
        rl_cameraline.setVisibility(View.VISIBLE);
        flDoYouKnow.setVisibility(View.VISIBLE);
        flDoYouKnow.setBackgroundColor(getResources().getColor(R.color.gray_color));
        tvPowerhogDoKnowHide.setVisibility(View.VISIBLE);
        llModelList.setVisibility(View.GONE);
        llMainCaptureList.setVisibility(View.GONE);
        llmainListSeeAll.setVisibility(View.GONE);
        ll_brandresponse.setVisibility(View.VISIBLE);


        try {

            // Reads descr, annkwh, attribution, brand and model as strings. A missing key throws
            // and leaves the later texts unset, because the catch only logs.
            txtvStyle.setText(jsonObject.getString("descr"));
            txtvAnualKWH.setText("Annual kWh: " + jsonObject.getString("annkwh"));
            txtvSource.setText("Source: " + jsonObject.getString("attribution"));
            tvPowerhogDoKnowHide.setText(jsonObject.getString("brand") + " " + jsonObject.getString("model"));
            tvPowerhogDoKnowHide.setTypeface(robotoBold);


            JSONArray jsonArrray = jsonObject.getJSONArray("features");
            for (int i = 0; i < jsonArrray.length(); i++) {
                JSONObject featureEntry = jsonArrray.getJSONObject(i);

                // getString returns the feature as text whether the reply holds a nested object or
                // an encoded string, and that text is then parsed into its own JSONObject.
                String beanStr = featureEntry.getString("feature");
                JSONObject featureObject = new JSONObject(beanStr);

                // Only entries with a non-null value and one of four names fill a summary line as
                // "<question>: <value>"; all other features are ignored.
                if (!featureEntry.isNull("value")) {
                    if (featureObject.getString("name").equals("Year Made")) {
                        txtvYear.setText(featureObject.getString("question") + ": " + featureEntry.getString("value") + "             ");
                    } else if (featureObject.getString("name").equals("Size in CF")) {
                        txtvSize.setText(featureObject.getString("question") + ": " + featureEntry.getString("value"));
                    } else if (featureObject.getString("name").equals("Energy New")) {
                        txtvAnnualEnergy.setText(featureObject.getString("question") + ": " + featureEntry.getString("value"));
                    } else if (featureObject.getString("name").equals("Class")) {
                        txtvConfig.setText(featureObject.getString("question") + ": " + featureEntry.getString("value"));
                    }

                }
            }

        } catch (Exception e) {
            CommonUtil.log(TAG, "Exception " + e.getMessage());
        }

    }


    /**
     * Replaces selectedInfo with the device from the reply. A non-zero product id means a match,
     * so constructData refreshes the header and may fetch the product summary. With no match, the
     * estimate panels and the photo list open instead. The shared list entry is then replaced in
     * place.
     */
    public void updateBrandModel(JSONObject jsonObject) {
        try {

            selectedInfo = parseDeviceDetail(jsonObject);
            if (selectedInfo.getPldbProductId() != 0) {
                constructData();
            } else {
                showsomeitems();
                llMainCaptureList.setVisibility(View.VISIBLE);
            }

            // Removing and inserting at the same index keeps the order of the shared list.
            int pos = DataStore.rightSelectedList.indexOf(selectedInfo);
            DataStore.rightSelectedList.remove(pos);
            DataStore.rightSelectedList.add(pos, selectedInfo);
        } catch (Exception e) {
            CommonUtil.log(TAG, " the json exception e" + e.getMessage());
        }
    }

    /**
     * Shows the estimate panels without product details, sets the toggle text to hide and closes
     * the model list.
     */
    public void showsomeitems() {
        rl_seekbarlayout.setVisibility(View.VISIBLE);
        tv_idlewTyp.setVisibility(View.VISIBLE);
        tv_certainly.setVisibility(View.VISIBLE);
        ll_mainpictuerlayout.setVisibility(View.VISIBLE);
        tvidleload.setVisibility(View.VISIBLE);
        rl_determain.setVisibility(View.VISIBLE);
        rl_cameraline.setVisibility(View.VISIBLE);
        tvSeeall.setText("hide");
        flModelList.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = mActivity.getCurrentFocus();
        // The keyboard is closed through the focused view's window token, so with nothing focused
        // it is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
