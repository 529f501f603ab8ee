/*
 * Exercises GameProgress against Robolectric's shared preferences and files directory: saving and
 * loading, restoring from the XML backup, upgrading an older progress version, the capped high
 * score list, and the episode and medal data the menus read. Each test starts with fresh static
 * GameOptions and a pistol in the static InventoryItem.allItems, and tearDown clears both so no
 * test sees another's state. played() builds one known progress and assertPlayed checks each part
 * of it, so the save and restore tests compare against the same fixture.
 */
package ap.games.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import ap.games.engine.GameOptions;

/**
 * Saved progress: save and load, the backup, upgrades from an older version, high scores and the
 * rules the menus unlock by.
 */
@RunWith(RobolectricTestRunner.class)
public class GameProgressTest
{
	private Context _context;
	/**
	 * The inventory reports the pistol's quantity through this shared item, so tests reset qty to
	 * 1 before loading to prove the saved 2 comes back.
	 */
	private InventoryItem _pistol;
	
	@Before
	public void setUp()
	{
		_context = RuntimeEnvironment.getApplication();
		GameOptions.options = new GameOptions();
		_pistol = new InventoryItem();
		_pistol.id = InventoryItem.INVENTORY_WEAPON_PISTOL;
		_pistol.qty = 1;
		InventoryItem.allItems.add(_pistol);
	}
	
	@After
	public void tearDown()
	{
		// Both statics are reset so the next test starts with no items and no options.
		InventoryItem.allItems.clear();
		GameOptions.options = null;
	}
	
	/** Plays a little: a medal, two scores, an achievement, a bought second pistol and so on. */
	private GameProgress played()
	{
		GameProgress p = new GameProgress();
		// Loading first gives the default progress that the changes are made on.
		p.load(_context);
		GameProgress.MapInfo map = p.getEpisode1().getMap(2);
		map.medalStatus = 3;
		// The arguments are score, name, a float, total time and largest streak, as assertPlayed
		// reads them back for bob.
		map.highScores.put(500, "ann", 90.5f, 61000, 7);
		map.highScores.put(900, "bob", 80f, 45000, 12);
		p.getAchievements().add(101);
		p.getInventory().addItem(_pistol);
		_pistol.qty = 2;
		p.getEquipment().weapons[1] = PlayerWeapon.WEAPON_SHOTGUN;
		p.getEquipment().selectedWeapon = 1;
		// 1500 deposited less 200 withdrawn leaves the 1300 that assertPlayed expects.
		p.depositBalance(1500);
		p.withdrawBalance(200);
		p.addGameTime(106000);
		p.setLastPlayerName("bob");
		p.firstRunCode = 32213239;
		return p;
	}
	
	private void assertPlayed(GameProgress p)
	{
		GameProgress.MapInfo map = p.getEpisode(1).getMap(2);
		assertEquals(3, map.medalStatus);
		// Map 1 was never touched, so it keeps medal 0; getEpisode(1) reaches the same maps as
		// getEpisode1.
		assertEquals(0, p.getEpisode1().getMap(1).medalStatus);
		assertEquals(2, map.highScores.size());
		// Scores come back best first: bob's 900 before ann's 500, whatever order they were put
		// in.
		assertEquals("bob", map.highScores.get(0).name);
		assertEquals(900, map.highScores.get(0).score);
		assertEquals(12, map.highScores.get(0).largeststreak);
		assertEquals(45000, map.highScores.get(0).totaltime);
		assertEquals(500, map.highScores.get(1).score);
		assertTrue(p.getAchievements().hasAchievement(101));
		assertFalse(p.getAchievements().hasAchievement(102));
		assertTrue(p.getInventory().hasItem(InventoryItem.INVENTORY_WEAPON_PISTOL));
		assertFalse(p.getInventory().hasItem(InventoryItem.INVENTORY_WEAPON_SMG));
		assertEquals(2, _pistol.qty);
		// Slot 0 keeps its default pistol; only slot 1 was changed to the shotgun.
		assertEquals(PlayerWeapon.WEAPON_PISTOL, p.getEquipment().weapons[0]);
		assertEquals(PlayerWeapon.WEAPON_SHOTGUN, p.getEquipment().weapons[1]);
		assertEquals(1, p.getEquipment().selectedWeapon);
		assertEquals(1300, p.getPlayerAvailableBalance());
		assertEquals(106000, p.getGameTime());
		assertEquals("bob", p.getLastPlayerName());
		assertEquals(32213239, p.firstRunCode);
		assertEquals(GameProgress.PROGRESS_VERSION, p.getProgressVersionNum());
	}
	
	@Test
	public void aNewGameHasNothingSavedAndNeedsNoUpgrade()
	{
		GameProgress p = new GameProgress();
		assertFalse(p.hasGameProgress(_context));
		assertFalse(p.hasBackup());
		p.load(_context);
		assertFalse(p.maybeRunUpgradeByVersion());
		assertEquals(0, p.getGameTime());
		assertEquals(0, p.getPlayerAvailableBalance());
		assertEquals(0, p.firstRunCode);
		assertNull(p.getLastPlayerName());
		assertFalse(p.getInventory().hasItem(InventoryItem.INVENTORY_WEAPON_PISTOL));
		assertEquals(PlayerWeapon.WEAPON_PISTOL, p.getEquipment().weapons[0]);
		assertEquals(PlayerWeapon.WEAPON_SMG, p.getEquipment().weapons[1]);
		assertEquals(0, p.getEquipment().selectedWeapon);
	}
	
	@Test
	public void saveThenLoadGivesBackTheSameProgress()
	{
		played().save(_context);
		// With qty back at 1, a loaded 2 can only come from the save.
		_pistol.qty = 1;
		
		GameProgress p = new GameProgress();
		assertTrue(p.hasGameProgress(_context));
		p.load(_context);
		assertPlayed(p);
		assertFalse(p.maybeRunUpgradeByVersion());
	}
	
	@Test
	public void theBackupRestoresProgressAndOptionsWhenNothingIsSaved() throws Exception
	{
		GameOptions.options.soundVolume = 30;
		GameOptions.options.save(_context);
		played().save(_context);
		// Clearing both preference files leaves only the backup that save and GameOptions.save
		// wrote.
		_context.getSharedPreferences("gameprogress", 0).edit().clear().commit();
		_context.getSharedPreferences("options", 0).edit().clear().commit();
		// Set to 100 so that reading 30 later proves loadXml restored the options too.
		GameOptions.options.soundVolume = 100;
		_pistol.qty = 1;
		
		GameProgress p = new GameProgress();
		assertFalse(p.hasGameProgress(_context));
		assertTrue(p.hasBackup());
		p.loadXml();
		assertPlayed(p);
		assertEquals(30, GameOptions.options.soundVolume);
		// The restore also writes the progress back to preferences.
		assertTrue(new GameProgress().hasGameProgress(_context));
	}
	
	@Test
	public void aCancelledRestoreChangesNothingAndNoBackupIsWrittenWithAutoBackupOff() throws Exception
	{
		played().save(_context);
		_context.getSharedPreferences("gameprogress", 0).edit().clear().commit();
		GameProgress p = new GameProgress();
		p.hasGameProgress(_context);
		// Cancelling before loadXml makes the restore leave the progress empty.
		p.cancelLoadingXml();
		p.loadXml();
		assertFalse(p.hasGameProgress(_context));
		assertEquals(0, p.getPlayerAvailableBalance());
		
		// delete() returning true shows the earlier save wrote the backup file; with autoBackup
		// off the next save writes none.
		assertTrue(new java.io.File(_context.getFilesDir(), "gameprogress-backup.xml").delete());
		GameOptions.options.autoBackup = false;
		played().save(_context);
		assertFalse(p.hasBackup());
	}
	
	@Test
	public void anOlderVersionIsUpgradedAndItsScoresShowNoStreakOrTime()
	{
		// A version 2 score has only points and a name, with no streak or time keys.
		_context.getSharedPreferences("gameprogress", 0).edit()
			.putInt("progress.version", 2)
			.putInt("map.1.1.score.0.points", 700)
			.putString("map.1.1.score.0.name", "old")
			.commit();
		GameProgress p = new GameProgress();
		p.load(_context);
		assertEquals(2, p.getProgressVersionNum());
		assertTrue(p.maybeRunUpgradeByVersion());
		GameProgress.HighScore score = p.getEpisode1().getMap(1).highScores.get(0);
		assertEquals(700, score.score);
		// -1 marks the streak and time that the old score never recorded.
		assertEquals(-1, score.largeststreak);
		assertEquals(-1, score.totaltime);
		
		// Saving after the upgrade stores the current version and keeps the -1 time.
		p.save(_context);
		p = new GameProgress();
		p.load(_context);
		assertEquals(GameProgress.PROGRESS_VERSION, p.getProgressVersionNum());
		assertFalse(p.maybeRunUpgradeByVersion());
		assertEquals(-1, p.getEpisode1().getMap(1).highScores.get(0).totaltime);
	}
	
	@Test
	public void highScoresStayBestFirstAndStopAtTen()
	{
		GameProgress.HighScoreList list = new GameProgress().getEpisode1().getMap(1).highScores;
		for(int i = 1; i <= 12; i++)
			list.put(i * 100, "p" + i, 50f, 1000, 1);
		list.put(550, "mid", 50f, 1000, 1);
		list.put(50, "low", 50f, 1000, 1);
		
		assertEquals(10, list.size());
		assertEquals(1200, list.get(0).score);
		// The ten best of 100 to 1200, 550 and 50 are 1200 down to 600, then 550 at index 7, 500,
		// and 400 at index 9; 100, 200, 300 and 50 are dropped.
		assertEquals("mid", list.get(7).name);
		assertEquals(400, list.get(9).score);
		for(int i = 1; i < list.size(); i++)
			assertTrue(list.get(i - 1).score >= list.get(i).score);
	}
	
	@Test
	public void episodesMapsAndTheUnlockRulesTheMenusRead()
	{
		GameProgress p = new GameProgress();
		// Episode numbers have gaps; 15 is not one of them and getEpisode gives null.
		int[] episodes = { 1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 14, 21 };
		for(int e : episodes)
		{
			assertEquals(e, p.getEpisode(e).getEpisodeNumber());
			ArrayList<GameProgress.MapInfo> maps = p.getEpisode(e).getMaps().getLevelList();
			// Map counts come from AgentConstants.episodeLevelCounts, and maps are numbered from 1
			// up to that count.
			assertEquals(AgentConstants.episodeLevelCounts[e], maps.size());
			assertEquals(e, maps.get(0).episodeNum);
			assertEquals(maps.size(), maps.get(maps.size() - 1).mapNum);
		}
		assertNull(p.getEpisode(15));
		assertEquals(9, p.getEpisode1().getMap(9).mapNum);
		assertEquals(21, p.getEpisode21().getEpisodeNumber());
		
		// The level list is a copy: trimming it leaves the episode whole.
		ArrayList<GameProgress.MapInfo> list = p.getEpisode1().getMaps().getLevelList();
		list.remove(0);
		// Each call builds a new list, so removing from one leaves the episode's nine maps.
		assertNotSame(list, p.getEpisode1().getMaps().getLevelList());
		assertEquals(9, p.getEpisode1().getMaps().getLevelList().size());
		
		// Maps needing no achievement are open.
		assertTrue(p.getAchievements().hasAchievement(0));
		
		// Episode 5 opens once every map of episode 1 has gold or better.
		GameProgress.EpisodeInfo e1 = p.getEpisode1();
		// Every map gets 4, then map 5 is lowered: the episode reports its lowest medal, 2 and
		// then 3, and an untouched episode reports 0.
		for(int m = 1; m <= 9; m++)
			e1.getMap(m).medalStatus = 4;
		e1.getMap(5).medalStatus = 2;
		assertEquals(2, e1.getHighestAchievedMedal());
		e1.getMap(5).medalStatus = 3;
		assertEquals(3, e1.getHighestAchievedMedal());
		assertEquals(0, p.getEpisode2().getHighestAchievedMedal());
	}
}
