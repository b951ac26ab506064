// Stand-in for the MuPDF viewer activity: it renders nothing. It shows the edition's name and
// the page count of the PDF file given as the intent's data (the plain copy decryptFile wrote),
// or that the file is not a readable PDF.
package com.veltetra.trackdaydirectory.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MuPDFActivity extends Activity {
	/** Set by the caller before it starts this activity: the edition shown. */
	public static String editionName;

	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern STREAM = Pattern.compile("stream\\r?\\n");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		TextView title = new TextView(this);
		title.setTextSize(22);
		title.setText(editionName);
		TextView pages = new TextView(this);
		Uri data = getIntent().getData();
		int count = data == null || data.getPath() == null ? -1 : countPages(new File(data.getPath()));
		pages.setText(count > 0 ? count + (count == 1 ? " page" : " pages")
				: "This file is not a readable PDF.");
		layout.addView(title);
		layout.addView(pages);
		setContentView(layout);
	}

	/**
	 * Counts the page objects of a PDF, also inside Flate-compressed object streams; -1 when the
	 * file cannot be read or is no PDF.
	 */
	static int countPages(File file) {
		byte[] bytes;
		try (InputStream in = new FileInputStream(file)) {
			bytes = readAll(in);
		} catch (IOException e) {
			return -1;
		}
		String text = new String(bytes, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF-")) {
			return -1;
		}
		int count = count(text);
		Matcher stream = STREAM.matcher(text);
		while (stream.find()) {
			Inflater inflater = new Inflater();
			inflater.setInput(bytes, stream.end(), bytes.length - stream.end());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			try {
				int n;
				while ((n = inflater.inflate(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				count += count(out.toString("ISO-8859-1"));
			} catch (DataFormatException | IOException e) {
				// not a Flate stream
			} finally {
				inflater.end();
			}
		}
		return count;
	}

	private static int count(String text) {
		int count = 0;
		Matcher page = PAGE.matcher(text);
		while (page.find()) {
			count++;
		}
		return count;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
