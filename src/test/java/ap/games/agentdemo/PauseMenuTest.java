/*
 * Tests the pause menu of a running level and the error report dialog, each through a GamePlay
 * activity that GameHost builds and runs. The tests open the menu with the menu key and pick an
 * item. They wait through dialog() for the dialog that follows, then press its buttons through
 * click() and check the paused state, the saved options, or the next activity started. Progress is
 * loaded before each test and the game host is ended after it.
 */
package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.SeekBar;

import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.GameLevelSprite;
import ap.games.agent.GameProgress;
import ap.games.agent.Player;
import ap.games.engine.GameOptions;
import ap.games.engine.video.Renderer;

/**
 * The pause menu (its options dialog, restart and back to the menu) and the error report
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.BitmapSurfaceView.class)
public class PauseMenuTest
{
	/**
	 * Each test starts from freshly loaded progress, so balance, options and episode state from
	 * other tests do not carry over.
	 */
	@Before
	public void setUp() throws Exception
	{
		GameHost.loadProgress();
	}

	@After
	public void tearDown()
	{
		// Ends the game host so a game left running by a test does not go on into the next.
		GameHost.end();
	}

	/** The dialog on top, once it shows with the given title. */
	private static AlertDialog dialog(ActivityController<GamePlay> game, String title) throws Exception
	{
		// Waits while the game runs, because the dialog is shown from game code and may not exist
		// yet. It matches on title and showing, so an older dialog left as the latest does not
		// count.
		GameHost.waitFor(game, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// The click's handlers may post to the main looper; idling runs them before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theMenuKeyPausesAndTheOptionsDialogSavesEachChange() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 1, 1);
		AgentGameContext context = game.get().getGameContext();
		Menu menu = GameHost.menuKey(game);
		// paused() is checked at once, but the game state is waited for, since the running game
		// reaches it later.
		assertTrue(context.paused());
		GameHost.waitFor(game, () -> context.gameState == AgentGameContext.GAME_STATE_PAUSED);
		assertEquals("Options", menu.findItem(GamePlay.MENU_OPTIONS).getTitle().toString());
		assertEquals("Restart", menu.findItem(GamePlay.MENU_RESTART).getTitle().toString());
		assertEquals("Back to Menu", menu.findItem(GamePlay.MENU_EXIT).getTitle().toString());

		// The options dialog keeps the game paused; each change is saved at once.
		GameHost.pick(game, GamePlay.MENU_OPTIONS);
		AlertDialog options = dialog(game, "Options");
		assertTrue(context.paused());
		boolean vibration = GameOptions.options.enableVibration;
		((CheckBox) options.findViewById(R.id.OptionVibration)).setChecked(!vibration);
		((SeekBar) options.findViewById(R.id.OptionGraphicsQuality)).setProgress(40);
		// A second GameOptions loaded from storage shows the changes were written, not just held
		// in memory.
		GameOptions saved = new GameOptions();
		saved.load(RuntimeEnvironment.getApplication());
		assertEquals(!vibration, saved.enableVibration);
		assertEquals(40, saved.graphicsQuality);

		// Done applies the new quality and leaves the game paused under its menu; Back resumes.
		click(options, DialogInterface.BUTTON_POSITIVE);
		// Graphics quality 40 is applied as a pixel multiplier of 0.55 only when Done is pressed.
		assertEquals(0.55f, Renderer.pixelMultiplier, 0.001f);
		assertTrue(context.paused());
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(context.paused());
		assertFalse(game.get().isFinishing());

		// The level plays on with its pictures loaded again.
		Player player = context.getPlayer(0);
		GameHost.waitFor(game, () -> !GameHost.targets(game).isEmpty());
		GameLevelSprite target = GameHost.targets(game).get(0);
		// Taps the first target at its centre: the offset position plus half its calculated width
		// and height. A score above 0 shows the hit landed after the resume.
		GameHost.tap(game, target.position.calcOffsetPosX() + target.dimensions.getCalcWidth() / 2,
				target.position.calcOffsetPosY() + target.dimensions.getCalcHeight() / 2);
		GameHost.waitFor(game, () -> player.score > 0);
	}

	@Test
	public void restartAsksFirstThenStartsTheLevelAgain() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 1, 1);
		AgentGameContext context = game.get().getGameContext();
		GameHost.menuKey(game);
		GameHost.pick(game, GamePlay.MENU_RESTART);
		AlertDialog ask = dialog(game, "Restart Level");
		assertEquals(game.get().getString(R.string.GAMEPLAY_MENU_LOSE_CURRENT_PROGRESS), shadowOf(ask).getMessage().toString());

		// No leaves the game paused, with its menu.
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ask.isShowing());
		assertTrue(context.paused());
		assertFalse(game.get().isFinishing());

		GameHost.pick(game, GamePlay.MENU_RESTART);
		click(dialog(game, "Restart Level"), DialogInterface.BUTTON_POSITIVE);
		// Restart starts a new GamePlay with one player and finishes the current one.
		Intent again = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(GamePlay.class.getName(), again.getComponent().getClassName());
		assertEquals(1, again.getIntExtra("num-players", 0));
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void backToMenuAsksFirstThenLeavesWithNoResult() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 1, 1);
		GameHost.menuKey(game);
		GameHost.pick(game, GamePlay.MENU_EXIT);
		click(dialog(game, "Back to Menu"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.get().isFinishing());
		// Drives the activity through to destroy and idles, so any activity started during
		// shutdown would appear; none is expected.
		game.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(game.get()).getNextStartedActivity());
	}

	@Test
	public void anErrorInPlayShowsTheReportDialogThatMailsTheReport() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 1, 1);
		// The surface goes while the game draws.
		GameHost.surfaceLost = true;
		AlertDialog oops = dialog(game, "Something Went Wrong");

		click(oops, DialogInterface.BUTTON_POSITIVE);
		GameHost.waitFor(game, () -> game.get().isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals("error-reports@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Error Report: " + AgentConstants.marketName, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String report = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report.contains("[begin_error_report]"));
		// The report names the episode and map being played, as e:1,m:1 here and e:2,m:4 in the
		// load test below.
		assertTrue(report.contains("e:1,m:1"));
		assertTrue(report.contains("NullPointerException"));
		assertTrue(report.contains("[begin_logcat_output]"));
	}

	@Test
	public void aLevelThatFailsToLoadShowsTheReportDialogThatCanBeDeclinedOrSent() throws Exception
	{
		// The full game's maps have no level data in the demo.
		GameProgress.currentEpisode = GameProgress.all.getEpisode(2);
		GameProgress.currentMap = GameProgress.currentEpisode.getMap(4);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePlay.class).putExtra("num-players", 1);
		ActivityController<GamePlay> game = Robolectric.buildActivity(GamePlay.class, intent).setup();
		// The level fails while loading, so the dialog is already up after idling and no wait is
		// needed.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Something Went Wrong", shadowOf(oops).getTitle().toString());
		click(oops, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(game.get().isFinishing());
		assertNull(shadowOf(game.get()).getNextStartedActivity());

		// The report is mailed though the game never started.
		ActivityController<GamePlay> again = Robolectric.buildActivity(GamePlay.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// peek leaves the started intent queued, so the get on the next line can still read it.
		GameHost.waitFor(again, () -> shadowOf(again.get()).peekNextStartedActivity() != null);
		Intent mail = shadowOf(again.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("e:2,m:4"));
	}
}
