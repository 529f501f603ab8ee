/*
 * Keeps a queue of screen messages and shows one per frame: the first message meant for this
 * player or for every player. A shown message slides in from the left for 300 ms, shakes with a
 * trail of shadows until 2255 ms, then slides right until 2555 ms, after which it is removed. Time
 * on screen grows by `millisBetweenTicks` on each draw. Later messages wait in the list until the
 * earlier ones are gone.
 */
package ap.games.agent.hud;

import ap.common.Util;
import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.engine.GameContext;
import ap.games.engine.GameOptions;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

import java.util.ArrayList;

public class HUDScreenMessages extends HUDComponent
{
	public ArrayList<HUDScreenMessage> messages = new ArrayList<HUDScreenMessage>();

	/**
	 * Updated at the start of each `draw`, so `add` stamps messages with the time of the last
	 * draw, or 0 before the first one.
	 */
	public long uptime = 0;

	public HUDScreenMessages ()
	{
	}

	public void add (HUDScreenMessage screenMessage)
	{
		messages.add(screenMessage);
		screenMessage.sync(uptime);
	}

	@Override
	public void draw (Renderer renderer, AgentGameContext gameContext, Player player) throws RendererException
	{
		uptime = gameContext.getUptime();

		if (messages.size() > 0)
		{
			HUDScreenMessage screenMessage = null;
			int messageCount = messages.size();

			for (int index = 0; index < messageCount; index++)
			{
				screenMessage = messages.get(index);
				// If no message matches, the loop leaves `screenMessage` null.
				if (screenMessage.player == player || screenMessage.player == null) break;
				else screenMessage = null;
			}

			if(screenMessage == null) return;

			// Messages that waited too long without being shown are dropped, except on the game over screen
			if (gameContext.gameState == GameContext.GAME_STATE_ENDING || gameContext.getUptime() - screenMessage.startMillis < 2700L || screenMessage.isDisplayed)
			{
				// The sound plays only when sound is on; the message counts as displayed either way.
				if (gameContext.gameState == GameContext.GAME_STATE_RUNNING && !screenMessage.isDisplayed)
				{
					if (GameOptions.options.soundVolume > 0)
						gameContext.soundBuffer.start(AgentConstants.screenMessageSound, 0);
					screenMessage.isDisplayed = true;
				}

				renderer.textSize = 25f;
				renderer.color = screenMessage.color;

				// On the ending screen the text is drawn over the faded scene at full strength.
				if (gameContext.gameState == GameContext.GAME_STATE_ENDING) renderer.ignoreGlobalAlpha = true;

				float width = renderer.getTextWidth(screenMessage.message);
				float posx = Renderer.screensizeX / 2f - width / 2f;

				// Example: with 50 ms ticks, the slide-in takes 6 draws.
				screenMessage.millisOnScreen += gameContext.millisBetweenTicks;

				if (screenMessage.millisOnScreen <= 300L)
				{
					// x grows from 0 to `posx`. For example, with `posx` 300 at 150 ms, x is 150.
					renderer.drawText(screenMessage.message, screenMessage.millisOnScreen / 300f * posx, screenMessage.screenPosY);
				}
				else if (screenMessage.millisOnScreen <= 2255L)
				{
					// Random jitter is picked anew each frame. The shadows are drawn at four,
					// three, two and one times the offset, farthest and darkest first, so nearer
					// and lighter copies overlap them.
					float offset = (Util.getRandom(10) - 5f);
					float yoffset = (Util.getRandom(6) - 3f);

					if (screenMessage.showVibratingShadow)
					{
						renderer.color = AgentConstants.colorGrayDarkest;
						renderer.drawText(screenMessage.message, posx + offset * 4, screenMessage.screenPosY + yoffset * 4);

						renderer.color = AgentConstants.colorGrayDarker;
						renderer.drawText(screenMessage.message, posx + offset * 3, screenMessage.screenPosY + yoffset * 3);

						renderer.color = AgentConstants.colorGrayDark;
						renderer.drawText(screenMessage.message, posx + offset * 2, screenMessage.screenPosY + yoffset * 2);

						renderer.color = AgentConstants.colorGray;
						renderer.drawText(screenMessage.message, posx + offset, screenMessage.screenPosY + yoffset);
					}

					renderer.color = screenMessage.color;
					renderer.drawText(screenMessage.message, posx, screenMessage.screenPosY);
				}
				else if (screenMessage.millisOnScreen <= 2555L)
				{
					// x goes from `posx` to `2*posx`; at the end the text's right edge touches the
					// screen's right edge.
					renderer.drawText(screenMessage.message, ((screenMessage.millisOnScreen - 2255L) / 300f) * posx + posx, screenMessage.screenPosY);
				}
				else
				{
					// Removing here is safe for the loop above, which has already ended. The next
					// message starts on a later draw.
					messages.remove(screenMessage);
					screenMessage.dispose();
				}
			}
			else
			{
				// Example: a message added at uptime 1000 and first picked at 3800 has waited 2800
				// ms, which is at least 2700, so it is dropped unseen.
				messages.remove(screenMessage);
				screenMessage.dispose();
			}
		}
	}

	public void clear ()
	{
		if (messages != null)
		{
			int c = messages.size();

			// Each message drops its player reference before the list is emptied.
			for (int i = 0; i < c; i++)
			{
				messages.get(i).dispose();
			}

			messages.clear();
		}
	}

	@Override
	public void dispose ()
	{
		if (messages != null)
		{
			clear();
			// After this the list is null, so neither `add` nor `draw` may be called again.
			messages = null;
		}
	}

	@Override
	public boolean checkIfHudPressed (float x, float y)
	{
		return false;
	}
}
