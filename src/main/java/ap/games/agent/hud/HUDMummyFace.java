/*
 * While the game runs and the player is not in `mandatoryDeath`, fades the whole scene by
 * `mummyCurseStrength` and draws a face in the centre that grows with it. For example, a strength
 * of 50 sets `globalAlpha` to 0.5 and draws the face at 0.5 alpha, 0.5*256+128 = 256 px square.
 */
package ap.games.agent.hud;

import android.graphics.Rect;
import android.graphics.RectF;

import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.engine.GameContext;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

public class HUDMummyFace extends HUDComponent
{
	private Rect _faceSrc = new Rect(0, 0, 128, 128);
	private RectF _faceDest = new RectF();

	public HUDMummyFace()
	{

	}

	@Override
	public void draw (Renderer renderer, AgentGameContext gameContext, Player player) throws RendererException
	{
		if (gameContext.gameState == GameContext.GAME_STATE_RUNNING && !player.mandatoryDeath)
		{
			float alpha = (AgentConstants.mummyCurseStrength / 100f);
			// This is set on every running frame, so a strength of 0 puts the global alpha back to
			// 1.
			Renderer.globalAlpha = 1f - alpha;

			if (AgentConstants.mummyCurseStrength > 0f)
			{
				float size = (AgentConstants.mummyCurseStrength / 100f) * 256f + _faceSrc.width();

				_faceDest.left = Renderer.screensizeX / 2f - size / 2f;
				_faceDest.top = Renderer.screensizeY / 2f - size / 2f;
				_faceDest.right = _faceDest.left + size;
				_faceDest.bottom = _faceDest.top + size;

				renderer.alpha = alpha;
				// The face bypasses the global alpha just lowered, so it is not dimmed along with
				// the scene.
				renderer.ignoreGlobalAlpha = true;
				renderer.drawBitmap(AgentConstants.hud_mummyface, _faceSrc, _faceDest);
				renderer.ignoreGlobalAlpha = false;
			}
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
