/*
 * Shows a RecyclerView list of Device items and binds each row's name, idle-power text, ratings,
 * savings icon and picture, plus the click handlers for measure, delete and details. Each row has
 * a horizontal scroll area that can be animated open or closed. The fields
 * horizontalScrollViewOpen and arrowOpen, together with the Boolean tag on each arrow, track which
 * row was opened last and whether it is still open. Taps on a row close an open row before they do
 * anything else. Delete removes the device from the shared list and asks the launcher activity to
 * set its quantity to zero.
 */
package com.fenletix.drpower.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.fragments.PowerHogDetailFragments;
import com.fenletix.drpower.fragments.PowerHogListFragment;
import com.fenletix.drpower.fragments.SelfMeasureFragment;
import com.fenletix.drpower.model.Device;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.util.ImageLoader;
import com.fenletix.drpower.views.PowerHog_View_Holder;

import java.util.List;

public class PowerHog_Items_Adapter extends RecyclerView.Adapter<PowerHog_View_Holder> {

	public String TAG = "PowerHog_Items_Adapter";

	public Context context;
	private FragmentActivity mActivity;
	private List<Device> currentList;
	/**
	 * The row opened most recently and its arrow. These are set only when an open animation ends
	 * and are never cleared, so the arrow's tag shows whether that row is still open.
	 */
	private HorizontalScrollView horizontalScrollViewOpen;
	private ImageView arrowOpen;
	/**
	 * The scroll offset recorded when an open animation ends. The touch handler closes the row
	 * once it is scrolled back to this offset or below.
	 */
	int lastScrollX = 16;
	private Device selectedData;
	private Fragment fragment = null;
	private Fragment currentFragment;

	/**
	 * The Authorization value used for image requests, chosen once here from the admin or the user
	 * token.
	 */
	private String userAuth;

	public PowerHog_Items_Adapter(FragmentActivity mActivity, PowerHogListFragment currentFragment,
			List<Device> powerConsumList) {
		this.mActivity = mActivity;
		context = mActivity.getApplicationContext();
		this.currentList = powerConsumList;
		this.currentFragment = currentFragment;

		if (CommonUtil.getBooleanPreference("adminLogin", context)) {
			userAuth = CommonUtil.getStringPreference("admin_acsess_token", mActivity);
		} else {
			userAuth = CommonUtil.getStringPreference("Userauth", mActivity);
		}
	}

	// Create new views (invoked by the layout manager)
	@Override
	public PowerHog_View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View itemv = LayoutInflater.from(parent.getContext()).inflate(R.layout.powerhog_items_layout, parent, false);
		PowerHog_View_Holder vh = new PowerHog_View_Holder(itemv);
		// Fonts are replaced once for each new view, not on every bind, so recycled rows keep the
		// size-13 font.
		FontChangeCrawler fontChanger = new FontChangeCrawler(context, 13);
		fontChanger.replaceFonts((ViewGroup) itemv);
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(final PowerHog_View_Holder holder, final int position) {

		final Device device = currentList.get(position);

		holder.title.setText(device.getName());
		Typeface newFont = CommonUtil.getFont(context, 15);
		holder.description.setTypeface(newFont);
		// Called on every bind, this resets the arrow's tag to closed and attaches new listeners,
		// so a recycled holder does not carry over the open state of its previous row.
		openCloseListener(holder.HS_scrollpowerhogitem, holder.ivrestorebutton);

		// The main layout is set to exactly the screen width, measured on each bind from the
		// fragment's activity.
		Point size = CommonUtil.getSize(currentFragment.getActivity());
		int screenWidth = size.x;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.llallitmesl.getLayoutParams();
		lp.width = screenWidth;
		holder.llallitmesl.setLayoutParams(lp);

		// In an admin session the measure and delete buttons are disabled.
		if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
			holder.measure.setEnabled(false);
			holder.iv_deletbutton.setEnabled(false);
		}

		// At full certainty only the maximum idle watts are shown. Otherwise the text shows a
		// range from the minimum to the maximum.
		if (device.getCertainty() == 100) {
			holder.description.setText(
					String.format(context.getString(R.string.idle_description_certainty), device.getIdlewMax()));
		} else {
			holder.description.setText(String.format(context.getString(R.string.idle_description), device.getIdlewMin(),
					device.getIdlewMax()));
		}

		String imagePath = null;
		if ((device.getTasks() != null && device.getTasks().size() > 0)) {
			holder.ivSavePigImg.setVisibility(View.VISIBLE);
			holder.ivSavePigImg.setImageResource(R.drawable.ic_money_box);
		} else {
			// INVISIBLE keeps the icon's space in the layout, so rows with and without tasks stay
			// aligned.
			holder.ivSavePigImg.setVisibility(View.INVISIBLE);
		}

		// The image source is chosen in this order: a bitmap already held on the device, then a
		// path from CommonUtil loaded by Glide with auth headers, then the first entry of
		// getPics() loaded by ImageLoader.
		if (device.getBitmap() == null) {
			imagePath = CommonUtil.getImagePathFromDevice(device);
			if (imagePath != null) {
				String deviceImageUrl = Constants.IMAGE_URL + imagePath;
				GlideUrl glideUrl = new GlideUrl(deviceImageUrl,
						new LazyHeaders.Builder().addHeader("Authorization", userAuth).build());
				// In an admin session the admin token replaces the user token, and X-Run-As
				// carries the stored Uid so the request is made on that user's behalf.
				if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
					glideUrl = new GlideUrl(deviceImageUrl,
							new LazyHeaders.Builder().addHeader("Authorization",
									CommonUtil.getStringPreference("admin_acsess_token", mActivity))
									.addHeader("X-Run-As", CommonUtil.getStringPreference("Uid", mActivity))
									.build());
				}
				// SOURCE caches the original download on disk, and skipMemoryCache bypasses
				// Glide's memory cache, so rebinding decodes the image again from disk.
				Glide.with(mActivity).load(glideUrl).
						diskCacheStrategy(DiskCacheStrategy.SOURCE).
						skipMemoryCache(true).placeholder(R.drawable.chargerplug).into(holder.iv_itempictuer);
			} else {
				// This branch requires getPics() to have at least one entry; an empty list throws
				// here.
				String deviceImageUrl = Constants.IMAGE_URL + device.getPics().get(0);
				ImageLoader imageLoader = new ImageLoader(deviceImageUrl, holder.iv_itempictuer, context);
			}
		} else {
			Glide.with(mActivity).load(device.getBitmap()).placeholder(R.drawable.chargerplug)
					.into(holder.iv_itempictuer);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(30, 0, 0, 0);

		// Dividing by 12.5 maps a score of 0 to 100 onto 0 to 8 stars, so 100 gives 8.0 and 50
		// gives 4.0.
		holder.rbCertainly.setRating(device.getCertainty() / 12.5f);
		holder.rbImpact.setRating(device.getImpact() / 12.5f);
		// Passes the device to SelfMeasureFragment as "selectedItem" and then animates the most
		// recently opened row closed.
		holder.measure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle args = new Bundle();
				args.putSerializable("selectedItem", device);
				fragment = new SelfMeasureFragment();
				fragment.setArguments(args);
				CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "SelfMeasureFragment");
				closeHorizontalScrollView(horizontalScrollViewOpen, arrowOpen);

			}
		});

		if (CommonUtil.getBooleanPreference("adminLogin", context)) {
			holder.iv_deletbutton.setClickable(false);
			holder.measure.setClickable(false);
		}
		holder.iv_deletbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// The index is looked up at click time rather than taken from the bound
					// position, because earlier removals may have shifted this device's index. A
					// result of -1 means the device is already gone, and nothing happens.
					int position = currentList.indexOf(device);
					if (position >= 0) {
						currentList.remove(position);
						// notifyItemRemoved runs the removal animation. The full refresh 500 ms
						// later rebinds all remaining rows.
						notifyItemRemoved(position);
						Handler handl = new Handler();
						handl.postDelayed(new Runnable() {
							public void run() {
								notifyDataSetChanged();
							}
						}, 500);
						((DrPowerLauncher) mActivity).updateDeviceQuantity(
								CommonUtil.getStringPreference("Userauth", mActivity),
								String.valueOf(device.getId()),
								0);

					}
				} catch (Exception e) {
					// An exception here is only printed. If it comes from the launcher call, the
					// device has already been removed from the list.
					e.printStackTrace();
				}
			}
		});

		holder.ll_impact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While a row is open, the first tap only closes it. A second tap opens the detail
				// fragment for this device.
				if (arrowOpen != null && (Boolean) arrowOpen.getTag()) {
					closeHorizontalScrollView(horizontalScrollViewOpen, arrowOpen);
				} else {
					selectedData = device;
					Bundle args = new Bundle();
					args.putSerializable("selectedItem", selectedData);
					fragment = new PowerHogDetailFragments();
					fragment.setArguments(args);
					CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen,
							"PowerHogDetailFragments");
				}
			}
		});

		holder.iv_itempictuer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same rule as the impact area: the picture closes an open row first and only
				// otherwise opens the details.
				if (arrowOpen != null && (Boolean) arrowOpen.getTag()) {
					closeHorizontalScrollView(horizontalScrollViewOpen, arrowOpen);
				} else {
					selectedData = device;
					Bundle args = new Bundle();
					args.putSerializable("selectedItem", selectedData);
					fragment = new PowerHogDetailFragments();
					fragment.setArguments(args);
					CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen,
							"PowerHogDetailFragments");
				}
			}
		});
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return currentList.size();
	}

	/**
	 * Opening one row first closes any other row that is still open. The open state is set only
	 * when the 500 ms animation ends, so during the animation the row still counts as closed.
	 */
	private void openHorizontalScrollView(final HorizontalScrollView hos, final ImageView arrow) {
		if (horizontalScrollViewOpen != null && (Boolean) arrowOpen.getTag()) {
			closeHorizontalScrollView(horizontalScrollViewOpen, arrowOpen);
		}

		// scrollX is animated from its current value to the view's right edge.
		ObjectAnimator anim = ObjectAnimator.ofInt(hos, "scrollX",
				new int[] { hos.getScrollX(), hos.getRight() }).setDuration(500);
		anim.start();
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				lastScrollX = hos.getScrollX();
				horizontalScrollViewOpen = hos;
				arrow.setTag(true);
				arrowOpen = arrow;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
	}

	/**
	 * Animates scrollX back to the view's left edge over 500 ms and marks the arrow closed when
	 * the animation ends. horizontalScrollViewOpen keeps pointing at this row.
	 */
	private void closeHorizontalScrollView(final HorizontalScrollView hos, final ImageView arrow) {
		ObjectAnimator anim = ObjectAnimator
				.ofInt(hos, "scrollX", new int[] { hos.getScrollX(), hos.getLeft() })
				.setDuration(500);

		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				arrow.setTag(false);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		anim.start();
	}

	private void openCloseListener(final HorizontalScrollView horizontalScrollView, final ImageView arrow) {
		// The threshold is 16 px beyond the scroll offset at bind time. For example, from an
		// offset of 0, dragging to 20 opens the row.
		final int x = horizontalScrollView.getScrollX() + 16;
		arrow.setTag(false);
		horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				// Returning true consumes the touch, so the scroll view does not also handle this
				// gesture.
				if (x < view.getScrollX() && !(Boolean) arrow.getTag()) {
					openHorizontalScrollView(horizontalScrollView, arrow);
					return true;
				} else {
					// Closes only if this row is the open one (matched by comparing the scroll
					// views' tags with ==) and it has been dragged back to lastScrollX or less.
					if (horizontalScrollViewOpen != null && (Boolean) arrowOpen.getTag()
							&& horizontalScrollView.getTag() == horizontalScrollViewOpen.getTag()
							&& lastScrollX >= view.getScrollX() && (Boolean) arrow.getTag()) {
						closeHorizontalScrollView(horizontalScrollView, arrow);
						return true;
					}
				}
				return false;
			}
		});
		arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The arrow toggles the row according to its current Boolean tag.
				if ((Boolean) arrow.getTag()) {
					closeHorizontalScrollView(horizontalScrollView, arrow);
				} else {
					openHorizontalScrollView(horizontalScrollView, arrow);
				}
			}
		});
	}
}
