package ap.games.engine;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import ap.games.engine.audio.SoundBuffer;
import ap.games.engine.video.OnSurfaceReadyHandler;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

/***
 * Provides the entry point for the shell behaviour of the engine.<br>
 * This activity manages the behaviour of the Android host and platform
 * and allows the platform to control the engine.<br>
 **/
public abstract class GamePlayActivity extends Activity implements OnSurfaceReadyHandler
{
	private SoundBuffer _soundBuffer = null;
	private GameContext _gameContext = null;
	private boolean _surfaceReady = false;
	private boolean _isLoaded = false;
	private boolean _exitByBackKey = false;

	protected Exception _error = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try 
		{
			// Must come before setContentView, or Android rejects the window feature.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// GameOptions.options must be loaded before the activity is created. A null here is
			// caught below and finishes the activity.
			if(GameOptions.options.hideNotificationBar)
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			parseIntent();
			initSettings();
			SurfaceView v = getRenderer().getView();
			setContentView(v);
		}
		catch(Exception ex)
		{
			// Any setup failure closes the activity; the exception is kept in _error.
			_error = ex;
			finish();
		}
	}
	/***
	 * Indicates that the player left the activity with the back key.
	 * @return True if the back key was used to exit.
	 */
	protected final boolean exitByBackKey() { return _exitByBackKey; }
	/***
	 * Sets some specific configurations settings about the device / activity package options.
	 */
	private void initSettings()
	{
	}
	/***
	 * Determines which action to take define key presses. For this
	 * game context, back and Navigation menu actions are simply trapped and
	 * handled accordingly.
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// _gameContext must be set before key events arrive. Back while paused resumes the game
		// instead of leaving, and super is not called for this press.
		if (keyCode == KeyEvent.KEYCODE_BACK && _gameContext.paused())
		{
			_gameContext.unPause();
			closeOptionsMenu();
			return false;
		}
		else 
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
				_exitByBackKey = true;
			else if (keyCode == KeyEvent.KEYCODE_MENU && !_gameContext.paused())
				_gameContext.pause();
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onSurfaceReady() 
	{
		// The context starts only when the surface is ready, loading is done and a context is set.
		// Whichever of these comes last triggers the start.
		_surfaceReady = true;
		maybeStartGameContext();
	}
	protected void setLoaded()
	{
		_isLoaded = true;
		maybeStartGameContext();
	}
	/***
	 * Checks the state of the current game context to ensure that all loading requirements
	 * have been satisfied. If they have, then the GameContext is started. If
	 * not, then the method completes without performing its task.
	 */
	public void maybeStartGameContext()
	{
		if (_surfaceReady && 
			_isLoaded && 
			_gameContext != null)
		{
			// A Thread can be started only once, so a call after the context has started throws
			// IllegalThreadStateException.
			_gameContext.setPriority(Thread.MAX_PRIORITY);
			_gameContext.start();
		}
	}
	public void setSoundBuffer(SoundBuffer soundbuffer)
	{
		// The sound buffer can be changed only until a game context is assigned.
		if (_gameContext == null)
			_soundBuffer = soundbuffer;
	}
	/***
	 * Provides access to the application's running game context.<br>
	 * Note: This value cannot be reassigned once it has been set.
	 * @param gameContext The GameContext for this instance of the engine.
	 */
	public void setGameContext(GameContext gameContext)
	{
		// The first non-null assignment wins; later calls are ignored.
		if (_gameContext == null)
			_gameContext = gameContext;
	}
	/***
	 * Provides access to the current sound buffer.
	 * @return
	 */
	public SoundBuffer getSoundBuffer(){ return _soundBuffer; }
	/***
	 * Provides access to the current game context.
	 * @return
	 */
	public GameContext getGameContext(){ return _gameContext; }
	/***
	 * Handles the cleanup of the class. This method executes the super's Destroy
	 * functionality, then disposes all internal variables related to this Activity.
	 */
	@Override
	public void onDestroy()
	{
		// dispose() nulls both fields, so a repeated call does nothing.
		super.onDestroy();
		dispose();
	}
	public void dispose()
	{
		if (_gameContext != null)
		{
			_gameContext.dispose();
			_gameContext = null;
		}
		if (_soundBuffer != null)
		{
			_soundBuffer.dispose();
			_soundBuffer = null;
		}
	}
	/***
	 * Gets the specific renderer implementation which this GamePlayActivity
	 * uses.
	 * @return The instance of a renderer that will be used by the for the underlying game surface.
	 */
	public abstract Renderer getRenderer() throws RendererException;
	public abstract void onGameContextError(Exception error, boolean exitOnError);
	public abstract void onGameContextFinished();
	protected abstract void parseIntent();
}
