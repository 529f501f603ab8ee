/*
 * Draws a row of three 16-pixel icons above the health icon while the game is running. Each
 * position up to the player's innocentsShot count uses the killed image.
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
 * This class denotes to the player how many innocents they have killed.
 */
public class HUDInnocents extends HUDComponent {

	protected static final Rect imageSrc = new Rect(0, 0, 16, 16);
	protected static final RectF imageDst = new RectF();
	
	public HUDInnocents() {
	}
	
	@Override
	public void dispose() {
	}
	
	@Override
	public void draw(Renderer renderer, AgentGameContext gameContext, Player player)
	throws RendererException {
		if (gameContext.gameState != GameContext.GAME_STATE_RUNNING) {
			return;
		}
		
		final int innocentsShot = player.innocentsShot;
		// This reads HUDHealth's static rectangle, so the row lines up with wherever the health
		// icon was last placed.
		float left = HUDHealth.healthImgDest.left;
		float top = Renderer.screensizeY-50;
		float newLeft;
		
		for (int i=1; i<=3; i++) {
			// Icons start 18 pixels right of the health icon's left edge and step by 18; with left
			// at 636 they sit at 654, 672 and 690.
			newLeft = left + ((i-0)*18);
			imageDst.set(newLeft,top, newLeft+16,top+16);
			// With innocentsShot 2, the first two icons use the killed image; a count of 3 or more
			// marks all three, and 0 or less marks none.
			int imageResId = (i <= innocentsShot) ? AgentConstants.hud_innocentsKilledImage : AgentConstants.hud_innocentsImage;
			
			renderer.drawBitmap(imageResId, imageSrc, imageDst);
		}
	}
	
	@Override
	public boolean checkIfHudPressed(float x, float y) {
		return false;
	}
	
}
