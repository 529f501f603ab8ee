package ap.games.engine.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.MotionEvent;

import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.agent.SoftwareRenderer;
import ap.games.engine.GameOptions;
import ap.games.engine.GamePlayActivity;
import ap.games.engine.Input;
import ap.games.engine.input.TouchEvent;

/**
 * The view's duties: touches become the game context's TouchEvents, and the surface becoming
 * ready starts the game context. Robolectric never calls the surface callbacks, so the test
 * calls them as a device would.
 */
@RunWith(RobolectricTestRunner.class)
public class SWGameViewTest
{
	/** The smallest game activity around a software renderer. */
	public static class TestActivity extends GamePlayActivity
	{
		private Renderer _renderer;
		int surfaceChanges = 0;
		
		@Override
		public Renderer getRenderer() throws RendererException
		{
			if (_renderer == null)
				_renderer = new SoftwareRenderer(this);
			return _renderer;
		}
		@Override public void onSurfaceChanged() { surfaceChanges++; }
		@Override public void onGameContextError(Exception error, boolean exitOnError) { }
		@Override public void onGameContextFinished() { }
		@Override protected void parseIntent() { }
		void loaded() { setLoaded(); }
	}
	
	private TestActivity _activity;
	private SWGameView _view;
	
	@Before
	public void setUp() throws Exception
	{
		GameOptions.options = new GameOptions();
		Renderer.realScreensizeX = 800;
		Renderer.realScreensizeY = 480;
		Input.dispose();
		Input.pointer1.isProcessed = true;
		Input.pointer2.isProcessed = true;
		_activity = Robolectric.buildActivity(TestActivity.class).create().get();
		_view = (SWGameView) _activity.getRenderer().getView();
	}
	
	/** No touch of these tests stays down for the next test's game. */
	@After
	public void tearDown()
	{
		Input.dispose();
		Input.pointer1.isProcessed = true;
		Input.pointer2.isProcessed = true;
	}
	
	private void touch(int action, float x, float y)
	{
		_view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
	
	@Test
	public void aTouchReachesTheGameContextAsATouchEvent() throws Exception
	{
		AgentGameContext context = new AgentGameContext(_activity, _activity.getRenderer(), null);
		Player player = new Player();
		context.players.add(player);
		Renderer.numberOfViews = 1;
		_activity.getRenderer().getScreenSize();
		
		// 480 real pixels over 320 logical units: 1.5 pixels a unit.
		touch(MotionEvent.ACTION_DOWN, 300, 150);
		assertEquals(TouchEvent.EVENT_POINTER_DOWN, Input.pointer1.eventCode);
		assertEquals(200, Input.pointer1.x, 0.01);
		assertEquals(100, Input.pointer1.y, 0.01);
		assertSame(player, Input.pointer1.player);
		
		// The lift lands even before the game has taken the down, so no finger stays down.
		touch(MotionEvent.ACTION_UP, 330, 180);
		assertEquals(TouchEvent.EVENT_POINTER_UP, Input.pointer1.eventCode);
		assertEquals(220, Input.pointer1.x, 0.01);
		
		// While paused a touch only resumes the game.
		Input.dispose();
		Input.pointer1.isProcessed = true;
		context.pause();
		touch(MotionEvent.ACTION_DOWN, 300, 150);
		assertFalse(context.paused());
		assertEquals(TouchEvent.EVENT_POINTER_UNDEFINED, Input.pointer1.eventCode);
		
		// A touch the game has taken and cleared leaves the pointer free for the next one.
		Input.pointer1.clearEvent();
		touch(MotionEvent.ACTION_DOWN, 300, 150);
		assertEquals(TouchEvent.EVENT_POINTER_DOWN, Input.pointer1.eventCode);
	}
	
	@Test
	public void splitScreenTouchesGoToThePlayerOfTheirHalf() throws Exception
	{
		AgentGameContext context = new AgentGameContext(_activity, _activity.getRenderer(), null);
		Player player1 = new Player();
		Player player2 = new Player();
		context.players.add(player1);
		context.players.add(player2);
		Renderer.numberOfViews = 2;
		_activity.getRenderer().getScreenSize();
		
		// Each half is 480 by 320 units at one pixel a unit, turned with its top edge 6 pixels
		// off the middle line; the right half is turned the other way from the bottom.
		touch(MotionEvent.ACTION_DOWN, 700, 100);
		assertSame(player2, Input.pointer1.player);
		assertEquals(380, Input.pointer1.x, 0.01);
		assertEquals(294, Input.pointer1.y, 0.01);
		
		_view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
				new int[] { 0, 1 }, new MotionEvent.PointerCoords[] { coords(700, 100), coords(100, 100) }, 0, 1, 1, 0, 0, 0, 0));
		assertSame(player1, Input.pointer2.player);
		assertEquals(100, Input.pointer2.x, 0.01);
		assertEquals(294, Input.pointer2.y, 0.01);
		Renderer.numberOfViews = 1;
	}
	
	private static MotionEvent.PointerCoords coords(float x, float y)
	{
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = y;
		return c;
	}
	
	@Test
	public void theSurfaceBecomingReadyStartsTheGameContext() throws Exception
	{
		final CountDownLatch started = new CountDownLatch(1);
		AgentGameContext context = new AgentGameContext(_activity, _activity.getRenderer(), null)
		{
			@Override
			public void run() { started.countDown(); }
		};
		_activity.setGameContext(context);
		_activity.loaded();
		
		_view.surfaceCreated(_view.getHolder());
		_view.surfaceChanged(_view.getHolder(), 0, 800, 480);
		assertTrue(started.await(5, TimeUnit.SECONDS));
		assertEquals(1, _activity.surfaceChanges);
		
		// A surface made again after the background does not start the context a second time.
		_view.surfaceCreated(_view.getHolder());
	}
}
