/*
 * Small helpers: a null-or-empty test, a String.format pass-through, and reading a whole stream
 * into a UTF-8 string.
 */
package com.fenlezo.android.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String simpleFormat(String format, Object... args) {
		return String.format(format, args);
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it.
	 */
	public static String getFromStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end; only n bytes are copied because the last read may fill
			// part of the buffer.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// The stream is closed even when reading throws.
			in.close();
		}
	}
}
