package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.content.Intent;

import ap.games.agent.GameLevelGoals;

/**
 * Playing a level: it loads, its targets appear by the timeline and can be shot, and it ends
 * passed or failed by its goals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.BitmapSurfaceView.class)
public class GamePlayTest
{
	@Before
	public void setUp() throws Exception
	{
		GameHost.loadProgress();
	}

	@Test
	public void shootingEveryTargetPassesTheLevel() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 1, 1);
		Intent result = GameHost.shootUntilTheEnd(game);
		assertEquals(Menu_PostLevel.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getIntExtra("player-0-score", 0) > 0);
		assertEquals(8, result.getIntExtra("player-0-targetstotal", 0));
	}

	@Test
	public void shootingNothingFailsTheLevel() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 1, 1);
		Intent result = GameHost.waitForTheEnd(game);
		assertEquals(0, result.getIntExtra("player-0-score", -1));
		assertEquals(8, result.getIntExtra("player-0-targetsmissed", 0));
	}
}
