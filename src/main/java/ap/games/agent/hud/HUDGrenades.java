/*
 * Draws a 48-pixel grenade button in the bottom left corner while the game is running and the
 * player has grenades, and reports touches inside that button. The count is printed over the
 * button when more than one grenade remains. draw records whether the button is shown and where,
 * so checkIfHudPressed answers from the state left by the latest draw.
 */
package ap.games.agent.hud;

import android.graphics.Rect;
import android.graphics.RectF;

import ap.common.Util;
import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.engine.GameContext;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

/**
 * This class shows the Player's grenade button and how many grenades they have.
 */
public class HUDGrenades extends HUDComponent {

	private char[] _hudChars = new char[5];
	private StringBuffer _hudText = new StringBuffer(5);
	
	private Rect _grenadeSource = new Rect(0, 0, 48, 48);
	private RectF _grenadeDest = new RectF();
	private boolean _canPressButton = false;
	
	public HUDGrenades() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void draw(Renderer renderer, AgentGameContext gameContext,
			Player player) throws RendererException {
		// This is cleared first so a hidden button never reports a press carried over from an
		// earlier frame.
		_canPressButton = false;
		
		if ( (gameContext.gameState == GameContext.GAME_STATE_RUNNING) && (player.grenades > 0) ) {
			_canPressButton = true;
			// The button sits 8 pixels from the left and bottom edges; with screensizeY 480 it
			// covers x 8 to 56 and y 424 to 472.
			_grenadeDest.top = Renderer.screensizeY-56;
			_grenadeDest.left = 8;
			_grenadeDest.bottom = _grenadeDest.top + 48;
			_grenadeDest.right = _grenadeDest.left + 48;
			
			renderer.drawBitmap(AgentConstants.hud_grenades, _grenadeSource, _grenadeDest);

			// A single grenade shows only the button; the count appears from two grenades upwards.
			if (player.grenades > 1) {
				// draw # grenades remaining
				final int stringLength = Util.stringSize(player.grenades);
				if (_hudChars.length != stringLength) {
					_hudChars = new char[stringLength];
				}
				
				final char[] hudChars = _hudChars;
				Util.getChars(player.grenades, stringLength, hudChars);
				final StringBuffer grenadesText = _hudText;
				grenadesText.delete(0, grenadesText.length());
				grenadesText.append(hudChars);
				// The count is drawn from the button's horizontal middle, 10 pixels above its
				// bottom, gray first and then red one pixel up and left.
				float l = _grenadeDest.left + 24;
				float t = _grenadeDest.bottom - 10;
				renderer.textSize = 20;
				
		        renderer.color = AgentConstants.colorGray;
		        renderer.drawText(grenadesText, l, t);
		        renderer.color = AgentConstants.colorRed;
		        renderer.drawText(grenadesText, l-1, t-1);
			}
		}
	}

	@Override
	public boolean checkIfHudPressed(float x, float y) {
		// The hit test uses the rectangle from the last draw, checking x and y ranges with
		// Util.isBetweenTwoNumbers.
		return _canPressButton && Util.isBetweenTwoNumbers(x, _grenadeDest.left, _grenadeDest.right) && Util.isBetweenTwoNumbers(y, _grenadeDest.top, _grenadeDest.bottom);
	}
}
