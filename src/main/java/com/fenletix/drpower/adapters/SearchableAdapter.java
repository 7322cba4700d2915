/*
 * Backs an autocomplete list of strings. Items are kept when they contain the typed text, ignoring
 * case, and the matched text is shown in bold. originalData and filteredData start as the same
 * list. ItemFilter builds a new filtered list from originalData, and publishResults swaps it in
 * and stores the lowercased constraint as the highlight term that getView uses. setboldstring sets
 * that term directly, and it is overwritten on the next publishResults.
 */
package com.fenletix.drpower.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.FontChangeCrawler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchableAdapter extends BaseAdapter implements Filterable {
	private Context mActivity;
	private ArrayList<String> originalData = null;
	private ArrayList<String> filteredData = null;
	private LayoutInflater mInflater;
	private ItemFilter mFilter = new ItemFilter();
	private String searchstring;

	public SearchableAdapter(Context mActivity, ArrayList<String> data) {
		this.filteredData = data;
		this.originalData = data;
		this.mActivity = mActivity;
		mInflater = LayoutInflater.from(mActivity);
	}

	public int getCount() {
		return filteredData.size();
	}

	public Object getItem(int position) {
		return filteredData.get(position);
	}

	public String getItemname(int position) {
		return filteredData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public void setboldstring (String str){
		searchstring=str;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are recycled through the ViewHolder, so fonts are replaced and the TextView is
		// looked up only when a view is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.autocompletetextview, parent, false);
			FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
			fontChanger.replaceFonts((ViewGroup) convertView);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tv_autocompletetext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String ret = filteredData.get(position);
		if (searchstring!=null && ret.toLowerCase().contains(searchstring.toLowerCase())){
			 // Pattern.quote escapes regex characters in the search term, and (?iu) matches
			 // without regard to case, including Unicode. $1 keeps the item's own casing; for
			 // example, the term "fan" turns "Ceiling Fan" into "Ceiling <b>Fan</b>".
			 // Html.fromHtml then renders the bold tags.
			 ret = ret.replaceAll("(?iu)(" + Pattern.quote(searchstring.trim()) + ")", "<b>$1</b>");
		}
		holder.text.setText(Html.fromHtml(ret));
		return convertView;
	}

	static class ViewHolder {
		TextView text;
	}

	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// An empty constraint matches every item, because every string contains "".
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			// Filtering always starts from the full original list, so a shorter query widens the
			// results again.
			List<String> list = originalData;

			int count = list.size();
			final ArrayList<String> nlist = new ArrayList<String>(count);

			String filterableString;

			for (int i = 0; i < count; i++) {
				filterableString = list.get(i);
				if (filterableString.toLowerCase().contains(filterString)) {
					nlist.add(filterableString);
				}
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence contraint, FilterResults results) {
			// publishResults runs on the UI thread after performFiltering has run on a worker
			// thread, so both the list swap and the refresh happen on the UI thread.
			searchstring = contraint.toString().toLowerCase();
			filteredData = (ArrayList<String>) results.values;
			notifyDataSetChanged();
		}

	}
}
