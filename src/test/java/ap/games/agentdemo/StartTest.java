/*
 * Each test stands for a fresh process, with static state reset before and after it. A test can
 * write a save into the "gameprogress" preferences, then drive launch(). In launch(), the launcher
 * starts the loader, the launcher is paused and stopped, and the main looper is idled until the
 * loader finishes. The launcher is then restarted and resumed. While the loader runs, the loop
 * samples its ProgressDialog message into _messages, and the tests check which messages showed and
 * in what order.
 */
package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ap.games.agent.GameProgress;
import ap.games.engine.GameOptions;

/**
 * Job 1, the start: the launcher starts the progress loader, which loads the saved progress,
 * restores the backup or upgrades an older save, and the main menu then shows; leaving during the
 * load closes the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest
{
	private Context _context;
	/**
	 * The package manager's launch intent, as a home screen would send it. launch() builds the
	 * launcher with it, and the test asserts that the launcher goes on to start the loader.
	 */
	private Intent _launch;
	/** The loader's messages, in the order they showed. */
	private final List<String> _messages = new ArrayList<String>();

	/** A new process: nothing is loaded yet. */
	@Before
	public void setUp()
	{
		_context = RuntimeEnvironment.getApplication();
		_launch = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
		// reset also runs after each test as the @After method. Calling it here clears whatever
		// static state an earlier test class left behind.
		reset();
	}

	@After
	public void reset()
	{
		// A null GameProgress.all stands for nothing loaded yet. The leaving test relies on this
		// value when it waits for the load to begin and when it asserts that the load was
		// cancelled.
		GameProgress.all = null;
		GameOptions.options = null;
		AgentActivity.closeAll = false;
		AgentActivity.isloadingGameProgress = false;
		AgentActivity.loadGameProgressStarted = false;
		AgentActivity.loadGameProgressCanceled = false;
	}

	/** Saves progress as an earlier run of the app would have. */
	private GameProgress saved(int balance)
	{
		// The options exist only while saving and are cleared afterwards, so the launch that
		// follows starts with none, as a new process would.
		GameOptions.options = new GameOptions();
		GameProgress progress = new GameProgress();
		// saved(700) leaves 700 available, which the first test reads back from GameProgress.all
		// once the loader has run.
		progress.depositBalance(balance);
		progress.save(_context);
		GameOptions.options = null;
		return progress;
	}

	/**
	 * Launches the app as Android does: the launcher, the loader it starts, run to its end while
	 * its messages are noted, and the launcher shown again.
	 */
	private Menu_EpisodeSelect launch() throws Exception
	{
		ActivityController<Menu_EpisodeSelect> menu = Robolectric.buildActivity(Menu_EpisodeSelect.class, _launch).setup();
		// The launcher's first started activity must be the loader, as the next assert checks.
		Intent started = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(Menu_LoadGameProgress.class.getName(), started.getComponent().getClassName());
		// The menu is paused and stopped as Android does when the loader covers it, so that
		// menu.restart() further down is a valid lifecycle step.
		menu.pause().stop();
		ActivityController<Menu_LoadGameProgress> loader = Robolectric.buildActivity(Menu_LoadGameProgress.class, started).setup();
		// Right after setup, the loader's progress dialog is the latest dialog. The cast fails if
		// another kind of dialog is showing instead.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The 30-second cap makes a stuck loader fail the "the loader ended" assert instead of
		// hanging the test.
		long until = System.currentTimeMillis() + 30000;
		while (!loader.get().isFinishing() && System.currentTimeMillis() < until)
		{
			// String.valueOf turns a null message into "null", so the equals check below never
			// meets a null.
			String message = String.valueOf(shadowOf(dialog).getMessage());
			// A message is recorded only when it differs from the last one. For example, samples
			// of "Starting up...", "Starting up..." and then "Done." record two entries.
			if (_messages.isEmpty() || !_messages.get(_messages.size() - 1).equals(message))
				_messages.add(message);
			// Idling runs the work the loader posted to the main thread, such as message updates
			// and its finish, and the sleep leaves its background work time between samples.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("the loader ended", loader.get().isFinishing());
		assertFalse(dialog.isShowing());
		loader.pause().stop().destroy();
		// The idle runs what the resumed menu posts, which is how the welcome dialog comes to be
		// showing when the first test looks for it.
		menu.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.get().isFinishing());
		return menu.get();
	}

	@Test
	public void theLauncherLoadsTheSavedProgressAndTheMainMenuWelcomes() throws Exception
	{
		saved(700).getEpisode1().getMap(1).medalStatus = 2;
		Menu_EpisodeSelect menu = launch();
		assertEquals("Starting up...", _messages.get(0));
		assertEquals("Done.", _messages.get(_messages.size() - 1));
		assertEquals(700, GameProgress.all.getPlayerAvailableBalance());
		// The level and episode data came with it.
		assertEquals("Pop-Up Range", GameProgress.all.getEpisode1().getMap(1).title);
		assertEquals("Basic Training", GameProgress.all.getEpisode1().name);
		assertTrue(menu.findViewById(R.id.EpisodesButton).hasOnClickListeners());
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());
		assertEquals("Welcome, Agent!", shadowOf(welcome).getTitle());
	}

	@Test
	public void theLoaderRestoresTheBackupOnlyWhenNothingIsSavedAndAutoBackupIsOn() throws Exception
	{
		saved(1500);
		// Clearing the "gameprogress" preferences loses the save while its backup remains, so the
		// loader restores a balance of 1500 from the backup.
		_context.getSharedPreferences("gameprogress", 0).edit().clear().commit();
		launch();
		assertTrue(_messages.contains("Your progress was restored from the backup."));
		assertEquals(1500, GameProgress.all.getPlayerAvailableBalance());
		// A fresh GameProgress finds progress in the preferences again, so the restored progress
		// was also written back.
		assertTrue(new GameProgress().hasGameProgress(_context));

		// With auto backup off, the same lost save is not restored: a new game starts.
		_context.getSharedPreferences("gameprogress", 0).edit().clear().commit();
		// Auto backup is turned off through the "auto.backup" key in the "options" preferences,
		// which the loader reads on the next launch.
		_context.getSharedPreferences("options", 0).edit().putBoolean("auto.backup", false).commit();
		// Resetting the statics and clearing the messages make the second launch look like a new
		// process.
		reset();
		_messages.clear();
		launch();
		assertFalse(_messages.contains("Your progress was restored from the backup."));
		assertEquals(0, GameProgress.all.getPlayerAvailableBalance());
	}

	@Test
	public void theLoaderUpgradesAnOlderSave() throws Exception
	{
		// This is a bare version-2 save holding only a balance. The loader upgrades it, keeps the
		// 300, and stores the current PROGRESS_VERSION.
		_context.getSharedPreferences("gameprogress", 0).edit()
			.putInt("progress.version", 2)
			.putInt("player.balance", 300)
			.commit();
		launch();
		assertTrue(_messages.contains("Successfully upgraded your game progress from v2 to v4."));
		assertEquals(300, GameProgress.all.getPlayerAvailableBalance());
		assertEquals(GameProgress.PROGRESS_VERSION, _context.getSharedPreferences("gameprogress", 0).getInt("progress.version", 0));
	}

	@Test
	public void leavingDuringTheLoadClosesTheAppAndTheNextLaunchLoadsAgain() throws Exception
	{
		ActivityController<Menu_EpisodeSelect> menu = Robolectric.buildActivity(Menu_EpisodeSelect.class, _launch).setup();
		Intent started = shadowOf(menu.get()).getNextStartedActivity();
		menu.pause().stop();
		ActivityController<Menu_LoadGameProgress> loader = Robolectric.buildActivity(Menu_LoadGameProgress.class, started).setup();
		// The wait lasts only until the loader has set GameProgress.all, so the stop below lands
		// mid-load. The later assertNull shows the cancel cleared it again.
		long until = System.currentTimeMillis() + 10000;
		while (GameProgress.all == null && System.currentTimeMillis() < until)
			Thread.sleep(5);
		// Home is pressed while it loads.
		loader.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		// When it is restarted after the cancelled load, the menu finishes itself instead of
		// showing.
		menu.restart();
		assertTrue(menu.get().isFinishing());
		assertNull(GameProgress.all);

		// The next launch restarts the main menu, which starts the loader again.
		Menu_EpisodeSelect relaunched = Robolectric.buildActivity(Menu_EpisodeSelect.class, _launch).setup().get();
		// The relaunched menu also finishes at once, but first starts a new Menu_EpisodeSelect,
		// which in turn starts the loader.
		assertTrue(relaunched.isFinishing());
		Intent restart = shadowOf(relaunched).getNextStartedActivity();
		assertEquals(Menu_EpisodeSelect.class.getName(), restart.getComponent().getClassName());
		Menu_EpisodeSelect fresh = Robolectric.buildActivity(Menu_EpisodeSelect.class, restart).setup().get();
		assertEquals(Menu_LoadGameProgress.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
	}
}
