package ap.games.engine;

/***
 * Handles one of the events that the <code>GameContext</code> raises while its game loop
 * runs, such as the loop beginning, pausing, resuming or ending.
 */
public abstract class GameContextEventHandler
{
	/**
	 * Raises the event, which fires the handler.
	 * @param uptime The current uptime of the 'game loop'.
	 * @param gameContext The GameContext that raised the event.
	 * @throws GameContextException
	 */
	public final void raiseEvent(long uptime, GameContext gameContext) throws GameContextException
	{
		onFire(uptime, gameContext);
	}
	/**
	 * Performs what the handler does when its event is raised.
	 * @param millisSinceStart The uptime of the 'game loop' when the event was raised.
	 * @param gameContext The GameContext that raised the event.
	 * @throws GameContextException
	 */
	public abstract void onFire(long millisSinceStart, GameContext gameContext) throws GameContextException;
	/***
	 * Allows that the implementation releases any resources that might have
	 * been allocated or retained by the implementation.
	 */
	public abstract void disposeInternals();
	/**
	 * Terminates the <code>GameContextEventHandler</code>.
	 */
	public void dispose()
	{
		disposeInternals();
	}
}
