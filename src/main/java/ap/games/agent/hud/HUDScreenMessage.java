/*
 * Holds one queued message for `HUDScreenMessages`: its text, color, row and timing fields, which
 * that class advances each frame. A null `player` means any player may be shown it.
 */
package ap.games.agent.hud;

import ap.games.agent.AgentConstants;
import ap.games.agent.Player;

public class HUDScreenMessage
{
	public String message = null;
	public int color = AgentConstants.colorRed;

	public long startMillis = 0;
	public long millisOnScreen = 0;

	public float screenPosY = 45f;

	public boolean isDisplayed = false;
	public boolean showVibratingShadow = true;

	public Player player = null;

	public HUDScreenMessage (String message)
	{
		this.message = message;
	}

	public HUDScreenMessage (String message, int color)
	{
		this.message = message;
		this.color = color;
	}

	/**
	 * Called by `HUDScreenMessages.add` with the queue's last draw time, which later decides
	 * whether the message waited too long.
	 */
	public void sync (long uptime)
	{
		startMillis = uptime;
	}

	/**
	 * Only the player reference is dropped; the text and timings stay set.
	 */
	protected void dispose ()
	{
		player = null;
	}
}
