package com.veltetra.trackdaydirectory.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A magazine category shown in the side menu; passed to the listing screen as a Parcelable and
 * saved offline as a Serializable.
 */
public class Category implements Parcelable, Serializable {

	public String categoryName;
	public int categoryID;

	public Category() {
		super();
	}

	private Category(Parcel in) {
		categoryName = in.readString();
		categoryID = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(categoryName);
		dest.writeInt(categoryID);
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
