/*
 * Wraps each page on the publisher's server in a static method that builds a URL-encoded form with
 * form() and sends it through post(), which returns the whole response body as a UTF-8 string.
 * Network and HTTP error failures reach callers as IOException. Besides the request,
 * updateSubscription keeps its form in subParams, and getAdvertisementImages reads the guid from
 * the app's preferences.
 */
package com.veltetra.trackdaydirectory.util;

import android.content.SharedPreferences;

import org.apache.http.client.ClientProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls to the publisher's server. Each call posts its parameters as a form and returns the
 * response body, in the shapes that ResponseParser reads.
 */
public class PdfServerRequest {

	/**
	 * Each request URL is this base plus a page name such as logout.php, so the base keeps its
	 * trailing slash.
	 */
	private static final String SERVER_URL = "http://publisher.example/version5/";

	/** The form that the last updateSubscription call sent; kept to store a failed call. */
	public static String subParams;

	public static String authenticateUser(String user, String pass, String guid)
			throws ClientProtocolException, IOException {
		return post("authenticateUser.php", form("username", user, "password", pass, "guid", guid));
	}

	public static String logout(String guid) throws ClientProtocolException, IOException {
		return post("logout.php", form("guid", guid));
	}

	public static String deleteProduct(String guid, String productId)
			throws ClientProtocolException, IOException {
		return post("deleteProduct.php", form("guid", guid, "productId", productId));
	}

	public static String productPurchase(String clientId, String identifier, String guid)
			throws ClientProtocolException, IOException {
		return post("productPurchase.php",
				form("clientId", clientId, "identifier", identifier, "guid", guid));
	}

	public static String updateSubscription(String receiptOrHistory, String guid, boolean isRestore)
			throws ClientProtocolException, IOException {
		// The form is stored in subParams before post() runs, so it is there even when the request
		// throws. With isRestore true the data goes out as history=…&isRestore=1, otherwise as
		// receipt=…&isRestore=0.
		subParams = form(isRestore ? "history" : "receipt", receiptOrHistory, "guid", guid,
				"isRestore", isRestore ? "1" : "0");
		return post("updateSubscription.php", subParams);
	}

	public static String getProductList(String guid) throws ClientProtocolException, IOException {
		return post("getProductList.php", form("guid", guid));
	}

	public static String getCategories() throws ClientProtocolException, IOException {
		return post("getCategories.php", "");
	}

	public static String getDynamicText() throws ClientProtocolException, IOException {
		return post("getDynamicText.php", "");
	}

	/** Sends the guid that the last product list handed out, which the response carries back. */
	public static String getAdvertisementImages() throws ClientProtocolException, IOException {
		// When no preference store is available, the guid goes out empty instead of failing.
		SharedPreferences prefs = OneComAppPrefs.getSingleInstance().getAppPrefs();
		return post("getAdvertisementImages.php",
				form("guid", prefs == null ? "" : prefs.getString("guid", "")));
	}

	public static String getInAppMessage() throws ClientProtocolException, IOException {
		return post("getInAppMessage.php", "");
	}

	public static String search(String text) throws ClientProtocolException, IOException {
		return post("search.php", form("text", text));
	}

	/**
	 * Takes alternating names and values, so the argument count must be even. Only values are
	 * URL-encoded, and a null value becomes empty. Example: form("guid", "a b", "isRestore", "1")
	 * gives guid=a+b&isRestore=1, and no arguments give an empty string.
	 */
	private static String form(String... namesAndValues) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1], "UTF-8"));
		}
		return form.toString();
	}

	private static String post(String page, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL + page).openConnection();
		try {
			connection.setConnectTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws an IOException here when the status is 400 or above, so an
			// error page never comes back as a body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads 4 KB chunks until the end of the stream and decodes only the complete body, so
			// a multi-byte character split across two chunks stays intact.
			for (int count; (count = in.read(buffer)) != -1;) {
				body.write(buffer, 0, count);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
