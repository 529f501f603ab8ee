package ap.games.engine.video;

/**
 * Receives the state changes of the surface that the game is drawn on.
 */
public interface OnSurfaceReadyHandler
{
	/**
	 * Called once, when the surface has been created for the first time and can be drawn on.
	 */
	public void onSurfaceReady();
	/**
	 * Called each time the surface changes, which includes right after it is created and after
	 * it comes back from the background.
	 */
	public void onSurfaceChanged();
}
