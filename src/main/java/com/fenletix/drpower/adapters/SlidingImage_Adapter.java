/*
 * Provides ViewPager pages that each show one image, loaded with Glide from Constants.IMAGE_URL
 * followed by a path from the list. The constructor reads the admin flag and picks the matching
 * stored token. The page count and the position of the page created most recently are written into
 * DataStore. Each page's key object is its own inflated view, and no adapter state is saved or
 * restored.
 */
package com.fenletix.drpower.adapters;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;

import java.util.List;

public class SlidingImage_Adapter extends PagerAdapter {
	
	
	private List<String> imagesArrayList;
	
	private LayoutInflater inflater;
	private Activity mContext;
    private static final String TAG = "SlidingImage_Adapter";
    String userauth;
    boolean adminLogin=false;
	
	 
	public SlidingImage_Adapter(Activity context,List<String> imagesArrayList){
		this.mContext=context;
		this.imagesArrayList=imagesArrayList;
		inflater = LayoutInflater.from(mContext);
		adminLogin = CommonUtil.getBooleanPreference("adminLogin", mContext);
		if( adminLogin) {
			userauth = CommonUtil.getStringPreference("admin_acsess_token", mContext);
		}
		else {
			userauth = CommonUtil.getStringPreference("Userauth", mContext);
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// Every count query also records the size in DataStore.
		DataStore.setSlidingadaptercount(imagesArrayList.size());
		return imagesArrayList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.MainImageView);
		// Records the position of the page created most recently. ViewPager also creates
		// neighbouring pages, so this may not be the page on screen.
		DataStore.setCurrentpostion(position);
		String path = imagesArrayList.get(position);
		String imageUrl = Constants.IMAGE_URL + path;
		// The request is built with an empty header set.
		GlideUrl glideUrl = new GlideUrl(imageUrl,
				new LazyHeaders.Builder()
						.build());

		Glide.with(mContext).load(glideUrl).into(imageView);
		try {

			// Adding at index 0 places the page first among the container's children. An
			// OutOfMemoryError or exception is only logged, and the view is returned even if it
			// was not added.
			view.addView(imageLayout, 0);
		} catch (OutOfMemoryError | Exception e) {

			Log.d(TAG," sliding exception "+e.getMessage());
		}

		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The view and the object match only when they are the same page view returned by
		// instantiateItem.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // POSITION_NONE makes each notifyDataSetChanged destroy and recreate every page, so
	    // changes to the image list always appear.
	    return POSITION_NONE;
	}

}
