package ap.games.engine;

/**
 * An <code>Exception</code> class for components of the Engine package.<br>
 * This class is NOT a custom, generic <code>Exception</code>. Rather it is used
 * to define which <code>EngineObject</code> type is involved in the exception as well as the
 * context of the error that occurred.
 */
public class GameContextException extends EngineException
{
	private static final long serialVersionUID = 5570308158681589918L;
	/**
	 * Indicates that the error is due to a null reference to a <code>SurfaceView</code>.
	 */
	public final static int ERROR_REASON_NO_SURFACEVIEW = 5401;
	
	/**
	 * Indicates that the error is due to a null reference to a <code>Resources</code>.
	 */
	public final static int ERROR_REASON_NO_RESOURCES = 5402;
	
	/**
	 * Indicates that the error is due to a null reference to an <code>Context</code>.
	 */
	public final static int ERROR_REASON_NO_CONTEXT = 5403;
	
	/**
	 * Indicates that the error is due to a null reference to a <code>SoundBuffer</code>.
	 */
	public final static int ERROR_REASON_NO_SOUNDBUFFER = 5404;
	/**
	 * Indicates that the error is due to a null reference to a <code>Renderer</code>.
	 */
	public final static int ERROR_REASON_NO_RENDERER = 5405;
	/**
	 * Indicates that the error is due to a null reference to a <code>GameLevel</code>.
	 */
	public final static int ERROR_REASON_NO_GAMELEVEL = 5406;
	/***
	 * Indicates that the error is due to a null reference to a <code>Player</code>.
	 */
	public final static int ERROR_REASON_NO_PLAYER = 5407;
	/**
	 * Indicates that the error is caused by an unidentifiable issue.
	 */
	public final static int ERROR_UNKNOWN_RUNTIME_ERROR = 5409;
	/***
	 * Indicates a generic runtime error.
	 */
	public final static int ERROR_RUNTIME_ERROR = 5408;
	/***
	 * Indicates that the error because an <code>EngineComponet</code> being
	 * used in a pseudo <code>EngineComponentList</code> does not have a registered
	 * list which it may consult when performing specific operations.
	 */
	public final static int ERROR_UNKNOWN_COMPONENT_UNREGISTERED = 5410;
	
	/**
	 * Initialize a new instance of the <code>GameContextException</code> class.
	 * @param errorMessage
	 * @param errorReason
	 */
	protected GameContextException(String errorMessage, int errorReason)
	{
		// Every GameContextException passes the same 2102 to EngineException alongside its reason.
		super(errorMessage, 2102, errorReason);
	}
	/***
	 * Initialize a new instance of the <code>GameContextException</code> class.
	 * @param innerException
	 */
	protected GameContextException(Exception innerException)
	{
		// Wrapped exceptions always carry ERROR_UNKNOWN_RUNTIME_ERROR as their reason.
		super(innerException, 2102, ERROR_UNKNOWN_RUNTIME_ERROR);
	}
	/**
	 * Throws the specified <code>Exception</code> as an error caused by the <code>GameContext</code>.
	 * @param innerException The <code>Exception</code> to throw as the <code>GameContextException</code>.
	 * @throws GameContextException
	 */
	public static void throwError(Exception innerException) throws GameContextException
	{
		// Never returns normally. The void return type lets it be used as a statement.
		throw new GameContextException(innerException);
	}
	/**
	 * Throws the generic error by the <code>GameContext</code>.
	 * @param errorReason The reason to specify.
	 * @param errorMessage The error message to display.
	 * @throws GameContextException
	 */
	public static void throwError(int errorReason, String errorMessage) throws GameContextException
	{
		throw new GameContextException(errorMessage, errorReason);
	}
	/**
	 * Throws the specified error with its predefined message. Unknown reasons are
	 * reported as <code>ERROR_UNKNOWN_RUNTIME_ERROR</code>.
	 * @param errorReason The reason to specify.
	 * @throws GameContextException
	 */
	public static void throwError(int errorReason) throws GameContextException
	{
		// Reasons without a case keep this message. ERROR_RUNTIME_ERROR (5408) has no case, so it
		// is reported as 5409 with this text.
		String errorMessage = "Unspecified run-time error.";
		switch (errorReason) 
		{
			case ERROR_REASON_NO_SURFACEVIEW:
				errorMessage = "The 'android.view.SurfaceView' was not specified.";
				break;
				
			case ERROR_REASON_NO_RESOURCES:
				errorMessage = "The 'android.content.res.Resources' was not specified.";
				break;
				
			case ERROR_REASON_NO_CONTEXT:
				errorMessage = "The 'android.content.Context' was not specified.";
				break;
				
			case ERROR_REASON_NO_SOUNDBUFFER:
				errorMessage = "The 'engine.audio.SoundBuffer' was not specified.";
				break;
				
			case ERROR_REASON_NO_RENDERER:
				errorMessage = "The 'engine.Renderer' was not specified.";
				break;
				
			case ERROR_REASON_NO_GAMELEVEL:
				errorMessage = "The 'engine.GameLevel' was not specified.";
				break;
				
			case ERROR_REASON_NO_PLAYER:
				errorMessage = "The 'engine.Player' was not specified.";
				break;
				
			case ERROR_UNKNOWN_COMPONENT_UNREGISTERED:
				errorMessage = "The action cannot be performed because the " +
							   "'engine.EngineComponent' is not registered with an 'engine.EngineComponentList'.";
				break;
			default:
				// Any unmatched reason is rewritten before throwing, so callers never see an
				// unknown code.
				errorReason = ERROR_UNKNOWN_RUNTIME_ERROR;
		}
		throwError(errorReason, errorMessage);
	}
}
