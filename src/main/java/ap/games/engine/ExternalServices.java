/*
 * Static holders for the Android audio and vibration services, assigned outside this class.
 * getVolume needs audioManager set first, and vibrate does nothing without a vibrator or when
 * vibration is disabled.
 */
package ap.games.engine;

import android.media.AudioManager;
import android.os.Vibrator;

public class ExternalServices {


	public static AudioManager audioManager = null;
	public static Vibrator _vibrator = null;


	public static int getVolume(){
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}//getVolume


	public static void vibrate(long millis)
	{
		if(_vibrator != null && GameOptions.options.enableVibration)
			_vibrator.vibrate(millis);
	}//ExecuteVibration



}//ExternalServices
