/*
 * Tests the game options screen and the music player, with Robolectric standing in for the device.
 * Each test opens the options activity through open(), changes its check boxes and seek bars, and
 * then reads the result back. The result is read from a fresh load of the saved progress, from the
 * shadow vibrator, or from the first media player created. Vibrator, audio manager, music player
 * and GameOptions are static and shared by all tests, so setUp and tearDown reset them around each
 * test.
 */
package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.SeekBar;

import ap.games.agent.GameProgress;
import ap.games.engine.ExternalServices;
import ap.games.engine.GameOptions;
import ap.games.engine.audio.MusicPlayer;

/**
 * Job 11, the game options: each control's setting is saved as it changes, and takes effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OptionsTest
{
	/**
	 * The check boxes and seek bars are walked by index, so a control added to the screen must be
	 * added here to be covered.
	 */
	private static final int[] BOXES = { R.id.GraphicsAntiAliasing, R.id.Notifications, R.id.Vibration, R.id.LeftHandMode,
			R.id.EnableJoystick, R.id.AllowTouchToDrag, R.id.InvertJoystickXAxis, R.id.InvertJoystickYAxis,
			R.id.InvertTouchXAxis, R.id.InvertTouchYAxis, R.id.ShowBounds, R.id.ShowDebug, R.id.AutoBackup };
	private static final int[] BARS = { R.id.GraphicsQuality, R.id.Sound, R.id.Music, R.id.xAxisSensitivity, R.id.yAxisSensitivity };

	/** The media players the app made, in order. */
	private final List<MediaPlayer> _players = new ArrayList<MediaPlayer>();

	/**
	 * ExternalServices and MusicPlayer are nulled and cleared before loadProgress, and the audio
	 * manager is used right after it. So loadProgress must set the audio manager again, or setting
	 * the volume below throws.
	 */
	@Before
	public void setUp() throws Exception
	{
		ExternalServices._vibrator = null;
		ExternalServices.audioManager = null;
		MusicPlayer.clear();
		GameHost.loadProgress();
		// The device has the app's music, and its music volume is up.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Records each player as it is created, so index 0 is the first player the app made in the
		// test, the music player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> _players.add(player));
		ExternalServices.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
	}

	/**
	 * Clears the static music and options state so no test sees another's player or loaded
	 * options.
	 */
	@After
	public void tearDown()
	{
		MusicPlayer.clear();
		MusicPlayer.keepPlaying = false;
		GameOptions.options = null;
	}

	private static ActivityController<Menu_GameOptions> open()
	{
		// The looper is idled so work posted during setup runs before the screen is checked; the
		// assert catches a screen that closes itself at once.
		ActivityController<Menu_GameOptions> options = Robolectric.buildActivity(Menu_GameOptions.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(options.get().isFinishing());
		return options;
	}

	@Test
	public void eachOptionIsSavedAsItChanges() throws Exception
	{
		ActivityController<Menu_GameOptions> options = open();
		// Each box's starting state is kept so the reload can check that every box flipped,
		// whatever its default was.
		boolean[] was = new boolean[BOXES.length];
		for (int i = 0; i < BOXES.length; i++)
		{
			CheckBox box = (CheckBox) options.get().findViewById(BOXES[i]);
			was[i] = box.isChecked();
			box.performClick();
		}
		// The bars get distinct values 11 to 15, so a value saved to the wrong bar fails the
		// check.
		for (int i = 0; i < BARS.length; i++)
			((SeekBar) options.get().findViewById(BARS[i])).setProgress(11 + i);
		// Leaving saves the progress too and closes the screen.
		GameProgress.all.depositBalance(100);
		// Pausing the screen must save both the options and the deposited balance; the 100 checked
		// after the reload proves the balance was stored.
		options.pause();
		assertTrue(options.get().isFinishing());

		// The next start loads what was saved.
		GameHost.loadProgress();
		assertEquals(100, GameProgress.all.getPlayerAvailableBalance());
		options = open();
		for (int i = 0; i < BOXES.length; i++)
			assertEquals(!was[i], ((CheckBox) options.get().findViewById(BOXES[i])).isChecked());
		for (int i = 0; i < BARS.length; i++)
			assertEquals(11 + i, ((SeekBar) options.get().findViewById(BARS[i])).getProgress());
	}

	@Test
	public void vibrationAndMusicVolumeTakeEffectAtOnce()
	{
		ActivityController<Menu_GameOptions> options = open();
		Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
		CheckBox vibration = (CheckBox) options.get().findViewById(R.id.Vibration);
		vibration.performClick();
		// A click on another screen's button is used to see whether the app vibrates while
		// vibration is off: 0 ms means it did not.
		Robolectric.buildActivity(Menu_EpisodeSelect.class).setup().get().findViewById(R.id.EpisodesButton).performClick();
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		// Turning it on buzzes once to show it.
		vibration.performClick();
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		MediaPlayer music = _players.get(0);
		assertTrue(music.isPlaying());
		assertEquals(1f, shadowOf(music).getLeftVolume(), 0.001f);
		((SeekBar) options.get().findViewById(R.id.Music)).setProgress(40);
		// Music progress 40 gives a left volume of 0.4, from 1.0 when the volume is full.
		assertEquals(0.4f, shadowOf(music).getLeftVolume(), 0.001f);
	}

	@Test
	public void customOptionsKeepNumbersAndFlags() throws Exception
	{
		// GameOptions.options is nulled in tearDown, so this relies on setUp's loadProgress to
		// create it again.
		GameOptions.options.setCustomOption(7, 3);
		GameOptions.options.setCustomOption(8, true);
		assertEquals(3, GameOptions.options.getCustomOption(7));
		assertEquals(true, GameOptions.options.getCustomOption(8));
	}

	@Test
	public void aStoppedSongSetAgainPlays()
	{
		MusicPlayer.setSong(RuntimeEnvironment.getApplication(), R.raw.introcinema);
		// As on a device, a start where the player cannot start puts it in its error state.
		shadowOf(_players.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		MusicPlayer.start();
		MusicPlayer.stop();
		MusicPlayer.setSong(RuntimeEnvironment.getApplication(), R.raw.introcinema);
		MusicPlayer.start();
		assertTrue(MusicPlayer.isPlaying());
	}
}
