/*
 * Maps the last extension of a file name to a MIME type, case-insensitively, with apk handled
 * directly.
 */
package com.fenlezo.android.framework.file;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileHelper {

	/**
	 * The MIME type of a file from its extension, any type when unknown.
	 */
	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0) {
			String ext = name.substring(dot + 1).toLowerCase();
			if ("apk".equals(ext))
				type = "application/vnd.android.package-archive";
			else
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return type == null ? "*/*" : type;
	}
}
