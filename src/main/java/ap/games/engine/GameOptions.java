package ap.games.engine;

import android.content.Context;
import android.content.SharedPreferences;

import ap.common.Util;

/***
 * Settable options specific to the behaviour of the engine.
 */
public class GameOptions 
{
	/**
	 * Fixed capacity. A key of 0 marks a free slot, so custom identifiers should be nonzero.
	 */
	public static final int MAX_CUSTOM_OPTIONS = 100;
	
	// Shared instance of the options
	public static GameOptions options = null;
	
	// Members
	// ==================================================================
	private Object[] _customOptionValues = new Object[MAX_CUSTOM_OPTIONS];
	private int[] _customOptionKeys = new int[MAX_CUSTOM_OPTIONS];

	// Public Variables
	// ==================================================================
	// Volume Settings
	public int soundVolume = 100;
	public int musicVolume = 100;
	public int graphicsQuality = 100;
	
	// Joystick values
	public int joystickSensitivityX = 50;
	public int joystickSensitivityY = 50;
	
	// Graphical settings
	public boolean graphicsAntiAliasing = false;
	public boolean enableHardwareAcceleration = false;
	public boolean enableVibration = true;
	public boolean hideNotificationBar = true;
	// Visual debugging special mode settings
	public boolean showDebug = false;
	public boolean showWireframe = false;
	public boolean autoBackup = true;
	public boolean leftHandMode = false;
	public boolean preferJoystickInsteadofDragging = false;
	public boolean allowTouchToDragWithJoystickEnabled = false;
	public boolean invertJoystickAxisX = false;
	public boolean invertJoystickAxisY = false;
	public boolean invertTouchToDragAxisX = false;
	public boolean invertTouchToDragAxisY = false;
	/**
	 * Loads the options from the shared preferences.
	 * @param context
	 */
	public void load(Context context)
	{
		// Mode 0 is MODE_PRIVATE. The "options" file name must match the one used in save.
		SharedPreferences pref = context.getSharedPreferences("options", Context.MODE_PRIVATE);
		enableVibration = pref.getBoolean("allow.vibration", true);
		// A false allow.music forces the volume to 0, whatever volume is stored. save never writes
		// allow.music or allow.sound and clears the file first, so after a save the stored volumes
		// load as written.
		if (!pref.getBoolean("allow.music", true)) 
			musicVolume = 0;
		else
			musicVolume = pref.getInt("music.volume", 100);
		if (!pref.getBoolean("allow.sound", true))
			soundVolume = 0;
		else 
			soundVolume = pref.getInt("sound.volume", 100);
		graphicsQuality = pref.getInt("graphics.quality", 100);
		graphicsAntiAliasing = pref.getBoolean("graphics.antialiasing", false);
		hideNotificationBar = pref.getBoolean("graphics.hide-notification-bar", true);
		showWireframe = pref.getBoolean("system.show-bounds", false);
		showDebug = pref.getBoolean("system.show-debug", false);
		autoBackup = pref.getBoolean("auto.backup", true);
		leftHandMode = pref.getBoolean("accessibility.lefthandmode", false);
		preferJoystickInsteadofDragging = pref.getBoolean("controls.preferjoystick", false);
		allowTouchToDragWithJoystickEnabled = pref.getBoolean("controls.allowtouchdrag", false);
		joystickSensitivityX = pref.getInt("controls.x-axis-sensitivity", 50);
		joystickSensitivityY = pref.getInt("controls.y-axis-sensitivity", 50);
		// The combined invert flag overrides the per-axis keys. save writes only the per-axis
		// keys, so after a save the combined flag is gone and the axes carry the state.
		if(pref.getBoolean("controls.invertjoystick", false))
		{
			invertJoystickAxisX = true;
			invertJoystickAxisY = true;
		}
		else
		{
			invertJoystickAxisX = pref.getBoolean("controls.invertjoystick-x", false);
			invertJoystickAxisY = pref.getBoolean("controls.invertjoystick-y", false);
		}
		if(pref.getBoolean("controls.inverttouch", false))
		{
			invertTouchToDragAxisX = true;
			invertTouchToDragAxisY = true;
		}
		else
		{
			invertTouchToDragAxisX = pref.getBoolean("controls.inverttouch-x", false);
			invertTouchToDragAxisY = pref.getBoolean("controls.inverttouch-y", false);
		}
	}
	/***
	 * Saves the options to the device internal storage.
	 * @param context
	 */
	public void save(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("options", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Removes every key in the file, including any key not rewritten below, such as entries
		// named "key.N".
		edit.clear();
		edit.putBoolean("allow.vibration", enableVibration);
		edit.putInt("sound.volume", soundVolume);
		edit.putInt("music.volume", musicVolume);
		edit.putInt("graphics.quality", graphicsQuality);
		edit.putBoolean("graphics.antialiasing", graphicsAntiAliasing);
		edit.putBoolean("graphics.hide-notification-bar", hideNotificationBar);
		edit.putBoolean("system.show-debug", showDebug);
		edit.putBoolean("system.show-bounds", showWireframe);
		edit.putBoolean("auto.backup", autoBackup);
		edit.putBoolean("accessibility.lefthandmode", leftHandMode);
		edit.putBoolean("controls.preferjoystick", preferJoystickInsteadofDragging);
		edit.putBoolean("controls.allowtouchdrag", allowTouchToDragWithJoystickEnabled);
		edit.putBoolean("controls.invertjoystick-x", invertJoystickAxisX);
		edit.putBoolean("controls.invertjoystick-y", invertJoystickAxisY);
		edit.putBoolean("controls.inverttouch-x", invertTouchToDragAxisX);
		edit.putBoolean("controls.inverttouch-y", invertTouchToDragAxisY);
		edit.putInt("controls.x-axis-sensitivity", joystickSensitivityX);
		edit.putInt("controls.y-axis-sensitivity", joystickSensitivityY);
		// commit writes synchronously on the calling thread.
		edit.commit();
	}
	/**
	 * Writes the custom options to the given editor.
	 * @param edit
	 */
	private final void saveCustomOptions(SharedPreferences.Editor edit)
	{
		// Scans all 100 slots, including free ones. Identifier 7 is stored under "key.7".
		int c = MAX_CUSTOM_OPTIONS;
		for(int i = 0; i < c; i++)
		{
			int key = _customOptionKeys[i];
			String stringKey = "key." + Integer.toString(key);
			Object value = _customOptionValues[i];
			if(value instanceof String)
				edit.putString(stringKey, (String)value);
			else if(value.getClass().equals(int.class))
				edit.putInt(stringKey, Integer.parseInt(value.toString()));
			else if(value.getClass().equals(float.class))
				edit.putFloat(stringKey, Float.parseFloat(value.toString()));
			else if(value.getClass().equals(long.class))
				edit.putLong(stringKey, Long.parseLong(value.toString()));
			else if(value.getClass().equals(boolean.class))
				edit.putBoolean(stringKey, Util.StringToBoolean(value.toString()));
		}
	}
	/***
	 * Returns the offset (game) sound volume modified by the current system
	 * setting range (0-15) to adjust the sound volume.
	 * @return A value between [0,1].
	 */
	public float getOffsetSoundVolume()
	{
		// With soundVolume 80 and a system volume of 9, this gives 0.8 × 0.6 = 0.48.
		return (soundVolume / 100f) * (ExternalServices.getVolume() / 15f);
	}
	
	/***
	 * Returns the offset (game) music volume modified by the current system
	 * setting range (0-15) to adjust the sound volume.
	 * @return A value between [0,1].
	 */
	public float getOffsetMusicVolume()
	{
		return (musicVolume / 100f) * (ExternalServices.getVolume() / 15f);
	}
	/***
	 * Returns an Object that represents the stored or valued associated to the specified
	 * custom option identifier.<br>
	 * Note: This key is defined as an integer constant and it must be unique.
	 * @param identifier The value that identifies a distinct set of data.
	 * @return The object, if its is being used. Otherwise the value will be null.
	 */
	public Object getCustomOption(int identifier)
	{
		// Returns the first matching slot, or null when the identifier is absent.
		Object value = null;
		int c = MAX_CUSTOM_OPTIONS;
		for(int i = 0; i < c; i++)
		{
			if(_customOptionKeys[i] == identifier)
			{
				value = _customOptionValues[i];
				break;
			}
		}
		return value;
	}
	/***
	 * Stores a value for the specified custom option identifier.
	 * @param identifier
	 * @param value
	 */
	public void setCustomOption(int identifier, Object value) throws Exception
	{
		// value must not be null, because getClass() is called on it.
		if(value instanceof String || value.getClass().equals(Integer.class)
				|| value.getClass().equals(Float.class)
				|| value.getClass().equals(Double.class)
				|| value.getClass().equals(Long.class)
				|| value.getClass().equals(Boolean.class))
		{
			boolean valueSet = false;
			int c = MAX_CUSTOM_OPTIONS;
			for(int i = 0; i < c; i++)
			{
				// There is no break, so every slot already holding the identifier is updated.
				if(_customOptionKeys[i] == identifier)
				{
					_customOptionValues[i] = value;
					valueSet = true;
				}
			}
			if(!valueSet)
			{
				// Use the first free slot
				for(int i = 0; i < c; i++)
				{
					if(_customOptionKeys[i] == 0)
					{
						_customOptionKeys[i] = identifier;
						_customOptionValues[i] = value;
						break;
					}
				}
			}
		}
		else
			throw new Exception("Cannot commit invalid data type to options.");
	}
}
