/*
 * Holds an image resource id, a title and an item id in public fields that the constructor sets
 * and callers read directly.
 */
package com.veltetra.trackdaydirectory.model;

public class DrawerItem {

	public int mImageId;
	public String mTitle;
	public int mItemId;

	public DrawerItem(int mIconId, String mTitle, int itemId) {
		mImageId = mIconId;
		this.mTitle = mTitle;
		mItemId = itemId;
	}

}
