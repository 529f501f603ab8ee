/*
 * Draws a centred clock at the top of the screen while the game is running, formatted as minutes,
 * seconds and thousandths, such as 02:05.042. draw counts down the level's remaining time when the
 * level has a lifespan and time is left; otherwise it shows the context's adjusted uptime. Both
 * paths split the millisecond value the same way. They build the text in one reused StringBuffer
 * from three char buffers that they share and resize on demand.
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
 * This class displays to the Player how much time has elapsed in the game.
 */
public class HUDGameTime extends HUDComponent {
	
	private static final String dec = ".";
	private static final String sep = ":";
	private static final String zero = "0";

	private char[] _hudCharsMinutes = new char[1];
	private char[] _hudCharsSeconds = new char[1];
	private char[] _hudCharsMillis = new char[1];
	private StringBuffer _hudText = new StringBuffer(9);

	public HUDGameTime() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean checkIfHudPressed(float x, float y) {
		return false;
	}

	@Override
	public void draw(Renderer renderer, AgentGameContext gameContext, Player player) throws RendererException {
		if (gameContext.gameState == GameContext.GAME_STATE_RUNNING) {
			// The display switches to elapsed time once timeRemaining reaches zero or below, or
			// when the level has no lifespan.
			if ( (player.level.maxLifespan > 0) && (player.level.timeRemaining > 0 ) ) {
				drawTimeRemaining(renderer, gameContext, player);
			} else {
				drawTimeElapsed(renderer, gameContext, player);
			}
		}
	}
	
	/**
	 * Draws the amount of time elapsed in this level.
	 * @param renderer
	 * @param gameContext
	 * @param player
	 * @throws RendererException
	 */
	private void drawTimeElapsed(Renderer renderer, AgentGameContext gameContext, Player player)
	throws RendererException {
    	/*
    	 * This code attempts to break down elapsed time into minutes, seconds
    	 * and thousandths of a second.
    	 */
    	float seconds = (gameContext.getAdjustedUptime()/1000f);
    	// For example, 125042 ms gives 125.042 seconds; floor(125.042/60) is 2 minutes, leaving
    	// 5.042 seconds.
    	float minutes = (float)Math.floor(seconds/60.0);
    	seconds = (minutes >= 1) ? seconds - (60*minutes) : seconds;
    	float millis;
    	
    	// Whole seconds and the fraction are split apart, and below one second the whole value is
    	// the fraction. 5.042 becomes 5 seconds and about 0.042, which the multiply below turns
    	// into about 42 thousandths before the int cast truncates it.
    	if (seconds >= 1) {
    		float newseconds = (float)Math.floor(seconds);
    		millis = seconds - newseconds;
    		seconds = newseconds;
    	} else {
    		millis = seconds;
    		seconds = 0;
    	}
    	millis *= 1000f;

		StringBuffer timeText = _hudText;
		timeText.delete(0, timeText.length());
    	
    	/*
    	 * Minutes
    	 */
    	int stringLength = Util.stringSize((int)minutes);
		// The buffer is resized only when the length from Util.stringSize changes, so a steady
		// clock reuses the same array.
		if (_hudCharsMinutes.length != stringLength) {
			_hudCharsMinutes = new char[stringLength];
		}
		Util.getChars((int)minutes, stringLength, _hudCharsMinutes);
		// A one-character minute value gets a leading zero, so 2 shows as 02; longer values are
		// written as they are.
		if (stringLength == 1) {
			timeText.append(zero);
		}
		timeText.append(_hudCharsMinutes);
		timeText.append(sep);
		
    	/*
    	 * Seconds
    	 */
    	stringLength = Util.stringSize((int)seconds);
		if (_hudCharsSeconds.length != stringLength) {
			_hudCharsSeconds = new char[stringLength];
		}
		Util.getChars((int)seconds, stringLength, _hudCharsSeconds);
		// Seconds are padded the same way, so 5 shows as 05.
		if (stringLength == 1) {
			timeText.append(zero);
		}
		timeText.append(_hudCharsSeconds);
		timeText.append(dec);

    	/*
    	 * Thousandths of a second
    	 */
    	stringLength = Util.stringSize((int)millis);
		if (_hudCharsMillis.length != stringLength) {
			_hudCharsMillis = new char[stringLength];
		}
		Util.getChars((int)millis, stringLength, _hudCharsMillis);
		// Thousandths are padded to three places: 42 becomes 042 and 5 becomes 005.
		if (stringLength == 1) {
			timeText.append(zero);
			timeText.append(zero);
		} else if (stringLength == 2) {
			timeText.append(zero);
		}
		timeText.append(_hudCharsMillis);
		
		renderer.textSize = 20;
		// The text is centred horizontally. The gray copy sits one pixel right of and below the
		// red one, as a shadow.
		final float halfTextWidth = renderer.getTextWidth(timeText) / 2;
		final float halfScreenWidth = Renderer.screensizeX / 2f;
        renderer.color = AgentConstants.colorGray;
        renderer.drawText(timeText, halfScreenWidth-(halfTextWidth), 20);
        renderer.color = AgentConstants.colorRed;
        renderer.drawText(timeText, halfScreenWidth-(1+halfTextWidth), 19);
	}
	
	/**
	 * Draws the amount of time left of a certain level.
	 * @param renderer
	 * @param gameContext
	 * @param player
	 * @throws RendererException
	 */
	private void drawTimeRemaining(Renderer renderer, AgentGameContext gameContext, Player player)
	throws RendererException {
    	/*
    	 * This code attempts to break down the Player's time remaining
    	 * into minutes, seconds and thousandths of a second.
    	 */
    	float seconds = (player.level.timeRemaining/1000f);
    	// This is the same breakdown as drawTimeElapsed, but taken from the level's remaining
    	// milliseconds, so the clock counts down.
    	float minutes = (float)Math.floor(seconds/60.0);
    	seconds = (minutes >= 1) ? seconds - (60*minutes) : seconds;
    	
    	float millis;
    	if (seconds >= 1) {
    		float newseconds = (float)Math.floor(seconds);
    		millis = seconds - newseconds;
    		seconds = newseconds;
    	} else {
    		millis = seconds;
    		seconds = 0;
    	}
    	millis *= 1000f;

		StringBuffer timeText = _hudText;
		timeText.delete(0, timeText.length());
    	
    	/*
    	 * Minutes
    	 */
    	int stringLength = Util.stringSize((int)minutes);
		if (_hudCharsMinutes.length != stringLength) {
			_hudCharsMinutes = new char[stringLength];
		}
		Util.getChars((int)minutes, stringLength, _hudCharsMinutes);
		if (stringLength == 1) {
			timeText.append(zero);
		}
		timeText.append(_hudCharsMinutes);
		timeText.append(sep);
		
    	/*
    	 * Seconds
    	 */
    	stringLength = Util.stringSize((int)seconds);
		if (_hudCharsSeconds.length != stringLength) {
			_hudCharsSeconds = new char[stringLength];
		}
		Util.getChars((int)seconds, stringLength, _hudCharsSeconds);
		if (stringLength == 1) {
			timeText.append(zero);
		}
		timeText.append(_hudCharsSeconds);
		timeText.append(dec);

    	/*
    	 * Thousandths of a second
    	 */
    	stringLength = Util.stringSize((int)millis);
		if (_hudCharsMillis.length != stringLength) {
			_hudCharsMillis = new char[stringLength];
		}
		Util.getChars((int)millis, stringLength, _hudCharsMillis);
		// Thousandths get the same three-place padding as in the elapsed clock.
		if (stringLength == 1) {
			timeText.append(zero);
			timeText.append(zero);
		} else if (stringLength == 2) {
			timeText.append(zero);
		}
		timeText.append(_hudCharsMillis);
		
		renderer.textSize = 20;
		final float halfTextWidth = renderer.getTextWidth(timeText) / 2;
		final float halfScreenWidth = Renderer.screensizeX / 2f;
        renderer.color = AgentConstants.colorGray;
        renderer.drawText(timeText, halfScreenWidth-(halfTextWidth), 20);
        renderer.color = AgentConstants.colorRed;
        renderer.drawText(timeText, halfScreenWidth-(1+halfTextWidth), 19);
	}
}
