package ap.games.agent.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import ap.games.agent.AgentGameContext;
import ap.games.agent.GameLevel;
import ap.games.agent.Player;
import ap.games.agent.SoftwareRenderer;
import ap.games.agentdemo.EngineConfiguration;
import ap.games.agentdemo.GamePlay;
import ap.games.engine.GameContext;
import ap.games.engine.GameOptions;
import ap.games.engine.Input;
import ap.games.engine.input.ButtonPad;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;
import ap.games.engine.video.RendererOptions;

/**
 * The HUD's parts that lean on the engine helpers: a joypad button keeps the touch that pressed
 * it (ButtonPad through HUDJoyPad), and the game clock's digits (Util's digit helpers through
 * HUDGameTime); and the HUD's own timing: the fade as a level's time runs out, and the queued
 * screen messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class JoyPadAndGameTimeTest
{
	/** The game's renderer, with its drawing hooks recording the texts instead of drawing. */
	static class TextRecorder extends SoftwareRenderer
	{
		final List<String> texts = new ArrayList<String>();

		TextRecorder() throws RendererException { super(null); }

		@Override public void setViewGameContext(GameContext gameContext) {}
		@Override protected void mDrawText(CharSequence text, float x, float y) { texts.add(text.toString()); }
		@Override protected void mDrawText(String text, float x, float y) { texts.add(text); }
		@Override protected void mDrawBitmap(int id, Rect src, RectF dst, RendererOptions options) {}
	}

	/** A running game whose clock the test moves on a tick at a time. */
	static class TickedGame extends AgentGameContext
	{
		TickedGame(Renderer renderer) throws Exception
		{
			super(Robolectric.buildActivity(GamePlay.class).create().get(), renderer, null);
			gameState = GAME_STATE_RUNNING;
		}

		void tick(long millis)
		{
			millisBetweenTicks = millis;
			addUptime(millis);
		}
	}

	private TextRecorder _renderer;

	/** Sets the engine up for this screen as the app does, then makes the renderer. */
	@Before
	public void setUp() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		EngineConfiguration.maybeConfigConstants(context, context.getResources());
		GameOptions.options = new GameOptions();
		_renderer = new TextRecorder();
	}

	@After
	public void tearDown()
	{
		Input.buttonpad2.enabled = false;
		Input.buttonpad2.clearAllButtons();
		Renderer.globalAlpha = 1f;
	}

	@Test
	public void aPressedButtonKeepsTheTouchThatPressedIt() throws Exception
	{
		ButtonPad pad = Input.buttonpad2;
		pad.enabled = true;
		pad.setButton1(1, 0);
		pad.setButton2(2, 1);
		HUDJoyPad hud = new HUDJoyPad();
		// The buttons are hit where they were last drawn: the right pad's corner button, and the
		// disabled one above it.
		hud.draw(_renderer, null, null);
		float x = Renderer.screensizeX - 48, y1 = Renderer.screensizeY - 96, y2 = Renderer.screensizeY - 168;
		assertTrue(hud.checkIfHudPressed(x, y1));

		TouchEvent first = new TouchEvent();
		TouchEvent second = new TouchEvent();
		hud.onTouch(first, null, null, x, y1);
		assertSame(first, pad.button1.touchEvent);
		// A second finger on the held button can't take it over, and its release leaves it held.
		hud.onTouch(second, null, null, x, y1);
		assertSame(first, pad.button1.touchEvent);
		hud.onTouchEnd(second, null, null, x, y1);
		assertTrue(pad.button1.isPressed());
		hud.onTouchEnd(first, null, null, x, y1);
		assertFalse(pad.button1.isPressed());

		hud.onTouch(second, null, null, x, y2);
		assertFalse(pad.button2.isPressed());
	}

	@Test
	public void theClockShowsMinutesSecondsAndThousandths() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		GamePlay activity = Robolectric.buildActivity(GamePlay.class).create().get();
		AgentGameContext game = new AgentGameContext(activity, _renderer, null);
		game.gameState = GameContext.GAME_STATE_RUNNING;
		Player player = new Player();
		player.level = new GameLevel(context, context.getResources(), 1, 5);
		HUDGameTime clock = new HUDGameTime();

		// With a time limit, the time left; each part is padded to its width.
		player.level.maxLifespan = 16000;
		long[] left = { 65500, 9050, 5, 6000000 };
		String[] shown = { "01:05.500", "00:09.050", "00:00.005", "100:00.000" };
		for (int i = 0; i < left.length; i++)
		{
			player.level.timeRemaining = left[i];
			clock.draw(_renderer, game, player);
			assertEquals(shown[i], _renderer.texts.get(_renderer.texts.size() - 1));
		}
		// Once the time is up, and on levels without a limit, the time played.
		player.level.timeRemaining = 0;
		clock.draw(_renderer, game, player);
		assertEquals("00:00.000", _renderer.texts.get(_renderer.texts.size() - 1));
	}

	@Test
	public void theScreenFadesAsATimedLevelRunsOutOnly() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		TickedGame game = new TickedGame(_renderer);
		GameLevel level = new GameLevel(context, context.getResources(), 1, 5);
		game.levels.add(level);
		HUDGrimReaper reaper = new HUDGrimReaper();

		level.maxLifespan = 16000;
		level.timeRemaining = 4000;
		reaper.draw(_renderer, game, null);
		assertEquals(0.25f, Renderer.globalAlpha, 0);
		level.timeRemaining = -500;
		reaper.draw(_renderer, game, null);
		assertEquals(0f, Renderer.globalAlpha, 0);
		// A level without a time limit is not faded.
		Renderer.globalAlpha = 1f;
		level.maxLifespan = 0;
		level.timeRemaining = 0;
		reaper.draw(_renderer, game, null);
		assertEquals(1f, Renderer.globalAlpha, 0);
	}

	@Test
	public void eachMessageShowsToItsPlayerForItsWholeAnimationWithTheSoundOff() throws Exception
	{
		GameOptions.options.soundVolume = 0;
		TickedGame game = new TickedGame(_renderer);
		Player me = new Player(), other = new Player();
		HUDScreenMessages hud = new HUDScreenMessages();
		HUDScreenMessage theirs = new HUDScreenMessage("THEIRS"), first = new HUDScreenMessage("FIRST"), second = new HUDScreenMessage("SECOND");
		theirs.player = other;
		first.player = me;
		second.player = me;
		hud.add(theirs);
		hud.add(first);
		// The other player's message waits for them. Each of this player's messages slides in,
		// shakes and slides out over 2555 ms; the second is queued while the first shows, and at
		// the end it is still showing.
		for (int t = 0; t < 4000; t += 100)
		{
			if (t == 1000)
				hud.add(second);
			hud.draw(_renderer, game, me);
			game.tick(100);
		}
		assertEquals(Arrays.asList(theirs, second), hud.messages);
	}
}
