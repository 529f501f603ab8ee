/*
 * Drives the menu screens one at a time: each is built by GameHost.open from the intent its caller
 * would send, and its views or started intents are checked. The helpers click a view, run the main
 * looper, and read the next started activity. They also read an image view's resource id, or build
 * a list row through the list's adapter. Progress is loaded fresh before each test and the static
 * current episode and map are cleared. The levels and details helpers set
 * GameProgress.currentEpisode and currentMap the way the calling screen does, because the target
 * screens read those statics as well as the intent extras.
 */
package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ap.games.agentdemo.GameHost.open;
import static ap.games.agentdemo.GameHost.text;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import ap.games.agent.AgentConstants;
import ap.games.agent.GameLevelGoals;
import ap.games.agent.GameProgress;
import ap.games.agent.InventoryItem;
import ap.games.agent.PlayerWeapon;
import ap.games.engine.audio.MusicPlayer;

/**
 * Jobs 2 to 5 and 12: the main menu, the episode selects, level select, level details and about,
 * each reached by the intent its caller sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenusTest
{
	private Context _context;

	@Before
	public void setUp() throws Exception
	{
		_context = RuntimeEnvironment.getApplication();
		GameHost.loadProgress();
		// Clearing these statics means each screen gets its episode and map only from the intent
		// and the helpers, not from an earlier test.
		AgentActivity.loadGameProgressStarted = false;
		GameProgress.currentEpisode = null;
		GameProgress.currentMap = null;
	}

	@After
	public void tearDown()
	{
		// The menus set this static; resetting it keeps music state from leaking into the next
		// test.
		MusicPlayer.keepPlaying = false;
	}

	/** Taps a view; gives the intent the screen started then, or null. */
	private static Intent click(Activity activity, View view)
	{
		view.performClick();
		// Idling the main looper runs whatever the click posted, so any startActivity has happened
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the intent, so each click sees only its own start; a
		// locked item starts nothing and gives null.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent click(Activity activity, int id)
	{
		return click(activity, activity.findViewById(id));
	}

	private static int image(View parent, int id)
	{
		// Images are compared by the resource id the drawable was created from, not by pixels.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A list's row as the list draws it, top down. */
	private static View row(Activity activity, int list, int position)
	{
		ListView view = (ListView) activity.findViewById(list);
		// A null convertView makes the adapter build a fresh row, so rows can be read before the
		// list has laid anything out.
		return view.getAdapter().getView(position, null, view);
	}

	private Intent levels(int episode)
	{
		// The episode select sets currentEpisode before sending this intent, and the level select
		// relies on both.
		GameProgress.currentEpisode = GameProgress.all.getEpisode(episode);
		return new Intent(_context, Menu_LevelSelect.class).putExtra("episode-num", episode);
	}

	private Intent details(int episode, int map)
	{
		GameProgress.currentEpisode = GameProgress.all.getEpisode(episode);
		GameProgress.currentMap = GameProgress.currentEpisode.getMap(map);
		return new Intent(_context, Menu_LevelDetails.class).putExtra("episode-num", episode).putExtra("map-num", map);
	}

	@Test
	public void mainMenuOpensEachScreenAndSendsItsIntents()
	{
		Menu_EpisodeSelect menu = open(Menu_EpisodeSelect.class, null);
		assertTrue(((ImageView) menu.findViewById(R.id.AliceLogo)).getBackground() instanceof AnimationDrawable);
		assertEquals("Agent Demo v1.8.5", text(menu, R.id.AgentVersionText));
		// The in-game texts come from their strings with the other constants.
		assertEquals("Go!", AgentConstants.TEXT_GO);
		assertEquals("You ran out of time.", AgentConstants.TEXT_FAILED_REASON_OUTOFTIME);
		assertEquals("3-Round Burst", AgentConstants.POWERUP_TEXT_SMG);

		int[] buttons = { R.id.EpisodesButton, R.id.BonusEpisodesButton, R.id.MultiplayerButton, R.id.StoreButton,
				R.id.OptionsButton, R.id.AboutButton };
		Class<?>[] screens = { Menu_EpisodeSelecter.class, Menu_BonusEpisodeSelect.class, Menu_SplitScreenBattle.class,
				Menu_StoreFront.class, Menu_GameOptions.class, Menu_AboutGame.class };
		// buttons and screens are parallel arrays: each button must start the screen at the same
		// index, and that screen must open from the intent.
		for (int i = 0; i < buttons.length; i++)
		{
			Intent intent = click(menu, buttons[i]);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			open(screens[i].asSubclass(Activity.class), intent);
		}

		Intent rate = click(menu, R.id.RateMyApp);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=ap.games.agentdemo", rate.getDataString());
		assertEquals("market://details?id=ap.games.agentfull", click(menu, R.id.BuyFullVersion).getDataString());

		// The email button shows only this symbol as its text.
		assertEquals("@", text(menu, R.id.EmailMe));
		Intent chooser = click(menu, R.id.EmailMe);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, which is read back from EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Agent Demo", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void theWelcomeShowsOnceAndAnUpdateIsAnnouncedToAPlayer() throws Exception
	{
		open(Menu_EpisodeSelect.class, null);
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome, Agent!", shadowOf(welcome).getTitle());
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button dismisses the welcome dialog.
		assertFalse(welcome.isShowing());

		// The next start loads what the menu saved and shows nothing.
		GameHost.loadProgress();
		open(Menu_EpisodeSelect.class, null);
		// Shown dialogs add up within a test, so a count of 1 means the second open showed none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// A save from an older version that has been played announces the update instead.
		GameProgress.all.firstRunCode = 0;
		GameProgress.all.addGameTime(60000);
		open(Menu_EpisodeSelect.class, null);
		assertEquals("Update Installed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void campaignOpensEpisode2OnceTheLastMapOfEpisode1HasAMedal()
	{
		Menu_EpisodeSelecter campaign = open(Menu_EpisodeSelecter.class, null);
		// Episode 2 is still locked, so its button starts nothing.
		assertNull(click(campaign, R.id.Episode_2));
		Intent intent = click(campaign, R.id.Episode_1);
		assertEquals(Menu_LevelSelect.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("episode-num", 0));
		assertEquals(1, GameProgress.currentEpisode.getEpisodeNumber());

		// A medal on map 9 of episode 1 unlocks episode 2; a fresh screen is opened so the change
		// is read.
		GameProgress.all.getEpisode1().getMap(9).medalStatus = 1;
		campaign = open(Menu_EpisodeSelecter.class, null);
		assertEquals(R.drawable.episode_2, image(campaign.getWindow().getDecorView(), R.id.Episode_2_Image));
		intent = click(campaign, R.id.Episode_2);
		assertEquals(2, intent.getIntExtra("episode-num", 0));
		Menu_LevelSelect levels = open(Menu_LevelSelect.class, intent);
		assertEquals("The Outdoor Range", text(levels, R.id.EpisodeName));
	}

	@Test
	public void bonusEpisode5OpensWithGoldOnEveryMapOfEpisode1()
	{
		for (GameProgress.MapInfo map : GameProgress.all.getEpisode1().getMaps().getLevelList())
			map.medalStatus = 3;
		// Every map has medal 3 (gold) except map 4 at 2, which is enough to keep episode 5
		// locked.
		GameProgress.all.getEpisode1().getMap(4).medalStatus = 2;
		Menu_BonusEpisodeSelect bonus = open(Menu_BonusEpisodeSelect.class, null);
		assertNull(click(bonus, R.id.Episode_5));
		assertEquals("Locked: earn gold medals in Episode 1 to unlock.", text(bonus, R.id.Episode_5_Text));

		GameProgress.all.getEpisode1().getMap(4).medalStatus = 3;
		bonus = open(Menu_BonusEpisodeSelect.class, null);
		assertEquals("Trick or Treat", text(bonus, R.id.Episode_5_Text));
		Intent intent = click(bonus, R.id.Episode_5);
		assertEquals(Menu_LevelSelect.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getIntExtra("episode-num", 0));
		Menu_LevelSelect levels = open(Menu_LevelSelect.class, intent);
		assertEquals("Graveyard Shift", text(row(levels, R.id.ChallengesList, 0), R.id.levelname));
	}

	@Test
	public void levelSelectShowsTheEpisodeAndOpensItsUnlockedLevels()
	{
		GameProgress.all.getEpisode1().getMap(1).medalStatus = 3;
		// Map 1 has medal 3 and map 2 none.
		Menu_LevelSelect levels = open(Menu_LevelSelect.class, levels(1));
		// With no tab requested, the screen opens on the levels tab.
		assertEquals("levels", levels.getTabHost().getCurrentTabTag());

		// The first map has gold, the second none yet, so the third stays locked.
		View first = row(levels, R.id.ChallengesList, 0);
		View second = row(levels, R.id.ChallengesList, 1);
		View third = row(levels, R.id.ChallengesList, 2);
		assertEquals("Pop-Up Range", text(first, R.id.levelname));
		// Medal 3 lights gold while platinum stays off.
		assertEquals(R.drawable.gold_medal_on, image(first, R.id.gold_medal));
		assertEquals(R.drawable.platinum_medal_off, image(first, R.id.platinum_medal));
		assertEquals("Bullseye Drill", text(second, R.id.levelname));
		assertEquals("Level Locked", text(third, R.id.levelname));
		assertEquals(R.drawable.level_locked, image(third, R.id.levelicon));
		assertNull(click(levels, third));

		Intent intent = click(levels, second);
		assertEquals(Menu_LevelDetails.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("episode-num", 0));
		assertEquals(2, intent.getIntExtra("map-num", 0));
		// The flags must equal this one flag exactly, so no other flag may be set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, intent.getFlags());
		assertEquals(2, GameProgress.currentMap.mapNum);

		// The episode's achievements, none unlocked, and its story.
		ListView achievements = (ListView) levels.findViewById(R.id.AcheivementsList);
		// Episode 1 lists 11 achievements; row 0 shows how it is earned and which bonus level it
		// unlocks.
		assertEquals(11, achievements.getAdapter().getCount());
		assertEquals("(LOCKED) Earn a gold medal on Pop-Up Range.", text(row(levels, R.id.AcheivementsList, 0), R.id.achievement_howtounlock));
		assertEquals("UNLOCKS: Bonus level Speed Bullseye", text(row(levels, R.id.AcheivementsList, 0), R.id.achievement_unlocks));
		assertEquals(GameProgress.all.getEpisode1().description, text(levels, R.id.EpisodeDescrption));
	}

	@Test
	public void bonusLevelsOpenWithTheirAchievementAndComeBackOnTheBonusTab()
	{
		Menu_LevelSelect levels = open(Menu_LevelSelect.class, levels(1));
		View locked = row(levels, R.id.BonusList, 0);
		assertEquals("Level Requires Achievement 'Marksman'", text(locked, R.id.levelname));
		assertNull(click(levels, locked));

		// With this achievement id added, the bonus row that asked for 'Marksman' opens.
		GameProgress.all.getAchievements().add(1011);
		levels = open(Menu_LevelSelect.class, levels(1));
		View open = row(levels, R.id.BonusList, 0);
		assertEquals("Speed Bullseye", text(open, R.id.levelname));
		Intent intent = click(levels, open);
		// The bonus level's intent carries episode 11 and map 1, and currentEpisode moves to
		// episode 11 before the details screen opens.
		assertEquals(11, intent.getIntExtra("episode-num", 0));
		assertEquals(1, intent.getIntExtra("map-num", 0));
		assertEquals(11, GameProgress.currentEpisode.getEpisodeNumber());

		// Back from the bonus level, the screen shows episode 1 again, on the Bonus tab.
		levels = open(Menu_LevelSelect.class, intent);
		assertEquals(1, GameProgress.currentEpisode.getEpisodeNumber());
		assertEquals("bonus", levels.getTabHost().getCurrentTabTag());
		assertEquals("Pop-Up Range", text(row(levels, R.id.ChallengesList, 0), R.id.levelname));
	}

	@Test
	public void fullGameOnlyLevelsStayLockedWhateverTheMedals()
	{
		for (GameProgress.MapInfo map : GameProgress.all.getEpisode2().getMaps().getLevelList())
			map.medalStatus = 6;
		Menu_LevelSelect levels = open(Menu_LevelSelect.class, levels(2));
		assertEquals(7, ((ListView) levels.findViewById(R.id.ChallengesList)).getAdapter().getCount());
		assertEquals(R.drawable.lightning_award_on, image(row(levels, R.id.ChallengesList, 2), R.id.lightning_award));
		View full = row(levels, R.id.ChallengesList, 3);
		assertEquals("FULL GAME ONLY", text(full, R.id.levelname));
		assertEquals(R.drawable.level_locked, image(full, R.id.levelicon));
		assertEquals(R.drawable.bronze_medal_off, image(full, R.id.bronze_medal));
		assertNull(click(levels, full));
	}

	@Test
	public void levelDetailsShowTheLevelAndLeadToPlayAndTheStore() throws Exception
	{
		GameProgress.MapInfo map = GameProgress.all.getEpisode1().getMap(1);
		map.medalStatus = 2;
		// The score row shows the name upper-cased, the streak followed by x, and 61000 ms as
		// 01:01.000, which is 1 minute and 1.000 seconds.
		map.highScores.put(500, "ann", 90f, 61000, 7);
		Menu_LevelDetails details = open(Menu_LevelDetails.class, details(1, 1));
		View screen = details.getWindow().getDecorView();
		assertEquals("Pop-Up Range", text(screen, R.id.levelname_text));
		assertEquals(map.description, text(screen, R.id.description));
		assertEquals(R.drawable.silver_medal_on, image(screen, R.id.silver_medal));
		assertEquals(R.drawable.gold_medal_off, image(screen, R.id.gold_medal));
		// The expected goal texts come from the same level goals the screen reads, so the test
		// follows the data rather than fixed numbers.
		GameLevelGoals.Goal goal = new GameLevelGoals(_context.getResources(), 1, 1).getGoalScore();
		assertEquals(Integer.toString(goal.getBronzeMedalReq()), text(screen, R.id.goal_score_bronze));
		assertEquals(Integer.toString(goal.getLightningMedalReq()), text(screen, R.id.goal_score_lightning));
		assertEquals("You unlocked '9mm Pistol'", text(screen, R.id.level_unlocks_message));
		// This map picks no weapons.
		assertNull(details.findViewById(R.id.WeaponSelecter));

		LinearLayout achievements = (LinearLayout) details.findViewById(R.id.achievments_awarded);
		assertEquals(2, achievements.getChildCount());
		assertEquals("Marksman", text(achievements.getChildAt(0), R.id.achievement_title));
		TableLayout scores = (TableLayout) details.findViewById(R.id.HighScoreTable);
		// Two table rows: one ahead of the score, then the single score added above.
		assertEquals(2, scores.getChildCount());
		View score = scores.getChildAt(1);
		assertEquals("1 ANN 500 7x 01:01.000", text(score, R.id.PlayerPosition) + " " + text(score, R.id.PlayerName) + " "
				+ text(score, R.id.PlayerScore) + " " + text(score, R.id.PlayerStreak) + " " + text(score, R.id.PlayerTime));

		Intent store = click(details, R.id.go_shopping);
		assertEquals(Menu_StoreFront.class.getName(), store.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, store.getFlags());
		assertEquals(GamePlay.class.getName(), click(details, R.id.start_level).getComponent().getClassName());
	}

	@Test
	public void theUnlockMessageTellsWhetherTheMedalHasEarnedTheItem()
	{
		Menu_LevelDetails details = open(Menu_LevelDetails.class, details(1, 2));
		// With no medal on map 2 the message offers the unlock; medal 2 turns it into an unlocked
		// message.
		assertEquals("This level unlocks 'Light Trigger' for '9mm Pistol'", text(details, R.id.level_unlocks_message));
		GameProgress.all.getEpisode1().getMap(2).medalStatus = 2;
		details = open(Menu_LevelDetails.class, details(1, 2));
		assertEquals("You unlocked 'Light Trigger' for '9mm Pistol'", text(details, R.id.level_unlocks_message));
	}

	@Test
	public void weaponSelectEquipsAnOwnedWeaponOnOkOnly()
	{
		// A device's gallery reports its selection once it has laid out its views; Robolectric's
		// otherwise reports it at once, with no view.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try
		{
			equipAWeapon();
		}
		finally
		{
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	private void equipAWeapon()
	{
		// The pistol, SMG and shotgun are added to the inventory so they can be offered.
		for (int id : new int[] { InventoryItem.INVENTORY_WEAPON_PISTOL, InventoryItem.INVENTORY_WEAPON_SMG, InventoryItem.INVENTORY_WEAPON_SHOTGUN })
			GameProgress.all.getInventory().addItem(InventoryItem.getInventoryById(id));
		Menu_LevelDetails details = open(Menu_LevelDetails.class, details(1, 8));
		View screen = details.getWindow().getDecorView();
		// Slot 2 starts with the SMG.
		assertEquals(R.drawable.hud_weapon_smg, image(screen, R.id.WeaponSpotImage2));

		// The second slot offers the owned weapons but the first slot's pistol.
		AlertDialog dialog = pickWeapon(details, R.id.WeaponSpotImage2, 1);
		assertEquals("Equip a Weapon", shadowOf(dialog).getTitle());
		Gallery weapons = (Gallery) dialog.findViewById(R.id.Weapons);
		// Two entries, because the pistol already fills slot 1; position 1 is the shotgun, whose
		// name the dialog shows.
		assertEquals(2, weapons.getAdapter().getCount());
		assertEquals(PlayerWeapon.WEAPON_SMG, weapons.getAdapter().getItem(0));
		assertEquals("12 Guage Shotgun", text(dialog, R.id.weapon_name));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only pressing OK writes the pick into the second equipment slot and updates the slot's
		// image.
		assertEquals(PlayerWeapon.WEAPON_SHOTGUN, GameProgress.all.getEquipment().weapons[1]);
		assertEquals(R.drawable.hud_weapon_shotgun, image(screen, R.id.WeaponSpotImage2));

		// Picking position 0, the SMG, and then cancelling must leave the shotgun equipped.
		dialog = pickWeapon(details, R.id.WeaponSpotImage2, 0);
		dialog.cancel();
		assertEquals(PlayerWeapon.WEAPON_SHOTGUN, GameProgress.all.getEquipment().weapons[1]);
	}

	/** Taps a weapon slot and picks a weapon in the dialog it opens. */
	private static AlertDialog pickWeapon(Activity activity, int slot, int position)
	{
		click(activity, slot);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Gallery) dialog.findViewById(R.id.Weapons)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void aboutShowsTheGameAndClosesWhenLeft()
	{
		ActivityController<Menu_AboutGame> about = Robolectric.buildActivity(Menu_AboutGame.class).setup();
		ViewGroup content = (ViewGroup) about.get().findViewById(android.R.id.content);
		assertEquals("Agent Demo", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
		// Pausing the about screen finishes it.
		about.pause();
		assertTrue(about.get().isFinishing());
	}
}
