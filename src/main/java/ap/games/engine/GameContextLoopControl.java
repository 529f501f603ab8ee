package ap.games.engine;

/***
 * Determines what should be executed when the game loop is running
 * and calling each 'cycle' with a time increment value to process.<br>
 * Basically, this class controls the parameters and interactions related
 * to the abstract game loop.
 */
public abstract class GameContextLoopControl
{
	private int _numTimesCalled = 0;
	protected boolean processBlockControl(long uptime, GameContext gameContext)
	{
		// Counted before blockControl runs, so a call that throws is still counted.
		_numTimesCalled++;
		return blockControl(uptime, gameContext);
	}
	/**
	 * Provides a means for determining how the game loop is processing its current
	 * iteration / block of execution.
	 * @param uptime The current uptime of the 'game loop'.
	 * @param gameContext A reference to the GameContext which controls the game loop.
	 * @return TRUE if the default game loop should hold (prevent closing), otherwise false.
	 */
	public abstract boolean blockControl(long uptime, GameContext gameContext);
	/***
	 * Allows that the implementation releases any resources that might have
	 * been allocated or retained by the implementation.
	 */
	protected abstract void disposeInternals();
	/**
	 * The number of times the loop consulted this control. Later controls are counted only on
	 * frames where the earlier ones declined.
	 */
	public int getTimesCalled()
	{
		return _numTimesCalled;
	}
	/**
	 * Terminates the <code>GameContextLoopControl</code>, preventing it from being executed.
	 */
	public void dispose()
	{
		disposeInternals();
	}
}
