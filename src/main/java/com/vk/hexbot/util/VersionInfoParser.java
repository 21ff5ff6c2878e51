/*
 * Pull-parses the update server's XML into a VersionInfo, taking the trimmed text of each version
 * and url element wherever it appears; a later element with the same name overwrites an earlier
 * one.
 */
package com.vk.hexbot.util;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads version.xml: &lt;info&gt;&lt;version&gt;…&lt;/version&gt;&lt;url&gt;…&lt;/url&gt;&lt;/info&gt;.
 */
public class VersionInfoParser {

	public static VersionInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		VersionInfo info = new VersionInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				if ("version".equals(parser.getName())) {
					// nextText leaves the parser on the end tag, so next() continues after this
					// element.
					info.setVersion(parser.nextText().trim());
				} else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText().trim());
				}
			}
			type = parser.next();
		}
		return info;
	}
}
