/*
 * Gives tabbed screens the same lifecycle as AgentActivity: final lifecycle methods load engine
 * constants, inventory, achievements, options and saved progress, restore the current episode and
 * map from intent extras, and drive the intro music, while subclasses supply a layout id and
 * optional hooks. It keeps no flags of its own and reads and writes AgentActivity's static flags,
 * so a close request or a progress load is seen by tabbed and plain screens alike. It differs in
 * that Back always sets MusicPlayer.keepPlaying, a setup failure finishes the screen without
 * printing the error, and the load screen is always told it is not starting from the entry screen.
 */
package ap.games.agentdemo;

import android.app.TabActivity;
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

public abstract class AgentTabActivity extends TabActivity
{
	protected abstract int getViewId();
	
	protected void onAgentTabActivityPause(){}
	protected void onAgentTabActivityResume(){}
	protected void onAgentTabActivityStart(){}
	protected void onAgentTabActivityCreate(){}
	protected void onAgentTabActivityDestroy(){}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        if ((keyCode == KeyEvent.KEYCODE_BACK)) 
        {
       		MusicPlayer.keepPlaying = true;
            return super.onKeyDown(keyCode, event);
        } 
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
        
        // Runs before the window and layout calls; on failure it calls finish(), yet onCreate
        // still continues to the end.
        maybeInitiateAgentEnvironment();
        
        // requestWindowFeature must come before setContentView, so the layout is set last.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    setContentView(this.getViewId());

	    onAgentTabActivityCreate();
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		MusicPlayer.stop();
		onAgentTabActivityPause();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Uses AgentActivity's shared flag, so a close requested from any screen is handled here
		// too; the first screen to see it clears it.
		if (AgentActivity.closeAll)
		{
			AgentActivity.closeAll = false;		
			if (GameProgress.all != null)
			{
				GameProgress.all.dispose();
				GameProgress.all = null;
			}		
			finish();
		}
		else if (!AgentActivity.isloadingGameProgress)
		{
			// If progress is still null after this, for example because a load screen has just
			// been launched, the tab screen finishes instead of resuming.
			maybeTryInferGameProgress();
			if (GameProgress.all == null)
			{
				finish();
			}
			else
			{
				if(!MusicPlayer.isPlaying())
				{
			        MusicPlayer.clear();
					MusicPlayer.setSong(getApplicationContext(), R.raw.introcinema);
					MusicPlayer.start();			
			        MusicPlayer.setVolume(GameOptions.options.getOffsetMusicVolume());
				}
				onAgentTabActivityResume();
			}
		}
		else if (AgentActivity.loadGameProgressStarted)
		{
			AgentActivity.loadGameProgressStarted = false;
			AgentActivity.loadGameProgressCanceled = false;
			AgentActivity.closeAll = false;
			AgentActivity.isloadingGameProgress = false;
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
		if (AgentActivity.closeAll)
		{
			AgentActivity.closeAll = false;		
			if (GameProgress.all != null)
			{
				GameProgress.all.dispose();
				GameProgress.all = null;
			}		
			finish();
		}
		else if (!AgentActivity.isloadingGameProgress)
		{
			// A missing progress object does not finish the screen here; that happens on the next
			// resume.
			maybeTryInferGameProgress();			
			onAgentTabActivityStart();
		}
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		onAgentTabActivityDestroy();
	}
	
	/**
	 * Same recovery as in AgentActivity: reloads if the shared progress is gone, then fills only a
	 * still-null currentEpisode and currentMap from positive episode-num and map-num extras. With
	 * episode-num=1 and map-num=4 and nothing set, it resolves episode 1 and then that episode's
	 * map 4.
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
	 * Engine configuration runs before the loaders; an exception from any step finishes the screen
	 * without logging it.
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
			finish();
		}
	}

	private final void loadInventory() throws XmlPullParserException, IOException 
	{ 
		// Parsed only while the list is null or empty, so every screen reuses the list already
		// loaded in this process.
		if (InventoryItem.allItems == null || InventoryItem.allItems.size() == 0)
		{
			InventoryItem.parse(this.getResources());
		}
	}

	private final void loadAchievements() throws Exception
	{
		if (Achievement.allAchievements == null || Achievement.allAchievements.size() == 0)
		{
			Achievement.parse(this.getResources());
		}
	}
	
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
		if (GameProgress.all == null && !AgentActivity.isloadingGameProgress)
		{
			Intent i = new Intent(this, Menu_LoadGameProgress.class);
        	i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        	// Always false for tab screens, unlike AgentActivity, which passes true from
        	// Menu_EpisodeSelect.
        	i.putExtra("starting", false);
		    startActivity(i);
		    AgentActivity.isloadingGameProgress = true;
		    ret = true;
		}
		return ret;
	}

}
