/*
 * Builds the episode screen with four tabs: a challenge list, a bonus list, the episode's
 * achievements and its story, all read from the shared static GameProgress state.
 * onAgentTabActivityCreate sets up the tabs once. Each start first maps a bonus episode (11 to 14)
 * back to its parent, then refills every tab from GameProgress.currentEpisode, so the remap must
 * come before the fills. Level rows come from LevelInformationAdapter, which decides for each row
 * whether a level is playable and tags playable rows with their MapInfo. onClick reads that tag,
 * stores the chosen map and episode back into GameProgress and opens the level details activity.
 */
package ap.games.agentdemo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import ap.common.Util;
import ap.games.agent.Achievement;
import ap.games.agent.AchievementListAdapter;
import ap.games.agent.AgentConstants;
import ap.games.agent.GameLevelGoals;
import ap.games.agent.GameProgress;
import ap.games.engine.ExternalServices;
import ap.games.engine.audio.MusicPlayer;

import java.util.ArrayList;

public class Menu_LevelSelect extends AgentTabActivity implements View.OnClickListener {
	
	public final static boolean unlockAllLevels = false;
	
	@Override
	protected final void onAgentTabActivityCreate() {       
        TabHost tabhost = getTabHost();
        
        // Tab order matters: index 0 is Challenges and index 1 is Bonus, which
        // onAgentTabActivityStart relies on when it calls setCurrentTab(1).
        tabhost.addTab(tabhost.newTabSpec("levels").setIndicator("Challenges").setContent(R.id.Challenges));
        tabhost.addTab(tabhost.newTabSpec("bonus").setIndicator("Bonus").setContent(R.id.Bonus));
        tabhost.addTab(tabhost.newTabSpec("achievements").setIndicator("Achievements").setContent(R.id.Acheivements));
        tabhost.addTab(tabhost.newTabSpec("about").setIndicator("The Story").setContent(R.id.TheStory));
        
        
      //This section here updates the tabs into the proper style/size.
	    TabWidget tw = getTabWidget();
	    // Each child of the tab widget is one tab indicator, and all four get the same
	    // tabindicator background.
	    for(int i = 0; i < tw.getChildCount(); i++) {
	    	View v = tw.getChildAt(i);
	    	v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabindicator));
	    }
	    
        tabhost.setCurrentTab(0);   
	}
	
	@Override
	protected final void onAgentTabActivityStart() {
		//Bonus episodes (11-14) show their parent episode with the Bonus tab selected.
		boolean switchToBonusTab = false;
		// Example: if the current episode is 12, it becomes episode 2 and the Bonus tab is chosen
		// below; any other episode number passes through unchanged.
		if(GameProgress.currentEpisode.getEpisodeNumber() == 11) { GameProgress.currentEpisode = GameProgress.all.getEpisode1(); switchToBonusTab = true; }
		else if(GameProgress.currentEpisode.getEpisodeNumber() == 12) { GameProgress.currentEpisode = GameProgress.all.getEpisode2(); switchToBonusTab = true; }
		else if(GameProgress.currentEpisode.getEpisodeNumber() == 13) { GameProgress.currentEpisode = GameProgress.all.getEpisode3(); switchToBonusTab = true; }
		else if(GameProgress.currentEpisode.getEpisodeNumber() == 14) { GameProgress.currentEpisode = GameProgress.all.getEpisode4(); switchToBonusTab = true; }
		
		// These fills read GameProgress.currentEpisode, so they must follow the remap above;
		// otherwise a bonus episode's own maps would fill the Challenges tab.
		getChallenges();
		getAchievements();
		getBackStory();
		
		TabHost tabhost = getTabHost();
        // Selecting tab 0 first resets any tab left selected from an earlier visit, so only a
        // remapped bonus episode ends on tab 1.
        tabhost.setCurrentTab(0);
        if(switchToBonusTab)
        	tabhost.setCurrentTab(1);
	}

	@Override
	protected final int getViewId() {
		return R.layout.menu_levelselect;
	}

	/**
	 * Fills the Challenges list with the current episode's levels and the Bonus list with the
	 * levels of the episode numbered ten higher.
	 */
	private void getChallenges() {
		ListView l = (ListView) findViewById(R.id.ChallengesList);
		ArrayList<GameProgress.MapInfo> levels = GameProgress.currentEpisode.getMaps().getLevelList();
		
        // Drops entries from the end until the list holds no more than this episode's entry in
        // AgentConstants.episodeLevelCounts; for example, a count of 8 with 10 maps removes the
        // last two. The removal acts on the list getLevelList returned, and no separate copy is
        // made here.
        while(levels.size() > AgentConstants.episodeLevelCounts[GameProgress.currentEpisode.getEpisodeNumber()])
        	levels.remove(levels.size()-1);        	
        
		LevelInformationAdapter la = new LevelInformationAdapter(this, levels);
		l.setAdapter(la);
		
		try {
			// The bonus episode for episode n is n + 10, so episode 3 maps to 13, matching the
			// remap in onAgentTabActivityStart. Any exception here is swallowed, and the Bonus
			// list is then left without an adapter, as it is when the bonus list is empty.
			ArrayList<GameProgress.MapInfo> arr = GameProgress.all.getEpisode(GameProgress.currentEpisode.getEpisodeNumber() + 10).getMaps().getLevelList();
			if(arr.size() > 0) {
				ListView l2 = (ListView) findViewById(R.id.BonusList);
				LevelInformationAdapter la2 = new LevelInformationAdapter(this, arr);
				l2.setAdapter(la2);
			}
		} catch(Exception e) { }
	}
	
	/**
	 * Shows in the Achievements tab only the achievements whose episodeNum equals the current
	 * episode's number.
	 */
	private void getAchievements() {
		ListView l = (ListView) findViewById(R.id.AcheivementsList);
		ArrayList<Achievement> thisEpisodes = new ArrayList<Achievement>();
		ArrayList<Achievement> all = Achievement.allAchievements;
		
		//Collect the achievements that belong to the current episode.
		sortAchievements(all, thisEpisodes);
		
		AchievementListAdapter aa = new AchievementListAdapter(this.getApplicationContext(), thisEpisodes);
		l.setAdapter(aa);
	}
	
	/**
	 * Filters rather than sorts: it appends to thisEpisodes each entry of all whose episodeNum
	 * matches the current episode, keeping the order they have in all.
	 */
	private void sortAchievements(ArrayList<Achievement> all, ArrayList<Achievement> thisEpisodes) {
		int count = all.size();
		for(int i = 0; i < count; i++) {
			Achievement a = all.get(i);
			if(a.episodeNum == GameProgress.currentEpisode.getEpisodeNumber())
				thisEpisodes.add(a);
		}
	}
	
	/**
	 * Fills the story tab with the current episode's name, full image and description.
	 */
	private void getBackStory() {
		TextView tv = (TextView)findViewById(R.id.EpisodeName);
		tv.setText(GameProgress.currentEpisode.name);
		
		ImageView iv = (ImageView)findViewById(R.id.EpisodeImage);
		iv.setBackgroundResource(GameProgress.currentEpisode.fullDrawableId);
		
		TextView tv1 = (TextView)findViewById(R.id.EpisodeDescrption);
		tv1.setText(GameProgress.currentEpisode.description);	
	}

	/**
	 * Only rows the adapter drew as playable carry a MapInfo tag. Locked and full-game-only rows
	 * are tagged null, so clicking them does nothing.
	 */
	public void onClick(View v) {
		Intent i = null;
		if(v.getTag() != null && v.getTag() instanceof GameProgress.MapInfo) {
			ExternalServices.vibrate(50L);
			GameProgress.MapInfo map = (GameProgress.MapInfo)v.getTag();
			GameProgress.currentMap = map;
			// A bonus map carries its bonus episode number (for example 12) while currentEpisode
			// was remapped to the parent (2), so the current episode is switched to the map's own
			// episode before its number is sent.
			if(map.episodeNum != GameProgress.currentEpisode.getEpisodeNumber())
				GameProgress.currentEpisode = GameProgress.all.getEpisode(map.episodeNum);
			i = new Intent(this, Menu_LevelDetails.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			// The extras are read from GameProgress after the updates above, so they match the new
			// currentEpisode and currentMap.
			i.putExtra("episode-num", GameProgress.currentEpisode.getEpisodeNumber());
			i.putExtra("map-num", GameProgress.currentMap.mapNum);
			MusicPlayer.keepPlaying = true;
		}
		if(i != null)
			startActivity(i);
	}
	
	/**
	 * Decides each row's state in getView and draws it. The Challenges and Bonus lists each get
	 * their own instance, so each list has its own unlock cutoff.
	 */
	private class LevelInformationAdapter extends ArrayAdapter<GameProgress.MapInfo> {
		/**
		 * The highest row position still drawn as unlocked when its level has no achievement
		 * requirement. It only ever decreases, because a row with medalStatus 0 at or before it
		 * becomes the new cutoff. The value persists across getView calls, so the result depends
		 * on the rows being drawn in position order.
		 */
		private int highestUnlockedPosition = 20;

	    public LevelInformationAdapter(Context context, ArrayList<GameProgress.MapInfo> thelist) {
	            super(context, R.layout.row_levelinformation, thelist);
	            highestUnlockedPosition = 20;
	    }


	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    View v = convertView;
		    // A recycled row still shows whatever its last level set, which is why every branch
		    // below resets the text, the icon, all six award images and the tag.
		    if (v == null) {
		    	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	v = vi.inflate(R.layout.row_levelinformation, null);
		    }
		    final GameProgress.MapInfo o = getItem(position);
		    // Every row gets the listener, and onClick tells playable rows apart by their tag.
		    v.setOnClickListener(Menu_LevelSelect.this);
		    
		    // Branches are tried in this order: full-game-only with a requirement, requirement not
		    // met, requirement met, position at or before the cutoff, full-game-only without a
		    // requirement, and otherwise locked.
		    if(o.reqAchievement != 0 && Util.compareStrings(o.title, "FULL GAME ONLY")) {
		    	//Full game only
	    		TextView tt = (TextView) v.findViewById(R.id.levelname);
	    		if (tt != null )
	    			tt.setText("FULL GAME ONLY");
		    	ImageView levelpic = (ImageView) v.findViewById(R.id.levelicon);
		    	if (levelpic != null)
		    		levelpic.setImageResource(R.drawable.level_locked);
		    	((ImageView)v.findViewById(R.id.bronze_medal)).setImageResource(R.drawable.bronze_medal_off);
		    	((ImageView)v.findViewById(R.id.silver_medal)).setImageResource(R.drawable.silver_medal_off);
		    	((ImageView)v.findViewById(R.id.gold_medal)).setImageResource(R.drawable.gold_medal_off);
		    	((ImageView)v.findViewById(R.id.platinum_medal)).setImageResource(R.drawable.platinum_medal_off);
		    	((ImageView)v.findViewById(R.id.diamond_award)).setImageResource(R.drawable.diamond_off);
		    	((ImageView)v.findViewById(R.id.lightning_award)).setImageResource(R.drawable.lightning_award_off);
		    	v.setTag(null);
		    } else if(o.reqAchievement != 0 && !GameProgress.all.getAchievements().hasAchievement(o.reqAchievement)) {
		    	//Requires an Achievment to unlock.
	    		TextView tt = (TextView) v.findViewById(R.id.levelname);
	    		if (tt != null )
	    			tt.setText("Level Requires Achievement '" + Achievement.getAchievement(o.reqAchievement).title + "'");
		    	ImageView levelpic = (ImageView) v.findViewById(R.id.levelicon);
		    	if (levelpic != null)
		    		levelpic.setImageResource(R.drawable.level_locked);
		    	((ImageView)v.findViewById(R.id.bronze_medal)).setImageResource(R.drawable.bronze_medal_off);
		    	((ImageView)v.findViewById(R.id.silver_medal)).setImageResource(R.drawable.silver_medal_off);
		    	((ImageView)v.findViewById(R.id.gold_medal)).setImageResource(R.drawable.gold_medal_off);
		    	((ImageView)v.findViewById(R.id.platinum_medal)).setImageResource(R.drawable.platinum_medal_off);
		    	((ImageView)v.findViewById(R.id.diamond_award)).setImageResource(R.drawable.diamond_off);
		    	((ImageView)v.findViewById(R.id.lightning_award)).setImageResource(R.drawable.lightning_award_off);
		    	v.setTag(null);
		    } else if(o.reqAchievement != 0 && GameProgress.all.getAchievements().hasAchievement(o.reqAchievement)) {
		    	//Unlocked with Achievement.
		    	int medalStatus = o.medalStatus;
			    // A level whose achievement is unlocked can still lower the cutoff for the rows
			    // after it, but never raise it.
			    if(medalStatus == 0 && position < highestUnlockedPosition)
			    	highestUnlockedPosition = position; //The first level to not have all bronzes.
			    
			    //Set the display options
		    	TextView tt = (TextView) v.findViewById(R.id.levelname);
			    if (tt != null )
			    	tt.setText(o.title);
			    ImageView levelpic = (ImageView) v.findViewById(R.id.levelicon);
			    if (levelpic != null )
    				levelpic.setImageResource(o.levelImageId);
			    ImageView bronzeMedal = (ImageView) v.findViewById(R.id.bronze_medal);
	    		bronzeMedal.setImageResource(R.drawable.bronze_medal_off);
	    		// Each award image turns on independently when medalStatus reaches that award's
	    		// GameLevelGoals constant.
	    		if (bronzeMedal != null && medalStatus >= GameLevelGoals.MEDAL_BRONZE )
	    			bronzeMedal.setImageResource(R.drawable.bronze_medal_on);
		    	ImageView silverMedal = (ImageView) v.findViewById(R.id.silver_medal);
	    		silverMedal.setImageResource(R.drawable.silver_medal_off);
	    		if (silverMedal != null && medalStatus >= GameLevelGoals.MEDAL_SILVER )
	    			silverMedal.setImageResource(R.drawable.silver_medal_on);
		    	ImageView goldMedal = (ImageView) v.findViewById(R.id.gold_medal);
	    		goldMedal.setImageResource(R.drawable.gold_medal_off);
	    		if (goldMedal != null && medalStatus >= GameLevelGoals.MEDAL_GOLD )
	    			goldMedal.setImageResource(R.drawable.gold_medal_on);
		    	ImageView platinumMedal = (ImageView) v.findViewById(R.id.platinum_medal);
	    		platinumMedal.setImageResource(R.drawable.platinum_medal_off);
	    		if (platinumMedal != null && medalStatus >= GameLevelGoals.MEDAL_PLATINUM )
	    			platinumMedal.setImageResource(R.drawable.platinum_medal_on);
		    	ImageView diamondAward = (ImageView) v.findViewById(R.id.diamond_award);
	    		diamondAward.setImageResource(R.drawable.diamond_off);
	    		if (diamondAward != null && medalStatus >= GameLevelGoals.MEDAL_DIAMOND )
	    			diamondAward.setImageResource(R.drawable.diamond_on);
		    	ImageView lightningAward = (ImageView) v.findViewById(R.id.lightning_award);
	    		lightningAward.setImageResource(R.drawable.lightning_award_off);
	    		if (lightningAward != null && medalStatus >= GameLevelGoals.MEDAL_LIGHTNING )
	    			lightningAward.setImageResource(R.drawable.lightning_award_on);
	    		// Tagging the row with its MapInfo is what lets onClick open it.
	    		v.setTag(o);
		    } else if(position <= highestUnlockedPosition && o != null &&
		    		!Util.compareStrings(o.title, "FULL GAME ONLY")) {
		    	//Unlocked
		    	int medalStatus = o.medalStatus;
			    // Example with the cutoff at 20: rows 0 and 1 have medals and row 2 has
			    // medalStatus 0, so the cutoff drops to 2. Row 2 is still drawn unlocked, while
			    // row 3 fails position <= 2 and, with no requirement and a normal title, falls to
			    // the locked case.
			    if(medalStatus == 0)
			    	highestUnlockedPosition = position; //The first level to not have all bronzes.
			    
			    //Set the display options
		    	TextView tt = (TextView) v.findViewById(R.id.levelname);
			    if (tt != null )
			    	tt.setText(o.title);
			    ImageView levelpic = (ImageView) v.findViewById(R.id.levelicon);
			    if (levelpic != null )
    				levelpic.setImageResource(o.levelImageId);
			    ImageView bronzeMedal = (ImageView) v.findViewById(R.id.bronze_medal);
	    		bronzeMedal.setImageResource(R.drawable.bronze_medal_off);
	    		if (bronzeMedal != null && medalStatus >= GameLevelGoals.MEDAL_BRONZE )
	    			bronzeMedal.setImageResource(R.drawable.bronze_medal_on);
		    	ImageView silverMedal = (ImageView) v.findViewById(R.id.silver_medal);
	    		silverMedal.setImageResource(R.drawable.silver_medal_off);
	    		if (silverMedal != null && medalStatus >= GameLevelGoals.MEDAL_SILVER )
	    			silverMedal.setImageResource(R.drawable.silver_medal_on);
		    	ImageView goldMedal = (ImageView) v.findViewById(R.id.gold_medal);
	    		goldMedal.setImageResource(R.drawable.gold_medal_off);
	    		if (goldMedal != null && medalStatus >= GameLevelGoals.MEDAL_GOLD )
	    			goldMedal.setImageResource(R.drawable.gold_medal_on);
		    	ImageView platinumMedal = (ImageView) v.findViewById(R.id.platinum_medal);
	    		platinumMedal.setImageResource(R.drawable.platinum_medal_off);
	    		if (platinumMedal != null && medalStatus >= GameLevelGoals.MEDAL_PLATINUM )
	    			platinumMedal.setImageResource(R.drawable.platinum_medal_on);
		    	ImageView diamondAward = (ImageView) v.findViewById(R.id.diamond_award);
	    		diamondAward.setImageResource(R.drawable.diamond_off);
	    		if (diamondAward != null && medalStatus >= GameLevelGoals.MEDAL_DIAMOND )
	    			diamondAward.setImageResource(R.drawable.diamond_on);
		    	ImageView lightningAward = (ImageView) v.findViewById(R.id.lightning_award);
	    		lightningAward.setImageResource(R.drawable.lightning_award_off);
	    		if (lightningAward != null && medalStatus >= GameLevelGoals.MEDAL_LIGHTNING )
	    			lightningAward.setImageResource(R.drawable.lightning_award_on);
	    		v.setTag(o);
		    } else if(o != null && Util.compareStrings(o.title, "FULL GAME ONLY")) {
		    	//Full game only
	    		TextView tt = (TextView) v.findViewById(R.id.levelname);
	    		if (tt != null )
	    			tt.setText("FULL GAME ONLY");
		    	ImageView levelpic = (ImageView) v.findViewById(R.id.levelicon);
		    	if (levelpic != null)
		    		levelpic.setImageResource(R.drawable.level_locked);
		    	((ImageView)v.findViewById(R.id.bronze_medal)).setImageResource(R.drawable.bronze_medal_off);
		    	((ImageView)v.findViewById(R.id.silver_medal)).setImageResource(R.drawable.silver_medal_off);
		    	((ImageView)v.findViewById(R.id.gold_medal)).setImageResource(R.drawable.gold_medal_off);
		    	((ImageView)v.findViewById(R.id.platinum_medal)).setImageResource(R.drawable.platinum_medal_off);
		    	((ImageView)v.findViewById(R.id.diamond_award)).setImageResource(R.drawable.diamond_off);
		    	((ImageView)v.findViewById(R.id.lightning_award)).setImageResource(R.drawable.lightning_award_off);
		    	v.setTag(null);
		    } else {
		    	//Locked
	    		TextView tt = (TextView) v.findViewById(R.id.levelname);
	    		// Reached by levels without a requirement that sit after the cutoff, such as row 3
	    		// in the example above.
	    		if (tt != null )
	    			tt.setText("Level Locked");
		    	ImageView levelpic = (ImageView) v.findViewById(R.id.levelicon);
		    	if (levelpic != null)
		    		levelpic.setImageResource(R.drawable.level_locked);
		    	((ImageView)v.findViewById(R.id.bronze_medal)).setImageResource(R.drawable.bronze_medal_off);
		    	((ImageView)v.findViewById(R.id.silver_medal)).setImageResource(R.drawable.silver_medal_off);
		    	((ImageView)v.findViewById(R.id.gold_medal)).setImageResource(R.drawable.gold_medal_off);
		    	((ImageView)v.findViewById(R.id.platinum_medal)).setImageResource(R.drawable.platinum_medal_off);
		    	((ImageView)v.findViewById(R.id.diamond_award)).setImageResource(R.drawable.diamond_off);
		    	((ImageView)v.findViewById(R.id.lightning_award)).setImageResource(R.drawable.lightning_award_off);
		    	v.setTag(null);
		    }
		    return v;
	    }
	    
	}
}
