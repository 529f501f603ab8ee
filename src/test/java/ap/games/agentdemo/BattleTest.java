/*
 * Drives the split-screen battle screens as Android would: each menu is opened through GameHost,
 * its buttons are clicked, and the intent it starts is fed to the next screen. The played game
 * runs on GameHost's real-time clock and bitmap surface, with taps mapped into each player's
 * rotated half. Shared state lives in GameProgress's static fields, so setUp reloads it and clears
 * the current episode and map before each test. The locked-map test sets achievements directly on
 * the loaded progress.
 */
package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ap.games.agentdemo.GameHost.open;
import static ap.games.agentdemo.GameHost.text;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import ap.games.agent.AgentConstants;
import ap.games.agent.GameLevelSprite;
import ap.games.agent.GameProgress;
import ap.games.engine.video.Renderer;

/**
 * Split-screen battle: the mode menu, the setup with its maps and their locks, a two-player game
 * and its end with the winner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.BitmapSurfaceView.class)
public class BattleTest
{
	@Before
	public void setUp() throws Exception
	{
		// Reloads options, progress and game data for each test, so achievements added by one test
		// don't carry into the next.
		GameHost.loadProgress();
		GameProgress.currentEpisode = null;
		GameProgress.currentMap = null;
	}

	@After
	public void tearDown()
	{
		// Leaves a still-running game with Back and stops the clock thread that play started.
		GameHost.end();
		// A battle draws two views; the next game sets its own again.
		Renderer.numberOfViews = 1;
		Renderer.pixelScale = 1;
	}

	/** Presses a button of the screen; gives the screen it starts. */
	private static Intent press(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		// Runs the work the click posted, so any screen it starts is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric gives null here when the click started no screen.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Selects a map in the setup's gallery, as a swipe does. */
	private static void select(Menu_SplitScreenBattleSetup setup, int position)
	{
		((Gallery) setup.findViewById(R.id.Levels)).setSelection(position);
		// Lets the gallery's selection callback reach the setup before the test reads its texts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aBattleFromTheMenuEndsWithItsWinner() throws Exception
	{
		Menu_SplitScreenBattle battle = open(Menu_SplitScreenBattle.class, null);
		Intent setupIntent = press(battle, R.id.BattleHighScore);
		assertEquals(21, setupIntent.getIntExtra("episode-num", 0));
		// The menu closes itself once it hands the setup its episode.
		assertTrue(battle.isFinishing());
		Menu_SplitScreenBattleSetup setup = open(Menu_SplitScreenBattleSetup.class, setupIntent);
		assertEquals("Range Duel", text(setup, R.id.LevelName));
		Intent start = press(setup, R.id.start_level);
		assertEquals(GamePlay.class.getName(), start.getComponent().getClassName());
		assertEquals(2, start.getIntExtra("num-players", 0));

		// Each half of the screen is one player's view. Both shoot every target the timeline
		// brings; the first player also hits the two bullseyes that stand all game.
		ActivityController<GamePlay> game = GameHost.play(21, 1, 2);
		assertEquals(2, Renderer.numberOfViews);
		// 60 000 000 000 ns gives the game 60 s of real time to end by itself.
		long until = System.nanoTime() + 60000000000L;
		while (!game.get().isFinishing() && System.nanoTime() < until)
		{
			// Player two skips the bullseyes, so player one must finish strictly ahead; that is
			// what makes the winner checks below hold.
			for (int player = 0; player < 2; player++)
				for (GameLevelSprite target : GameHost.targets(game, player))
					if (player == 0 || !target.spriteName.equals("bullseye"))
						GameHost.tap(game, player, target.position.calcOffsetPosX() + target.dimensions.getCalcWidth() / 2,
								target.position.calcOffsetPosY() + target.dimensions.getCalcHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Intent end = GameHost.waitForTheEnd(game);
		assertEquals(Menu_SplitScreenBattleEnd.class.getName(), end.getComponent().getClassName());
		int score1 = end.getIntExtra("player-0-score", 0), score2 = end.getIntExtra("player-1-score", 0);
		// A score above zero shows player two's taps landed in their own quarter-turned half.
		assertTrue(score2 > 0);
		assertTrue(score1 > score2);

		Menu_SplitScreenBattleEnd ended = open(Menu_SplitScreenBattleEnd.class, end);
		assertEquals(Integer.toString(score1), text(ended, R.id.Player1Score));
		// The winner's score is green and the loser's red; only the winner's medal is lit.
		assertEquals(AgentConstants.colorGreen, ((TextView) ended.findViewById(R.id.Player1Score)).getCurrentTextColor());
		assertEquals(AgentConstants.colorRed, ((TextView) ended.findViewById(R.id.Player2Score)).getCurrentTextColor());
		assertEquals(R.drawable.gold_medal_on, shadowOf(((ImageView) ended.findViewById(R.id.Player1Star)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.gold_medal_off, shadowOf(((ImageView) ended.findViewById(R.id.Player2Star)).getDrawable()).getCreatedFromResId());
		Intent retry = press(ended, R.id.retry_button);
		assertEquals(2, retry.getIntExtra("num-players", 0));
		// Retry keeps map 1 as the current map for the new game.
		assertEquals(1, GameProgress.currentMap.mapNum);
		// A fresh end screen from the same intent, because open fails on a screen that is
		// finishing.
		ended = open(Menu_SplitScreenBattleEnd.class, end);
		// Back starts no screen and only closes the end screen.
		assertNull(press(ended, R.id.back_button));
		assertTrue(ended.isFinishing());
	}

	@Test
	public void aLockedMapSaysWhatUnlocksItAndDoesNotStart()
	{
		GameProgress.currentEpisode = GameProgress.all.getEpisode21();
		// With no intent, the setup takes the episode set just above.
		Menu_SplitScreenBattleSetup setup = open(Menu_SplitScreenBattleSetup.class, null);
		select(setup, 1);
		assertEquals("Level Locked", text(setup, R.id.LevelName));
		assertEquals("You must unlock the achievement 'Graduate' in Episode 1.", text(setup, R.id.LevelDescription));
		// No game starts; the toast is all the press gives.
		assertNull(press(setup, R.id.start_level));
		assertEquals("Level is locked!", ShadowToast.getTextOfLatestToast());

		// Graduate opens the map.
		GameProgress.all.getAchievements().add(1091);
		// Selecting another map and back makes the setup show map 1 again, now with the
		// achievement in place.
		select(setup, 0);
		select(setup, 1);
		assertEquals("Field Duel", text(setup, R.id.LevelName));
		assertEquals(2, press(setup, R.id.start_level).getIntExtra("num-players", 0));
		assertEquals(2, GameProgress.currentMap.mapNum);

		// The full game's maps show locked whatever is unlocked.
		GameProgress.all.getAchievements().add(3081);
		Gallery levels = (Gallery) setup.findViewById(R.id.Levels);
		// Builds position 3's view straight from the adapter, without selecting it.
		ImageView fullGame = (ImageView) levels.getAdapter().getView(3, null, levels);
		assertEquals(AgentConstants.imageLevelLocked, shadowOf(fullGame.getDrawable()).getCreatedFromResId());
	}
}
