/*
 * Settings screen that ties each widget in the menu_gameoptions layout to one field of the shared
 * GameOptions.options object. On start, configOptions copies each stored value into its seek bar
 * or check box, then attaches a listener. That listener writes later changes back to the field and
 * saves the whole options object at once. Music volume is also pushed to MusicPlayer as it
 * changes. On pause the screen saves GameProgress.all and closes itself.
 */
package ap.games.agentdemo;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import ap.games.agent.GameProgress;
import ap.games.engine.ExternalServices;
import ap.games.engine.GameOptions;
import ap.games.engine.audio.MusicPlayer;

public class Menu_GameOptions extends AgentActivity
{

    @Override
    protected final int getViewId() {
        // Every id looked up in configOptions must exist in this layout; otherwise findViewById
        // returns null and the following setProgress or setChecked call throws.
        return R.layout.menu_gameoptions;
    }

    @Override
    protected final void onAgentActivityStart()
    {
        // The widgets are refilled from GameOptions.options each time this hook runs, so they show
        // the values currently held in memory.
        configOptions();
    }
    
    private void configOptions()
    {
        SeekBar graphicQualityBar = (SeekBar)findViewById(R.id.GraphicsQuality);
        // The stored value is set before the listener is attached. At this point there is no
        // listener for this initial setProgress to fire, so it causes no save.
        graphicQualityBar.setProgress(GameOptions.options.graphicsQuality);
        graphicQualityBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress is stored unscaled: a bar left at 40 stores 40. fromUser is ignored, so
                // code calling setProgress after this point also writes and saves. Each step of a
                // drag calls save again.
                GameOptions.options.graphicsQuality = progress;
                GameOptions.options.save(getApplicationContext());
            }
        });
        
        SeekBar soundBar = (SeekBar)findViewById(R.id.Sound);
        soundBar.setProgress(GameOptions.options.soundVolume);
        soundBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                GameOptions.options.soundVolume = progress;
                GameOptions.options.save(getApplicationContext());
            }
        });
        
        SeekBar musicBar = (SeekBar)findViewById(R.id.Music);
        musicBar.setProgress(GameOptions.options.musicVolume);
        musicBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                GameOptions.options.musicVolume = progress;
                // Applied to the player at once, so the new level is heard during playback. The
                // player gets the value from getOffsetMusicVolume, while the raw progress is what
                // is stored and saved.
                MusicPlayer.setVolume(GameOptions.options.getOffsetMusicVolume());
                GameOptions.options.save(getApplicationContext());
            }
        });
        
        CheckBox vibration = (CheckBox)findViewById(R.id.Vibration);
        vibration.setChecked(GameOptions.options.enableVibration);
        // A click listener, unlike the checked-change listeners below, only reacts to user taps;
        // setChecked calls from code never reach it.
        vibration.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A CheckBox toggles its state before click listeners run, so isChecked here
                // already returns the new value.
                GameOptions.options.enableVibration = ((CheckBox)findViewById(R.id.Vibration)).isChecked(); 
                GameOptions.options.save(getApplicationContext());
                // Only switching the option on vibrates; switching it off just saves.
                if (GameOptions.options.enableVibration) ExternalServices.vibrate(100);
            }
        });
        
        CheckBox aliasing = (CheckBox)findViewById(R.id.GraphicsAntiAliasing);
        aliasing.setChecked(GameOptions.options.graphicsAntiAliasing);
        // Attached after setChecked, so the initial value is not written back. Any later
        // setChecked from code would still update the field and save.
        aliasing.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                GameOptions.options.graphicsAntiAliasing = isChecked;
                GameOptions.options.save(getApplicationContext());
            }
        });
        
        CheckBox hideNotificationBar = (CheckBox)findViewById(R.id.Notifications);
        hideNotificationBar.setChecked(GameOptions.options.hideNotificationBar);
        hideNotificationBar.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                GameOptions.options.hideNotificationBar = isChecked;
                GameOptions.options.save(getApplicationContext());
            }
        });
        
        CheckBox leftHandMode = (CheckBox)findViewById(R.id.LeftHandMode);
        leftHandMode.setChecked(GameOptions.options.leftHandMode);
        leftHandMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                GameOptions.options.leftHandMode = ((CheckBox)findViewById(R.id.LeftHandMode)).isChecked(); 
                GameOptions.options.save(getApplicationContext());
            }
        });
        
        // The next five boxes follow the same read-then-listen pattern for joystick and touch-drag
        // settings. Nothing here links them: AllowTouchToDrag and the inversion boxes can change
        // while EnableJoystick is off.
        CheckBox EnableJoystick = (CheckBox)findViewById(R.id.EnableJoystick);
        EnableJoystick.setChecked(GameOptions.options.preferJoystickInsteadofDragging);
        EnableJoystick.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GameOptions.options.preferJoystickInsteadofDragging = isChecked;
				GameOptions.options.save(getApplicationContext());
			}
        });
        
        CheckBox AllowDragging = (CheckBox)findViewById(R.id.AllowTouchToDrag);
        AllowDragging.setChecked(GameOptions.options.allowTouchToDragWithJoystickEnabled);
        AllowDragging.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GameOptions.options.allowTouchToDragWithJoystickEnabled = isChecked;
				GameOptions.options.save(getApplicationContext());
			}
        });
        
        // The two axes are stored separately, so inverting X leaves Y unchanged.
        CheckBox InvertJoystickX = (CheckBox)findViewById(R.id.InvertJoystickXAxis);
        InvertJoystickX.setChecked(GameOptions.options.invertJoystickAxisX);
        InvertJoystickX.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GameOptions.options.invertJoystickAxisX = isChecked;
				GameOptions.options.save(getApplicationContext());
			}
        });
        
        CheckBox InvertJoystickY = (CheckBox)findViewById(R.id.InvertJoystickYAxis);
        InvertJoystickY.setChecked(GameOptions.options.invertJoystickAxisY);
        InvertJoystickY.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GameOptions.options.invertJoystickAxisY = isChecked;
				GameOptions.options.save(getApplicationContext());
			}
        });
        
        CheckBox InvertTouchX = (CheckBox)findViewById(R.id.InvertTouchXAxis);
        InvertTouchX.setChecked(GameOptions.options.invertTouchToDragAxisX);
        InvertTouchX.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GameOptions.options.invertTouchToDragAxisX = isChecked;
				GameOptions.options.save(getApplicationContext());
			}
        });
        
        CheckBox InvertTouchY = (CheckBox)findViewById(R.id.InvertTouchYAxis);
        InvertTouchY.setChecked(GameOptions.options.invertTouchToDragAxisY);
        InvertTouchY.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GameOptions.options.invertTouchToDragAxisY = isChecked;
				GameOptions.options.save(getApplicationContext());
			}
        });
        
        // Sensitivity per axis is stored as raw progress, like the volume bars. Its range is
        // whatever maximum the layout gives the bar.
        SeekBar xAxisSensitivity = (SeekBar)findViewById(R.id.xAxisSensitivity);
        xAxisSensitivity.setProgress(GameOptions.options.joystickSensitivityX);
        xAxisSensitivity.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                GameOptions.options.joystickSensitivityX = progress;
                GameOptions.options.save(getApplicationContext());
            }
        });
        
        SeekBar yAxisSensitivity = (SeekBar)findViewById(R.id.yAxisSensitivity);
        yAxisSensitivity.setProgress(GameOptions.options.joystickSensitivityY);
        yAxisSensitivity.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                GameOptions.options.joystickSensitivityY = progress;
                GameOptions.options.save(getApplicationContext());
            }
        });
        
        CheckBox showBounds = (CheckBox)findViewById(R.id.ShowBounds);
        showBounds.setChecked(GameOptions.options.showWireframe);
        showBounds.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Read back through findViewById, which yields the same CheckBox that v refers to,
                // since this listener is only set on ShowBounds.
                GameOptions.options.showWireframe = ((CheckBox)findViewById(R.id.ShowBounds)).isChecked(); 
                GameOptions.options.save(getApplicationContext());
            }
        });
        
        CheckBox showDebug = (CheckBox)findViewById(R.id.ShowDebug);
        showDebug.setChecked(GameOptions.options.showDebug);
        showDebug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                GameOptions.options.showDebug = ((CheckBox)findViewById(R.id.ShowDebug)).isChecked(); 
                GameOptions.options.save(getApplicationContext());
            }
        });
        
        CheckBox autoBackup = (CheckBox)findViewById(R.id.AutoBackup);
        autoBackup.setChecked(GameOptions.options.autoBackup);
        autoBackup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Casts the clicked view directly instead of looking it up again. This works
                // because the listener is only registered on autoBackup.
                GameOptions.options.autoBackup = ((CheckBox)v).isChecked(); 
                GameOptions.options.save(getApplicationContext());
            }
        });
    }

    @Override
	protected final void onAgentActivityPause() 
	{
		// Options are already saved on every change above, so only game progress needs saving
		// here.
		GameProgress.all.save(getApplicationContext());
		// The screen ends whenever it is paused, so leaving the app and returning does not bring
		// back this menu.
		finish();
	}
}
