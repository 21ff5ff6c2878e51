package com.vk.hexbot.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * A link span for contact text: a phone number dials (tel:), an address with @ writes mail
 * (mailto:), anything else opens as a web page (http:).
 */
public class MyURLSpan extends URLSpan {

	public MyURLSpan(String url) {
		super(url);
	}

	/**
	 * Turns the whole text of the view into a link and makes the view open it when clicked.
	 */
	public static void setSpan(Context context, TextView textView) {
		String text = textView.getText().toString().trim();
		String url;
		if (text.contains("@")) {
			url = "mailto:" + text;
		} else if (text.matches("[0-9+\\- ]+")) {
			url = "tel:" + text.replaceAll("[\\- ]", "");
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			url = text;
		} else {
			url = "http://" + text;
		}
		SpannableString link = new SpannableString(text);
		link.setSpan(new MyURLSpan(url), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(link);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
