package com.veltetra.trackdaydirectory.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded zip (a magazine or a preview) into a folder, keeping the folders it holds.
 */
public class Decompress {

	private static final String TAG = "Decompress";

	private String zipPath;
	private String targetFolder;

	public Decompress(String zipPath, String targetFolder) {
		this.zipPath = zipPath;
		this.targetFolder = targetFolder;
	}

	/**
	 * Writes each entry under the target folder, creating folders as needed. A missing or broken
	 * zip is only logged; whatever was unpacked before stays.
	 */
	public void unzip() {
		File target = new File(targetFolder);
		byte[] buffer = new byte[8192];
		try {
			ZipInputStream zin = new ZipInputStream(new FileInputStream(new File(zipPath)));
			try {
				ZipEntry entry;
				while ((entry = zin.getNextEntry()) != null) {
					File file = new File(target, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
					} else {
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						try {
							int count;
							while ((count = zin.read(buffer)) != -1) {
								out.write(buffer, 0, count);
							}
						} finally {
							out.close();
						}
					}
					zin.closeEntry();
				}
			} finally {
				zin.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "unzip " + zipPath, e);
		}
	}
}
