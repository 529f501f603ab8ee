/*
 * Draws the crouching icon near the bottom left corner while the game is running and the player's
 * blocking flag is set.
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

/**
 * This class denotes to the Player that they are crouching.
 */
public class HUDCrouching extends HUDComponent {

	private Rect _crouchingSource = new Rect(0, 0, 32, 42);
	private RectF _crouchingDest = new RectF();

	public HUDCrouching() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void draw(Renderer renderer, AgentGameContext gameContext,
			Player player) throws RendererException {
		if ( (gameContext.gameState == GameContext.GAME_STATE_RUNNING) && (player.blocking) ) {
			// The icon is 32 by 42 and sits 8 pixels above the bottom; with screensizeY 480 it
			// spans y 430 to 472.
			_crouchingDest.top = Renderer.screensizeY-(_crouchingSource.height() + 8);
			
			// move right of the grenade button if it is shown
			_crouchingDest.left = (player.grenades > 0) ? 8+56 : 8;
			_crouchingDest.bottom = _crouchingDest.top + _crouchingSource.height();
			_crouchingDest.right = _crouchingDest.left + _crouchingSource.width();
			
			renderer.drawBitmap(AgentConstants.hud_crouching, _crouchingSource, _crouchingDest);
		}
	}

	@Override
	public boolean checkIfHudPressed(float x, float y) {
		return false;
	}

}
