package ap.games.engine;

/**
 * The base of the engine's exceptions. It carries the code of the engine part that raised it
 * (for example 2102 for the <code>GameContext</code>) and the reason within that part.
 */
public class EngineException extends Exception
{
	private static final long serialVersionUID = -3411370432176503402L;
	/**
	 * The code of the engine part that raised the error.
	 */
	public final int errorCode;
	/**
	 * The reason for the error, as defined by the part that raised it.
	 */
	public final int errorReason;
	
	/**
	 * Initialize a new instance of the <code>EngineException</code> class with a message.
	 */
	protected EngineException(String errorMessage, int errorCode, int errorReason)
	{
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorReason = errorReason;
	}
	/**
	 * Initialize a new instance of the <code>EngineException</code> class that wraps another
	 * exception, which is kept as its cause.
	 */
	protected EngineException(Exception innerException, int errorCode, int errorReason)
	{
		super(innerException);
		this.errorCode = errorCode;
		this.errorReason = errorReason;
	}
}
