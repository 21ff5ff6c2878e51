/*
 * Shows CustomActionInfo entries as rows holding the action id and name. getView inflates a row
 * only when there is no recycled view and keeps the looked-up TextViews in a ViewHolder tag, so
 * later rows skip findViewById.
 */
package com.vk.hexbot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vk.hexbot.R;
import com.vk.hexbot.util.CustomActionInfo;

import java.util.List;

public class CustomActionInfoListAdapter extends BaseAdapter {

	private static final String TAG = "CustomActionInfoListAdapter";
	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<CustomActionInfo> mCustomActionInfoList = null;
	private Activity mActivity;
	private Resources mRes;

	public CustomActionInfoListAdapter(Activity activity, Context context,
			List<CustomActionInfo> danceInfoList) {
		mActivity = activity;
		mContext = context;
		mRes = mContext.getResources();
		// The caller's list is stored by reference, not copied, so edits to it appear once the
		// adapter is refreshed.
		mCustomActionInfoList = danceInfoList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Leaves the list, activity and resources unset.
	 */
	public CustomActionInfoListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public List<CustomActionInfo> getDanceInfoList() {
		return mCustomActionInfoList;
	}

	@Override
	public int getCount() {
		return mCustomActionInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCustomActionInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		CustomActionInfo customActionInfo = mCustomActionInfoList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent the inflater cannot apply the row root's layout parameters from
			// the XML.
			convertView = mInflater.inflate(R.layout.custom_action_item, null);
			holder.actionIdShow = (TextView) convertView
					.findViewById(R.id.item_action_id);
			holder.actionNameShow = (TextView) convertView
					.findViewById(R.id.item_action_name);
			// The tag lets a recycled row hand its holder back in the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Converting to a String matters for a numeric id, because TextView.setText(int) would
		// treat it as a string resource id.
		holder.actionIdShow.setText(String.valueOf(customActionInfo.getActionId()));
		holder.actionNameShow.setText(String.valueOf(customActionInfo.getActionName()));
		
		return convertView;
	}

	public class ViewHolder {
		public TextView actionIdShow;
		public TextView actionNameShow;
	}

}
