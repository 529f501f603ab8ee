package ap.games.engine;

/**
 * Provides a consistent data transport object.
 */
public class Message 
{
	/***
	 * Identifies an id that has been assigned to the handler that will 
	 * be notified.
	 */
	public int handlerId = 0;
}
