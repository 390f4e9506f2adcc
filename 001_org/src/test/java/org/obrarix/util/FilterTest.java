/*
 * Checks three input filters. SecurityUtil.filterStr drops control bytes and keeps CR LF only when
 * false is passed. FigureValidator accepts well-formed figures and refuses malformed ones.
 * SQLHelper.escape backslash-quotes SQL special characters and turns null into an empty string.
 */
package org.obrarix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.storage.SQLHelper;

class FilterTest
{
	@Test
	void filterStrDropsFrameBytesAndKeepsLineBreaksOnlyWhenAsked()
	{
		assertEquals("ab cd", SecurityUtil.filterStr("a\1b \2c\r\nd\t\u007f"));
		assertEquals("ab c\r\nd", SecurityUtil.filterStr("a\1b \2c\r\nd\t\u007f", false));
	}
	
	@Test
	void figureValidatorRefusesMalformedFigures()
	{
		assertTrue(FigureValidator.figureIsValid("hd-180-1.ch-210-66.lg-270-82.sh-290-91.hr-100-61"));
		assertTrue(FigureValidator.figureIsValid("hd-180-1-2"));
		for (String bad : new String[] { null, "", "ch-210-66", "hd-180", "hd-180-1.", "hd-180-1.hd-190-2",
			"hd-x-1", "hd-180-1-2-3", "HD-180-1", "hd-180-1.ch-210-66'", "hd-180-1" + ".ch-210-66".repeat(30) })
			assertFalse(FigureValidator.figureIsValid(bad), "figure " + bad);
	}
	
	@Test
	void sqlEscapeQuotesSpecialCharacters()
	{
		assertEquals("a\\'b\\\\c\\\"d\\0\\n\\r\\Z", SQLHelper.escape("a'b\\c\"d\0\n\r\032"));
		assertEquals("", SQLHelper.escape(null));
	}
}
