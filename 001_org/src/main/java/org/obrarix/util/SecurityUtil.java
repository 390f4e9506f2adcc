package org.obrarix.util;

public final class SecurityUtil
{
	private SecurityUtil() {}
	
	/**
	 * Drops every byte below 32 and byte 127, line breaks included.
	 */
	public static String filterStr(String str)
	{
		return filterStr(str, true);
	}
	
	/**
	 * Drops every byte below 32 and byte 127; with filterLineBreaks false, '\r' and '\n' stay
	 * (multi-line texts such as gift notes and trophy inscriptions).
	 */
	public static String filterStr(String str, boolean filterLineBreaks)
	{
		if (str == null)
			return null;
		
		StringBuilder sb = new StringBuilder(str.length());
		
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			
			if ((c >= 32 && c != 127) || (!filterLineBreaks && (c == '\r' || c == '\n')))
				sb.append(c);
		}
		
		return sb.toString();
	}
}
