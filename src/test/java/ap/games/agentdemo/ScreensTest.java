/*
 * Opens screens through GameHost.open with intents that carry the episode, map and per-player
 * extras, then reads their views by id and their texts through GameHost.text. The game state these
 * screens read lives in GameProgress's static fields. setUp loads the progress and clears the
 * current episode and map, so each test sets the ones its screen needs before opening it. Within a
 * test, a screen opened later sees what earlier steps left in that shared state.
 */
package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ap.games.agentdemo.GameHost.open;
import static ap.games.agentdemo.GameHost.text;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import ap.games.agent.AgentConstants;
import ap.games.agent.GameProgress;

/**
 * Each screen group opens with its layout: the views the code looks up are found (a missing one
 * closes the screen or leaves its last setup step undone) and its texts show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScreensTest
{
	/**
	 * Robolectric's application context, used as the source of every intent built here.
	 */
	private Context _context;

	/** Loads the saved progress and the game data as Menu_LoadGameProgress does. */
	@Before
	public void setUp() throws Exception
	{
		_context = RuntimeEnvironment.getApplication();
		// The tests below read GameProgress.all and its episodes, so the progress must be loaded
		// before any of them runs.
		GameHost.loadProgress();
		// These fields are static, so without clearing them one test's episode and map would still
		// be set when the next test opens its screen.
		GameProgress.currentEpisode = null;
		GameProgress.currentMap = null;
	}

	/**
	 * The episode and map go under the keys "episode-num" and "map-num", so
	 * intent(Menu_PostLevel.class, 1, 1) names map 1 of episode 1.
	 */
	private Intent intent(Class<?> screen, int episode, int map)
	{
		return new Intent(_context, screen).putExtra("episode-num", episode).putExtra("map-num", map);
	}

	@Test
	public void postLevelShowsTheResultAndTheEpisodeEndsOpen()
	{
		// The result screen reads the episode and map as GamePlay left them.
		GameProgress.currentEpisode = GameProgress.all.getEpisode1();
		// This is the same map that the intent below names with map-num 1, so the screen's state
		// and its extras agree.
		GameProgress.currentMap = GameProgress.currentEpisode.getMap(1);
		GameProgress.all.setLastPlayerName("ann");
		GameProgress.all.savePlayerNameForAWhile();
		// The first player's extras use the "player-" prefix with index 0, and 60000L milliseconds
		// is the time checked further down as "01:00.000".
		Intent result = intent(Menu_PostLevel.class, 1, 1).putExtra("player-0-score", 700).putExtra("player-0-health", 100)
				.putExtra("player-0-time", 60000L).putExtra("player-0-streak", 5);
		Menu_PostLevel post = open(Menu_PostLevel.class, result);
		assertTrue(((ImageView) post.findViewById(R.id.StageCompleted)).getBackground() instanceof AnimationDrawable);
		// The pattern accepts any one-word medal name followed by Medal or Award, so this check
		// does not pin which medal a score of 700 earns.
		assertTrue(text(post, R.id.poststatus_medaltype).matches("You Won The \\w+ (Medal|Award)!"));
		assertTrue(post.findViewById(R.id.NextButton).hasOnClickListeners());
		// The bonus breakdown is the last step; the streak bonus row stays with its header.
		assertEquals("01:00.000", text(post, R.id.SummaryTimeAmount));
		assertEquals("Bonus Points", ((TextView) ((ViewGroup) post.findViewById(R.id.BonusHeader)).getChildAt(0)).getText().toString());

		// Health 0 with both fail reasons takes the failed path: the first reason shows as
		// message1, and the next button reads "Back to Menu".
		Intent killed = intent(Menu_PostLevel.class, 1, 1).putExtra("player-0-health", 0)
				.putExtra("player-0-fail_reason1", AgentConstants.TEXT_FAILED_REASON_KILLED)
				.putExtra("player-0-fail_reason2", AgentConstants.TEXT_FAILED_REACT_QUICKER);
		post = open(Menu_PostLevel.class, killed);
		assertEquals("You were killed.", text(post, R.id.poststatus_message1));
		assertEquals("Back to Menu", text(post, R.id.NextButton));

		// Each of the three episode-end screens opens with no intent at all and must still wire
		// its BuyFullGame button.
		for (Class<? extends Activity> end : new Class[] { Menu_GameFinished.class, Menu_HalloweenFinished.class, Menu_MeadowFinished.class })
			assertTrue(open(end, null).findViewById(R.id.BuyFullGame).hasOnClickListeners());
	}

	@Test
	public void battleScreensOpen()
	{
		Menu_SplitScreenBattle battle = open(Menu_SplitScreenBattle.class, null);
		assertTrue(battle.findViewById(R.id.BattleHighScore).hasOnClickListeners());
		// The setup screen reads the current episode, so episode 21 is set here before opening,
		// matching the intent's episode 21.
		GameProgress.currentEpisode = GameProgress.all.getEpisode21();
		Menu_SplitScreenBattleSetup setup = open(Menu_SplitScreenBattleSetup.class, intent(Menu_SplitScreenBattleSetup.class, 21, 1));
		assertEquals("High Score", text(setup, R.id.GameMode));
		// The levels gallery has one entry per level of episode 21, as
		// AgentConstants.episodeLevelCounts counts them.
		assertEquals(AgentConstants.episodeLevelCounts[21], ((Gallery) setup.findViewById(R.id.Levels)).getAdapter().getCount());
		// This intent has no episode or map extras. Player index 0's score of 300 shows in
		// Player1Score, so the extras count players from 0 while the views count from 1.
		Intent scores = new Intent(_context, Menu_SplitScreenBattleEnd.class).putExtra("player-0-score", 300).putExtra("player-1-score", 200);
		Menu_SplitScreenBattleEnd end = open(Menu_SplitScreenBattleEnd.class, scores);
		assertEquals("300", text(end, R.id.Player1Score));
		assertTrue(end.findViewById(R.id.retry_button).hasOnClickListeners());
	}
}
