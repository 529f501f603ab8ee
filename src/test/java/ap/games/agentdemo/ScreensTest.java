package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import ap.games.agent.AgentConstants;
import ap.games.agent.EpisodeInformation;
import ap.games.agent.GameLevelInformation;
import ap.games.agent.GameProgress;
import ap.games.agent.InventoryItem;
import ap.games.engine.GameOptions;

/**
 * Each screen group opens with its layout: the views the code looks up are found (a missing one
 * closes the screen or leaves its last setup step undone) and its texts show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScreensTest
{
	private Context _context;

	/** Loads the saved progress and the game data as Menu_LoadGameProgress does. */
	@Before
	public void setUp() throws Exception
	{
		_context = RuntimeEnvironment.getApplication();
		AgentActivity.closeAll = false;
		AgentActivity.isloadingGameProgress = false;
		EngineConfiguration.maybeConfigConstants(_context, _context.getResources());
		InventoryItem.parse(_context.getResources());
		GameOptions.options = null;
		GameProgress.all = new GameProgress();
		GameProgress.all.load(_context);
		GameLevelInformation.parse(_context.getResources());
		EpisodeInformation.parse(_context.getResources());
		GameProgress.currentEpisode = null;
		GameProgress.currentMap = null;
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent)
	{
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.getSimpleName() + " closed", activity.isFinishing());
		return activity;
	}

	private Intent intent(Class<?> screen, int episode, int map)
	{
		return new Intent(_context, screen).putExtra("episode-num", episode).putExtra("map-num", map);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void mainMenuShowsItsButtonsAndTheFirstRunDialog()
	{
		Menu_EpisodeSelect menu = open(Menu_EpisodeSelect.class, null);
		assertTrue(((ImageView) menu.findViewById(R.id.AliceLogo)).getBackground() instanceof AnimationDrawable);
		assertTrue(menu.findViewById(R.id.EmailMe).hasOnClickListeners());
		assertEquals("Agent Demo v1.8.5", text(menu, R.id.AgentVersionText));
		assertEquals("Campaign", text(menu, R.id.EpisodesButton));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Welcome, Agent!", shadowOf(dialog).getTitle());
		// The in-game texts come from their strings with the other constants.
		assertEquals("Go!", AgentConstants.TEXT_GO);
		assertEquals("You ran out of time.", AgentConstants.TEXT_FAILED_REASON_OUTOFTIME);
		assertEquals("3-Round Burst", AgentConstants.POWERUP_TEXT_SMG);
	}

	@Test
	public void episodeSelectsWireTheirUnlockedEpisodes()
	{
		for (GameProgress.MapInfo map : GameProgress.all.getEpisode1().getMaps().getLevelList())
			map.medalStatus = 3;
		Menu_EpisodeSelecter campaign = open(Menu_EpisodeSelecter.class, null);
		assertTrue(campaign.findViewById(R.id.Episode_2).hasOnClickListeners());
		assertEquals("Episode 1", text(campaign, R.id.Episode_1_Text));
		Menu_BonusEpisodeSelect bonus = open(Menu_BonusEpisodeSelect.class, null);
		assertTrue(bonus.findViewById(R.id.Episode_5).hasOnClickListeners());
		assertEquals("Trick or Treat", text(bonus, R.id.Episode_5_Text));
	}

	@Test
	public void levelSelectFillsItsFourTabs()
	{
		GameProgress.currentEpisode = GameProgress.all.getEpisode1();
		Menu_LevelSelect levels = open(Menu_LevelSelect.class, intent(Menu_LevelSelect.class, 1, 0));
		// Robolectric's TabActivity keeps its tabs apart from the layout, so the tab contents are looked up here.
		View tabs = levels.findViewById(android.R.id.tabcontent);
		for (int tab : new int[] { R.id.Challenges, R.id.Bonus, R.id.Acheivements, R.id.TheStory })
			assertNotNull(tabs.findViewById(tab));
		ListView challenges = (ListView) levels.findViewById(R.id.ChallengesList);
		assertEquals(9, challenges.getAdapter().getCount());
		TextView row = (TextView) challenges.getAdapter().getView(0, null, challenges).findViewById(R.id.levelname);
		assertEquals(GameProgress.all.getEpisode1().getMap(1).title, row.getText().toString());
		assertTrue(((ListView) levels.findViewById(R.id.AcheivementsList)).getAdapter().getCount() > 0);
		assertEquals(GameProgress.all.getEpisode1().name, text(levels, R.id.EpisodeName));
	}

	@Test
	public void levelDetailsShowGoalsAndHighScores()
	{
		GameProgress.all.getEpisode1().getMap(1).highScores.put(500, "ann", 90f, 61000, 7);
		Menu_LevelDetails details = open(Menu_LevelDetails.class, intent(Menu_LevelDetails.class, 1, 1));
		assertEquals(GameProgress.all.getEpisode1().getMap(1).title, text(details, R.id.levelname_text));
		assertTrue(text(details, R.id.goal_score_bronze).matches("\\d+"));
		assertTrue(details.findViewById(R.id.start_level).hasOnClickListeners());
		// The score board is the last step: the header row and the one score.
		assertEquals(2, ((TableLayout) details.findViewById(R.id.HighScoreTable)).getChildCount());
		assertEquals("Go Shopping", text(details, R.id.go_shopping));
	}

	@Test
	public void postLevelShowsTheResultAndTheEpisodeEndsOpen()
	{
		// The result screen reads the episode and map as GamePlay left them.
		GameProgress.currentEpisode = GameProgress.all.getEpisode1();
		GameProgress.currentMap = GameProgress.currentEpisode.getMap(1);
		GameProgress.all.setLastPlayerName("ann");
		GameProgress.all.savePlayerNameForAWhile();
		Intent result = intent(Menu_PostLevel.class, 1, 1).putExtra("player-0-score", 700).putExtra("player-0-health", 100)
				.putExtra("player-0-time", 60000L).putExtra("player-0-streak", 5);
		Menu_PostLevel post = open(Menu_PostLevel.class, result);
		assertTrue(((ImageView) post.findViewById(R.id.StageCompleted)).getBackground() instanceof AnimationDrawable);
		assertTrue(text(post, R.id.poststatus_medaltype).matches("You Won The \\w+ (Medal|Award)!"));
		assertTrue(post.findViewById(R.id.NextButton).hasOnClickListeners());
		// The bonus breakdown is the last step; the streak bonus row stays with its header.
		assertEquals("01:00.000", text(post, R.id.SummaryTimeAmount));
		assertEquals("Bonus Points", ((TextView) ((ViewGroup) post.findViewById(R.id.BonusHeader)).getChildAt(0)).getText().toString());

		Intent killed = intent(Menu_PostLevel.class, 1, 1).putExtra("player-0-health", 0)
				.putExtra("player-0-fail_reason1", AgentConstants.TEXT_FAILED_REASON_KILLED)
				.putExtra("player-0-fail_reason2", AgentConstants.TEXT_FAILED_REACT_QUICKER);
		post = open(Menu_PostLevel.class, killed);
		assertEquals("You were killed.", text(post, R.id.poststatus_message1));
		assertEquals("Back to Menu", text(post, R.id.NextButton));

		for (Class<? extends Activity> end : new Class[] { Menu_GameFinished.class, Menu_HalloweenFinished.class, Menu_MeadowFinished.class })
			assertTrue(open(end, null).findViewById(R.id.BuyFullGame).hasOnClickListeners());
	}

	@Test
	public void storeListsTheUnlockedItems()
	{
		GameProgress.all.getEpisode1().getMap(1).medalStatus = 1;
		GameProgress.all.getInventory().addItem(InventoryItem.getInventoryById(89090));
		GameProgress.all.depositBalance(1200);
		Menu_StoreFront front = open(Menu_StoreFront.class, null);
		assertEquals("Current Balance: 1,200", text(front, R.id.CategoryPlayerBalance));
		assertTrue(front.findViewById(R.id.StoreCategoryPistol).hasOnClickListeners());
		Menu_StoreCatergories pistol = open(Menu_StoreCatergories.class, new Intent(_context, Menu_StoreCatergories.class).putExtra("catergory", 1));
		ListView items = (ListView) pistol.findViewById(R.id.InvItems);
		assertEquals("9mm Pistol", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.InvItemName)).getText().toString());
	}

	@Test
	public void optionsAndAboutOpen()
	{
		Menu_GameOptions options = open(Menu_GameOptions.class, null);
		assertEquals(50, ((SeekBar) options.findViewById(R.id.xAxisSensitivity)).getProgress());
		assertEquals("Back up progress automatically", text(options, R.id.AutoBackup));
		open(Menu_AboutGame.class, null);
	}

	@Test
	public void battleScreensOpen()
	{
		Menu_SplitScreenBattle battle = open(Menu_SplitScreenBattle.class, null);
		assertTrue(battle.findViewById(R.id.BattleHighScore).hasOnClickListeners());
		GameProgress.currentEpisode = GameProgress.all.getEpisode21();
		Menu_SplitScreenBattleSetup setup = open(Menu_SplitScreenBattleSetup.class, intent(Menu_SplitScreenBattleSetup.class, 21, 1));
		assertEquals("High Score", text(setup, R.id.GameMode));
		assertEquals(AgentConstants.episodeLevelCounts[21], ((Gallery) setup.findViewById(R.id.Levels)).getAdapter().getCount());
		Intent scores = new Intent(_context, Menu_SplitScreenBattleEnd.class).putExtra("player-0-score", 300).putExtra("player-1-score", 200);
		Menu_SplitScreenBattleEnd end = open(Menu_SplitScreenBattleEnd.class, scores);
		assertEquals("300", text(end, R.id.Player1Score));
		assertTrue(end.findViewById(R.id.retry_button).hasOnClickListeners());
	}
}
