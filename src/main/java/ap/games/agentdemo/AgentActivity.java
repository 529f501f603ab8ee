/*
 * Provides the shared lifecycle for the game's plain screens: each subclass supplies a layout id
 * and optional hooks, while the final lifecycle methods here load engine constants, inventory,
 * achievements, options and saved progress before the subclass runs. Loading runs in onCreate and
 * again whenever GameProgress.all is found null on start or resume; if progress is missing and no
 * load is under way, a Menu_LoadGameProgress screen is launched. Public static flags, also used by
 * AgentTabActivity, coordinate every screen through that load and through a close request. Music
 * stops on every pause and the intro track restarts on resume if nothing is playing.
 */
package ap.games.agentdemo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import ap.games.agent.Achievement;
import ap.games.agent.GameProgress;
import ap.games.agent.InventoryItem;
import ap.games.engine.GameOptions;
import ap.games.engine.audio.MusicPlayer;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class AgentActivity extends Activity
{
	/**
	 * Set once Menu_LoadGameProgress has been launched; while true, onStart and onResume skip
	 * progress inference and the subclass start and resume hooks.
	 */
	public static boolean isloadingGameProgress = false;	
	/**
	 * Read by onResume only while a load is marked in progress; when true, that resume resets all
	 * four flags and returns to Menu_EpisodeSelect.
	 */
	public static boolean loadGameProgressStarted = false;
	public static boolean loadGameProgressCanceled = false;
	/**
	 * When set, the next screen to start or resume disposes the shared GameProgress.all and
	 * finishes; that screen also clears the flag, so only the first screen to see it closes.
	 */
	public static boolean closeAll = false;

	/**
	 * Detects the layout variant by whether the inflated layout contains a view with the
	 * LargeScreen id.
	 */
	public final boolean isLargeScreen()
	{
		return this.findViewById(R.id.LargeScreen) != null;
	}
	
	public final boolean isSmallScreen()
	{
		return this.findViewById(R.id.SmallScreen) != null;
	}
	
	protected abstract int getViewId();
	
	protected void onAgentActivityPause(){}
	protected void onAgentActivityResume(){}
	protected void onAgentActivityStart(){}
	protected void onAgentActivityCreate(){}
	protected void onAgentActivityDestroy(){}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Menu_EpisodeSelect is excluded, so Back there does not set keepPlaying; every other
	    // screen sets it before the default Back handling runs.
	    if(!(this instanceof Menu_EpisodeSelect))
	    {	    
	        if ((keyCode == KeyEvent.KEYCODE_BACK)) 
	        {
	       		MusicPlayer.keepPlaying = true;
	            return super.onKeyDown(keyCode, event);
	        } 
	    }
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
        
        // Runs before the layout is set; if setup fails it calls finish(), but onCreate still runs
        // to the end and sets the layout.
        maybeInitiateAgentEnvironment();
        
        // requestWindowFeature must come before setContentView, which is why the layout is set
        // after the window settings.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    setContentView(this.getViewId());

	    // Called after setContentView, so the subclass hook can already look up its views.
	    onAgentActivityCreate();
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		MusicPlayer.stop();
		onAgentActivityPause();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Checked first, so a pending close wins over both the normal resume and the load-finished
		// branch.
		if (closeAll)
		{
			closeAll = false;		
			if (GameProgress.all != null)
			{
				GameProgress.all.dispose();
				GameProgress.all = null;
			}		
			finish();
		}
		else if (!isloadingGameProgress)
		{
			// Reloads if the process lost the shared state, then restores episode and map from the
			// launch extras; if progress is still null afterwards, for example because a load
			// screen was just launched, this screen finishes instead of resuming.
			maybeTryInferGameProgress();
			if (GameProgress.all == null)
			{
				finish();
			}
			else
			{
				//keep the music going if it is already playing
				if(!MusicPlayer.isPlaying())
				{
			        MusicPlayer.clear();
					MusicPlayer.setSong(getApplicationContext(), R.raw.introcinema);
					MusicPlayer.start();			
			        MusicPlayer.setVolume(GameOptions.options.getOffsetMusicVolume());
				}
				onAgentActivityResume();
			}
		}
		else if (loadGameProgressStarted)
		{
			loadGameProgressStarted = false;
			loadGameProgressCanceled = false;
			closeAll = false;
			isloadingGameProgress = false;
			finish();
	    	Intent i = new Intent(this, Menu_EpisodeSelect.class);
	    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(i);
		}
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		if (closeAll)
		{
			closeAll = false;		
			if (GameProgress.all != null)
			{
				GameProgress.all.dispose();
				GameProgress.all = null;
			}		
			finish();
		}
		else if (!isloadingGameProgress)
		{
			// Unlike onResume, a null GameProgress.all here does not finish the screen; that check
			// happens on the following resume.
			maybeTryInferGameProgress();			
			onAgentActivityStart();
		}
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		onAgentActivityDestroy();
	}
	
	/**
	 * Restores state in two steps: if the shared progress is gone it clears the stale episode and
	 * map and reruns setup, then fills whichever of currentEpisode and currentMap is still null
	 * from the intent's episode-num and map-num extras. Values already set are never overwritten,
	 * numbers must be above zero, and a map is looked up only within a known episode. With
	 * episode-num=2 and map-num=3 and both unset, getEpisode(2) runs and then that episode's
	 * getMap(3); with episode-num=0 both stay null.
	 */
	private final void maybeTryInferGameProgress()
	{
		//sanity check : is the game progress still loaded?
		if (GameProgress.all == null)
		{
			//the singleton instances were destroyed, like when the application 
			//process was closed by android for memory needs but the previous
			//activity was somehow still active.
			//clear references here and then reload
			GameProgress.currentEpisode = null;
			GameProgress.currentMap = null;
			maybeInitiateAgentEnvironment();
		}
		
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null)
		{
			if (b.containsKey("episode-num") && GameProgress.currentEpisode == null && GameProgress.all != null)
			{
				int episodeNum = b.getInt("episode-num");
				if (episodeNum > 0)
				{
					GameProgress.currentEpisode = GameProgress.all.getEpisode(episodeNum);
				}
			}
			
			if (b.containsKey("map-num") && GameProgress.currentMap == null && GameProgress.currentEpisode != null)
			{
				int mapNum = b.getInt("map-num");
				if (mapNum > 0)
				{
					GameProgress.currentMap = GameProgress.currentEpisode.getMap(mapNum);
				}
			}
		}
	}
	
	/**
	 * Engine configuration runs first so its constants are set before inventory, achievements and
	 * progress load; an exception from any step finishes the screen, and only the entry screen
	 * Menu_EpisodeSelect prints the stack trace.
	 */
	private final void maybeInitiateAgentEnvironment() 
	{	
		try
		{
			EngineConfiguration.maybeConfigConstants(this.getApplicationContext(), this.getResources());		
			this.loadInventory();		
			this.loadAchievements();
			this.loadGameProgressAndOptions();
		}
		catch (Exception e)
		{
			boolean isEntry = this instanceof Menu_EpisodeSelect;
			if (isEntry)
			{
				e.printStackTrace();		
			}
			finish();
		}
	}

	private final void loadInventory() throws XmlPullParserException, IOException 
	{ 
		// Parses only while the list is null or empty, so all screens share one parsed list
		// instead of reparsing on each create.
		if (InventoryItem.allItems == null || InventoryItem.allItems.size() == 0)
		{
			InventoryItem.parse(this.getResources());
		}
	}

	private final void loadAchievements() throws Exception
	{
		// Same guard as loadInventory: achievements are parsed only while the list is null or
		// empty.
		if (Achievement.allAchievements == null || Achievement.allAchievements.size() == 0)
		{
			Achievement.parse(this.getResources());
		}
	}
	
	/**
	 * Options are created and loaded once per process; progress is not loaded here but handed to
	 * Menu_LoadGameProgress, and the flag is set so no other screen launches a second load.
	 * Returns true only when that screen was launched.
	 */
	private final boolean loadGameProgressAndOptions() throws Exception
	{
		boolean ret = false;
		//load options :
		if (GameOptions.options == null)
		{
			GameOptions.options = new GameOptions(); 
			GameOptions.options.load(this.getApplicationContext());
		}
		//load game :
		if (GameProgress.all == null && !isloadingGameProgress)
		{
			Intent i = new Intent(this, Menu_LoadGameProgress.class);
        	// NO_HISTORY keeps the load screen off the back stack once it is left.
        	i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        	// True only when the entry screen Menu_EpisodeSelect triggers the load.
        	i.putExtra("starting", this instanceof Menu_EpisodeSelect);
		    startActivity(i);
		    isloadingGameProgress = true;
		    ret = true;
		}
		return ret;
	}

}
