package ap.games.agentdemo;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import ap.games.agent.AgentGameContext;
import ap.games.agent.EpisodeInformation;
import ap.games.agent.GameLevelInformation;
import ap.games.agent.GameLevelSprite;
import ap.games.agent.GameProgress;
import ap.games.agent.InventoryItem;
import ap.games.engine.EngineObject;
import ap.games.engine.GameOptions;
import ap.games.engine.Input;
import ap.games.engine.video.Renderer;

/**
 * The host's part for tests that play: what a device gives a game (a surface whose canvas draws
 * into a bitmap, the surface callbacks, finger touches, the main looper) and the progress the
 * loader would have loaded. Tests that play run with {@code @GraphicsMode(NATIVE)}, so frames are
 * drawn for real as on a device, and with {@code shadows = GameHost.BitmapSurfaceView.class}.
 */
public final class GameHost
{
	/**
	 * SurfaceView's holder on a device: its canvas draws into {@link #frame}, and posting a frame
	 * waits for the display's next refresh, 60 times a second.
	 */
	@Implements(SurfaceView.class)
	public static class BitmapSurfaceView extends ShadowSurfaceView
	{
		private final FakeSurfaceHolder _holder = new FakeSurfaceHolder()
		{
			@Override
			public Canvas lockCanvas()
			{
				return new Canvas(frame);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas)
			{
				try
				{
					Thread.sleep(16);
					catchUpClock();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		};

		@Implementation
		protected SurfaceHolder getHolder()
		{
			return _holder;
		}
	}

	/** The last frame the game drew. */
	public static Bitmap frame;

	private GameHost() {}

	/** Loads the saved progress and the game data as Menu_LoadGameProgress does. */
	public static void loadProgress() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		AgentActivity.closeAll = false;
		AgentActivity.isloadingGameProgress = false;
		EngineConfiguration.maybeConfigConstants(context, context.getResources());
		InventoryItem.parse(context.getResources());
		GameOptions.options = new GameOptions();
		GameOptions.options.load(context);
		GameProgress.all = new GameProgress();
		GameProgress.all.load(context);
		GameLevelInformation.parse(context.getResources());
		EpisodeInformation.parse(context.getResources());
	}

	/**
	 * Lets the device's clock run in real time, as the game loop expects; Robolectric's clock
	 * otherwise stands still between the test's own steps.
	 */
	public static void startClock()
	{
		_lastClockNanos = System.nanoTime();
		Thread clock = new Thread(() ->
		{
			while (!Thread.currentThread().isInterrupted())
			{
				try
				{
					Thread.sleep(2);
				}
				catch (InterruptedException e)
				{
					return;
				}
				catchUpClock();
			}
		});
		clock.setDaemon(true);
		clock.start();
		_clock = clock;
	}

	/** Moves Robolectric's clock on by the real time that passed since it was last moved. */
	private static synchronized void catchUpClock()
	{
		long now = System.nanoTime();
		ShadowSystemClock.advanceBy(Duration.ofNanos(now - _lastClockNanos));
		_lastClockNanos = now;
	}

	private static long _lastClockNanos;

	/** Stops the clock that {@link #startClock()} started. */
	public static void stopClock()
	{
		if (_clock != null)
			_clock.interrupt();
		_clock = null;
	}

	private static Thread _clock = null;

	/** Starts a level as Menu_LevelDetails does, makes its surface and waits until play begins. */
	public static ActivityController<GamePlay> play(int episode, int map, int players) throws Exception
	{
		if (_clock == null)
			startClock();
		GameProgress.currentEpisode = GameProgress.all.getEpisode(episode);
		GameProgress.currentMap = GameProgress.currentEpisode.getMap(map);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePlay.class).putExtra("num-players", players);
		ActivityController<GamePlay> game = Robolectric.buildActivity(GamePlay.class, intent).setup();
		frame = Bitmap.createBitmap((int) Renderer.realScreensizeX, (int) Renderer.realScreensizeY, Bitmap.Config.ARGB_8888);
		ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) game.get().getRenderer().getView().getHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(0, frame.getWidth(), frame.getHeight());
		waitFor(game, () -> game.get().getGameContext().gameState == AgentGameContext.GAME_STATE_RUNNING);
		return game;
	}

	/** A condition the tests wait on. */
	public interface Condition
	{
		boolean met() throws Exception;
	}

	/** Runs the main looper until the condition holds, failing after 30 s. */
	public static void waitFor(ActivityController<GamePlay> game, Condition condition) throws Exception
	{
		long until = System.nanoTime() + 30000000000L;
		while (!condition.met())
		{
			if (game.get().getGameContext() == null && game.get().isFinishing() && !condition.met())
				throw new AssertionError("the game ended");
			if (System.nanoTime() > until)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Touches the game at a point in the game's own units, holding the finger until the game takes
	 * it; the game takes touches only while it runs.
	 */
	public static void tap(ActivityController<GamePlay> game, float x, float y) throws Exception
	{
		View view = game.get().getRenderer().getView();
		float density = Renderer.getCalculatedDensity();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * density, y * density, 0));
		waitFor(game, () -> Input.pointer1.isProcessed || game.get().getGameContext().gameState != AgentGameContext.GAME_STATE_RUNNING);
		Thread.sleep(150);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x * density, y * density, 0));
		waitFor(game, () -> Input.pointer1.isProcessed || game.get().getGameContext().gameState != AgentGameContext.GAME_STATE_RUNNING);
	}

	/** The sprites on screen that count as targets and can be hit now. */
	public static List<GameLevelSprite> targets(ActivityController<GamePlay> game)
	{
		List<GameLevelSprite> found = new ArrayList<GameLevelSprite>();
		try
		{
			collect(game.get().getGameContext().getGameLevel(0), found);
		}
		catch (RuntimeException e)
		{
			// The game thread changed the tree while it was read; the next look sees it anew.
		}
		return found;
	}

	private static void collect(EngineObject object, List<GameLevelSprite> found)
	{
		if (object instanceof GameLevelSprite && ((GameLevelSprite) object).isTarget
				&& ((GameLevelSprite) object).stateManager.getCurrentState() == 1)
			found.add((GameLevelSprite) object);
		if (object.children != null)
			for (int i = 0; i < object.children.size(); i++)
				collect(object.children.get(i), found);
	}

	/** Shoots every target that shows, until the game ends; gives the screen it went on to. */
	public static Intent shootUntilTheEnd(ActivityController<GamePlay> game) throws Exception
	{
		long until = System.nanoTime() + 60000000000L;
		while (!game.get().isFinishing() && System.nanoTime() < until)
		{
			for (GameLevelSprite target : targets(game))
				tap(game, target.position.calcOffsetPosX() + target.dimensions.getCalcWidth() / 2,
						target.position.calcOffsetPosY() + target.dimensions.getCalcHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return waitForTheEnd(game);
	}

	/** Waits until the game ends by itself; gives the screen it went on to. */
	public static Intent waitForTheEnd(ActivityController<GamePlay> game) throws Exception
	{
		long until = System.nanoTime() + 60000000000L;
		while (!game.get().isFinishing() && System.nanoTime() < until)
		{
			// The outro ends sooner with a double tap, as a player skips it.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(game.get()).getNextStartedActivity();
	}
}
