package ap.games.agentdemo;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ap.games.agent.AgentGameContext;
import ap.games.agent.EpisodeInformation;
import ap.games.agent.GameLevelInformation;
import ap.games.agent.GameLevelSprite;
import ap.games.agent.GameProgress;
import ap.games.agent.InventoryItem;
import ap.games.engine.EngineObject;
import ap.games.engine.GameOptions;
import ap.games.engine.Input;
import ap.games.engine.input.TouchEvent;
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
				return surfaceLost ? null : new Canvas(frame);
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

	/**
	 * Set when the surface has gone, as when the system takes it while the game draws: the
	 * holder then gives no canvas.
	 */
	public static volatile boolean surfaceLost = false;

	private GameHost() {}

	/** Opens a screen as Android starts it, runs the main looper and checks it stayed open. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent)
	{
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.getSimpleName() + " closed", activity.isFinishing());
		return activity;
	}

	/** The text of a TextView under a view. */
	public static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of a TextView on a screen. */
	public static String text(Activity activity, int id)
	{
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text of a TextView in a dialog. */
	public static String text(Dialog dialog, int id)
	{
		return text(dialog.getWindow().getDecorView(), id);
	}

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
		_clock = clock;
		clock.start();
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

	private static volatile Thread _clock = null;

	/** Starts a level as Menu_LevelDetails does, makes its surface and waits until play begins. */
	public static ActivityController<GamePlay> play(int episode, int map, int players) throws Exception
	{
		if (_clock == null)
			startClock();
		// No finger is on the screen as a level starts, whatever an earlier test left in the
		// engine's pointers.
		_fingers.clear();
		Input.dispose();
		Input.pointer1.isProcessed = true;
		Input.pointer2.isProcessed = true;
		surfaceLost = false;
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
		_game = game;
		return game;
	}

	private static ActivityController<GamePlay> _game = null;

	/** Presses the Back key on a running game: the player leaves it, and Android takes the screen down. */
	public static void back(ActivityController<GamePlay> game)
	{
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Android calls this when the key comes up.
		game.get().onBackPressed();
		game.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Leaves the last game with the Back key if it still runs, and stops the clock. */
	public static void end()
	{
		ActivityController<GamePlay> game = _game;
		_game = null;
		if (game != null && !game.get().isFinishing() && game.get().getGameContext() != null)
		{
			// Back on a paused game resumes it first.
			if (game.get().getGameContext().paused())
				game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			back(game);
		}
		stopClock();
	}

	private static Menu _menu = null;

	/**
	 * Presses the Menu key: the game pauses, and Android opens the screen's options menu, as it
	 * does for the key: the screen fills the menu, prepares it and is told that it opened.
	 */
	public static Menu menuKey(ActivityController<GamePlay> game)
	{
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		_menu = new RoboMenu(game.get());
		game.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, _menu);
		game.get().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, _menu);
		game.get().onMenuOpened(Window.FEATURE_OPTIONS_PANEL, _menu);
		return _menu;
	}

	/** Picks an item of the open options menu: Android hands it to the screen and closes the menu. */
	public static void pick(ActivityController<GamePlay> game, int itemId)
	{
		game.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, _menu.findItem(itemId));
		closeMenu(game);
	}

	/** Closes the open options menu, as a touch beside it does. */
	public static void closeMenu(ActivityController<GamePlay> game)
	{
		game.get().onPanelClosed(Window.FEATURE_OPTIONS_PANEL, _menu);
		shadowOf(Looper.getMainLooper()).idle();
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

	/** A finger on the screen, at a point in the game's own units of one player's view. */
	public static final class Finger
	{
		private final int _id;
		private final int _player;
		private float _x, _y;

		private Finger(int id, int player, float x, float y)
		{
			_id = id;
			_player = player;
			_x = x;
			_y = y;
		}
	}

	private static final List<Finger> _fingers = new ArrayList<Finger>();
	private static long _downTime = 0;

	/**
	 * Touches the game at a point in the game's own units, holding the finger until the game takes
	 * it; the game takes touches only while it runs.
	 */
	public static void tap(ActivityController<GamePlay> game, float x, float y) throws Exception
	{
		tap(game, 0, x, y);
	}

	/** Touches one player's view at a point in its own units, holding the finger until the game takes it. */
	public static void tap(ActivityController<GamePlay> game, int player, float x, float y) throws Exception
	{
		Finger finger = down(game, player, x, y);
		Thread.sleep(150);
		up(game, finger);
	}

	/** Puts a finger down on the game and waits until the game takes it. */
	public static Finger down(ActivityController<GamePlay> game, float x, float y) throws Exception
	{
		return down(game, 0, x, y);
	}

	/** Puts a finger down on one player's view and waits until the game takes it. */
	public static Finger down(ActivityController<GamePlay> game, int player, float x, float y) throws Exception
	{
		int id = 0;
		while (finger(id) != null)
			id++;
		Finger finger = new Finger(id, player, x, y);
		_fingers.add(finger);
		if (_fingers.size() == 1)
			_downTime = SystemClock.uptimeMillis();
		dispatch(game, MotionEvent.ACTION_DOWN, finger);
		return finger;
	}

	/** Slides a finger to a point and waits until the game takes it. */
	public static void move(ActivityController<GamePlay> game, Finger finger, float x, float y) throws Exception
	{
		finger._x = x;
		finger._y = y;
		dispatch(game, MotionEvent.ACTION_MOVE, finger);
	}

	/** Lifts a finger and waits until the game takes it. */
	public static void up(ActivityController<GamePlay> game, Finger finger) throws Exception
	{
		dispatch(game, MotionEvent.ACTION_UP, finger);
		_fingers.remove(finger);
	}

	private static Finger finger(int id)
	{
		for (Finger finger : _fingers)
			if (finger._id == id)
				return finger;
		return null;
	}

	/**
	 * Sends the touch screen's event for one finger's action, with every finger that is down, in
	 * the view's pixels; then waits until the game has taken that finger's event, if it runs. In
	 * split screen each half shows its player's view turned a quarter, as SoftwareRenderer draws
	 * it.
	 */
	private static void dispatch(ActivityController<GamePlay> game, int action, Finger acting) throws Exception
	{
		int count = _fingers.size();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		float density = Renderer.getCalculatedDensity();
		for (int i = 0; i < count; i++)
		{
			Finger finger = _fingers.get(i);
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = finger._id;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			if (Renderer.numberOfViews == 2)
			{
				float gutter = (Renderer.realScreensizeX - Renderer.screensizeY * density * 2 > 12) ? 6 : 0;
				float middle = Renderer.realScreensizeX / 2.0f;
				coords[i].x = finger._player == 0 ? middle - density * gutter - finger._y * density : middle + density * gutter + finger._y * density;
				coords[i].y = finger._player == 0 ? finger._x * density : Renderer.realScreensizeY - finger._x * density;
			}
			else
			{
				coords[i].x = finger._x * density;
				coords[i].y = finger._y * density;
			}
		}
		int index = _fingers.indexOf(acting);
		if (count > 1 && action == MotionEvent.ACTION_DOWN)
			action = MotionEvent.ACTION_POINTER_DOWN | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		else if (count > 1 && action == MotionEvent.ACTION_UP)
			action = MotionEvent.ACTION_POINTER_UP | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		MotionEvent event = MotionEvent.obtain(_downTime, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		game.get().getRenderer().getView().dispatchTouchEvent(event);
		final TouchEvent pointer = Input.pointer1.pointerId == acting._id && Input.pointer1.eventCode != TouchEvent.EVENT_POINTER_UNDEFINED ? Input.pointer1
				: Input.pointer2.pointerId == acting._id && Input.pointer2.eventCode != TouchEvent.EVENT_POINTER_UNDEFINED ? Input.pointer2 : null;
		if (pointer != null)
			waitFor(game, () -> pointer.isProcessed || game.get().getGameContext() == null
					|| game.get().getGameContext().gameState != AgentGameContext.GAME_STATE_RUNNING);
	}

	/** The sprites on screen that count as targets and can be hit now. */
	public static List<GameLevelSprite> targets(ActivityController<GamePlay> game)
	{
		return targets(game, 0);
	}

	/** The sprites in one player's view that count as targets and can be hit now. */
	public static List<GameLevelSprite> targets(ActivityController<GamePlay> game, int player)
	{
		List<GameLevelSprite> found = new ArrayList<GameLevelSprite>();
		try
		{
			collect(game.get().getGameContext().getGameLevel(player), found);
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
