/*
 * Collects a user's own power measurement for one device: idle load, optional yearly kWh, brand,
 * model and notes. The form then posts these to the server. onCreateView inflates the layout once
 * and reads the Device argument, then fills the form, starts loading the image and any brand or
 * model suggestions, and attaches listeners. The chosen measurement device is shared through the
 * static DataStore.measureDevice, and onResume reads it back after MeasureDeviceListFragment has
 * been shown. A successful submit reloads the launcher's device list, fetches the device again,
 * swaps it into DataStore.rightSelectedList and leaves the screen.
 */
package com.fenletix.drpower.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.facebook.login.widget.ProfilePictureView;
import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.adapters.SearchableAdapter;
import com.fenletix.drpower.model.Device;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.util.ImageLoader;
import com.fenletix.drpower.util.ProgressBarAnimation;
import com.fenletix.drpower.webservice.WebAPIInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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

public class SelfMeasureFragment extends Fragment {
	/**
	 * Holds the inflated layout so that later calls to onCreateView return the same tree with its
	 * listeners already attached, and setup runs only on the first call.
	 */
	View view;
	/**
	 * Points to the same view as view; initProgressBar uses it to find the progress overlay.
	 */
	private View baseView;
	ImageButton backButton, methodUsedInfo, idleLoadInfo, kwhPerYearInfo;
	TextView deviceName, methodUsedText, methodUsed, methodUsedInfoText, idleLoadInfoText, kwhPerYearInfoText;
	EditText idleLoad, kwhPerYear, brand, model, optionalNotes;
	Button submitButton;
	FragmentActivity mActivity;

	Typeface robotoRegular, robotoLight, robotoBold;

	private RelativeLayout mProgressLayer = null;
	private ProgressBar mProgressBar = null;
	/**
	 * This field and mScrollProgressBar are not assigned in this class; they are passed to
	 * ProgressBarAnimation.setInstance as they stand.
	 */
	private RelativeLayout mScrollProgressLayer;
	private ProgressBar mScrollProgressBar = null;

	private Device deviceInfo;
	ImageView selectedItemImage;
	/**
	 * Static, so it is shared by every instance. It becomes true when idle load, kWh, brand or
	 * model gets non-empty text, and a successful submit sets it back to false.
	 */
	public static boolean isEdit = false;
	ScrollView scrollView;
	ListView brandListView, modelListView;
	LinearLayout topLinearLayout, bottomLinearLayout;
	RelativeLayout brandModelView;
	TextView tv_progresstext;
	/**
	 * A new adapter replaces this one each time setBrandList runs, so the item click handler
	 * always reads names from the list currently shown; searchableAdapterModel works the same way
	 * for models.
	 */
	private SearchableAdapter searchableAdapter;
	private SearchableAdapter searchableAdapterModel;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.self_measure_fragment, container, false);
			// getArguments must hold a Device under "selectedItem"; setData and the submit call
			// use deviceInfo without null checks.
			baseView = view;
			// get Arguments
			deviceInfo = (Device) getArguments().getSerializable(
					"selectedItem");

			mActivity = getActivity();
			robotoRegular = CommonUtil.getFont(mActivity, 17);
			robotoLight = CommonUtil.getFont(mActivity, 13);
			robotoBold = CommonUtil.getFont(mActivity, 4);
			/**
			 * initialisation UI components
			 */
			initViews(view);

			// setData runs before initListeners, so setting the brand and model text does not fire
			// the TextWatchers; for that reason setData requests the first suggestions itself.
			setData();
			/**
			 * Setting listeners on UI components
			 */
			initListeners();

			// Runs after setData so the fonts also apply to the views setData has filled.
			new FontChangeCrawler(mActivity, 13)
					.replaceFonts((ViewGroup) view);
		}
		return view;
	}

	/**
	 * 
	 * hideKeyboard for Hide keyboard.
	 */
	public void hideKeyboard() {
		CommonUtil.hideKeyBoard(mActivity);
	}

	/**
	 * 
	 * initViews for Init the view.
	 * 
	 * @param v
	 */
	private void initViews(View v) {
		topLinearLayout = (LinearLayout) v.findViewById(R.id.top_linear_layout);
		bottomLinearLayout = (LinearLayout) v.findViewById(R.id.bottom_layout);
		brandModelView = (RelativeLayout) v.findViewById(R.id.brandModelView);
		brandListView = (ListView) v.findViewById(R.id.brand_list);
		modelListView = (ListView) v.findViewById(R.id.model_list);
		backButton = (ImageButton) v.findViewById(R.id.back_button);
		methodUsedInfo = (ImageButton) v.findViewById(R.id.method_used_info);
		methodUsedInfoText = (TextView) v
				.findViewById(R.id.method_used_info_text);

		idleLoadInfo = (ImageButton) v.findViewById(R.id.idle_load_info);
		idleLoadInfoText = (TextView) v.findViewById(R.id.idle_load_info_text);

		kwhPerYearInfo = (ImageButton) v.findViewById(R.id.kwhPerYear_info);
		kwhPerYearInfoText = (TextView) v
				.findViewById(R.id.kwhPerYear_info_text);

		scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
		selectedItemImage = (ImageView) v.findViewById(R.id.selected_item_image);
		deviceName = (TextView) v.findViewById(R.id.device_name);
		methodUsedText = (TextView) v.findViewById(R.id.method_used_text);
		methodUsed = (TextView) v.findViewById(R.id.method_used);
		idleLoad = (EditText) v.findViewById(R.id.idle_load);
		kwhPerYear = (EditText) v.findViewById(R.id.kwhPerYear);
		brand = (EditText) v.findViewById(R.id.brand);
		model = (EditText) v.findViewById(R.id.model);
		optionalNotes = (EditText) v.findViewById(R.id.optional_notes);
		submitButton = (Button) v.findViewById(R.id.button_done);
	}

	/**
	 * Runs on first display and again when the user returns from the measurement device list, so
	 * the method row and the submit button always match the current DataStore.measureDevice.
	 */
	@Override
	public void onResume() {
		checkMeasureDevice();
		checkMandatoryFieldsValue();
		super.onResume();
	}

	/**
	 * The image comes from the first source that gives a path: the device's bitmap string through
	 * Glide; then a server path from CommonUtil.getImagePathFromDevice, fetched with auth headers;
	 * then the first entry of getPics, which must not be empty, through ImageLoader.
	 */
	private void setData() {
		deviceName.setText(deviceInfo.getName());
		String imagePath = null;

		if (deviceInfo.getBrand() != null) {
			brand.setText(deviceInfo.getBrand());
			// Prefilled brand: suggestions are requested with "undefined" as the brand filter, the
			// same value the brand TextWatcher sends.
			getBrandList("brand", brand.getText().toString().trim(), "undefined");
		} else {
			// A placeholder row; the list click handler ignores it.
			setBrandList(new String[]{"Type for suggestions"}, "");
		}
		if (deviceInfo.getModel() != null) {
			model.setText(deviceInfo.getModel());
			// The brand text has already been set above, so the model suggestions are filtered by
			// the prefilled brand.
			getModelList("model", model.getText().toString().trim(), brand.getText().toString().trim());
		} else {
			setModelList(new String[]{"Type for suggestions"}, "");
		}

		if (deviceInfo.getBitmap() != null) {
			imagePath = deviceInfo.getBitmap();
			Glide.with(mActivity).load(imagePath)
					.placeholder(R.drawable.chargerplug)
					.into(selectedItemImage);
		} else {
			imagePath = CommonUtil.getImagePathFromDevice(deviceInfo);
			if (imagePath != null) {
				imagePath = Constants.IMAGE_URL + imagePath;
				GlideUrl glideUrl = new GlideUrl(imagePath,
						new LazyHeaders.Builder()
								.addHeader(
										"Authorization",
										CommonUtil.getStringPreference("Userauth", mActivity)).build());
				// An admin login replaces the user token with the admin token and adds X-Run-As
				// carrying the stored Uid.
				if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
					glideUrl = new GlideUrl(imagePath,
							new LazyHeaders.Builder()
							.addHeader(
									"Authorization",
									CommonUtil.getStringPreference(
											"admin_acsess_token", mActivity))
									.addHeader(
											"X-Run-As",
											CommonUtil.getStringPreference("Uid", mActivity))
											.build());
				}

				// Caches the fetched source on disk but skips the memory cache.
				Glide.with(mActivity).load(glideUrl)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.skipMemoryCache(true)
						.into(selectedItemImage);
			}
		}

		// Still null only when the device has no bitmap and getImagePathFromDevice returned null.
		if (imagePath == null) {
			imagePath = Constants.IMAGE_URL + deviceInfo.getPics().get(0);
			new ImageLoader(imagePath, selectedItemImage, mActivity);
		}
	}

	/**
	 * Does something only when a measurement device has been chosen. It hides the prompt and its
	 * info, shows the device name right-aligned in the accent colour, and reveals each help button
	 * only when that help text exists. When measureDevice is null, nothing is reset.
	 */
	private void checkMeasureDevice() {
		if (DataStore.measureDevice != null) {
			methodUsedInfoText.setVisibility(View.GONE);
			methodUsedInfo.setVisibility(View.GONE);
			methodUsedText.setVisibility(View.GONE);
			methodUsed.setText(DataStore.measureDevice.getName());
			methodUsed.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			methodUsed.setTextColor(getResources().getColor(R.color.accent));
			if (DataStore.measureDevice.getIdlewHelp() != null) {
				idleLoadInfoText.setText(DataStore.measureDevice.getIdlewHelp());
				idleLoadInfo.setVisibility(View.VISIBLE);
			}
			if (DataStore.measureDevice.getAnnkwhHelp() != null) {
				kwhPerYearInfoText.setText(DataStore.measureDevice
						.getAnnkwhHelp());
				kwhPerYearInfo.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 
	 * initListeners for initialise on click listeners and touch listener.
	 */
	private void initListeners() {
		// Both Handlers are created on the UI thread, so the runnables run there after 100 ms and
		// 200 ms. The second clears focus and requests it again, which fires idleLoad's focus
		// listener again, and then opens the keyboard.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				idleLoad.requestFocus();
			}

		}, 100);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				idleLoad.clearFocus();
				idleLoad.requestFocus();
				CommonUtil.showKeyBoard(idleLoad, mActivity);
			}

		}, 200);
		// When the brand/model picker is open, back closes it and restores the form; only
		// otherwise does it leave the fragment.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (brandModelView.isShown()) {
					CommonUtil.hideKeyBoard(mActivity);
					topLinearLayout.setVisibility(View.VISIBLE);
					bottomLinearLayout.setVisibility(View.VISIBLE);
					brandModelView.setVisibility(View.GONE);
				} else {
					mActivity.onBackPressed();
				}
			}
		});
		// Each info button toggles its text: it collapses the text if it is visible and expands it
		// otherwise.
		methodUsedInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (methodUsedInfoText.isShown()) {
					CommonUtil.collapse(methodUsedInfoText);
				} else {
					CommonUtil.expand(methodUsedInfoText,
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
			}
		});

		// Opens the measurement device list in the shared container; the choice comes back through
		// DataStore.measureDevice, which onResume reads.
		methodUsed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.switchFragment(mActivity,
						new MeasureDeviceListFragment(),
						R.id.fragment_containerscreen,
						"MeasureDeviceListFragment");
			}
		});

		idleLoadInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (idleLoadInfoText.isShown()) {
					CommonUtil.collapse(idleLoadInfoText);
				} else {
					CommonUtil.expand(idleLoadInfoText,
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
			}
		});

		kwhPerYearInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (kwhPerYearInfoText.isShown()) {
					CommonUtil.collapse(kwhPerYearInfoText);
				} else {
					CommonUtil.expand(kwhPerYearInfoText,
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
			}
		});
		// An empty field that loses focus gets the "required" hint and start gravity back; a
		// focused field clears the hint and aligns to the end.
		idleLoad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					idleLoad.setHint(null);
					idleLoad.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
				} else {
					if (idleLoad.getText().length() == 0) {
						idleLoad.setHint(R.string.required);
						idleLoad.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
					}
				}
			}
		});

		// Idle load is mandatory, so each change rechecks whether submit can be enabled.
		idleLoad.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					isEdit = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkMandatoryFieldsValue();
			}
		});

		// kWh per year is optional, so it marks the form as edited but does not recheck the submit
		// button.
		kwhPerYear.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					isEdit = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Focus on brand hides the form's top and bottom parts and shows the picker with the brand
		// list only.
		brand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					topLinearLayout.setVisibility(View.GONE);
					bottomLinearLayout.setVisibility(View.GONE);
					brandModelView.setVisibility(View.VISIBLE);
					brandListView.setVisibility(View.VISIBLE);
					modelListView.setVisibility(View.GONE);
					CommonUtil.showKeyBoard(brand, mActivity);
				}
			}
		});

		model.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					topLinearLayout.setVisibility(View.GONE);
					bottomLinearLayout.setVisibility(View.GONE);
					brandModelView.setVisibility(View.VISIBLE);
					brandListView.setVisibility(View.GONE);
					modelListView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Each non-empty change sends a new suggestion request. The responses arrive
		// asynchronously and each one replaces the adapter, so the list shows whichever response
		// arrives last. Clearing the field shows the placeholder at once.
		brand.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					isEdit = true;
					getBrandList("brand", brand.getText().toString().trim(), "undefined");
				} else {
					setBrandList(new String[]{"Type for suggestions"}, "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkMandatoryFieldsValue();
			}
		});

		// Model suggestions are filtered by the brand text at the moment of each keystroke.
		model.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					isEdit = true;
					getModelList("model", model.getText().toString().trim(), brand.getText().toString().trim());
				} else {
					setModelList(new String[]{"Type for suggestions"}, "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkMandatoryFieldsValue();
			}
		});

		// Placeholder rows such as "No suggestions" are not selectable; any other row fills the
		// brand and moves to the model.
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// get the clicked item's name.

				String strText = searchableAdapter.getItemname(position);
				if ("No suggestions".equals(strText) || "Type for suggestions".equals(strText)) {

				} else {
					clickOnBrandProcess(strText);
				}
			}
		});
		modelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// get the clicked item's name.

				String strText = searchableAdapterModel.getItemname(position);
				if ("No suggestions".equals(strText) || "Type for suggestions".equals(strText)) {

				} else {
					clickOnModelProcess(strText);
				}
			}
		});
		// The keyboard's Next action accepts the typed brand as it stands. Returning false lets
		// the default action handling continue.
		brand.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					clickOnBrandProcess(brand.getText().toString());
				}
				return false;
			}
		});
		// The keyboard's Done action accepts the typed model and closes the picker.
		model.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					clickOnModelProcess(model.getText().toString());
				}
				return false;
			}
		});
		// Without a connection, no request is made and the progress overlay is never shown.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtil.isConnectedToInternet(mActivity)) {
					performSubmitMeasureCall();
				} else {
					CommonUtil.showNoNetworkDialog(mActivity);
				}
			}
		});
	}

	/**
	 * @param strText
	 */
	private void clickOnModelProcess(String strText) {
		if (strText.length() > 0) {
			model.setText(strText);
		}
		CommonUtil.hideKeyBoard(mActivity);
		topLinearLayout.setVisibility(View.VISIBLE);
		bottomLinearLayout.setVisibility(View.VISIBLE);
		brandModelView.setVisibility(View.GONE);
	}

	/**
	 * Submit is enabled only when a measurement device is chosen and idle load, brand and model
	 * are all non-empty; kWh and notes may be blank.
	 */
	private void checkMandatoryFieldsValue() {
		if ((DataStore.measureDevice != null)
				&& (idleLoad.getText().length() > 0) && (brand.getText().length() > 0) && (model.getText().length() > 0)) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	/**
	 * initialise progress bar object
	 */
	private void initProgressBar() {
		// Looks the progress views up again on each submit, registers them with
		// ProgressBarAnimation and shows the overlay. The callbacks later hide it through
		// ProgressBarAnimation.hideProgress.
		mProgressLayer = (RelativeLayout) baseView
				.findViewById(R.id.progresLayer);
		mProgressBar = (ProgressBar) baseView
				.findViewById(R.id.customprogressBar);
		tv_progresstext = (TextView) baseView.findViewById(R.id.tv_progresstext);

		ProgressBarAnimation.setInstance(mActivity, mProgressLayer,
				mProgressBar, mScrollProgressLayer, mScrollProgressBar);
		mProgressLayer.setVisibility(View.VISIBLE);

	}
	/**
	 * Submits the user's measurement for the current device to the server.
	 */
	private void performSubmitMeasureCall() {
		// Sends the text fields as typed, with no parsing. For example, an idle load of "0.5" with
		// an empty kWh field sends idlew "0.5" and annkwh "0". measurementDeviceId needs
		// DataStore.measureDevice to be set, which the enabled button requires.
		try {
			initProgressBar();

			// A new Retrofit instance is built for each request; it uses the same base URL and
			// Gson converter as the other calls here.
			Retrofit restAdapter = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
			Map<String, String> information = new HashMap<>();
			information.put("idlew", idleLoad.getText().toString());
			if (kwhPerYear.getText().length() > 0) {
				information.put("annkwh", kwhPerYear.getText().toString());
			} else {
				information.put("annkwh", String.valueOf(0));
			}
			information.put("brand", brand.getText().toString());
			information.put("model", model.getText().toString());
			information.put("notes", optionalNotes.getText().toString());
			information.put("measurementDeviceId", DataStore.measureDevice.getId());
			WebAPIInterface webAPIInterface = restAdapter.create(WebAPIInterface.class);
			// The device id goes as a string together with the form map and the stored Userauth
			// token.
			webAPIInterface.submitMeasure(String.valueOf(deviceInfo.getId()), information, "application/json", CommonUtil.getStringPreference("Userauth", mActivity)).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

					try {
						if (response.isSuccessful()) {
							// The progress overlay stays visible here because getDeviceById hides
							// it after the fresh device arrives. mActivity must be a
							// DrPowerLauncher for this cast.
							isEdit = false;
							// Update from Server
							((DrPowerLauncher) mActivity).getDeviceListFromServer(false);
							getDeviceById(String.valueOf(deviceInfo.getId()));
						} else {
							// The server's error body is shown to the user as it is, trimmed.
							String errorMessage = response.errorBody().string().trim();
							CommonUtil.showDialog(getString(R.string.ok),
									errorMessage, mActivity);
							ProgressBarAnimation.hideProgress();
						}
					} catch (Exception e) {
						// Catches errors such as a failed read of the error body or a failed cast,
						// hides progress and shows a generic server error.
						CommonUtil.log(ProfilePictureView.TAG, " getModelList setrightswipeapi Error >> " + e.getMessage());
						ProgressBarAnimation.hideProgress();
						CommonUtil.showDialog(mActivity.getString(R.string.ok), mActivity.getString(R.string.server_error), mActivity);
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable apiError) {
					CommonUtil.log(ProfilePictureView.TAG,
							"autome onResponse: " + call.toString() + "   "
									+ apiError.getLocalizedMessage() + "   "
									+ apiError.getMessage());
					ProgressBarAnimation.hideProgress();
					CommonUtil.showDialog(mActivity.getString(R.string.ok), "" + apiError.getMessage(), mActivity);
				}
			});

		} catch (Exception e) {
			// Exceptions thrown while building the request are only logged.
			Log.e(ProfilePictureView.TAG, "getModelList: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Setting the text fires the brand TextWatcher, which starts a new request. Moving focus to
	 * model makes the picker switch to the model list.
	 */
	private void clickOnBrandProcess(String strText) {
		if (strText.length() > 0) {
			brand.setText(strText);
		}
		model.requestFocus();
	}

	/**
	 * The brand parameter is the filter string and hides the EditText field of the same name
	 * inside this method. Both successful and error bodies go through the same parsing. A body
	 * that is not a JSON array makes JSONArray throw, and that is only logged.
	 */
	public void getBrandList(String type, String q_prameter, String brand){
		try {

			Retrofit restAdapter = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

			WebAPIInterface webAPIInterface = restAdapter.create(WebAPIInterface.class);
			webAPIInterface.getbrandlist(type, q_prameter, brand, "application/json", CommonUtil.getStringPreference("Userauth", mActivity)).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

					try {
						String result = "";
						if (response.isSuccessful()) {
							result = response.body().string().trim();
						} else {
							result = response.errorBody().string().trim();
						}

						CommonUtil.log(ProfilePictureView.TAG, " User getBrandList result result >>>>>>>>>>> : "
								+ result);
						if (CommonUtil.isHavingValue(result)) {

							CommonUtil.log(ProfilePictureView.TAG, " User getBrandList in if result result >>>>>>>>>>> : "
									+ result);
							// Expects an array of objects, each with a string "v". For example,
							// [{"v":"Acme"},{"v":"Acme Pro"}] becomes {"Acme","Acme Pro"}, shown
							// with q_prameter passed to the adapter. An empty array gives a single
							// "No suggestions" row.
							JSONArray jsonArray = new JSONArray(result);
							if (jsonArray.length() > 0) {
								CommonUtil.log(ProfilePictureView.TAG, jsonArray.get(0) + " User getBrandList in if result result >>>>>>>>>>> : "
										+ jsonArray.length());
								String[] stringArray = new String[jsonArray.length()];
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject jsonobject = jsonArray.getJSONObject(j);
									String suggestion = jsonobject.getString("v");
									stringArray[j] = suggestion;
									CommonUtil.log(ProfilePictureView.TAG, " the for value " + suggestion);
								}
								setBrandList(stringArray, q_prameter);
							} else {
								String[] stringArray = {"No suggestions"};
								setBrandList(stringArray, "");
							}

						}

					} catch (Exception e) {

						CommonUtil.log(ProfilePictureView.TAG, " setrightswipeapi Error >> " + e.getMessage());

					}
				}
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable apiError) {
					CommonUtil.log(ProfilePictureView.TAG,
							"autome onResponse: " + call.toString() + "   "
									+ apiError.getLocalizedMessage() + "   "
									+ apiError.getMessage());
				}
			});
		} catch (Exception e) {
			Log.e(ProfilePictureView.TAG, "setSignin: " + e.getLocalizedMessage());
		}

	}

	/**
	 * Uses the same getbrandlist endpoint with type "model" and the brand text as filter. Unlike
	 * getBrandList, it parses only successful bodies; an error body is just logged.
	 */
	public void getModelList(String type, String q_prameter, String brand){
		try {

			Retrofit restAdapter = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

			WebAPIInterface webAPIInterface = restAdapter.create(WebAPIInterface.class);
			webAPIInterface.getbrandlist(type, q_prameter, brand, "application/json", CommonUtil.getStringPreference("Userauth", mActivity)).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

					try {
						String result = "";
						if (response.isSuccessful()) {
							result = response.body().string().trim();
							if (CommonUtil.isHavingValue(result)) {


								CommonUtil.log(ProfilePictureView.TAG, " User getModelList in if result result >>>>>>>>>>> : "
										+ result);
								JSONArray jsonArray = new JSONArray(result);
								// Same "v" mapping as for brands; an empty array shows "No
								// suggestions" with no query text.
								if (jsonArray.length() > 0) {
									CommonUtil.log(ProfilePictureView.TAG, jsonArray.get(0) + " User getModelList in if result result >>>>>>>>>>> : "
											+ jsonArray.length());
									String[] stringArray = new String[jsonArray.length()];
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject jsonobject = jsonArray.getJSONObject(j);
										String suggestion = jsonobject.getString("v");
										stringArray[j] = suggestion;
										CommonUtil.log(ProfilePictureView.TAG, " the for value " + suggestion);
									}
									setModelList(stringArray, q_prameter);
								} else {
									String[] stringArray = {"No suggestions"};
									setModelList(stringArray, "");
								}

							}
						} else {
							result = response.errorBody().string().trim();
						}

						CommonUtil.log(ProfilePictureView.TAG, " User getModelList result result >>>>>>>>>>> : "
								+ result);


					} catch (Exception e) {

						CommonUtil.log(ProfilePictureView.TAG, " getModelList setrightswipeapi Error >> " + e.getMessage());

					}
				}
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable apiError) {
					CommonUtil.log(ProfilePictureView.TAG,
							"autome onResponse: " + call.toString() + "   "
									+ apiError.getLocalizedMessage() + "   "
									+ apiError.getMessage());
				}
			});
		} catch (Exception e) {
			Log.e(ProfilePictureView.TAG, "getModelList: " + e.getLocalizedMessage());
		}

	}

	/**
	 * Builds a new list and a new adapter on every call and passes the query text to
	 * setboldstring; the placeholder rows pass an empty string.
	 */
	public void setBrandList(String[] suggestions, String text) {
		ArrayList<String> wordList;
		wordList = new ArrayList<String>(Arrays.asList(suggestions));
		searchableAdapter = new SearchableAdapter(mActivity, wordList);
		searchableAdapter.setboldstring(text);
		brandListView.setAdapter(searchableAdapter);
	}

	public void setModelList(String[] suggestions, String text) {
		ArrayList<String> wordList;
		wordList = new ArrayList<String>(Arrays.asList(suggestions));
		searchableAdapterModel = new SearchableAdapter(mActivity, wordList);
		searchableAdapterModel.setboldstring(text);
		modelListView.setAdapter(searchableAdapterModel);
	}

	/**
	 * Fetches the updated device after a submit. On success it parses the body with
	 * parseDeviceDetail, swaps the device into DataStore.rightSelectedList, leaves the screen and
	 * hides progress. A failed response shows the error body as a toast instead.
	 */
	public void getDeviceById(String deviceId) {
		try {
			String userLoginToken = CommonUtil.getStringPreference("Userauth",
					mActivity);

			Retrofit restAdapter = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
			//create service
			WebAPIInterface webAPIInterface = restAdapter.create(WebAPIInterface.class);
			//get device api call
			webAPIInterface.get_device("application/json", userLoginToken,
					deviceId).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

					try {
						if (response.isSuccessful()) {
							String resultString = "";
								resultString = response.body().string();

							JSONObject deviceObject = new JSONObject(resultString);
							Device deviceInfo = null;
							deviceInfo = parseDeviceDetail(deviceObject);
							//Replace view device object with device.
							if (DataStore.rightSelectedList.contains(deviceInfo)) {
								int index = DataStore.rightSelectedList
										.indexOf(deviceInfo);
								DataStore.rightSelectedList.set(index, deviceInfo);
							}
							// Leaving the screen happens only here and in onFailure's dialog path;
							// the fragment stays put when exceptions are caught.
							mActivity.onBackPressed();
							ProgressBarAnimation.hideProgress();
						} else {
							String errorMessage = response.errorBody().string().trim();
							// show the error message as a toast.
							CommonUtil
									.showToastMessage(mActivity, errorMessage);
							ProgressBarAnimation.hideProgress();
						}
					} catch (Exception e) {
						Log.d(ProfilePictureView.TAG, " setrightswipeapi Error >> "+e.getMessage());
					}
				}
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable apiError) {
					Log.d(ProfilePictureView.TAG, "autome onResponse: " + call.toString() + "   "
							+ apiError.getLocalizedMessage() + "   "
							+ apiError.getMessage());
					// A network failure hides progress and shows the error message in a dialog;
					// the submit itself has already succeeded by this point.
					ProgressBarAnimation.hideProgress();
					CommonUtil.showDialog(mActivity.getString(R.string.ok), "" + apiError.getMessage(), mActivity);
				}
			});

		} catch (Exception e) {

		}
	}

	// Set Device json values to Device
	private Device parseDeviceDetail(JSONObject deviceObject) {

		// Uses Jackson's ObjectMapper to map the JSON text onto Device. On an IOException it
		// prints the stack trace and returns null.
		ObjectMapper mapper = new ObjectMapper();
		Device device = null;
		try {
			device = mapper.readValue(deviceObject.toString(),
					new TypeReference<Device>() {
					});
		} catch (IOException e) {
			e.printStackTrace();
		}

		return device;
	}
}
