/*
 * Binds a list of DrawerItem objects to rows built from drawer_list_item, inflating a row only
 * when no recycled view is offered and caching its icon and title views in a Holder stored as the
 * row's tag. getView reads the item at the position, shows its image resource and title through
 * TextUtil, and tags the title view with the item's mItemId.
 */
package com.veltetra.trackdaydirectory.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.model.DrawerItem;
import com.veltetra.trackdaydirectory.util.TextUtil;

import java.util.List;

public class DrawerListAdapter extends BaseAdapter {
	Context mContext;
	List<DrawerItem> mListDrawerItem;
	private LayoutInflater inflater;

	public DrawerListAdapter(Context context, List<DrawerItem> mList) {
		this.mContext = context;
		this.mListDrawerItem = mList;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mListDrawerItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mListDrawerItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are 0 to getCount() - 1 and change if the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder objHolder;
		// A null view means nothing is being recycled, so the layout is inflated and the Holder is
		// created once; a recycled row reuses the Holder from its tag.
		if (view == null) {
			view = this.inflater.inflate(R.layout.drawer_list_item, parent,
					false);
			objHolder = new Holder();
			objHolder.imageView = (ImageView) view.findViewById(R.id.imgIcon);
			objHolder.textView = (TextView) view.findViewById(R.id.tvTitle);
			view.setTag(objHolder);
		} else {
			objHolder = (Holder) view.getTag();
		}
		
		DrawerItem drawerItem = mListDrawerItem.get(position);
		objHolder.imageView.setImageResource(drawerItem.mImageId);
		TextUtil.setText(mContext, objHolder.textView, drawerItem.mTitle, false);
		// Each bind overwrites the tag, so a recycled title view always carries the id of the item
		// now shown.
		objHolder.textView.setTag(drawerItem.mItemId);

		return view;
	}
	
	private class Holder {
		ImageView imageView;
		TextView textView;
	}
}
