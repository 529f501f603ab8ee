/*
 * Holds a level's GameLevel objects in insertion order without duplicates, hands them out by
 * index, and disposes every held level when it is disposed; updates and messages are ignored.
 */
package ap.games.agent;

import ap.games.engine.GameContextException;
import ap.games.engine.Message;

import java.util.ArrayList;

public class GameLevelList extends AgentEngineComponent
{
	private ArrayList<GameLevel> _levels = new ArrayList<GameLevel>();
	
	@Override
	protected int getMessageHandlerId()
	{
		return 25298382;
	}

	@Override
	protected void handleUpdate(long millisSinceLastTick)
			throws GameContextException
	{
		
	}

	public void add(GameLevel level)
	{
		// Null levels and levels the list already contains (by equals) are skipped, so each level
		// is held once.
		if((level == null) || (_levels.contains(level)))
		{
			//Do nothing.
		}
		else
		{
			_levels.add(level);
		}
	}
	
	public GameLevel get(int index)
	{
		return _levels.get(index);
	}
	
	public int size()
	{
		return _levels.size();
	}

	@Override
	protected boolean recieveMessage(Message message)
	{
		return false;
	}

	@Override
	public void dispose()
	{
		int c;
		if(_levels != null)
		{
			c = _levels.size();
			for(int i = 0; i < c; i++)
				_levels.get(i).dispose();
			
			_levels.clear();
			// After dispose the list is null, so add, get and size throw NullPointerException,
			// while a second dispose does nothing because of the null check.
			_levels = null;
		}
	}
}
