/*
 * Draws the player's score in the top-left corner while the game runs, as red text over a gray
 * copy one pixel down and right. A char array and a `StringBuffer` are reused across frames to
 * build the text.
 */
package ap.games.agent.hud;

import ap.common.Util;
import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.engine.GameContext;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

public class HUDScore extends HUDComponent
{
	private static final String NEGATIVE_SIGN = "-";

	private char[] _hudChars = new char[6];
	private StringBuffer _hudText = new StringBuffer(6);

	public HUDScore ()
	{

	}

	@Override
	public void draw (Renderer renderer, AgentGameContext gameContext, Player player) throws RendererException
	{
		if (gameContext.gameState == GameContext.GAME_STATE_RUNNING)
		{
			int score = player.score;
			// Digits are taken from the absolute value; the minus sign is added separately below.
			int scoreStringLength = Util.stringSize(Math.abs(score));

			// The array is reallocated only when the digit count changes, for example when the
			// score goes from 99 to 100.
			if (_hudChars.length != scoreStringLength) _hudChars = new char[scoreStringLength];

			char[] hudChars = _hudChars;
			Util.getChars(Math.abs(score), scoreStringLength, hudChars);

			StringBuffer scoreText = _hudText;
			scoreText.delete(0, scoreText.length());
			if (score < 0) scoreText.append(NEGATIVE_SIGN);
			scoreText.append(hudChars);

			renderer.textSize = 26f;

			renderer.color = AgentConstants.colorGray;
			// The gray copy is drawn first, at (26, 26), so the red text at (25, 25) sits on top
			// of its shadow.
			renderer.drawText(scoreText, 26f, 26f);

			renderer.color = AgentConstants.colorRed;
			renderer.drawText(scoreText, 25f, 25f);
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
