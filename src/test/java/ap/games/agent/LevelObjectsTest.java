package ap.games.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ap.games.agentdemo.GameHost;
import ap.games.agentdemo.GamePlay;
import ap.games.engine.GameContext;

/**
 * The level's objects, driven tick by tick while the game loop waits: copies and clones, the
 * pools and caches that hand them out, hits on a sprite's children, generators, text effects and
 * particle emitters. The final exam level (episode 1, map 9) has a prefab pool and pooled targets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.BitmapSurfaceView.class)
public class LevelObjectsTest
{
	private AgentGameContext _context;
	private GameLevel _level;
	private GameLevelChunkPanel _backwall;

	@Before
	public void setUp() throws Exception
	{
		GameHost.loadProgress();
		ActivityController<GamePlay> game = GameHost.play(1, 9, 1);
		_context = game.get().getGameContext();
		_level = _context.getGameLevel(0);
		_backwall = (GameLevelChunkPanel) _level.objectIndex.findById("backwall");
		_context.pause();
		GameHost.waitFor(game, () -> _context.gameState == GameContext.GAME_STATE_PAUSED);
	}

	@After
	public void tearDown()
	{
		_context.unPause();
		GameHost.end();
	}

	@Test
	public void copiesKeepTheStateOfWhatTheyCopy() throws Exception
	{
		// Depth takes the depth offset, not the horizontal one.
		float z = _backwall.position.calcOffsetPosZ();
		_backwall.position.offsetX = 30;
		_backwall.position.offsetZ = 5;
		assertEquals(z + 5, _backwall.position.calcOffsetPosZ(), 0);
		_backwall.position.offsetX = 0;
		_backwall.position.offsetZ = 0;

		GameLevelChunkPanel counter = (GameLevelChunkPanel) _level.objectIndex.findById("counter");
		GameLevelChunkPanel panel = (GameLevelChunkPanel) counter.cloneObject();
		assertTrue(panel.isCounter);
		assertEquals(GameLevelChunkPanel.MATERIAL_TYPE_WOOD, panel.materialType);

		GameLevelParticleEmitter emitter = new GameLevelParticleEmitter(_level.resources, _level);
		emitter.size = 6;
		assertEquals(6, ((GameLevelParticleEmitter) emitter.cloneObject()).size);

		// A pooled sprite among the children is copied with its place.
		GameLevelSprite target = _level.spriteFactory.get("shooting_target");
		target.position.set(70, 20, 0);
		panel.children.add(target);
		GameLevelChunkPanel copy = (GameLevelChunkPanel) panel.cloneObject(true);
		GameLevelSprite copied = (GameLevelSprite) copy.children.get(0);
		assertEquals(70, copied.position.X, 0);
		assertEquals(20, copied.position.Y, 0);
		copied.initDestruct();
		target.initDestruct();
	}

	@Test
	public void poolsHandOutOnlyWhatIsFree() throws Exception
	{
		// The barricade's pool has one prefab; once it is out, there is none to give.
		GameLevelPrefabPoolCache.LevelPrefabPool pool = _level.prefabPoolCache.getPool("barricade");
		GameLevelPrefab barricade = pool.unlockPrefab();
		try
		{
			pool.unlockPrefab();
			fail("the pool handed out a prefab in use");
		}
		catch (GameLevelPrefabPoolCache.LevelPrefabPoolException e)
		{
		}
		// Destroyed, it goes back, and comes out again as a live one.
		barricade.initDestruct();
		assertTrue(barricade.isDestructed);
		assertSame(barricade, pool.unlockPrefab());
		assertFalse(barricade.isDestructed);
		barricade.initDestruct();

		// The text effects are handed out each once, then none.
		GameLevelTextEffectCache cache = new GameLevelTextEffectCache(_level);
		cache.loadCache();
		Set<GameLevelTextEffect> given = new HashSet<GameLevelTextEffect>();
		for (GameLevelTextEffect effect = cache.get(); effect != null; effect = cache.get())
			assertTrue(given.add(effect));
	}

	@Test
	public void hitsGeneratorsTextAndParticles() throws Exception
	{
		// A shot on a solid child sprite is a hit on its parent too.
		GameLevelSprite parent = _level.spriteFactory.get("human_target");
		GameLevelSprite child = _level.spriteFactory.get("human_target");
		parent.children.add(child);
		parent.stateManager.setCurrentState(StateInformation.STATE_IDLE);
		child.stateManager.setCurrentState(StateInformation.STATE_IDLE);
		assertEquals(GameLevelSprite.IMPACT_DAMAGE, parent.maybeReceiveImpact(null, 24, 90, 24, 90, 1f, _level.getPlayer(0)));
		assertTrue(child.health < 100);
		assertEquals(100, parent.health, 0);

		// With every text effect of the level out, a shot innocent still counts.
		while (_level.textEffectCache.get() != null);
		GameLevelSprite hostage = _level.spriteFactory.get("hostage_target");
		hostage.stateManager.setCurrentState(StateInformation.STATE_IDLE);
		hostage.maybeReceiveImpact(null, 24, 90, 24, 90, 1f, _level.getPlayer(0));
		assertEquals(1, _level.getPlayer(0).innocentsShot);

		// A wave generator makes its sprite.
		GameLevelSpriteGenerator generator = new GameLevelSpriteGenerator(_level.resources, _level);
		generator.spriteName = "human_target";
		generator.patternType = GameLevelSpriteGenerator.PATTERN_WAVE;
		generator.dimensions.set(400, 120, 0);
		_backwall.children.add(generator);
		_context.components.registerComponent(generator);
		generator.processNextInstruction(16);
		assertEquals(1, generator.children.size());

		// A text effect with no lifespan, the default, stays opaque.
		GameLevelTextEffectCache cache = new GameLevelTextEffectCache(_level);
		cache.loadCache();
		GameLevelTextEffect text = cache.get();
		text.text = "HIT";
		text.uptime = 500;
		text.processNextInstruction(16);
		Field transparency = GameLevelTextEffect.class.getDeclaredField("_transparency");
		transparency.setAccessible(true);
		assertEquals(1f, transparency.getFloat(text), 0);

		// Particles with no gravity stay where their speed takes them.
		GameLevelParticleEmitter emitter = new GameLevelParticleEmitter(_level.resources, _level);
		emitter.controlMode = GameLevelParticleEmitter.EMITTER_CONTROL_MANUAL;
		emitter.particleLifetimeMin = emitter.particleLifetimeMax = 100;
		emitter.burstAmount = 2;
		_backwall.children.add(emitter);
		_context.components.registerComponent(emitter);
		emitter.processNextInstruction(16);
		emitter.processNextInstruction(16);
		assertEquals(0, emitter._particles.get(0).position[1], 0);

		// Sprite particles leave the panel when their lifetime ends, or with their emitter.
		emitter.spriteName = "bullethole";
		emitter.burstAmount = 2;
		emitter.processNextInstruction(16);
		GameLevelSprite expiring = emitter._particles.get(2).sprite;
		assertTrue(_backwall.children.contains(expiring));
		emitter.processNextInstruction(200);
		assertFalse(_backwall.children.contains(expiring));
		emitter.burstAmount = 1;
		emitter.processNextInstruction(16);
		GameLevelSprite alive = emitter._particles.get(0).sprite;
		assertNotNull(alive);
		emitter.initDestruct();
		assertFalse(_backwall.children.contains(alive));
	}
}
