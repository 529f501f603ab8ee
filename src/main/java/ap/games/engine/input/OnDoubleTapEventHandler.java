package ap.games.engine.input;

import android.view.MotionEvent;

/**
 * Receives the double taps that the game view detects.
 */
public interface OnDoubleTapEventHandler
{
	/**
	 * Called when the player double taps the game view.
	 * @param e The down event of the second tap.
	 * @return TRUE if the double tap was handled.
	 */
	boolean onDoubleTap(MotionEvent e);
}
