/*
 * Keeps one StateInformation per sprite name for the agent engine and forwards each engine tick
 * from handleUpdate to every entry. Allocation, deallocation and disposal fan out to every entry
 * in the same way.
 */
package ap.games.agent;

import ap.games.engine.GameContextException;
import ap.games.engine.Message;

import java.util.ArrayList;

public class StateInformationCache extends AgentEngineComponent
{
	private ArrayList<StateInformation> _list = new ArrayList<StateInformation>();

	public void deallocResources()
	{
		int c = _list.size();
		for (int i = 0; i < c; i++)
		{
			_list.get(i).deallocResources();
		}
	}
	
	public void allocResources() throws Exception
	{
		int c = _list.size();
		for (int i = 0; i < c; i++)
		{
			_list.get(i).allocResources();
		}
	}
	
	
	
	public boolean contains(String spriteName)
	{
		int c = _list.size();
		for (int i = 0; i < c; i++)
		{
			if (_list.get(i).spriteName.equals(spriteName))
			{ return true;}
		}
		return false;
		
	}
	
	@Override
	public void dispose()
	{
		
		if (_list != null)
		{
			int c = _list.size();
			for (int i = 0; i < c; i++)
			{
				_list.get(i).dispose();
			}
			_list.clear();
			_list = null;
		}
		
	}
	
	/**
	 * Returns null when no entry has that name; the contains pre-check means the list is scanned
	 * twice on a hit.
	 */
	public StateInformation get(String spriteName) throws Exception
	{
		if (contains(spriteName))
		{
			int c = _list.size();
			for (int i = 0; i < c; i++)
			{
				StateInformation s = _list.get(i);
				if (s.spriteName.equals(spriteName))
				{
					return s;
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected int getMessageHandlerId()
	{ return COMPONENT_ID_STATE_INFORMATION_CACHE; }

	/**
	 * Takes no messages and returns false for every one.
	 */
	@Override
	protected boolean recieveMessage(Message message)
	{ return false; }

	@Override
	protected void handleUpdate(long millisSinceLastTick)
		throws GameContextException
	{
		int c = _list.size();
		for (int i = 0; i < c; i++)
		{
			_list.get(i).updateStateInformation(millisSinceLastTick);
		}
	}
	
	
	/**
	 * The first entry for a name wins; a later StateInformation with the same spriteName is
	 * ignored and not disposed.
	 */
	protected void putStateInformation(StateInformation stateInfo)
	{
		if (!contains(stateInfo.spriteName))
		{
			_list.add(stateInfo);
		}
	}
	
	
}
