/*
 * Carries eleven text values, all Strings, supplied together through the constructor and then read
 * or replaced one at a time through getters and setters. No value is checked or converted, so
 * nulls and empty strings are stored exactly as given. Implementing Serializable lets an instance
 * be written with Java object serialization, which works here because every field is a String.
 */
package com.veltetra.trackdaydirectory.model;

import java.io.Serializable;

public class DynamicText implements Serializable {

	private String subscriptionText1;
	private String subscriptionText2;
	private String loginText1;
	private String loginText2;
	private String usernameLabel;
	private String passwordLabel;
	private String webViewUrl;

	/**
	 * These flags and the timestamp are kept as text rather than boolean or numeric types, so
	 * whatever the source sent is returned unchanged and any comparison is left to the caller.
	 */
	private String isNoPreviewImage;
	private String noPreviewImageTimestamp;
	private String isLogin;

	private String forgotPasswordUrl;

	public String getNoPreviewImageTimestamp() {
		return noPreviewImageTimestamp;
	}

	public void setNoPreviewImageTimestamp(String noPreviewImageTimestamp) {
		this.noPreviewImageTimestamp = noPreviewImageTimestamp;
	}

	public String getIsNoPreviewImage() {
		return isNoPreviewImage;
	}

	public void setIsNoPreviewImage(String isNoPreviewImage) {
		this.isNoPreviewImage = isNoPreviewImage;
	}

	public String getWebViewUrl() {
		return webViewUrl;
	}

	public void setWebViewUrl(String webViewUrl) {
		this.webViewUrl = webViewUrl;
	}

	/**
	 * Takes all eleven values by position, in the same order as the field declarations; since
	 * every parameter is a String, swapping two arguments still compiles and silently stores each
	 * value in the other's field.
	 */
	public DynamicText(String subscriptionText1, String subscriptionText2,
			String loginText1, String loginText2, String usernameLabel,
			String passwordLabel, String webViewUrl, String isNoPreviewImage,
			String noPreviewImageTimestamp, String isLogin,
			String forgotPasswordUrl) {
		super();
		this.subscriptionText1 = subscriptionText1;
		this.subscriptionText2 = subscriptionText2;
		this.loginText1 = loginText1;
		this.loginText2 = loginText2;
		this.usernameLabel = usernameLabel;
		this.passwordLabel = passwordLabel;
		this.webViewUrl = webViewUrl;
		this.isNoPreviewImage = isNoPreviewImage;
		this.noPreviewImageTimestamp = noPreviewImageTimestamp;
		this.isLogin = isLogin;
		this.forgotPasswordUrl = forgotPasswordUrl;
	}

	public String getForgotPasswordUrl() {
		return forgotPasswordUrl;
	}

	public void setForgotPasswordUrl(String forgotPasswordUrl) {
		this.forgotPasswordUrl = forgotPasswordUrl;
	}

	public String getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(String isLogin) {
		this.isLogin = isLogin;
	}

	public String getUsernameLabel() {
		return usernameLabel;
	}

	public void setUsernameLabel(String usernameLabel) {
		this.usernameLabel = usernameLabel;
	}

	public String getPasswordLabel() {
		return passwordLabel;
	}

	public void setPasswordLabel(String passwordLabel) {
		this.passwordLabel = passwordLabel;
	}

	public String getSubscriptionText1() {
		return subscriptionText1;
	}

	public void setSubscriptionText1(String subscriptionText1) {
		this.subscriptionText1 = subscriptionText1;
	}

	public String getSubscriptionText2() {
		return subscriptionText2;
	}

	public void setSubscriptionText2(String subscriptionText2) {
		this.subscriptionText2 = subscriptionText2;
	}

	public String getLoginText1() {
		return loginText1;
	}

	public void setLoginText1(String loginText1) {
		this.loginText1 = loginText1;
	}

	public String getLoginText2() {
		return loginText2;
	}

	public void setLoginText2(String loginText2) {
		this.loginText2 = loginText2;
	}

}
