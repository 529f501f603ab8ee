/*
 * Checks that a level plays from load to its result: each test loads saved progress, starts
 * episode 1 map 1 through GameHost, and drives it to the end by shooting every target or by
 * waiting. The intent the level ends with is checked for the post-level screen and its score
 * extras. The medal is read from GameProgress only after Menu_PostLevel has been set up from that
 * intent. One test runs a bare AgentGameContext thread instead of a level, with a loop control
 * that counts frames and ends the thread by throwing.
 */
package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;

import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.GameLevelGoals;
import ap.games.agent.GameProgress;
import ap.games.engine.GameContext;
import ap.games.engine.GameContextLoopControl;
import ap.games.engine.video.SWGameViewTest;

/**
 * Playing a level: it loads, its targets appear by the timeline and can be shot, and it ends
 * passed or failed by its goals.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.BitmapSurfaceView.class)
public class GamePlayTest
{
	@Before
	public void setUp() throws Exception
	{
		// Every test starts from the progress GameHost loads, so medals and scores from one test
		// don't carry into the next.
		GameHost.loadProgress();
	}

	@After
	public void tearDown()
	{
		// Runs after each test, passed or failed, so the clock a level ran on is stopped before
		// the next level starts.
		GameHost.stopClock();
	}

	@Test
	public void shootingEveryTargetPassesTheLevel() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 1, 1);
		Intent result = GameHost.shootUntilTheEnd(game);
		assertEquals(Menu_PostLevel.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getIntExtra("player-0-score", 0) > 0);
		// Level 1-1 holds 8 targets; the failing test expects all 8 of them among the missed.
		assertEquals(8, result.getIntExtra("player-0-targetstotal", 0));
		// The medal is checked only after the post-level screen has been set up from the result
		// intent.
		Robolectric.buildActivity(Menu_PostLevel.class, result).setup();
		assertTrue(GameProgress.currentMap.medalStatus > GameLevelGoals.MEDAL_NONE);
	}

	@Test
	public void shootingNothingFailsTheLevel() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 1, 1);
		Intent result = GameHost.waitForTheEnd(game);
		// The default is -1, so a missing extra fails the check instead of passing as a score of
		// 0.
		assertEquals(0, result.getIntExtra("player-0-score", -1));
		assertEquals(8, result.getIntExtra("player-0-targetsmissed", 0));
		Robolectric.buildActivity(Menu_PostLevel.class, result).setup();
		assertEquals(GameLevelGoals.MEDAL_NONE, GameProgress.currentMap.medalStatus);
	}

	/** A game context with no level whose loop stays in its intro, counting the frames; an Error ends it after 3. */
	private static AgentGameContext introOnly(final int[] frames) throws Exception
	{
		SWGameViewTest.TestActivity activity = Robolectric.buildActivity(SWGameViewTest.TestActivity.class).create().get();
		activity.getRenderer().pauseView();
		return new AgentGameContext(activity, activity.getRenderer(), null)
		{
			// Empty overrides mean no level loads and nothing is configured; only the intro loop
			// control below is set.
			@Override protected void configure() { }
			@Override protected void initializePipeline() { }
			@Override protected void configureLoopControl()
			{
				controlIntro = new GameContextLoopControl()
				{
					@Override public boolean blockControl(long uptime, GameContext c)
					{
						// The count rises before the test: calls 1 to 3 return true, and call 4
						// throws, leaving frames[0] at 4.
						if (++frames[0] > 3)
							throw new StackOverflowError();
						return true;
					}
					@Override protected void disposeInternals() { }
				};
			}
		};
	}

	@Test
	public void theLoopRunsWithStoppedTimeAndEndsOnAnErrorOrAnEndBeforeItsStart() throws Exception
	{
		// With the time factor 0 every frame takes 0 ms; the Error ends the thread.
		int[] frames = { 0 };
		AgentGameContext context = introOnly(frames);
		context.timeFactor = 0;
		context.start();
		context.join(5000);
		// 4 frames: three that kept the intro going plus the one that threw.
		assertEquals(4, frames[0]);
		assertFalse(context.isAlive());

		// Ended before the thread starts, as leaving a level that still loads does: no frame runs.
		frames[0] = 0;
		context = introOnly(frames);
		// end() before start() is the case checked here: the thread must finish without running a
		// single frame.
		context.end();
		context.start();
		context.join(5000);
		assertFalse(context.isAlive());
		assertEquals(0, frames[0]);
	}

	@Test
	public void theMummysCurseFailsTheLevelWithItsMessage() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 1, 1);
		// The curse strength is static, so it is set after the level is built and reset as soon as
		// the level ends.
		AgentConstants.mummyCurseStrength = 101f;
		Intent result = GameHost.waitForTheEnd(game);
		// Reset before the assertions, so a failing check can't leave the curse on for later
		// tests.
		AgentConstants.mummyCurseStrength = 0f;
		assertTrue(result.getBooleanExtra("player-0-mandatory_death", false));
		assertEquals(AgentConstants.TEXT_MUMMIES_CURSE, result.getStringExtra("player-0-fail_reason1"));
	}
}
