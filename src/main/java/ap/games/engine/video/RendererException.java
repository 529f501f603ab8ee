package ap.games.engine.video;

import ap.games.engine.EngineException;

/**
 * An <code>Exception</code> class for the drawing components of the Engine package.<br>
 * It tells which part of the rendering failed, or wraps the exception that a draw raised.
 */
public class RendererException extends EngineException
{
	private static final long serialVersionUID = 2364961907531805376L;
	/**
	 * Indicates that an OpenGL call was made without an OpenGL interface.
	 */
	public final static int ERROR_REASON_NO_OPENGL = 4801;
	/**
	 * Indicates that the renderer cannot draw the current combination of views, levels and
	 * players.
	 */
	public final static int ERROR_REASON_UNSUPPORTED_VIEWS = 4807;
	/**
	 * Indicates that the error is caused by an unidentifiable issue.
	 */
	public final static int ERROR_UNKNOWN_RUNTIME_ERROR = 4809;
	
	/**
	 * Initialize a new instance of the <code>RendererException</code> class.
	 * @param errorMessage
	 * @param errorReason
	 */
	protected RendererException(String errorMessage, int errorReason)
	{
		// Every RendererException passes the same 2103 to EngineException alongside its reason.
		super(errorMessage, 2103, errorReason);
	}
	/**
	 * Initialize a new instance of the <code>RendererException</code> class.
	 * @param innerException
	 */
	protected RendererException(Exception innerException)
	{
		super(innerException, 2103, ERROR_UNKNOWN_RUNTIME_ERROR);
	}
	/**
	 * Throws the specified <code>Exception</code> as an error caused by the <code>Renderer</code>.
	 * @param innerException The <code>Exception</code> to throw as the <code>RendererException</code>.
	 * @throws RendererException
	 */
	public static void throwError(Exception innerException) throws RendererException
	{
		// Never returns normally. The void return type lets it be used as a statement.
		throw new RendererException(innerException);
	}
	/**
	 * Throws the specified error with its predefined message. Unknown reasons are
	 * reported as <code>ERROR_UNKNOWN_RUNTIME_ERROR</code>.
	 * @param errorReason The reason to specify.
	 * @throws RendererException
	 */
	public static void throwError(int errorReason) throws RendererException
	{
		String errorMessage = "Unspecified run-time error.";
		switch (errorReason)
		{
			case ERROR_REASON_NO_OPENGL:
				errorMessage = "The OpenGL interface was not specified.";
				break;
				
			case ERROR_REASON_UNSUPPORTED_VIEWS:
				errorMessage = "The combination of views, levels and players cannot be drawn.";
				break;
				
			default:
				errorReason = ERROR_UNKNOWN_RUNTIME_ERROR;
		}
		throw new RendererException(errorMessage, errorReason);
	}
}
