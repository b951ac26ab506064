/*
 * Static text helpers. isNull treats null, empty and whitespace-only strings alike, and setText
 * shows either rendered HTML or trimmed plain text, or clears the view when the input is blank.
 */
package com.veltetra.trackdaydirectory.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;

public class TextUtil {

	public static boolean isNull(String str) {
		if(str == null || str.trim().length() <=0) {
			return true;
		}
		return false;
	}

	public static String getText(EditText editText) {
		return editText.getText().toString().trim();
	}
	
	public static void setText(Context mContext, TextView textView, String strData, boolean isHtml){
		if(!isNull(strData)) {
			if(isHtml)
				textView.setText(Html.fromHtml(strData));
			else
				textView.setText(strData.trim());
			
			textView.setPaintFlags(textView.getPaintFlags() |Paint.SUBPIXEL_TEXT_FLAG);
			
		} else textView.setText("");
	}
	
	
}
