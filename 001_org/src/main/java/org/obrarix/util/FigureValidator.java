package org.obrarix.util;

import java.util.HashSet;
import java.util.Set;

/**
 * A figure is parts separated by '.', each "type-id-color" or "type-id-color-color", for example
 * "hd-180-1.ch-210-66.lg-270-82.sh-290-91.hr-100-61".
 */
public final class FigureValidator
{
	private static final int MAX_LENGTH = 200;
	
	private FigureValidator() {}
	
	/**
	 * Valid when it holds a head part ("hd"), no set type twice, and every part is well formed.
	 */
	public static boolean figureIsValid(String figure)
	{
		if (figure == null || figure.isEmpty() || figure.length() > MAX_LENGTH)
			return false;
		
		Set<String> types = new HashSet<String>();
		
		for (String part : figure.split("\\.", -1))
		{
			String[] fields = part.split("-", -1);
			
			if (fields.length < 3 || fields.length > 4 || !fields[0].matches("[a-z]{2}") || !types.add(fields[0]))
				return false;
			
			for (int i = 1; i < fields.length; i++)
			{
				if (!fields[i].matches("[0-9]{1,5}"))
					return false;
			}
		}
		
		return types.contains("hd");
	}
}
