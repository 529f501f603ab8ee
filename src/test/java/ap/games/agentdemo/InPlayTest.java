package ap.games.agentdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ap.games.agent.AgentConstants;
import ap.games.agent.AgentEngineObject;
import ap.games.agent.GameLevel;
import ap.games.agent.GameLevelSprite;
import ap.games.agent.GameProgress;
import ap.games.agent.InventoryItem;
import ap.games.agent.Player;
import ap.games.agent.PlayerWeapon;
import ap.games.engine.EngineObject;
import ap.games.engine.GameOptions;
import ap.games.engine.Input;
import ap.games.engine.video.Renderer;

/**
 * In play: taking cover behind the counter, reloading, aiming through the sniper scope by drag
 * or by the on-screen stick and firing from the joypad, power-ups and grenades, switching weapon
 * and dual guns. Each test stops once its level has shown the job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.BitmapSurfaceView.class)
public class InPlayTest
{
	@Before
	public void setUp() throws Exception
	{
		GameHost.loadProgress();
	}

	@After
	public void tearDown()
	{
		GameHost.end();
		// What the games left in the engine's statics: who holds the counter and the scope, the
		// controls shown while aiming, the zoom.
		Input.CounterHeldByPointerId = -1;
		Input.ScopeMovingByPointerId = -1;
		Input.buttonpad1.enabled = false;
		Input.buttonpad2.enabled = false;
		Input.joystick1.enabled = true;
		Input.joystick2.enabled = true;
		AgentConstants.currentZoomFactor = 1f;
		AgentConstants.aimFiring = false;
		AgentConstants.canChangeWeapon = false;
	}

	/** The sprites of the level with the given name, in the given state (or any state for -1). */
	private static List<GameLevelSprite> sprites(ActivityController<GamePlay> game, String name, int state)
	{
		List<GameLevelSprite> found = new ArrayList<GameLevelSprite>();
		try
		{
			collect(game.get().getGameContext().getGameLevel(0), name, state, found);
		}
		catch (RuntimeException e)
		{
			// The game thread changed the tree while it was read; the next look sees it anew.
		}
		return found;
	}

	private static void collect(EngineObject object, String name, int state, List<GameLevelSprite> found)
	{
		if (object instanceof GameLevelSprite && name.equals(((GameLevelSprite) object).spriteName)
				&& (state == -1 || ((GameLevelSprite) object).stateManager.getCurrentState() == state))
			found.add((GameLevelSprite) object);
		if (object.children != null)
			for (int i = 0; i < object.children.size(); i++)
				collect(object.children.get(i), name, state, found);
	}

	/** Touches the middle of a sprite. */
	private static void shoot(ActivityController<GamePlay> game, GameLevelSprite sprite) throws Exception
	{
		GameHost.tap(game, sprite.position.calcOffsetPosX() + sprite.dimensions.getCalcWidth() / 2,
				sprite.position.calcOffsetPosY() + sprite.dimensions.getCalcHeight() / 2);
	}

	@Test
	public void holdingTheCounterKeepsThePlayerInCover() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(2, 3, 1);
		Player player = game.get().getGameContext().getPlayer(0);
		AgentEngineObject counter = (AgentEngineObject) player.level.objectIndex.findById("counter");
		float top = counter.position.calcOffsetPosY();
		// Two targets hold the timeline; then the gatling gun comes and fires a burst every 3 s.
		GameHost.waitFor(game, () -> GameHost.targets(game).size() == 2);
		for (GameLevelSprite target : GameHost.targets(game))
			shoot(game, target);
		GameHost.waitFor(game, () -> !sprites(game, "gatling_gun", -1).isEmpty());

		// The counter runs along the bottom of the screen; holding it ducks behind it, so it
		// shows higher up, and no burst hits.
		GameHost.Finger finger = GameHost.down(game, Renderer.screensizeX / 2, Renderer.screensizeY - 20);
		assertTrue(player.blocking);
		assertTrue(counter.position.calcOffsetPosY() < top);
		Thread.sleep(4000);
		assertEquals(100, player.health);

		GameHost.up(game, finger);
		assertFalse(player.blocking);
		assertEquals(top, counter.position.calcOffsetPosY(), 0);
		GameHost.waitFor(game, () -> player.health < 100);
	}

	@Test
	public void anEmptyClipFiresNothingUntilTheReloadBoxFillsIt() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 6, 1);
		Player player = game.get().getGameContext().getPlayer(0);
		PlayerWeapon weapon = player.weapon;
		assertEquals(PlayerWeapon.WEAPON_SMG, weapon.getWeaponType());
		assertEquals(18, weapon.bulletsInClip1());

		// Each pull of the SMG takes three rounds, so six pulls empty the clip.
		for (int pulls = 0; weapon.bulletsInClip1() > 0 && pulls < 12; pulls++)
		{
			GameHost.tap(game, Renderer.screensizeX / 2, 60);
			Thread.sleep(150);
		}
		assertEquals(0, weapon.bulletsInClip1());
		int fired = weapon.getRoundsFired();
		GameHost.tap(game, Renderer.screensizeX / 2, 60);
		Thread.sleep(300);
		assertEquals(fired, weapon.getRoundsFired());

		// The reload box sits left of the health bar; holding it reloads behind the counter.
		GameHost.Finger finger = GameHost.down(game, Renderer.screensizeX - 260, Renderer.screensizeY - 30);
		assertTrue(weapon.isReloading());
		assertTrue(player.blocking);
		GameHost.waitFor(game, () -> !weapon.isReloading());
		assertEquals(18, weapon.bulletsInClip1());
		GameHost.up(game, finger);
		assertFalse(player.blocking);
		GameHost.tap(game, Renderer.screensizeX / 2, 60);
		GameHost.waitFor(game, () -> weapon.getRoundsFired() == fired + 1);
	}

	@Test
	public void theSniperScopeMovesByDragAndFiresFromThePad() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(2, 2, 1);
		Player player = game.get().getGameContext().getPlayer(0);
		PlayerWeapon weapon = player.weapon;
		GameLevel level = player.level;
		// The level starts looking through the scope.
		assertTrue(weapon.isAiming());
		assertEquals(2f, AgentConstants.currentZoomFactor, 0);

		// A drag moves the view, within the level's aim bounds, and fires nothing. Each step
		// moves it at least half the step at this zoom, so this drag reaches the bound.
		float start = level.levelOffsetX;
		GameHost.Finger finger = GameHost.down(game, 520, 150);
		for (float x = 470; x >= 0; x -= 50)
			GameHost.move(game, finger, x, 150);
		GameHost.up(game, finger);
		assertTrue(level.levelOffsetX < start);
		assertEquals(AgentConstants.aimMinX, level.levelOffsetX, 0);
		assertEquals(0, weapon.getRoundsFired());

		// The pad on the right fires with its first button and leaves the scope with its second.
		float padX = Renderer.screensizeX - 48;
		GameHost.tap(game, padX, Renderer.screensizeY - 96);
		GameHost.waitFor(game, () -> weapon.getRoundsFired() == 1);
		GameHost.tap(game, padX, Renderer.screensizeY - 168);
		GameHost.waitFor(game, () -> !weapon.isAiming());
		assertEquals(1f, AgentConstants.currentZoomFactor, 0);
		assertEquals(0, level.levelOffsetX, 0);

		// A touch looks through the scope again, there.
		GameHost.tap(game, 100, 100);
		assertTrue(weapon.isAiming());
		assertEquals(-100 + Renderer.screensizeX / 4, level.levelOffsetX, 0.01);

		// With the clock stopped each tick takes 0 ms; a sideways drag still leaves the height.
		game.get().getGameContext().timeFactor = 0;
		float y = level.levelOffsetY;
		finger = GameHost.down(game, 300, 150);
		GameHost.move(game, finger, 250, 150);
		GameHost.up(game, finger);
		assertEquals(y, level.levelOffsetY, 0);
		game.get().getGameContext().timeFactor = 1;
	}

	@Test
	public void inJoystickModeTheStickMovesTheScopeAndDraggingDoesNot() throws Exception
	{
		GameOptions.options.preferJoystickInsteadofDragging = true;
		ActivityController<GamePlay> game = GameHost.play(2, 2, 1);
		Player player = game.get().getGameContext().getPlayer(0);
		GameLevel level = player.level;
		GameHost.waitFor(game, () -> Input.joystick1.enabled);

		float start = level.levelOffsetX;
		GameHost.Finger finger = GameHost.down(game, 400, 150);
		GameHost.move(game, finger, 300, 150);
		GameHost.move(game, finger, 200, 150);
		GameHost.up(game, finger);
		assertEquals(start, level.levelOffsetX, 0);

		// The stick sits bottom left; pushed right, it turns the view right while held.
		float stickX = 112, stickY = Renderer.screensizeY - 88;
		finger = GameHost.down(game, stickX, stickY);
		GameHost.move(game, finger, stickX + 64, stickY);
		GameHost.waitFor(game, () -> level.levelOffsetX < start - 20);
		GameHost.up(game, finger);
		GameHost.waitFor(game, () -> !Input.joystick1.buttonPressed);
		float stopped = level.levelOffsetX;
		Thread.sleep(200);
		assertEquals(stopped, level.levelOffsetX, 0);
	}

	@Test
	public void powerUpsGrenadesAndTheWeaponBar() throws Exception
	{
		ActivityController<GamePlay> game = GameHost.play(1, 8, 1);
		Player player = game.get().getGameContext().getPlayer(0);
		PlayerWeapon weapon = player.weapon;
		assertEquals(PlayerWeapon.WEAPON_PISTOL, weapon.getWeaponType());

		// The first two targets hold the timeline; then the grenade power-up shows, with two
		// sliding targets.
		GameHost.waitFor(game, () -> GameHost.targets(game).size() == 2);
		for (GameLevelSprite target : GameHost.targets(game))
			shoot(game, target);
		GameHost.waitFor(game, () -> !sprites(game, "powerup_grenade", -1).isEmpty());
		shoot(game, sprites(game, "powerup_grenade", -1).get(0));
		assertEquals(1, player.grenades);

		// The grenade button, bottom left, hits every target at once.
		// Each sliding target's 100 health goes to the score.
		GameHost.waitFor(game, () -> sprites(game, "sliding_target", -1).size() == 2);
		int score = player.score;
		GameHost.tap(game, 30, Renderer.screensizeY - 30);
		assertEquals(0, player.grenades);
		assertEquals(score + 200, player.score);

		// The triple-shot power-up, after the next four targets, hands over the SMG.
		GameHost.waitFor(game, () -> GameHost.targets(game).size() == 4);
		for (GameLevelSprite target : GameHost.targets(game))
			shoot(game, target);
		GameHost.waitFor(game, () -> !sprites(game, "powerup_3x", -1).isEmpty());
		shoot(game, sprites(game, "powerup_3x", -1).get(0));
		assertEquals(PlayerWeapon.WEAPON_SMG, weapon.getWeaponType());

		// Behind the counter the weapon bar shows; a second finger picks the first weapon.
		GameHost.Finger counter = GameHost.down(game, Renderer.screensizeX / 2, Renderer.screensizeY - 20);
		GameHost.waitFor(game, () -> AgentConstants.canChangeWeapon);
		GameHost.tap(game, Renderer.screensizeX / 2 - 70, Renderer.screensizeY - 150);
		assertEquals(PlayerWeapon.WEAPON_PISTOL, weapon.getWeaponType());
		assertEquals(0, GameProgress.all.getEquipment().selectedWeapon);
		GameHost.up(game, counter);
		assertFalse(player.blocking);
	}

	@Test
	public void twoPistolsFireOneFromEachFinger() throws Exception
	{
		InventoryItem pistol = InventoryItem.getInventoryById(89090);
		pistol.qty = 2;
		GameProgress.all.getInventory().addItem(pistol);
		ActivityController<GamePlay> game = GameHost.play(1, 1, 1);
		PlayerWeapon weapon = game.get().getGameContext().getPlayer(0).weapon;
		assertTrue(weapon.hasDualWeapon);

		GameHost.Finger first = GameHost.down(game, 100, 60);
		GameHost.Finger second = GameHost.down(game, 300, 60);
		GameHost.up(game, second);
		GameHost.up(game, first);
		assertEquals(1, weapon.getRoundsFired());
		assertEquals(1, weapon.getRoundsFired2());
	}
}
