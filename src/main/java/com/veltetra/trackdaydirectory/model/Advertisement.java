package com.veltetra.trackdaydirectory.model;

import java.io.Serializable;

/**
 * An advertisement image as listed by the server: a footer ("FooterAdvertisement") or full-screen
 * ("Fullscreen") image. Serializable so the list can be saved offline and passed between screens.
 */
public class Advertisement implements Serializable {

	private String name;
	private String imageURL;
	private String type;
	private String modified;
	private String imageBackground;
	private String id;

	public Advertisement() {
		super();
	}

	public Advertisement(String name, String imageURL, String type,
			String modified, String imageBackground, String id) {
		this.name = name;
		this.imageURL = imageURL;
		this.type = type;
		this.modified = modified;
		this.imageBackground = imageBackground;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getType() {
		return type;
	}

	public String getImageBackground() {
		return imageBackground;
	}

	public String getId() {
		return id;
	}
}
