package com.veltetra.trackdaydirectory.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltetra.trackdaydirectory.model.PdfInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The pages of a magazine's preview: one image per page. An entry is a file path, or the bare
 * name of an image shipped in the assets (such as preview.png).
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> images;
	private PdfInfo pdfInfo;

	public ViewPagerAdapter(Context context, ArrayList<String> images, PdfInfo pdfInfo) {
		this.context = context;
		this.images = images;
		this.pdfInfo = pdfInfo;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(loadImage(images.get(position)));
		container.addView(imageView);
		return imageView;
	}

	/** Decodes a file path, or an asset when the entry holds no folder; null if unreadable. */
	private Bitmap loadImage(String image) {
		if (image.contains("/")) {
			return BitmapFactory.decodeFile(image);
		}
		try {
			InputStream in = context.getAssets().open(image);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("ViewPagerAdapter", "No asset " + image, e);
			return null;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
