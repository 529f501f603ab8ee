/*
 * Checks the Util helpers that parse strings into numbers and booleans, write integers and times
 * as text, and test or clamp values against a range.
 */
package ap.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The conversions the XML parsers and the HUD rest on.
 */
public class UtilTest
{
	@Test
	public void absentAttributesParseToZeroOrFalseAndPresentOnesToTheirValue()
	{
		// A null or unreadable string gives 0 instead of throwing, so "ten" reads as 0 while "-12"
		// keeps its sign.
		assertEquals(0, Util.StringToInteger(null));
		assertEquals(0, Util.StringToInteger("ten"));
		assertEquals(-12, Util.StringToInteger("-12"));
		assertEquals(0L, Util.StringToLong(null));
		assertEquals(2500L, Util.StringToLong("2500"));
		assertEquals(0f, Util.StringToFloat(null), 0f);
		assertEquals(1.5f, Util.StringToFloat("1.5"), 0f);
		assertEquals(0d, Util.StringToDouble(null), 0d);
		assertFalse(Util.StringToBoolean(null));
		assertTrue(Util.StringToBoolean("true"));
		assertFalse(Util.compareStrings(null, "counter"));
		// compareStrings is case-sensitive in its two-argument form; passing true as the third
		// argument ignores case.
		assertFalse(Util.compareStrings("Counter", "counter"));
		assertTrue(Util.compareStrings("BOTTOM", "bottom", true));
	}

	@Test
	public void digitsAndTimesAreWrittenAsTheHudShowsThem()
	{
		// stringSize(1005) is 4, so the buffer holds exactly the digits getChars writes; 0 still
		// needs one character.
		char[] buf = new char[Util.stringSize(1005)];
		Util.getChars(1005, buf.length, buf);
		assertEquals("1005", new String(buf));
		assertEquals(1, Util.stringSize(0));
		// 65500 ms is 1 minute 5.5 seconds, written without an hour field when false is passed;
		// 3665500 ms adds the hour as 1:01:05.500.
		assertEquals("01:05.500", Util.LongToTimeString(65500, false));
		assertEquals("1:01:05.500", Util.LongToTimeString(3665500));
		assertEquals("12,345", Util.IntegerToNumberString(12345));
	}

	@Test
	public void rangesIncludeTheirEndsAndClampInEitherOrder()
	{
		assertTrue(Util.isBetweenTwoNumbers(25, 0, 25));
		assertFalse(Util.isBetweenTwoNumbers(25.5f, 0, 25));
		// The limits may come in either order: -9 clamps to -4 with limits 4 and -4, and 9 clamps
		// to 4 with limits 4 and 1.
		assertEquals(-4f, Util.floatToMaxMin(-9f, 4f, -4f), 0f);
		assertEquals(1, Util.intToMaxMin(0, 1, 4));
		assertEquals(4, Util.intToMaxMin(9, 4, 1));
		// getRandom(n) stays below n, and getRandom(0) gives 0.
		assertEquals(0, Util.getRandom(0));
		for (int i = 0; i < 50; i++)
			assertTrue(Util.getRandom(3) < 3);
	}
}
