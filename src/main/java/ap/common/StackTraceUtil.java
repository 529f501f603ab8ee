/*
 * Renders a Throwable as text: a header line, its toString, one line per stack frame, then the
 * same block for each cause in turn, headed Caused By: instead of Exception At:.
 */
package ap.common;

public final class StackTraceUtil {
	public static final String MESSAGE_CAUSED_BY="Caused By:";
	public static final String MESSAGE_EXCEPTION_AT="Exception At:";
	
	public static String getCustomStackTrace(Throwable ex)
	{
		return getCustomStackTrace(ex,false);
	}
	
	public static String getCustomStackTrace(Throwable ex,boolean isCause)
	{
		StringBuilder result = new StringBuilder();
		String NEW_LINE = System.getProperty("line.separator");
		String message;
		if(isCause)
			message=MESSAGE_CAUSED_BY;
		else
			message=MESSAGE_EXCEPTION_AT;

		result.append(message).append(NEW_LINE)
				.append(ex.toString()).append(NEW_LINE);

		for (StackTraceElement element : ex.getStackTrace()){
				result.append(element.toString()).append(NEW_LINE); }

		Throwable cause = ex.getCause();
		if (cause != null) {
			// Recurses once per cause, so the chain prints outermost exception first and deepest
			// cause last.
			result.append(getCustomStackTrace(cause, true)).append(NEW_LINE); }
		
		return result.toString();
	}
}
