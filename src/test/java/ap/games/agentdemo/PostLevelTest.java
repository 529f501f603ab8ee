package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ap.games.agentdemo.GameHost.open;
import static ap.games.agentdemo.GameHost.text;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;

import ap.games.agent.GameProgress;

/**
 * The screen after a level: result, medal, summary and bonuses, achievements and unlocked items,
 * a new high score with its name, the balance; retry, next and back; and the episode-finished
 * screen. Each opens with the extras GamePlay sends when a level ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PostLevelTest
{
	@Before
	public void setUp() throws Exception
	{
		GameHost.loadProgress();
	}

	/** What GamePlay sends for one player who ended a level with this score and no other stats. */
	private static Intent result(int episode, int map, int score)
	{
		GameProgress.currentEpisode = GameProgress.all.getEpisode(episode);
		GameProgress.currentMap = GameProgress.currentEpisode.getMap(map);
		return new Intent(RuntimeEnvironment.getApplication(), Menu_PostLevel.class).putExtra("num-players", 1)
				.putExtra("player-0-score", score).putExtra("player-0-streak", 0)
				.putExtra("player-0-shotsfired", 0).putExtra("player-0-shotsmissed", 0)
				.putExtra("player-0-targetsmissed", 0).putExtra("player-0-targetstotal", 0)
				.putExtra("player-0-targets_average_uptime", 0L).putExtra("player-0-accuracy_enabled", false)
				.putExtra("player-0-accuracy", -100f).putExtra("player-0-health", 100)
				.putExtra("player-0-time", 60000L).putExtra("player-0-fail_reason1", (String) null)
				.putExtra("player-0-fail_reason2", (String) null).putExtra("player-0-time_remaining", 0L)
				.putExtra("player-0-time_limit", -1L).putExtra("player-0-reactiontime", 0L)
				.putExtra("player-0-innocents_shot", 0).putExtra("player-0-mandatory_death", false)
				.putExtra("player-0-grenades_remaining", 0)
				.putExtra("episode-num", episode).putExtra("map-num", map);
	}

	/** Presses a button of the screen; gives the screen it starts. */
	private static Intent press(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Names new high scores without asking, as once the player ticked "save name". */
	private static void rememberName()
	{
		GameProgress.all.setLastPlayerName("ann");
		GameProgress.all.savePlayerNameForAWhile();
	}

	@Test
	public void aPassShowsTheMedalAndBonusesThenKeepsTheHighScoreUnderTheNameGiven()
	{
		GameProgress.all.depositBalance(1000);
		Intent result = result(1, 9, 2000).putExtra("player-0-streak", 4).putExtra("player-0-shotsfired", 25)
				.putExtra("player-0-shotsmissed", 5).putExtra("player-0-targetstotal", 9).putExtra("player-0-targetsmissed", 1)
				.putExtra("player-0-targets_average_uptime", 1500L).putExtra("player-0-accuracy_enabled", true)
				.putExtra("player-0-accuracy", 80.46f).putExtra("player-0-health", 50).putExtra("player-0-time", 65500L)
				.putExtra("player-0-grenades_remaining", 1);
		Menu_PostLevel post = open(Menu_PostLevel.class, result);

		// 2000 plus the bonuses the goals tally: accuracy 80 x 75, health 50 x 10, streak 4 x 25,
		// three innocents alive 750, and one grenade left 250.
		assertEquals("You Won The Platinum Medal!", text(post, R.id.poststatus_medaltype));
		assertEquals("9600", text(post, R.id.PlayerScore));
		assertEquals(GameProgress.all.getEpisode1().getMap(9).medalStatus, 4);
		assertEquals(R.drawable.platinum_medal_on, shadowOf(((ImageView) post.findViewById(R.id.platinum_medal)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.bronze_medal_on, shadowOf(((ImageView) post.findViewById(R.id.bronze_medal)).getDrawable()).getCreatedFromResId());
		assertEquals("Your Current Balance is: 10,600", text(post, R.id.poststatus_scorebalance));
		assertEquals("9 / 1", text(post, R.id.SummaryTargetsAmount));
		assertEquals("25 / 20", text(post, R.id.SummaryShotsAmount));
		assertEquals("80.4%", text(post, R.id.SummaryAccuracyAmount));
		assertEquals("50%", text(post, R.id.SummaryDamageAmount));
		assertEquals("01:05.500", text(post, R.id.SummaryTimeAmount));
		assertEquals("6000", text(post, R.id.BonusAccuracyAmount));
		assertEquals("500", text(post, R.id.BonusHealthAmount));
		assertEquals("100", text(post, R.id.BonusLargestStreakAmount));
		assertEquals("750", text(post, R.id.BonusInnocentsAliveAmount));
		assertEquals("250", text(post, R.id.BonusGrenadesAmount));
		assertNull(post.findViewById(R.id.BonusTime));

		// A new high score asks for the name; Done keeps it and pays the score into the balance.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("High Score", shadowOf(ask).getTitle().toString());
		((EditText) ask.findViewById(R.id.PlayerName)).setText("bob");
		((CheckBox) ask.findViewById(R.id.SaveName)).setChecked(true);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GameProgress.HighScore best = GameProgress.currentMap.highScores.get(0);
		assertEquals(9600, best.score);
		assertEquals("bob", best.name);
		assertEquals(10600, GameProgress.all.getPlayerAvailableBalance());
		assertEquals("bob", GameProgress.all.getLastPlayerName());
		assertTrue(GameProgress.all.useLastPlayerName());
		assertEquals(2, ((TableLayout) post.findViewById(R.id.HighScoreTable)).getChildCount());

		// Passing again with the name remembered pays at once, and the line shows that balance once.
		post = open(Menu_PostLevel.class, result);
		assertEquals(20200, GameProgress.all.getPlayerAvailableBalance());
		assertEquals("Your Current Balance is: 20,200", text(post, R.id.poststatus_scorebalance));
	}

	@Test
	public void achievementsAndTheItemAPassUnlocksAreGrantedOnce()
	{
		rememberName();
		Menu_PostLevel post = open(Menu_PostLevel.class, result(1, 9, 5000));
		// A pass of the Final Exam earns Graduate, not the diamond award's achievement, and the
		// gold medal unlocks the pistol's magnum rounds.
		assertTrue(ShadowToast.showedToast("You unlocked an Achievement: Graduate"));
		assertTrue(GameProgress.all.getAchievements().hasAchievement(1091));
		assertFalse(GameProgress.all.getAchievements().hasAchievement(1092));
		assertEquals("You just unlocked 'Magnum Rounds' for the '9mm Pistol'! Go Shopping in the Main Menu to check it out.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(GameProgress.all.getInventory().hasItem(89094));
		assertEquals(2, ((ViewGroup) post.findViewById(R.id.achievments_awarded)).getChildCount());

		// Passing again announces nothing new.
		ShadowToast.reset();
		post = open(Menu_PostLevel.class, result(1, 9, 5000));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(2, ((ViewGroup) post.findViewById(R.id.achievments_awarded)).getChildCount());
	}

	@Test
	public void onlyATopTenScoreIsKeptAndACancelledNameKeepsNothing()
	{
		GameProgress.HighScoreList scores = GameProgress.all.getEpisode1().getMap(1).highScores;
		for (int i = 0; i < 10; i++)
			scores.put(2000, "ann", 100f, 60000L, 8);
		open(Menu_PostLevel.class, result(1, 1, 700));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(10, scores.size());

		scores.getList().clear();
		open(Menu_PostLevel.class, result(1, 1, 700));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, scores.size());
		assertEquals(0, GameProgress.all.getPlayerAvailableBalance());
	}

	@Test
	public void nextLeadsOnAndRetryPlaysTheLevelAgain()
	{
		rememberName();
		Intent next = press(open(Menu_PostLevel.class, result(1, 1, 700)), R.id.NextButton);
		assertEquals(Menu_LevelDetails.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("map-num", 0));
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(2, GameProgress.currentMap.mapNum);

		// The last map of an episode leads to the first of the next.
		next = press(open(Menu_PostLevel.class, result(1, 9, 2300)), R.id.NextButton);
		assertEquals(2, next.getIntExtra("episode-num", 0));
		assertEquals(1, next.getIntExtra("map-num", 0));

		// The demo's last campaign map and the Halloween episode's end on their finished screens.
		next = press(open(Menu_PostLevel.class, result(2, 3, 1400)), R.id.NextButton);
		assertEquals(Menu_GameFinished.class.getName(), next.getComponent().getClassName());
		next = press(open(Menu_PostLevel.class, result(5, 5, 1700)), R.id.NextButton);
		assertEquals(Menu_HalloweenFinished.class.getName(), next.getComponent().getClassName());

		// A bonus level goes back to its list.
		Menu_PostLevel post = open(Menu_PostLevel.class, result(11, 1, 100000));
		assertEquals("Back to Menu", text(post, R.id.NextButton));
		next = press(post, R.id.NextButton);
		assertEquals(Menu_LevelSelect.class.getName(), next.getComponent().getClassName());
		assertEquals(11, next.getIntExtra("episode-num", 0));

		// A failed level goes back to the level list.
		post = open(Menu_PostLevel.class, result(1, 1, 0));
		assertEquals("Back to Menu", text(post, R.id.NextButton));
		next = press(post, R.id.NextButton);
		assertEquals(Menu_LevelSelect.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("episode-num", 0));
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(post.isFinishing());

		Intent retry = press(open(Menu_PostLevel.class, result(1, 1, 0)), R.id.RetryButton);
		assertEquals(GamePlay.class.getName(), retry.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_HISTORY, retry.getFlags());
	}

	@Test
	public void theEpisodeFinishedScreenOpensTheFullGamesStorePage()
	{
		Menu_GameFinished finished = Robolectric.buildActivity(Menu_GameFinished.class).setup().get();
		Intent store = press(finished, R.id.BuyFullGame);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=ap.games.agentfull"), store.getData());
		assertTrue(finished.isFinishing());
	}
}
