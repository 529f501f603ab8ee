package ap.games.engine.audio;

import android.content.Context;
import android.media.MediaPlayer;

import ap.games.engine.GameOptions;

/**
 * Process-wide single background track; all state is static, so one song plays at a time across
 * the app.
 */
public class MusicPlayer 
{
	public class MusicPlayerException extends Exception
	{
		private static final long serialVersionUID = -3819885319507330825L;
		
		public MusicPlayerException(String message)
		{
			super ("MusicPlayerException: " + message);
		}
	}
	
	
	private static int _currentSongId = 0;
	private static MediaPlayer _mediaPlayer = null;
	
	//this setting will override the menu's stop-playback behavior
	public static boolean keepPlaying = false;
	
	
	
	public static void setSong(Context context, int song)
	{
		// A different id releases the old player so a new one is created below; the same id keeps
		// the current player and its position.
		if (_currentSongId != song) {
			clear();
		}
		if (_mediaPlayer == null) {
			_mediaPlayer = MediaPlayer.create(context, song);
			_currentSongId = song;
		}
	}
	
	public static void setVolume(float vol) {
		if (_mediaPlayer != null) {
			_mediaPlayer.setVolume(vol, vol);
		}
	}
	
	public static void start() {
		// Silent when music volume is 0 or no song was set; looping is enabled on every start.
		if (GameOptions.options.musicVolume > 0 && _mediaPlayer != null) {
			_mediaPlayer.start();
			_mediaPlayer.setLooping(true);
		}
	}
	
	public static void pause() {
		if (GameOptions.options.musicVolume > 0 
		    && _mediaPlayer != null 
		    && _mediaPlayer.isPlaying() == true) {
				_mediaPlayer.pause();
		}
	}
	
	public static boolean isPlaying() {
		return (_mediaPlayer != null) ? _mediaPlayer.isPlaying() : false;
	}
	
	public static int getCurrentSongId() {
		return _currentSongId;
	}
	
	public static void stop() {
		// keepPlaying skips only this one stop, then resets itself, so the following stop halts
		// playback. A stopped player cannot start again unprepared, so it is released and the
		// next setSong makes a new one.
		if (!keepPlaying && _mediaPlayer != null) {
			clear();
		} else if (keepPlaying) {
			keepPlaying = false;//ensure to reset
		}
	}
	
	public static void clear() {
		if (_mediaPlayer != null) {
			_currentSongId = 0;
			_mediaPlayer.stop();
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
	}
}
