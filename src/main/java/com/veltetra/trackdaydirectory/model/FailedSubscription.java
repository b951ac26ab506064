package com.veltetra.trackdaydirectory.model;

/**
 * A subscription stored on the device: its identifier and its period, with both dates in
 * yyyy-MM-dd form.
 */
public class FailedSubscription {

	private String identifier;
	private String startDate;
	private String endDate;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
