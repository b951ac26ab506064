/*
 * Whenever any broadcast arrives, deletes the whole directory at Constants.LOCAL_PATH through
 * ResponseParser.deleteDirectory, without looking at the intent.
 */
package com.veltetra.trackdaydirectory.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltetra.trackdaydirectory.constants.Constants;

import java.io.File;

public class PackageRemoverReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context ctx, Intent intent) {
		File f = new File(Constants.LOCAL_PATH);
        ResponseParser.deleteDirectory(f);
	}

}
