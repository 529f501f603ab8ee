/*
 * Draws the player's `staticMainText` and `staticSubText` centred near the top of the screen. Each
 * is red over a gray copy one pixel right and down, and both ignore the global alpha so they stay
 * fully visible over a faded scene. A null or empty text is skipped.
 */
package ap.games.agent.hud;

import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

public class HUDStaticScreenText extends HUDComponent
{
	/**
	 * Reused for both texts and recomputed before each one is drawn.
	 */
	private float posx = 0f;

	public HUDStaticScreenText ()
	{

	}

	@Override
	public void draw (Renderer renderer, AgentGameContext gameContext, Player player) throws RendererException
	{
		if (player.staticMainText != null && !player.staticMainText.equals(""))
		{
			renderer.ignoreGlobalAlpha = true;

			// The text size must be set before `getTextWidth`, since the measured width depends on
			// it.
			renderer.textSize = 35f * Renderer.pixelMultiplier;
			posx = Renderer.screensizeX / 2f - renderer.getTextWidth(player.staticMainText) / 2f;

			renderer.color = AgentConstants.colorGray;
			renderer.drawText(player.staticMainText, posx, 76f);

			renderer.color = AgentConstants.colorRed;
			// The red copy at (posx-1, 75) lands above and left of the gray one at (posx, 76).
			renderer.drawText(player.staticMainText, posx - 1f, 75f);

			renderer.ignoreGlobalAlpha = false;
		}

		if (player.staticSubText != null && !player.staticSubText.equals(""))
		{
			renderer.textSize = 20f;
			// The sub text is centred with its own width, measured at size 20.
			posx = Renderer.screensizeX / 2f - renderer.getTextWidth(player.staticSubText) / 2f;

			renderer.ignoreGlobalAlpha = true;
				renderer.color = AgentConstants.colorGray;
				renderer.drawText(player.staticSubText, posx, 116f);

				renderer.color = AgentConstants.colorRed;
				renderer.drawText(player.staticSubText, posx - 1f, 115f);
			renderer.ignoreGlobalAlpha = false;
		}
	}

	@Override
	public void dispose ()
	{

	}

	@Override
	public boolean checkIfHudPressed (float x, float y)
	{
		return false;
	}
}
