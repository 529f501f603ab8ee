/*
 * Runs one level of the game as an Android activity. On start it builds a game context with one
 * game level, player and weapon per view (two for a split-screen battle), queues sprites and
 * sounds into resource preloaders, and shows a progress dialog that update() advances as the
 * preloaders report items. Lifecycle callbacks pause, resume or end the context depending on its
 * state. The options menu opens dialogs for restarting, leaving or changing saved options, and
 * keepMenuUp keeps the game paused while such a dialog is up. When the context finishes, the
 * players' results go to a results screen in an intent; when it fails, an error dialog can collect
 * a logcat dump on a background task and pass a report to a mail app.
 */
package ap.games.agentdemo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import ap.common.StackTraceUtil;
import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.GameLevel;
import ap.games.agent.GameLevelResourcePreloader;
import ap.games.agent.GameLevelResourcePreloader.OnUpdateHandler;
import ap.games.agent.GameProgress;
import ap.games.agent.Player;
import ap.games.agent.PlayerWeapon;
import ap.games.agent.SoftwareRenderer;
import ap.games.engine.EngineInfo;
import ap.games.engine.ExternalServices;
import ap.games.engine.GameContext;
import ap.games.engine.GameOptions;
import ap.games.engine.GamePlayActivity;
import ap.games.engine.Input;
import ap.games.engine.audio.MusicPlayer;
import ap.games.engine.audio.SoundBuffer;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Registered as the preloaders' update handler, so every item a preloader reports reaches
 * update(), which drives the loading dialog and calls setLoaded() once the dialog is full.
 */
public class GamePlay extends GamePlayActivity implements OnUpdateHandler
{	
	// ----------------------------------------------------------------------------------------
	// Standardized IDs for common menu options, so they can be hooked into other places...
	public final static int MENU_OPTIONS = Menu.FIRST;
	/**
	 * Each ID is also passed as the item's order in createPauseMenu, so the items sort Options,
	 * Exit, Restart (FIRST, FIRST+1, FIRST+2) whatever order they are added in.
	 */
	public final static int MENU_EXIT = Menu.FIRST +1;
	public final static int MENU_RESTART = Menu.FIRST +2;
	
	// ----------------------------------------------------------------------------------------
	private boolean reallocationNeeded = false;
	
	/**
	 * Set when the game is ended from onPause; onGameContextFinished then skips the results screen
	 * and only finishes the activity.
	 */
	private boolean _manualExit = false;
	/**
	 * True while a dialog opened from the pause menu is up. onOptionsMenuClosed then skips the one
	 * unpause that closing the menu would cause, and clears the flag again.
	 */
	private boolean keepMenuUp = false;
	
	/**
	 * Created lazily by getRenderer() and cleared by dispose().
	 */
	private Renderer _renderer = null;
	/**
	 * Non-null from showLoadingDialog until update() finds it full or dispose() closes it.
	 */
	private ProgressDialog _loadingDialog = null;
	
	private GameLevelResourcePreloader _preloader = null;
	/**
	 * Stays null in single-player games; every use below checks for null first.
	 */
	private GameLevelResourcePreloader _preloader2 = null;
	
	public String failReason = null; //reason for failure.
	
	/**
	 * Set from the "num-players" extra by parseIntent; in onStart only the value 2 selects split
	 * screen.
	 */
	int numberOfPlayers = 1;
	
	/* Sprite Cache Names */
	private static final String SPRITE_BULLETHOLE = "bullethole";
	/**
	 * Each level creates only one of the glass bullet hole and acid spit pools, chosen by episode
	 * number in onStart.
	 */
	private static final String SPRITE_GLASS_BULLETHOLE = "glass_bullethole";
	private static final String SPRITE_ACID_SPIT = "acid_spit";
	
	/**
	 * Construct new game play activity.
	 */
	public GamePlay()
	{
		super();
	}
		
	/**
	 * Do everything necessary to start up the engine...
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		try
		{	
			// onStart runs every time the activity becomes visible again; this flag limits the
			// setup to once per instance. It is set only after the preloader starts, so an
			// exception part-way through leaves it false.
			if (!_isconfigured)
			{	
				EngineConfiguration.setAgentConstants();
		
				//clear controllers in preparation for play:
				Input.joystick1.clear();
				Input.joystick2.clear();
				Input.buttonpad1.clearAllButtons();
				Input.buttonpad2.clearAllButtons();
				
				// Create audio output buffer
				SoundBuffer soundBuffer = new SoundBuffer(getApplicationContext());
				// The buffer is stored on the activity first, so getSoundBuffer() on the next line
				// hands the same buffer to the context.
				setSoundBuffer(soundBuffer);

				AgentGameContext context = new AgentGameContext(this, getRenderer(), getSoundBuffer());
					
				// Episode and map come from GameProgress and must be set before this activity
				// starts; if either is null, the NullPointerException is caught below and shown
				// through onGameContextError.
				GameLevel level = new GameLevel(getApplicationContext(), getResources(), GameProgress.currentEpisode.getEpisodeNumber(), GameProgress.currentMap.mapNum);
		
				_preloader = new GameLevelResourcePreloader();
				_preloader.setGameContext(context);
				_preloader.setGameLevel(level);
				_preloader.loadXmlPreloadDefinition(this, GameProgress.currentEpisode.getEpisodeNumber(), GameProgress.currentMap.mapNum);
				_preloader.preloadSound(AgentConstants.screenMessageSound);
				_preloader.setGamePlayActivity(this);
	
				// Muzzle flashes are pooled only on maps with weapon selection, with a pool of 10
				// for each of the first two equipped weapons, so the weapons array needs at least
				// two entries here.
				if (GameProgress.currentMap.weaponSelect)
				{ 
					//assign muzzle flashes
					_preloader.poolSprite(PlayerWeapon.getWeaponMuzzleFlashSpriteName(GameProgress.all.getEquipment().weapons[0]), 10);
					_preloader.poolSprite(PlayerWeapon.getWeaponMuzzleFlashSpriteName(GameProgress.all.getEquipment().weapons[1]), 10);
				}
				
				_preloader.poolSprite(SPRITE_BULLETHOLE, 50);
				
				_preloader.preloadSound(R.raw.ricochet1);
				_preloader.preloadSound(R.raw.ricochet2);
				_preloader.preloadSound(R.raw.ricochet3);
				_preloader.preloadSound(R.raw.wood_impact);
				_preloader.preloadSound(R.raw.metal_impact);
				
				//episode 5 pools acid spit, all others pool glass bullet holes
				if (GameProgress.currentEpisode.getEpisodeNumber() == 5)
				{	_preloader.poolSprite(SPRITE_ACID_SPIT, 5);	}
				else
				{	_preloader.poolSprite(SPRITE_GLASS_BULLETHOLE, 5); }
		
				//CREATE THE PLAYER AND THE CHARACTER
				Player player = new Player();
				// The weapon receives its player in the constructor and the player receives the
				// weapon below, so each refers to the other.
				PlayerWeapon weapon = new PlayerWeapon(player);
		
				// The level is added to the context before the player is added to the level; the
				// second view repeats the same order.
				context.addGameLevel(level);
				level.addPlayer(player);
				player.weapon = weapon;
		
				//REGISTER THE ABOVE OBJECTS INTO THE COMPONENT MASTER REGISTER
				context.components.registerComponent(level);
				context.components.registerComponent(player);
				context.components.registerComponent(weapon);
				context.components.registerComponent(level.objectIndex);
				context.components.registerComponent(level.spriteFactory);
				context.components.registerComponent(level.spritePoolCache);
				context.components.registerComponent(level.prefabFactory);
				context.components.registerComponent(level.prefabPoolCache);
				context.components.registerComponent(level.timeline);
				context.components.registerComponent(level.stateInfo);

				// Set from the player count first; the single-view branch resets it to 1, so a
				// count such as 3 still renders one view.
				Renderer.numberOfViews = numberOfPlayers;
				
				//query the screen size:
				getRenderer().getScreenSize();
				
				// Both branches map the 0-100 graphics quality to a pixel multiplier from 0.25 to
				// 1.0. For a quality of 60, gqual is 0.6 and (25 + 0.6*75) / 100 = 0.70.
				if (numberOfPlayers == 2)
				{
					float gqual = GameOptions.options.graphicsQuality / (float) 100;
					float baseQuality = 25;
					Renderer.pixelMultiplier = (baseQuality + (gqual*75)) / 100;
					// Scaled against a 480-wide base, reading Renderer.screensizeX after the
					// getScreenSize() call above; a screen 960 wide gives 2.
					Renderer.pixelScale = Renderer.screensizeX / 480;

					// The second level and preloader mirror the first for the same episode and
					// map, but the only extra item queued on the second preloader is the screen
					// message sound: no sprite pools and no impact sounds.
					GameLevel level2 = new GameLevel(getApplicationContext(), getResources(), GameProgress.currentEpisode.getEpisodeNumber(), GameProgress.currentMap.mapNum);
					_preloader2 = new GameLevelResourcePreloader();
					_preloader2.setGameContext(context);
					_preloader2.setGameLevel(level2);
					_preloader2.loadXmlPreloadDefinition(this, GameProgress.currentEpisode.getEpisodeNumber(), GameProgress.currentMap.mapNum);
					_preloader2.preloadSound(AgentConstants.screenMessageSound);
					_preloader2.setGamePlayActivity(this);

					Player player2 = new Player();
					PlayerWeapon weapon2 = new PlayerWeapon(player2);
					
					context.addGameLevel(level2);
					level2.addPlayer(player2);
					player2.weapon = weapon2;

					//REGISTER THE ABOVE OBJECTS INTO THE COMPONENT MASTER REGISTER
					context.components.registerComponent(level2);
					context.components.registerComponent(player2);
					context.components.registerComponent(weapon2);
					context.components.registerComponent(level2.objectIndex);
					context.components.registerComponent(level2.spriteFactory);
					context.components.registerComponent(level2.spritePoolCache);
					context.components.registerComponent(level2.timeline);
					context.components.registerComponent(level2.stateInfo);
					context.components.registerComponent(level2.prefabFactory);
					context.components.registerComponent(level2.prefabPoolCache);
				}
				else
				{
					float gqual = GameOptions.options.graphicsQuality / (float) 100;
					float baseQuality = 25;
					Renderer.pixelMultiplier = (baseQuality + (gqual*75)) / 100;
					// A single view draws at scale 1 whatever the screen width.
					Renderer.pixelScale = 1;
					Renderer.numberOfViews = 1;

					// Queried again now that the view count has been reset to 1.
					getRenderer().getScreenSize();
				}
			
				// Set before loading starts, so from here on getGameContext() returns it to
				// onPause, the menus and onGameContextFinished.
				setGameContext(context);
			
				// The dialog's max is the item count of both preloaders together, since both
				// report to update(); for example 30 + 30 = 60 in a battle.
				int items = _preloader.getNumItems();
				
				_preloader.setOnUpdateHandler(this);
				
				if (_preloader2 != null)
				{ 
					_preloader2.setOnUpdateHandler(this);
					// Only the first preloader is started below; the second is attached to it as
					// its sibling.
					_preloader.setSiblingResourcePreloader(_preloader2);
					items += _preloader2.getNumItems();
				}
	
				// The dialog is shown before start(), so it already exists when the first update()
				// arrives.
				showLoadingDialog(items);
					
				_preloader.start();
	
				_isconfigured = true;
			}
		}	
		catch (Exception e)
		{
			// false because onStart runs on the UI thread, which already has a looper.
			onGameContextError(e, false);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			AgentGameContext context = getGameContext();
			
			// Leaving by the back key always ends the game and marks the exit as manual, so no
			// results screen follows.
			if (exitByBackKey())
			{ 
				_manualExit = true;
				context.end();
			}
			else if (context != null)
			{
				// Waiting and starting end the game. Ending pauses only while the context is
				// running and ends it otherwise. Every other state pauses the view and the context.
				switch(context.gameState)
				{
				case GameContext.GAME_STATE_WAITING:

					_manualExit = true;
					context.end();
					break;
					
				//pause if running, otherwise end the game
				case GameContext.GAME_STATE_ENDING:
					if (context.isRunning())
					{ 
						// In both pausing paths the view is paused before the context.
						getRenderer().pauseView();
						getGameContext().pause();
					}
					else { _manualExit = true; context.end(); }
					break;
					
				case GameContext.GAME_STATE_STARTING:
					_manualExit = true;
					context.end();
					break;
					
				default:
					getRenderer().pauseView();
					getGameContext().pause();
					break;
				}
			}
		} 
		catch (Exception e)
		{	onGameContextError(e, false); }
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Resumes the renderer's view on every resume, including the first one after onStart; a
		// RendererException goes to the error dialog.
		try
		{	getRenderer().resumeView(); }
		catch (RendererException e)
		{	onGameContextError(e, false); }
	}
	
	@Override
	protected void parseIntent()
	{
		// numberOfPlayers stays 1 when there is no intent, no extras or no "num-players" key. An
		// explicit 0 is also turned into 1; other values are kept as given.
		Intent i = getIntent();
		if (i != null)
		{
			if (i.getExtras() != null)
			{
				if (i.getExtras().containsKey("num-players"))
				{
					numberOfPlayers = i.getExtras().getInt("num-players");
					
					if (numberOfPlayers == 0)
					{	numberOfPlayers = 1; }
				}
			}
		}
	}

	@Override
	public void  onDestroy()
	{
		super.onDestroy();
		// Stops a running log collection and closes its progress dialog so neither outlives the
		// activity.
		cancelCollectTask();
		dismissProgressDialog();
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		// The flag starts cleared each time the menu opens.
		keepMenuUp = false;
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * Create the top level menu for the activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		createPauseMenu(menu);
		keepMenuUp = false;
		return super.onCreateOptionsMenu(menu);
	}
	
	private void createPauseMenu(Menu menu)
	{
		keepMenuUp = false;
		
		menu.add(Menu.NONE, MENU_OPTIONS, MENU_OPTIONS, getString(R.string.GAMEPLAY_MENU_OPTIONS));
		menu.add(Menu.NONE, MENU_RESTART, MENU_RESTART, getString(R.string.GAMEPLAY_MENU_RESTART));
		menu.add(Menu.NONE, MENU_EXIT, MENU_EXIT, getString(R.string.Button_BackToMenu));
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu)
	{
		super.onOptionsMenuClosed(menu);
		
		// Closing the menu normally unpauses the game. When a menu item opened a dialog, the flag
		// skips the unpause once and is reset, leaving the game paused behind the dialog.
		if (!keepMenuUp)
		{ getGameContext().unPause(); }
		else
		{ keepMenuUp = false; }
	}
	
	/**
	 * Does work only after the graphics quality slider has moved. It recomputes the pixel
	 * multiplier with the same 25-to-100 mapping as onStart (quality 0 gives 0.25, 100 gives 1.0)
	 * and asks the context to allocate again the resources the slider released.
	 */
	protected void maybePerformAsyncReallocation()
	{ 
		if (reallocationNeeded)
		{ 
			float gqual = GameOptions.options.graphicsQuality / (float) 100; //0-100
			float baseQuality = 25;
			Renderer.pixelMultiplier = (baseQuality + (gqual*75)) / 100;
			
			getGameContext().allocResources();
			// Cleared so a later Done or cancel without a new slider change does not allocate
			// again.
			reallocationNeeded = false;
		}
	}
	
	/**
	 * App menu selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
	    AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		switch(item.getItemId())
		{
		case MENU_EXIT:
	
			// Set before the menu closes, so onOptionsMenuClosed leaves the game paused while this
			// dialog is up.
			keepMenuUp = true;
			alertbox.setTitle(getString(R.string.Button_BackToMenu));
			alertbox.setMessage(getString(R.string.GAMEPLAY_MENU_LOSE_CURRENT_PROGRESS));
			
			// Backing out of the dialog reopens the pause menu instead of resuming play.
			alertbox.setOnCancelListener(new OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{	openOptionsMenu(); }				
			});
	
			alertbox.setPositiveButton(getString(R.string.Button_Yes), new DialogInterface.OnClickListener()
	        {
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}    
	        });
	
			alertbox.setNegativeButton(getString(R.string.Button_No), new DialogInterface.OnClickListener()
	        {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					openOptionsMenu();
				}    
	        });
			
			break;

		case MENU_RESTART:
			
			keepMenuUp = true;
			alertbox.setTitle(getString(R.string.GAMEPLAY_MENU_RESTART_TITLE));
			alertbox.setMessage(getString(R.string.GAMEPLAY_MENU_LOSE_CURRENT_PROGRESS));
			
			alertbox.setOnCancelListener(new OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{	openOptionsMenu(); }				
			});
	
			alertbox.setPositiveButton(getString(R.string.Button_Yes), new DialogInterface.OnClickListener()
	        {
				public void onClick(DialogInterface dialog, int which)
				{	
					// Restarts by launching a new GamePlay with the current player count and
					// finishing this one; the new instance runs its own setup in onStart.
					Intent i = new Intent(GamePlay.this, GamePlay.class);
					i.putExtra("num-players", getGameContext().numPlayers());
					startActivity(i);
					finish();
				}    
	        });
	
			alertbox.setNegativeButton(getString(R.string.Button_No), new DialogInterface.OnClickListener()
	        {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					openOptionsMenu();
				}    
	        });
			break;
			
		case MENU_OPTIONS:
			
			keepMenuUp = true;
			alertbox.setTitle(getString(R.string.GAMEPLAY_MENU_OPTIONS));
			
			// Done reopens the pause menu, saves progress and applies any pending graphics
			// reallocation. The cancel listener below does the same, so both ways of closing keep
			// the changes.
			alertbox.setPositiveButton(getString(R.string.Button_Done), new DialogInterface.OnClickListener()
	        {
				public void onClick(DialogInterface dialog, int which)
				{
					openOptionsMenu();
					
					GameProgress.all.save(getApplicationContext());
					maybePerformAsyncReallocation(); //allow the reallocation to occur here
					
					dialog.dismiss();
				}    
	        });
			
			alertbox.setOnCancelListener(new OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					openOptionsMenu();
					
					GameProgress.all.save(getApplicationContext());
					maybePerformAsyncReallocation();
				}				
			});
			
			// The view's controls write to GameOptions as they change, so closing the dialog only
			// needs to save progress and reallocate.
			alertbox.setView(getOptionsView());
			break;
		}
		
		alertbox.create().show();
		
		return super.onOptionsItemSelected(item);
	}
	    	
	/**
	 * Inflates the options layout and binds each control to one GameOptions field. Each control
	 * starts from the saved value, and every change writes the field and saves the options at
	 * once.
	 */
	private View getOptionsView()
	{
		View v = getLayoutInflater().inflate(R.layout.dialog_options, null);
		
		SeekBar graphicsQuality = (SeekBar)v.findViewById(R.id.OptionGraphicsQuality);
		graphicsQuality.setProgress(GameOptions.options.graphicsQuality);
		graphicsQuality.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Runs on each step of the slider. Reallocation waits for
				// maybePerformAsyncReallocation when the dialog closes, so the released resources
				// stay released while the dialog is open.
				GameOptions.options.graphicsQuality = progress;
				GameOptions.options.save(getApplicationContext());
				
				reallocationNeeded = true;
				
				// Let the game context release the resources it uses.
				getGameContext().deallocResources();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{}
		});
		
		SeekBar sound = (SeekBar)v.findViewById(R.id.OptionSound);
		sound.setProgress(GameOptions.options.soundVolume);
		sound.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				GameOptions.options.soundVolume = progress;
				GameOptions.options.save(getApplicationContext());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{}
		});
		
		SeekBar music = (SeekBar)v.findViewById(R.id.OptionMusic);
		music.setProgress(GameOptions.options.musicVolume);
		music.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				GameOptions.options.musicVolume = progress;
				GameOptions.options.save(getApplicationContext());
				
				// Music volume is applied live through the offset value from GameOptions; the
				// sound slider above only stores its setting.
				MusicPlayer.setVolume(GameOptions.options.getOffsetMusicVolume());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{}
		});
		
		CheckBox antialias = (CheckBox)v.findViewById(R.id.OptionAntiAliasing);
		antialias.setChecked(GameOptions.options.graphicsAntiAliasing);
		antialias.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				GameOptions.options.graphicsAntiAliasing = isChecked;
				GameOptions.options.save(getApplicationContext());
			}
        });
		
		CheckBox vibrate = (CheckBox)v.findViewById(R.id.OptionVibration);
		vibrate.setChecked(GameOptions.options.enableVibration);
		vibrate.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Turning vibration on triggers a short test vibration; turning it off only saves.
				GameOptions.options.enableVibration = isChecked;
				GameOptions.options.save(GamePlay.this);
	            
				//allow user to check that vibration is enabled:
	            if (GameOptions.options.enableVibration)
	            { ExternalServices.vibrate(100L); }
			}
        });
		
		CheckBox leftHandMode = (CheckBox)v.findViewById(R.id.OptionLeftHandMode);
		leftHandMode.setChecked(GameOptions.options.leftHandMode);
		leftHandMode.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				GameOptions.options.leftHandMode = isChecked;
				GameOptions.options.save(GamePlay.this);
			}
        });
		
		//Joystick Implementation: Start
		
		CheckBox enableJoystick = (CheckBox)v.findViewById(R.id.EnableJoystick);
		// The joystick checkboxes and the two sensitivity sliders below follow the same pattern:
		// write straight into the field, then save.
		enableJoystick.setChecked(GameOptions.options.preferJoystickInsteadofDragging);
		enableJoystick.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				GameOptions.options.preferJoystickInsteadofDragging = isChecked;
				GameOptions.options.save(GamePlay.this);
			}
        });
		
		CheckBox allowTouchToDrag = (CheckBox)v.findViewById(R.id.AllowTouchToDrag);
		allowTouchToDrag.setChecked(GameOptions.options.allowTouchToDragWithJoystickEnabled);
		allowTouchToDrag.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				GameOptions.options.allowTouchToDragWithJoystickEnabled = isChecked;
				GameOptions.options.save(GamePlay.this);
			}
        });
		

		CheckBox invertJoystickX = (CheckBox)v.findViewById(R.id.InvertJoystickXAxis);
		invertJoystickX.setChecked(GameOptions.options.invertJoystickAxisX);
		invertJoystickX.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				GameOptions.options.invertJoystickAxisX = isChecked;
				GameOptions.options.save(GamePlay.this);
			}
        });
		
		CheckBox invertJoystickY = (CheckBox)v.findViewById(R.id.InvertJoystickYAxis);
		invertJoystickY.setChecked(GameOptions.options.invertJoystickAxisY);
		invertJoystickY.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				GameOptions.options.invertJoystickAxisY = isChecked;
				GameOptions.options.save(GamePlay.this);
			}
        });
		

		CheckBox invertTouchX = (CheckBox)v.findViewById(R.id.InvertTouchXAxis);
		invertTouchX.setChecked(GameOptions.options.invertTouchToDragAxisX);
		invertTouchX.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				GameOptions.options.invertTouchToDragAxisX = isChecked;
				GameOptions.options.save(GamePlay.this);
			}
        });
		
		CheckBox invertTouchY = (CheckBox)v.findViewById(R.id.InvertTouchYAxis);
		invertTouchY.setChecked(GameOptions.options.invertTouchToDragAxisY);
		invertTouchY.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				GameOptions.options.invertTouchToDragAxisY = isChecked;
				GameOptions.options.save(GamePlay.this);
			}
        });		
		
		SeekBar xAxisSensitivity = (SeekBar)v.findViewById(R.id.xAxisSensitivity);
		// The sensitivity sliders store the raw progress value; its range comes from the layout.
		xAxisSensitivity.setProgress(GameOptions.options.joystickSensitivityX);
		xAxisSensitivity.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				GameOptions.options.joystickSensitivityX = progress;
				GameOptions.options.save(GamePlay.this);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{}
		});		
		
		SeekBar yAxisSensitivity = (SeekBar)v.findViewById(R.id.yAxisSensitivity);
		yAxisSensitivity.setProgress(GameOptions.options.joystickSensitivityY);
		yAxisSensitivity.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				GameOptions.options.joystickSensitivityY = progress;
				GameOptions.options.save(GamePlay.this);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{}
		});				
		
		//Joystick Implementation: End
		
		CheckBox debug = (CheckBox)v.findViewById(R.id.OptionShowDebug);
		// The debug and bounds flags are saved the same way and only take effect where the engine
		// reads them.
		debug.setChecked(GameOptions.options.showDebug);
		debug.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				GameOptions.options.showDebug = isChecked;
				GameOptions.options.save(GamePlay.this);
			}
        });
		
		CheckBox bounds = (CheckBox)v.findViewById(R.id.OptionShowBounds);
		bounds.setChecked(GameOptions.options.showWireframe);
		bounds.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				GameOptions.options.showWireframe = isChecked;
				GameOptions.options.save(GamePlay.this);
			}
        });

		return v;
	}
	
	private final void showLoadingDialog(int numItems)
	{
		// Not cancelable, so the player cannot dismiss it. It closes in update() once progress
		// reaches the max given here, or in dispose().
		_loadingDialog = new ProgressDialog(this);
		_loadingDialog.setCancelable(false);
		_loadingDialog.setMessage(getString(R.string.GAMEPLAY_LOADING));
		_loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_loadingDialog.setProgress(0);
		_loadingDialog.setMax(numItems);
		_loadingDialog.show();
	}
	
	@Override
	public void onGameContextError(Exception e, boolean threaded)
	{
		// Kept so the report button can include its stack trace and so onGameContextFinished skips
		// the results screen.
		_error = e;
		MusicPlayer.stop();
		MusicPlayer.clear();
		
		e.printStackTrace();
		
		// A worker thread has no looper, so one is prepared before the dialog is built, and
		// Looper.loop() then keeps that thread running its message queue.
		if (threaded)
		{ Looper.prepare(); }
		
		showOopsBox();
		
		if (threaded)
		{
			Looper.loop();
			Looper.myLooper().quit();
		}
	}

	private final void showOopsBox()
	{		
		    AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	
	        alertbox.setTitle(getString(R.string.ERROR_TITLE));
	        
	        // Cancelling finishes the activity. Only the report button keeps the activity alive
	        // while the log is collected; sendEmail or the error dialog finishes it afterwards.
	        alertbox.setOnCancelListener(new OnCancelListener()
	        {
				@Override
				public void onCancel(DialogInterface dialog)
				{	GamePlay.this.finish(); }				
			});
	
	        alertbox.setPositiveButton(getString(R.string.ERROR_SEND_REPORT), new DialogInterface.OnClickListener()
	        {
				public void onClick(DialogInterface dialog, int which)
				{	
					prepareErrorEmail(_error);
					
					dialog.dismiss();
				}    
	        });
	
	        alertbox.setNegativeButton(getString(R.string.ERROR_DONT_SEND_REPORT), new DialogInterface.OnClickListener()
	        {
				public void onClick(DialogInterface dialog, int which)
				{	
					dialog.dismiss();
					finish();
				}    
	        });

		// The error_report layout forms the dialog body, below the title and between the two
		// buttons.
		View v = getLayoutInflater().inflate(R.layout.error_report, null);
		alertbox.setView(v);
        
        alertbox.create().show();
	}
	
    /**
     * Indeterminate and cancelable while logcat runs. Cancelling stops the task and finishes the
     * activity, so no report is sent.
     */
    private void showProgressDialog(String message) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
	            cancelCollectTask();
	            GamePlay.this.finish();
			}
		});
        
        mProgressDialog.show();        
    }
    
    private void dismissProgressDialog() {
        // Only a dialog that is showing is dismissed and cleared.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    void cancelCollectTask() {
        // Only a task in the RUNNING state is cancelled, with interruption allowed; a pending or
        // finished task is left as it is.
        if (mCollectLogTask != null && mCollectLogTask.getStatus() == AsyncTask.Status.RUNNING) {
            
            mCollectLogTask.cancel(true);
            mCollectLogTask = null;
        }
    }
	
	private String mAdditionalInfo;
	final int MAX_LOG_MESSAGE_LENGTH = 100000;
	/**
	 * Appended after every logcat line, because readLine strips the line breaks.
	 */
	final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Held in a field so onDestroy and the progress dialog's cancel listener can stop it.
	 */
	CollectLogTask mCollectLogTask = null;
	ProgressDialog mProgressDialog = null;
	/**
	 * Builds the report header from the game context and the current episode and map. The episode
	 * and map must be set when the report button is pressed; without a game context, as when setup
	 * failed before it was set, the uptime and fps read 0.
	 */
	private final void prepareErrorEmail(Exception error)
	{
		/*
		 *  report header: package, version, device, uptime, variables (fps, episode, map),
		 *  followed by the stack trace; the logcat output is appended once collected.
		 */
		mAdditionalInfo = 
				"\n\n[begin_error_report]\n" +
				"package: " + EngineInfo.packageName + "\n" + 
				"version: " + AgentConstants.version + "\n" + 
				"device: " + Build.MANUFACTURER + " " + Build.PRODUCT + " (" + Build.VERSION.RELEASE + ")\n" + 
				"uptime{total:" + GameProgress.all.getGameTime() + ",thread:" + (getGameContext() != null ? getGameContext().getUptime() : 0) + "}\n" +
				"variables{fps:" + (getGameContext() != null ? getGameContext().frameRate : 0) + ",e:" + GameProgress.currentEpisode.getEpisodeNumber() + ",m:" + GameProgress.currentMap.mapNum + "}\n" +
				"\n" +
				"[begin_stack_trace]\n" +
				StackTraceUtil.getCustomStackTrace(error);
		
        // An empty list adds no arguments, so the task runs plain "logcat -d".
        ArrayList<String> list = new ArrayList<String>();

        mCollectLogTask = new CollectLogTask();
        // onPreExecute shows the progress dialog on the UI thread, then the dump runs on a
        // background thread.
        mCollectLogTask.execute(list);		
	}

	/**
	 * Dumps the device log through a logcat process off the UI thread and passes the header plus
	 * the log to sendEmail.
	 */
	private class CollectLogTask extends AsyncTask<ArrayList<String>, Void, StringBuilder> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.globalMessage_BuildingLog));
		}
		
		@SuppressWarnings("unchecked")
		@Override
        protected StringBuilder doInBackground(ArrayList<String>... params) {
			StringBuilder log = new StringBuilder();
			Process process = null;
			
			try {
				ArrayList<String> commandLine = new ArrayList<String>();
				commandLine.add("logcat");
				// -d makes logcat print the current buffer and exit, so the read loop below ends
				// at end of stream instead of waiting for new lines.
				commandLine.add("-d");

				// Any strings in the first parameter list are added to the command line as extra
				// logcat arguments.
				ArrayList<String> arguments = ((params != null) && (params.length > 0)) ? params[0] : null;					
				if (arguments != null) {
					commandLine.addAll(arguments);
				}
				
				process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));			
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				
				String line;
				// Reads until the process's output ends, one line at a time.
				while ((line = bufferedReader.readLine()) != null) {
					log.append(line);
					log.append(LINE_SEPARATOR);
				}
			} catch (IOException e) {
				// On an IOException the lines read so far are still returned, so the report may
				// hold a partial log.
				Log.e(EngineInfo.packageName, "CollectLogTask.doInBackground failed", e);
			} finally {
				// Destroying the process closes its streams, the one the reader reads among them,
				// whether or not the read got to the end.
				if (process != null) process.destroy();
			}
			
			// Returns the builder in every case, possibly empty.
			return log;
		}
		
		@Override
        protected void onPostExecute(StringBuilder log) {
            // Both branches close the progress dialog before moving on.
            if (log != null) {
            	dismissProgressDialog();
            	
    			// The header built in prepareErrorEmail() is kept in mAdditionalInfo until this
    			// runs, and the logcat output is appended after it.
    			sendEmail(mAdditionalInfo + "\n\n[begin_logcat_output]\n" + log.toString());
            } else {
            	dismissProgressDialog();
            	
            	showErrorDialog(GamePlay.this.getString(R.string.globalMessage_BuildingLogFailed));
            }
        }
	}
    
    /**
     * Pressing OK finishes the activity.
     */
    void showErrorDialog(String errorMessage) {
        new AlertDialog.Builder(this)
            .setTitle(GamePlay.this.getString(R.string.app_name))
            .setMessage(errorMessage)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int whichButton) {
                    GamePlay.this.finish();
                }
            })
            .show();            
    }    
    
	/**
	 * Opens the system chooser for a plain-text send intent carrying the report as its body, then
	 * finishes this activity.
	 */
	private void sendEmail(String emailText)
	{		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "error-reports@mail.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Error Report: " + AgentConstants.marketName);
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
		
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		
		finish();
	}
	
	@Override
	public void onGameContextFinished()
	{
		//only move on to the results screen when the game ended without an error or manual exit
		if ((_error == null) && (!_manualExit))
		{
			// With two players the results go to the split-screen battle end screen; any other
			// count goes to the post-level screen.
			AgentGameContext context = getGameContext();
			int pc = context.numPlayers();
			
			Intent i;
			
			if (pc == 2)
			{ 
				i = new Intent(this, Menu_SplitScreenBattleEnd.class);
			}
			else 
			{ 
				i = new Intent(this, Menu_PostLevel.class);
			}
			
			Player player;

			// - send players
			i.putExtra("num-players", pc);
				
			// - pack data
			for (int pi = 0; pi < pc; pi ++)
			{ 
				player = getGameContext().getPlayer(pi);

				// Keys are "player-" + index + a field name, for example "player-0-score" and
				// "player-1-score" in a battle; the receiving screen must read the same keys.
				i.putExtra("player-" + pi + "-score", player.score);
				i.putExtra("player-" + pi +"-streak", player.largestStreak);

				i.putExtra("player-" + pi +"-shotsfired", player.shotsFired);				
				// Sent as fired minus hit: 20 fired and 15 hit give 5 missed.
				i.putExtra("player-" + pi +"-shotsmissed", player.shotsFired - player.shotsHit);		
				i.putExtra("player-" + pi +"-targetsmissed", player.targetsMissed);
				i.putExtra("player-" + pi +"-targetstotal", player.targetsTotal);

				// Average time per target, for example 12000 total over 4 targets gives 3000. It
				// is 0 when either value is 0, which also keeps the division from dividing by
				// zero.
				i.putExtra("player-" + pi +"-targets_average_uptime", ((player.targetsTotalUptime != 0) && (player.targetsTotal != 0) ? player.targetsTotalUptime / player.targetsTotal : 0L));
				i.putExtra("player-" + pi +"-accuracy_enabled", AgentConstants.showHudAccuracy);					
				i.putExtra("player-" + pi +"-accuracy", player.getAccuracy());

				i.putExtra("player-" + pi + "-health", player.health);
				
				i.putExtra("player-" + pi + "-time", player.uptime);				

				i.putExtra("player-" + pi +"-fail_reason1", player.failReason1);
				i.putExtra("player-" + pi +"-fail_reason2", player.failReason2);

				i.putExtra("player-" + pi +"-time_remaining", player.level.timeRemaining);								
				i.putExtra("player-" + pi +"-time_limit", player.level.maxLifespan);
				
				// Reaction time is always sent as 0L.
				i.putExtra("player-" + pi +"-reactiontime", 0L);

				i.putExtra("player-" + pi +"-innocents_shot", player.innocentsShot);				
				i.putExtra("player-" + pi +"-mandatory_death", player.mandatoryDeath);
				
				i.putExtra("player-" + pi +"-grenades_remaining", player.grenades);
			}
			
			// Episode and map are sent once, outside the per-player loop.
			i.putExtra("episode-num", GameProgress.currentEpisode.getEpisodeNumber());
			i.putExtra("map-num", GameProgress.currentMap.mapNum);
			
			startActivity(i);
		}

		// Finishes in every case, with or without a results screen.
		finish();
	}

	@Override
	public Renderer getRenderer() throws RendererException
	{
		// Created on the first call. dispose() clears it, so a later call builds a fresh
		// SoftwareRenderer.
		if (_renderer == null)
		{ _renderer = new SoftwareRenderer(this); }

		return _renderer;
	}

	/**
	 * Narrowed to AgentGameContext, the type onStart passes to setGameContext.
	 */
	@Override
	public AgentGameContext getGameContext()
	{ return (AgentGameContext)super.getGameContext(); }

	@Override
	public void dispose()
	{
		// The superclass disposes first. Each resource is then released and nulled, so a second
		// call skips it.
		super.dispose();
		
		if (_renderer != null)
		{ 
			_renderer.dispose();
			_renderer = null;
		}
		
		if (_preloader != null)
		{ 
			_preloader.dispose();
			_preloader = null;
		}

		if (_preloader2 != null)
		{ 
			_preloader2.dispose();
			_preloader2 = null;
		}
		
		if (_loadingDialog != null)
		{ 
			// Closes a loading dialog that is still up when disposal comes before loading
			// finishes.
			_loadingDialog.dismiss();
			_loadingDialog = null;
		}
	}

	@Override
	public synchronized void update()
	{ 
		_loadingWorkDone ++; 
		
		// Progress is checked before it is incremented, so with a max of 3 the bar fills on the
		// third call and the dialog closes and setLoaded() runs on the fourth. With a max of 0 the
		// very first call closes it. Once the dialog is gone, later calls only bump
		// _loadingWorkDone. A battle's two preloaders call this from their own threads, one
		// call at a time.
		if ((_loadingDialog != null) && (_loadingDialog.getProgress() >= _loadingDialog.getMax()))
		{
			_loadingDialog.dismiss();
			_loadingDialog = null;
			setLoaded();
		}
		else if (_loadingDialog != null)
		{ _loadingDialog.incrementProgressBy(1); }
	}

	@Override
	public void onSurfaceChanged()
	{
		//if the game is paused, redraw the frame and bring the pause menu back up
		AgentGameContext tempcontext = getGameContext();
		if (tempcontext != null && tempcontext.paused())
		{
			try 
			{
				getRenderer().render();
				openOptionsMenu();
			} 
			catch (Exception e) 
			{
				// Any failure while drawing or reopening the menu goes to the error dialog; this
				// runs on the UI thread.
				onGameContextError(e, false);
			}
		}
	}

	/**
	 * Guards the one-time setup in onStart; nothing in this class sets it back to false.
	 */
	private boolean _isconfigured = false;
	
	/**
	 * Counts every update() call, including those that arrive after the dialog has closed.
	 */
	private int _loadingWorkDone = 0;
}
