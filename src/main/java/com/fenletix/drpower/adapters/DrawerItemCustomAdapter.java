/*
 * Builds each row of a navigation drawer list from an array of DrawerDataModel entries: it
 * inflates the row layout, sets the icon and name, then applies two overrides that depend on the
 * row's position and on stored preferences. Row 1 shows a badge with the stored notification count
 * when it is above zero. Row 3 is greyed and relabelled when the stored utility name is not
 * "demo". Fonts are replaced in every row after these values are set.
 */
package com.fenletix.drpower.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.model.DrawerDataModel;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

public class DrawerItemCustomAdapter extends ArrayAdapter<DrawerDataModel> {
	Context mContext;
	int layoutResourceId;
	DrawerDataModel data[] = null;

	public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, DrawerDataModel[] data) {

		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context given to the constructor must be an Activity, or this cast throws a
		// ClassCastException.
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		View listItem = inflater.inflate(layoutResourceId, parent, false);
		ImageView imageViewIcon = (ImageView) listItem.findViewById(R.id.imageViewIcon);
		TextView textViewName = (TextView) listItem.findViewById(R.id.textViewName);
		TextView message_count = (TextView) listItem.findViewById(R.id.message_count);
		DrawerDataModel item = data[position];
		imageViewIcon.setImageResource(item.icon);
		textViewName.setText(item.name);
		// The count is read again on each call, so a changed preference shows up the next time the
		// list redraws its rows.
		int count = CommonUtil.getIntegerPreference("notificationCount", mContext);
		// Every other row hides the badge, and so does row 1 when the count is zero or negative.
		if (position == 1 && count > 0) {
			message_count.setVisibility(View.VISIBLE);
			message_count.setText(String.valueOf(count));
		} else {
			message_count.setVisibility(View.GONE);
		}
		String utilityRegisteredName = CommonUtil.getStringPreference("utilityRegisteredName", mContext);
		// A null stored name also passes this test, because "demo".equals(null) is false, so the
		// row is greyed.
		if (position == 3 && !"demo".equals(utilityRegisteredName)) {
			imageViewIcon.setColorFilter(mContext.getResources().getColor(R.color.dark_grey));
			textViewName.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
			textViewName.setText("Utility Account Linked");
		}
		FontChangeCrawler fontChanger = new FontChangeCrawler(mContext, 13);
		fontChanger.replaceFonts((ViewGroup) listItem);
		return listItem;
	}

}
