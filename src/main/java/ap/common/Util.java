package ap.common;

import java.util.Locale;
import java.util.Random;

/**
 * Static helpers for parsing attribute values and formatting numbers; it cannot be instantiated.
 */
public final class Util
{
	private static final Random _random = new Random();
	private static final int[] _sizeTable = { 9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE };
	
	private Util(){}
	
	/**
	 * Parses an integer. A null or unparsable value, such as an absent attribute, gives 0.
	 */
	public static int StringToInteger(String value)
	{
		try { return Integer.parseInt(value.trim()); }
		catch (Exception e) { return 0; }
	}
	/**
	 * Parses a long. A null or unparsable value gives 0.
	 */
	public static long StringToLong(String value)
	{
		try { return Long.parseLong(value.trim()); }
		catch (Exception e) { return 0L; }
	}
	/**
	 * Parses a float. A null or unparsable value gives 0.
	 */
	public static float StringToFloat(String value)
	{
		try { return Float.parseFloat(value.trim()); }
		catch (Exception e) { return 0f; }
	}
	/**
	 * Parses a double. A null or unparsable value gives 0.
	 */
	public static double StringToDouble(String value)
	{
		try { return Double.parseDouble(value.trim()); }
		catch (Exception e) { return 0d; }
	}
	/**
	 * "true" in any case gives true; anything else, null included, gives false.
	 */
	public static boolean StringToBoolean(String value)
	{
		return Boolean.parseBoolean(value);
	}
	/**
	 * Exact, null-safe comparison: a null first value never matches.
	 */
	public static boolean compareStrings(String value1, String value2)
	{
		return compareStrings(value1, value2, false);
	}
	/**
	 * Null-safe comparison, ignoring case when asked: a null first value never matches.
	 */
	public static boolean compareStrings(String value1, String value2, boolean ignoreCase)
	{
		if (value1 == null) return false;
		return ignoreCase ? value1.equalsIgnoreCase(value2) : value1.equals(value2);
	}
	/**
	 * A random whole number from 0 up to, not including, max; 0 when max is 0 or less.
	 */
	public static int getRandom(int max)
	{
		return max > 0 ? _random.nextInt(max) : 0;
	}
	/**
	 * True when value lies between min and max, both included.
	 */
	public static boolean isBetweenTwoNumbers(float value, float min, float max)
	{
		return value >= min && value <= max;
	}
	/**
	 * Clamps value to the range [min, max].
	 */
	public static float floatToMaxMin(float value, float max, float min)
	{
		return Math.max(min, Math.min(max, value));
	}
	/**
	 * Clamps value to the range between the two bounds, which may be given in either order.
	 */
	public static int intToMaxMin(int value, int bound1, int bound2)
	{
		return Math.max(Math.min(bound1, bound2), Math.min(Math.max(bound1, bound2), value));
	}
	/**
	 * The number of decimal digits of a value of 0 or more.
	 */
	public static int stringSize(int value)
	{
		for (int i = 0; ; i++)
			if (value <= _sizeTable[i]) return i + 1;
	}
	/**
	 * Writes the digits of a value of 0 or more into buf, ending just before index, without
	 * creating a string.
	 */
	public static void getChars(int value, int index, char[] buf)
	{
		do
		{
			buf[--index] = (char)('0' + value % 10);
			value /= 10;
		}
		while (value > 0 && index > 0);
	}
	/**
	 * Formats points with thousands separators, for example 12,345.
	 */
	public static String IntegerToNumberString(int value)
	{
		return String.format(Locale.US, "%,d", value);
	}
	/**
	 * Formats a duration in milliseconds as H:MM:SS.mmm.
	 */
	public static String LongToTimeString(long millis)
	{
		return LongToTimeString(millis, true);
	}
	/**
	 * Formats a duration in milliseconds as MM:SS.mmm, as the game's clock shows it, or as
	 * H:MM:SS.mmm when showHours is set.
	 */
	public static String LongToTimeString(long millis, boolean showHours)
	{
		long seconds = millis / 1000;
		if (showHours)
			return String.format(Locale.US, "%d:%02d:%02d.%03d", seconds / 3600, (seconds / 60) % 60, seconds % 60, millis % 1000);
		return String.format(Locale.US, "%02d:%02d.%03d", seconds / 60, seconds % 60, millis % 1000);
	}
	/**
	 * Formats a float with the given number of decimals.
	 */
	public static String floatToString(float value, int decimals)
	{
		return String.format(Locale.US, "%." + decimals + "f", value);
	}
}
