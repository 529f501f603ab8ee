package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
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

import ap.games.agent.GameLevelGoals;
import ap.games.agent.GameProgress;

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
		GameHost.loadProgress();
	}

	@After
	public void tearDown()
	{
		GameHost.stopClock();
	}

	@Test
	public void shootingEveryTargetPassesTheLevel() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 1, 1);
		Intent result = GameHost.shootUntilTheEnd(game);
		assertEquals(Menu_PostLevel.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getIntExtra("player-0-score", 0) > 0);
		assertEquals(8, result.getIntExtra("player-0-targetstotal", 0));
		Robolectric.buildActivity(Menu_PostLevel.class, result).setup();
		assertTrue(GameProgress.currentMap.medalStatus > GameLevelGoals.MEDAL_NONE);
	}

	@Test
	public void shootingNothingFailsTheLevel() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 1, 1);
		Intent result = GameHost.waitForTheEnd(game);
		assertEquals(0, result.getIntExtra("player-0-score", -1));
		assertEquals(8, result.getIntExtra("player-0-targetsmissed", 0));
		Robolectric.buildActivity(Menu_PostLevel.class, result).setup();
		assertEquals(GameLevelGoals.MEDAL_NONE, GameProgress.currentMap.medalStatus);
	}
}
