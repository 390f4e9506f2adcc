package org.obrarix.storage;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class SQLHelper {
	private static final DateTimeFormatter DATETIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	
	private SQLHelper() {}
	
	/**
	 * Escapes a string for use inside a quoted SQL literal ('...' or "..."), as MariaDB reads it
	 * with its default sql_mode. null gives an empty string.
	 */
	public static String escape(final String str) {
		if (str == null)
			return "";
		
		final StringBuilder sb = new StringBuilder(str.length() + 8);
		for (int i = 0; i < str.length(); i++) {
			final char c = str.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\0': sb.append("\\0"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\032': sb.append("\\Z"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Now, as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getDateTimeStr() {
		return LocalDateTime.now().format(DATETIME_FORMAT);
	}
}
