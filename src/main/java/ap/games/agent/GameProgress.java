package ap.games.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import ap.common.Util;
import ap.games.engine.GameOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The player's saved progress: medals and high scores per map, achievements, owned inventory,
 * equipped weapons, balance, play time and the remembered player name. It is saved to
 * SharedPreferences and, with auto-backup on, to a backup XML file that also holds the options.
 */
public class GameProgress
{
	/**
	 * The version save writes. Saves older than this are upgraded by maybeRunUpgradeByVersion.
	 */
	public static final int PROGRESS_VERSION = 4;
	
	/**
	 * At most this many high scores are kept per map.
	 */
	public static final int MAX_HIGHSCORES = 10;
	
	// Mode 0 is MODE_PRIVATE. "options" is the file GameOptions saves to.
	private static final String PREFERENCES_NAME = "gameprogress";
	private static final String OPTIONS_PREFERENCES_NAME = "options";
	private static final String BACKUP_FILE_NAME = "gameprogress-backup.xml";
	
	// Shared instance of the progress and the episode and map the menus are on; none of them is
	// saved.
	public static GameProgress all = null;
	public static EpisodeInfo currentEpisode = null;
	public static MapInfo currentMap = null;
	
	// Members
	// ==================================================================
	private ArrayList<EpisodeInfo> _episodes = new ArrayList<EpisodeInfo>();
	private Inventory _inventory = new Inventory();
	private PlayerInventory _equipment = new PlayerInventory();
	private Achievements _achievements = new Achievements();
	private int _balance = 0;
	private long _gameTime = 0;
	private String _lastPlayerName = null;
	private boolean _useLastPlayerName = false;
	private int _version = PROGRESS_VERSION;
	private Context _context = null;
	private volatile boolean _cancelLoadingXml = false;
	
	// Public Variables
	// ==================================================================
	/**
	 * Set by the main menu once its first-run or upgrade dialog has been shown.
	 */
	public int firstRunCode = 0;
	
	/**
	 * Creates every episode that AgentConstants.episodeLevelCounts gives maps (1-8, the bonus
	 * episodes 11-14 and the battle episode 21), each with that many maps numbered from 1. The
	 * level and episode XML later fill in their titles and images.
	 */
	public GameProgress()
	{
		int c = AgentConstants.episodeLevelCounts.length;
		for(int i = 0; i < c; i++)
		{
			if(AgentConstants.episodeLevelCounts[i] > 0)
				_episodes.add(new EpisodeInfo(i, AgentConstants.episodeLevelCounts[i]));
		}
	}
	
	/**
	 * Returns the episode with this number, or null when there is none.
	 */
	public EpisodeInfo getEpisode(int episodeNumber)
	{
		int c = _episodes.size();
		for(int i = 0; i < c; i++)
		{
			if(_episodes.get(i)._episodeNumber == episodeNumber)
				return _episodes.get(i);
		}
		return null;
	}
	
	public EpisodeInfo getEpisode1()
	{
		return getEpisode(1);
	}
	
	public EpisodeInfo getEpisode2()
	{
		return getEpisode(2);
	}
	
	public EpisodeInfo getEpisode3()
	{
		return getEpisode(3);
	}
	
	public EpisodeInfo getEpisode4()
	{
		return getEpisode(4);
	}
	
	public EpisodeInfo getEpisode5()
	{
		return getEpisode(5);
	}
	
	public EpisodeInfo getEpisode6()
	{
		return getEpisode(6);
	}
	
	/**
	 * The split-screen battle maps.
	 */
	public EpisodeInfo getEpisode21()
	{
		return getEpisode(21);
	}
	
	/**
	 * The inventory items the player owns.
	 */
	public Inventory getInventory()
	{
		return _inventory;
	}
	
	/**
	 * The two equipped weapons and the selected one.
	 */
	public PlayerInventory getEquipment()
	{
		return _equipment;
	}
	
	public Achievements getAchievements()
	{
		return _achievements;
	}
	
	public int getPlayerAvailableBalance()
	{
		return _balance;
	}
	
	public void depositBalance(int amount)
	{
		_balance += amount;
	}
	
	public void withdrawBalance(int amount)
	{
		_balance -= amount;
	}
	
	/**
	 * Total play time in milliseconds; 0 until a level has been finished.
	 */
	public long getGameTime()
	{
		return _gameTime;
	}
	
	public void addGameTime(long millis)
	{
		_gameTime += millis;
	}
	
	/**
	 * The name last entered for a high score, or null.
	 */
	public String getLastPlayerName()
	{
		return _lastPlayerName;
	}
	
	public void setLastPlayerName(String name)
	{
		_lastPlayerName = name;
	}
	
	/**
	 * True while the last name is to be used for new high scores without asking.
	 */
	public boolean useLastPlayerName()
	{
		return _useLastPlayerName;
	}
	
	/**
	 * Uses the last name for new high scores until resetSavePlayerName; this is not saved.
	 */
	public void savePlayerNameForAWhile()
	{
		_useLastPlayerName = true;
	}
	
	public void resetSavePlayerName()
	{
		_useLastPlayerName = false;
	}
	
	/**
	 * The version of the loaded progress; a fresh install has the current version.
	 */
	public int getProgressVersionNum()
	{
		return _version;
	}
	
	/**
	 * Brings progress loaded from an older version up to the current one and returns true, or
	 * returns false when it is current. High scores saved before version 4 recorded no streak or
	 * time; load gives them -1, which save then writes in the current format.
	 */
	public boolean maybeRunUpgradeByVersion()
	{
		if(_version < PROGRESS_VERSION)
		{
			_version = PROGRESS_VERSION;
			return true;
		}
		return false;
	}
	
	/**
	 * True when the shared preferences hold saved progress.
	 */
	public boolean hasGameProgress(Context context)
	{
		_context = context.getApplicationContext();
		return context.getSharedPreferences(PREFERENCES_NAME, 0).contains("progress.version");
	}
	
	/**
	 * True when a backup file exists in the files directory of the last Context given to
	 * hasGameProgress, load or save.
	 */
	public boolean hasBackup()
	{
		return _context != null && getBackupFile().exists();
	}
	
	/**
	 * Loads the progress from the shared preferences. Nothing saved gives a new game: no medals,
	 * scores, achievements or items, the pistol and SMG equipped and no balance. Owned items get
	 * their saved quantity back in InventoryItem, so the inventory XML must be parsed first.
	 */
	public void load(Context context)
	{
		_context = context.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, 0);
		_version = pref.getInt("progress.version", PROGRESS_VERSION);
		firstRunCode = pref.getInt("first-run.code", 0);
		_balance = pref.getInt("player.balance", 0);
		_gameTime = pref.getLong("player.game-time", 0);
		_lastPlayerName = pref.getString("player.name", null);
		_equipment.weapons[0] = pref.getInt("equipment.weapon.0", PlayerWeapon.WEAPON_PISTOL);
		_equipment.weapons[1] = pref.getInt("equipment.weapon.1", PlayerWeapon.WEAPON_SMG);
		_equipment.selectedWeapon = pref.getInt("equipment.selected", 0);
		
		int c = _episodes.size();
		for(int i = 0; i < c; i++)
		{
			ArrayList<MapInfo> maps = _episodes.get(i)._maps._maps;
			int mc = maps.size();
			for(int j = 0; j < mc; j++)
			{
				MapInfo map = maps.get(j);
				String key = "map." + map.episodeNum + "." + map.mapNum;
				map.medalStatus = pref.getInt(key + ".medal", 0);
				map.highScores._list.clear();
				// Scores are saved best first, so they are read back in order.
				for(int k = 0; pref.contains(key + ".score." + k + ".points"); k++)
				{
					String scoreKey = key + ".score." + k;
					HighScore score = new HighScore();
					score.score = pref.getInt(scoreKey + ".points", 0);
					score.name = pref.getString(scoreKey + ".name", "");
					score.accuracy = pref.getFloat(scoreKey + ".accuracy", 0f);
					score.totaltime = pref.getLong(scoreKey + ".time", -1);
					score.largeststreak = pref.getInt(scoreKey + ".streak", -1);
					map.highScores._list.add(score);
				}
			}
		}
		
		_achievements._ids.clear();
		_inventory._ids.clear();
		for(Map.Entry<String, ?> entry : pref.getAll().entrySet())
		{
			String key = entry.getKey();
			if(key.startsWith("achievement."))
			{
				_achievements.add(Util.StringToInteger(key.substring(12)));
			}
			else if(key.startsWith("inventory."))
			{
				int id = Util.StringToInteger(key.substring(10));
				_inventory._ids.add(id);
				InventoryItem item = InventoryItem.getInventoryById(id);
				if(item != null)
					item.qty = (Integer)entry.getValue();
			}
		}
	}
	
	/**
	 * Saves the progress to the shared preferences in the current version and, when auto-backup
	 * is on, writes the backup file.
	 */
	public void save(Context context)
	{
		_context = context.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		edit.putInt("progress.version", PROGRESS_VERSION);
		edit.putInt("first-run.code", firstRunCode);
		edit.putInt("player.balance", _balance);
		edit.putLong("player.game-time", _gameTime);
		edit.putString("player.name", _lastPlayerName);
		edit.putInt("equipment.weapon.0", _equipment.weapons[0]);
		edit.putInt("equipment.weapon.1", _equipment.weapons[1]);
		edit.putInt("equipment.selected", _equipment.selectedWeapon);
		
		int c = _episodes.size();
		for(int i = 0; i < c; i++)
		{
			ArrayList<MapInfo> maps = _episodes.get(i)._maps._maps;
			int mc = maps.size();
			for(int j = 0; j < mc; j++)
			{
				MapInfo map = maps.get(j);
				String key = "map." + map.episodeNum + "." + map.mapNum;
				edit.putInt(key + ".medal", map.medalStatus);
				int sc = map.highScores._list.size();
				for(int k = 0; k < sc; k++)
				{
					String scoreKey = key + ".score." + k;
					HighScore score = map.highScores._list.get(k);
					edit.putInt(scoreKey + ".points", score.score);
					edit.putString(scoreKey + ".name", score.name);
					edit.putFloat(scoreKey + ".accuracy", score.accuracy);
					edit.putLong(scoreKey + ".time", score.totaltime);
					edit.putInt(scoreKey + ".streak", score.largeststreak);
				}
			}
		}
		
		c = _achievements._ids.size();
		for(int i = 0; i < c; i++)
			edit.putBoolean("achievement." + _achievements._ids.get(i), true);
		
		// Each owned item is saved with its current quantity, which lives in InventoryItem.
		c = _inventory._ids.size();
		for(int i = 0; i < c; i++)
		{
			InventoryItem item = InventoryItem.getInventoryById(_inventory._ids.get(i));
			edit.putInt("inventory." + _inventory._ids.get(i), item != null ? item.qty : 0);
		}
		// commit writes synchronously on the calling thread.
		edit.commit();
		
		if(GameOptions.options.autoBackup)
			saveXml();
	}
	
	/**
	 * Restores the backup: the saved progress and options it holds replace those in the shared
	 * preferences and are loaded into this progress and GameOptions.options. A
	 * cancelLoadingXml call before it ends leaves everything unchanged.
	 */
	public void loadXml() throws Exception
	{
		ArrayList<SharedPreferences.Editor> editors = new ArrayList<SharedPreferences.Editor>();
		FileInputStream in = new FileInputStream(getBackupFile());
		try
		{
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput(in, "UTF-8");
			SharedPreferences.Editor edit = null;
			int i = xml.next();
			while(i != XmlPullParser.END_DOCUMENT)
			{
				if(_cancelLoadingXml)
					return;
				if(i == XmlPullParser.START_TAG && xml.getName().equals("preferences"))
				{
					edit = _context.getSharedPreferences(xml.getAttributeValue(null, "name"), 0).edit();
					edit.clear();
					editors.add(edit);
				}
				else if(i == XmlPullParser.START_TAG && xml.getName().equals("entry"))
				{
					String key = xml.getAttributeValue(null, "key");
					String type = xml.getAttributeValue(null, "type");
					String value = xml.getAttributeValue(null, "value");
					if(type.equals("Integer"))
						edit.putInt(key, Util.StringToInteger(value));
					else if(type.equals("Long"))
						edit.putLong(key, Util.StringToLong(value));
					else if(type.equals("Float"))
						edit.putFloat(key, Util.StringToFloat(value));
					else if(type.equals("Boolean"))
						edit.putBoolean(key, Util.StringToBoolean(value));
					else
						edit.putString(key, value);
				}
				i = xml.next();
			}
		}
		finally
		{
			in.close();
		}
		
		int c = editors.size();
		for(int i = 0; i < c; i++)
			editors.get(i).commit();
		load(_context);
		GameOptions.options.load(_context);
	}
	
	/**
	 * Makes a running or later loadXml stop without changing anything.
	 */
	public void cancelLoadingXml()
	{
		_cancelLoadingXml = true;
	}
	
	/**
	 * Drops the episodes, maps and lists; the progress can't be used afterwards.
	 */
	public void dispose()
	{
		_episodes.clear();
		_episodes = null;
		_inventory = null;
		_equipment = null;
		_achievements = null;
		_context = null;
	}
	
	private File getBackupFile()
	{
		return new File(_context.getFilesDir(), BACKUP_FILE_NAME);
	}
	
	/**
	 * Writes every saved progress and options value, with its type, to the backup file.
	 */
	private void saveXml()
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(getBackupFile());
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "backup");
			saveXmlPreferences(xml, PREFERENCES_NAME);
			saveXmlPreferences(xml, OPTIONS_PREFERENCES_NAME);
			xml.endTag(null, "backup");
			xml.endDocument();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(out != null)
					out.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes one preferences file as a preferences element with an entry per value; the type is
	 * the value's class name (Integer, Long, Float, Boolean or String).
	 */
	private void saveXmlPreferences(XmlSerializer xml, String name) throws IOException
	{
		xml.startTag(null, "preferences");
		xml.attribute(null, "name", name);
		for(Map.Entry<String, ?> entry : _context.getSharedPreferences(name, 0).getAll().entrySet())
		{
			xml.startTag(null, "entry");
			xml.attribute(null, "key", entry.getKey());
			xml.attribute(null, "type", entry.getValue().getClass().getSimpleName());
			xml.attribute(null, "value", entry.getValue().toString());
			xml.endTag(null, "entry");
		}
		xml.endTag(null, "preferences");
	}
	
	/**
	 * One episode and its maps. The name, description and image come from the episode XML.
	 */
	public static class EpisodeInfo
	{
		public String name = null;
		public String description = null;
		public int fullDrawableId = 0;
		
		private int _episodeNumber;
		private MapList _maps = new MapList();
		
		private EpisodeInfo(int episodeNumber, int mapCount)
		{
			_episodeNumber = episodeNumber;
			for(int i = 1; i <= mapCount; i++)
				_maps._maps.add(new MapInfo(episodeNumber, i));
		}
		
		public int getEpisodeNumber()
		{
			return _episodeNumber;
		}
		
		/**
		 * Map numbers start at 1.
		 */
		public MapInfo getMap(int mapNum)
		{
			return _maps._maps.get(mapNum - 1);
		}
		
		public MapList getMaps()
		{
			return _maps;
		}
		
		/**
		 * The best medal every map of the episode has reached: 3 means gold or better on all of
		 * them, 0 that some map has none.
		 */
		public int getHighestAchievedMedal()
		{
			int medal = 0;
			int c = _maps._maps.size();
			for(int i = 0; i < c; i++)
			{
				if(i == 0 || _maps._maps.get(i).medalStatus < medal)
					medal = _maps._maps.get(i).medalStatus;
			}
			return medal;
		}
	}
	
	/**
	 * The maps of an episode, in map order.
	 */
	public static class MapList
	{
		private ArrayList<MapInfo> _maps = new ArrayList<MapInfo>();
		
		/**
		 * Returns a new list each time, so a screen may trim it.
		 */
		public ArrayList<MapInfo> getLevelList()
		{
			return new ArrayList<MapInfo>(_maps);
		}
	}
	
	/**
	 * One map. The medal and high scores are progress; the other fields come from the level XML.
	 */
	public static class MapInfo
	{
		public int episodeNum;
		public int mapNum;
		/**
		 * 0 none, 1 bronze, 2 silver, 3 gold, 4 platinum, 5 diamond, 6 lightning.
		 */
		public int medalStatus = 0;
		public int levelImageId = 0;
		/**
		 * The achievement that unlocks the map; 0 for none.
		 */
		public int reqAchievement = 0;
		public String title = null;
		public String description = null;
		public String introMessage = null;
		public boolean weaponSelect = false;
		public HighScoreList highScores = new HighScoreList();
		
		private MapInfo(int episodeNum, int mapNum)
		{
			this.episodeNum = episodeNum;
			this.mapNum = mapNum;
		}
	}
	
	/**
	 * A map's high scores, best first, at most MAX_HIGHSCORES of them.
	 */
	public static class HighScoreList
	{
		private ArrayList<HighScore> _list = new ArrayList<HighScore>();
		
		public ArrayList<HighScore> getList()
		{
			return _list;
		}
		
		public int size()
		{
			return _list.size();
		}
		
		public HighScore get(int index)
		{
			return _list.get(index);
		}
		
		/**
		 * Inserts the score after those at least as high and drops any beyond MAX_HIGHSCORES.
		 */
		public void put(int score, String name, float accuracy, long totaltime, int largeststreak)
		{
			HighScore h = new HighScore();
			h.score = score;
			h.name = name;
			h.accuracy = accuracy;
			h.totaltime = totaltime;
			h.largeststreak = largeststreak;
			
			int i = 0;
			while(i < _list.size() && _list.get(i).score >= score)
				i++;
			_list.add(i, h);
			while(_list.size() > MAX_HIGHSCORES)
				_list.remove(_list.size() - 1);
		}
	}
	
	/**
	 * One high score. A negative streak or time means it was not recorded.
	 */
	public static class HighScore
	{
		public int score;
		public String name;
		public float accuracy;
		public long totaltime;
		public int largeststreak;
	}
	
	/**
	 * The ids of the inventory items the player owns. Their quantities live in InventoryItem.
	 */
	public static class Inventory
	{
		private ArrayList<Integer> _ids = new ArrayList<Integer>();
		
		public boolean hasItem(int id)
		{
			return _ids.contains(id);
		}
		
		/**
		 * Adds an item not yet owned; its quantity is left to the caller.
		 */
		public void addItem(InventoryItem item)
		{
			if(!_ids.contains(item.id))
				_ids.add(item.id);
		}
	}
	
	/**
	 * The ids of the achievements the player has earned.
	 */
	public static class Achievements
	{
		private ArrayList<Integer> _ids = new ArrayList<Integer>();
		
		/**
		 * Id 0 stands for no achievement and is always held, so maps that need none are open.
		 */
		public boolean hasAchievement(int id)
		{
			return id == 0 || _ids.contains(id);
		}
		
		public void add(int id)
		{
			if(!_ids.contains(id))
				_ids.add(id);
		}
	}
}
