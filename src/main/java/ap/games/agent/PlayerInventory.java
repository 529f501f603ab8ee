/*
 * Holds two weapon slots and the index of the selected slot, as a component whose update does
 * nothing and which handles no messages.
 */
package ap.games.agent;

import ap.games.engine.GameContextException;
import ap.games.engine.Message;

public class PlayerInventory extends AgentEngineComponent
{

	public static final int WEAPON_1 = 0;
	public static final int WEAPON_2 = 1;

	/**
	 * Indexed by WEAPON_1 and WEAPON_2.
	 */
	public int[] weapons = new int[2];
	
	/**
	 * The slot in use: 0 or 1.
	 */
	public int selectedWeapon = 0;

	@Override
	protected int getMessageHandlerId()
	{
		return 8294382;
	}

	@Override
	protected void handleUpdate(long millisSinceLastTick) throws GameContextException
	{
	}

	@Override
	protected boolean recieveMessage(Message message)
	{
		return false;
	}

}
