/*
 * While the game runs and the player's streak is above zero, draws the streak in the top-right
 * corner as its number followed by "x". The text is built from a reused char array and
 * `StringBuffer`.
 */
package ap.games.agent.hud;

import ap.common.Util;
import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.engine.GameContext;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

public class HUDStreak extends HUDComponent
{
	public static final String STREAK_SIGN = "x";

	private char[] _hudChars = new char[5];
	private StringBuffer _hudText = new StringBuffer(5);

	public HUDStreak()
	{

	}

	@Override
	public void draw (Renderer renderer, AgentGameContext gameContext, Player player) throws RendererException
	{
		if (gameContext.gameState == GameContext.GAME_STATE_RUNNING && player.currentStreak > 0)
		{
			int streak = player.currentStreak;
			int stringLength = Util.stringSize(streak);

			// The array is reallocated only when the digit count changes, for example when the
			// streak goes from 9 to 10.
			if (_hudChars.length != stringLength) _hudChars = new char[stringLength];

			char[] hudChars = _hudChars;
			Util.getChars(streak, stringLength, hudChars);

			StringBuffer streakText = _hudText;
			streakText.delete(0, streakText.length());
			streakText.append(hudChars).append(STREAK_SIGN);

			renderer.textSize = 20f;
			// The width is measured after setting the size, so the text can be right-aligned 20 px
			// from the screen edge.
			float width = renderer.getTextWidth(streakText);

			renderer.color = AgentConstants.colorGray;
			// Example: with width 30 on an 800 px screen, the gray copy is drawn at (750, 20) and
			// the red one at (751, 19), so the shadow falls down and to the left.
			renderer.drawText(streakText, Renderer.screensizeX - (width + 20), 20);

			renderer.color = AgentConstants.colorRed;
			renderer.drawText(streakText, Renderer.screensizeX - (width + 19), 19);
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
