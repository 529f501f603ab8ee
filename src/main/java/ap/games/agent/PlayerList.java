/*
 * Keeps an ordered list of distinct, non-null players. add skips nulls and players already
 * present, get and size read the list, and dispose disposes each player before dropping the list.
 */
package ap.games.agent;

import ap.games.engine.GameContextException;
import ap.games.engine.Message;

import java.util.ArrayList;

public class PlayerList
	extends AgentEngineComponent
{

	private ArrayList<Player> _players = new ArrayList<Player>();

	@Override
	protected int getMessageHandlerId()
	{
		return 25298382;
	}

	@Override
	protected void handleUpdate(long millisSinceLastTick) throws GameContextException
	{
	}

	public void add(Player player)
	{
		if ((player != null) && (_players.contains(player) == false))
		{
			_players.add(player);
		}
	}

	public Player get(int index)
	{
		return _players.get(index);
	}

	public int size()
	{
		return _players.size();
	}

	@Override
	public void dispose()
	{
		// After dispose the list is null, so a later add, get or size throws a
		// NullPointerException.
		if (_players != null)
		{
			int c = _players.size();
			for (int i = 0; i < c; i++)
			{
				_players.get(i).dispose();
			}
			_players.clear();
			_players = null;
		}
	}

	@Override
	protected boolean recieveMessage(Message message)
	{
		return false;
	}

}
