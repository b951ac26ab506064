/*
 * A plain holder, filled by setters, for one footer advertisement image. Only its name and link
 * can be read back; the drawable and pixel size are set but have no getter here.
 */
package com.veltetra.trackdaydirectory.model;

import android.graphics.drawable.Drawable;

/**
 * A footer advertisement image loaded from the scrolling images folder.
 */
public class ScrollingAdds {

	private Drawable draw;
	private String imageName;
	private String url;
	private int height;
	private int width;

	public void setDraw(Drawable draw) {
		this.draw = draw;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
