/*
 * Draws the player's accuracy as a whole-number percentage near the top right while the game is
 * running. A small slanted "ACC" label follows it, and a two-colour frame hangs from the top edge
 * around both. Each piece is drawn gray first and then red, one pixel up and left, which gives a
 * drop shadow. The char and text buffers are kept between frames so the text is rebuilt without
 * new strings.
 */
package ap.games.agent.hud;

import ap.common.Util;
import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.engine.GameContext;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

/**
 * This class tells the Player their current accuracy.
 */
public class HUDAccuracy extends HUDComponent {

    public static final String ACCURACY_TEXT = "ACC";
    public static final String PERCENT_SIGN = "%";

	private char[] _hudChars = new char[5];
	private StringBuffer _hudText = new StringBuffer(5);
	
	public HUDAccuracy() {
	}

	@Override
	public void dispose() {
	}
	
	@Override
	public void draw(Renderer renderer, AgentGameContext gameContext, Player player)
	throws RendererException {
		// Nothing is drawn when getAccuracy returns exactly -100, or when the game is not in its
		// running state.
		if ((player.getAccuracy() != -100.0F) && (gameContext.gameState == GameContext.GAME_STATE_RUNNING)) {
			// write Player accuracy near the top right of the screen
			
			final int accuracy = (int)player.getAccuracy();
			final int stringLength = Util.stringSize(accuracy);
			// The char buffer is replaced only when Util.stringSize gives a different length, so
			// the same array is reused while that length stays the same.
			if (_hudChars.length != stringLength) {
				_hudChars = new char[stringLength];
			}
			
			final char[] hudChars = _hudChars;
			Util.getChars(accuracy, stringLength, hudChars);
			final StringBuffer accuracyText = _hudText;
			accuracyText.delete(0, accuracyText.length());
			accuracyText.append(hudChars);
			accuracyText.append(PERCENT_SIGN);
			
			// calculate position
			renderer.textSize = 25;
			// The number is centred on three quarters of the screen width. With screensizeX 800
			// and a text width of 40, pos is 600, w is 20 and the text starts at 580.
			float pos = Renderer.screensizeX*.75f;
			float w = renderer.getTextWidth(accuracyText)/2;
			
			renderer.color = AgentConstants.colorGray;
			renderer.drawText(accuracyText, pos - w + 1, 25);
			renderer.color = AgentConstants.colorRed;
			renderer.drawText(accuracyText, pos - w, 24);
			
			accuracyText.delete(0, accuracyText.length());
			accuracyText.append(ACCURACY_TEXT);
			
			renderer.textSize = 10;
			renderer.textSkewX = .4f;
			float nw = renderer.getTextWidth(accuracyText);
			// The label starts 2 pixels right of the number's right edge, at 622 in the example
			// above, and its width nw sets where the frame's right side goes.
			float newpos = pos + w + 2.f;
			renderer.color = AgentConstants.colorGray;
			renderer.drawText(accuracyText, newpos + 1.f, 25);
			renderer.color = AgentConstants.colorRed;
			renderer.drawText(accuracyText, newpos, 24);
			// Skew is reset so later text drawn with this shared renderer is not slanted.
			renderer.textSkewX = 0;
			
			
			/*
			 * Draw a frame around the text
			 */
			renderer.color = AgentConstants.colorGray;
			
			float padding = 2.f;
			
			// left line
			renderer.drawLine(pos - w - padding, 0, pos - w - padding, 28);
			// bottom left to right line
			renderer.drawLine(pos - w - padding, 28, newpos + nw + padding - 1.f, 28);
			// right side
			renderer.drawLine(newpos + nw + padding - 1.f, 28, newpos + nw + padding - 1.f, 0);
			
			
			renderer.color = AgentConstants.colorRed;

			
			// left line
			renderer.drawLine(pos - w - padding - 1.f, 0, pos - w - padding - 1.f, 27);
			// bottom left to right line
			renderer.drawLine(pos - w - padding - 1.f, 27, newpos + nw + padding - 1.f - 1.f, 27);
			// right side
			renderer.drawLine(newpos + nw + padding - 1.f - 1.f, 27, newpos + nw + padding - 1.f - 1.f, 0);
		}
	}

	@Override
	public boolean checkIfHudPressed(float x, float y) {
		return false;
	}
}
