/*
 * Tracks one player's state in a level (health, score, accuracy counters, hit streaks, grenades
 * and current weapon) and turns touch drags into scope movement by shifting the level's offsets.
 * handleUpdate reads the level's default weapon on its first call, so `level` and `weapon` must be
 * set before the component is updated. registerShot updates counters and queues HUD streak
 * messages, and registerDamage spawns a damage sprite, vibrates and lowers health unless
 * `blocking` is true. doCounterDrag sets `blocking` and releaseCounterDrag clears it. throwGrenade
 * adds a flash sprite and recursively damages the qualifying sprites in the level tree.
 */
package ap.games.agent;

import ap.common.Util;
import ap.games.agent.hud.HUDScreenMessage;
import ap.games.engine.EngineObject;
import ap.games.engine.ExternalServices;
import ap.games.engine.GameContextException;
import ap.games.engine.GameOptions;
import ap.games.engine.Message;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.video.Renderer;

public class Player
	extends AgentEngineComponent
{

	private static final String COUNTER_ID = "counter";
	public static final String DAMAGE_SPRITE_ACIDSPIT = "acid_spit";
	public static final String DAMAGE_SPRITE_BULLET = "glass_bullethole";
	private static final String MULTIPLIER_1 = "25x Streak!";
	private static final String MULTIPLIER_10 = "600x Streak!";
	private static final String MULTIPLIER_2 = "50x Streak!";

	private static final String MULTIPLIER_3 = "75x Streak!";
	private static final String MULTIPLIER_4 = "100x Streak!";
	private static final String MULTIPLIER_5 = "150x Streak!";
	private static final String MULTIPLIER_6 = "200x Streak!";
	private static final String MULTIPLIER_7 = "300x Streak!";
	private static final String MULTIPLIER_8 = "400x Streak!";
	private static final String MULTIPLIER_9 = "500x Streak!";
	public static final int PLAYER_DISABLE_REASON_FINISHED = 1;
	public static final int PLAYER_DISABLE_REASON_FORCED = 4;
	public static final int PLAYER_DISABLE_REASON_INNOCENTS = 5;
	public static final int PLAYER_DISABLE_REASON_KILLED = 2;
	public static final int PLAYER_DISABLE_REASON_MUMMYCURSE = -1;
	public static final int PLAYER_DISABLE_REASON_TIMERANOUT = 3;
	public static final int PLAYER_NOT_DISABLED = 0;
	/**
	 * Set by stopUpdating and reported by isStopped.
	 */
	private boolean _stopUpdating = false;
	/**
	 * Guards the one-time weapon setup in handleUpdate.
	 */
	private boolean _isConfigured = false;
	protected int _playerNum = 0;
	/**
	 * While true, registerDamage has no effect. doCounterDrag sets it when it finds a target, and
	 * releaseCounterDrag always clears it.
	 */
	public boolean blocking = false;
	public int disableReason = PLAYER_NOT_DISABLED;
	/**
	 * Consecutive hits, reset to 0 by any miss in registerShot. largestStreak keeps the highest
	 * value reached.
	 */
	public int currentStreak = 0;
	public int defaultWeapon = 0;
	public boolean disabled = false;
	public String failReason1 = null;
	public String failReason2 = null;
	public int grenades = 0;
	public int combatBoost = 0;
	/**
	 * Health power-ups cap it at 100, but registerDamage subtracts with no lower bound.
	 */
	public int health = 100;
	public int innocentsShot = 0;
	public int targetsMissed = 0;
	public int targetsTotal = 0;
	public long targetsTotalUptime = 0;
	public boolean introd = false;
	public int largestStreak = 0;
	public GameLevel level = null;
	public boolean mandatoryDeath = false;
	public String mandatoryDeathMessage = null;
	public boolean outrod = false;
	public int score = 0;
	public int shotsFired = 0;
	public int shotsHit = 0;
	public String staticMainText = null;
	public boolean isAiming = false;
	public String staticSubText = null;
	public PlayerWeapon weapon = null;

	/**
	 * A value of -1 in both coordinates means no drag is in progress. stopMovingScope restores it,
	 * and doScopeMove seeds both from the next touch.
	 */
	private float _prevTouchX = -1;
	private float _prevTouchY = -1;
	private float _distTraveledX = -1;
	private float _distTraveledY = -1;
	private float _distMultiplierX = -1;
	private float _distMultiplierY = -1;
	/**
	 * Uptime of the previous scope move, used to measure drag speed.
	 */
	private long _scopeLastMilli = 0;

	/**
	 * Throws if the sprite factory returns null for "grenade_flash", so no flash sprite is added
	 * in that case.
	 */
	private void createGrenadeFlash(GameLevel level)
		throws Exception
	{

		GameLevelSprite grenade = level.spriteFactory.get("grenade_flash");
		if (grenade == null) throw new Exception("Could not create Grenade-Flash.");
		grenade.position.Z = -3000;
		level.children.add(grenade);
	}

	/**
	 * Walks the children depth-first. Each GameLevelSprite that is not a power-up and has a
	 * positive origHealth or maxDamage gets the same damageSprite(1, 100, true) call. The walk
	 * then recurses into any child that has children of its own.
	 */
	private void damageAllEnemies(EngineObject object)
		throws Exception
	{
		// Damage Children
		int c = object.children.size();
		for (int i = 0; i < c; i++)
		{
			AgentEngineObject tmpObject = (AgentEngineObject) object.children.get(i);

			if ((tmpObject != null) && (tmpObject instanceof GameLevelSprite))
			{
				GameLevelSprite sprite = (GameLevelSprite) tmpObject;
				if (sprite.powerUp == GameLevelSprite.POWERUP_NONE)
				{
					// Both branches make the same call, so either positive value is enough to take
					// the damage.
					if (sprite.origHealth > 0) sprite.damageSprite(1, 100, true);
					else if (sprite.maxDamage > 0) sprite.damageSprite(1, 100, true);
				}
			}

			// Damage Children
			if (tmpObject.hasChildren()) damageAllEnemies(tmpObject);
		}
	}

	@Override
	public void dispose()
	{
		// The weapon is nulled after disposal, so a second dispose does not dispose it again.
		super.dispose();

		if (weapon != null)
		{
			weapon.dispose();
			weapon = null;
		}
	}

	/**
	 * Applies a raw offset vector with no zoom or speed scaling, then keeps both offsets within
	 * the aim limits.
	 */
	protected void doScopeMove(float vectorX, float vectorY)
	{
		level.levelOffsetX += vectorX;
		level.levelOffsetY += vectorY;

		level.levelOffsetX = Util.floatToMaxMin(level.levelOffsetX, AgentConstants.aimMaxX, AgentConstants.aimMinX);
		level.levelOffsetY = Util.floatToMaxMin(level.levelOffsetY, AgentConstants.aimMaxY, AgentConstants.aimMinY);
	}

	/**
	 * The first event of a drag only seeds the previous position, so its delta is 0 and it moves
	 * nothing. Each later event moves by the signed touch delta divided by the zoom factor, times
	 * a speed multiplier and the inversion sign.
	 */
	protected void doScopeMove(TouchEvent touchEvent)
	{
		if((_prevTouchX == -1) && (_prevTouchY == -1))
		{
			_prevTouchX = touchEvent.x;
			_prevTouchY = touchEvent.y;
			// Backdating by one tick makes the first elapsed time one tick rather than zero.
			_scopeLastMilli = uptime - getGameContext().millisBetweenTicks;
		}

		// Takes care of positive or negative axis inversion.
		float inversionX = (GameOptions.options.invertTouchToDragAxisX)? -1 : 1;
		float inversionY = (GameOptions.options.invertTouchToDragAxisY)? -1 : 1;

		// Unsigned distances feed only the speed multiplier. The signed delta decides the
		// direction below.
		_distTraveledX = Math.abs(touchEvent.x - _prevTouchX);
		_distTraveledY = Math.abs(touchEvent.y - _prevTouchY);

		// Speed-based acceleration, clamped to 1..4. With screensizeX 800 and 20 ms elapsed the
		// divisor is 0.4 * 20 = 8. A 16 px move gives 2, doubling the scroll, and a 4 px move
		// gives 0.5, raised to 1. Y scales by screensizeY/1000, not /2000. A tick under 1 ms
		// counts as 1 ms.
		_distMultiplierX = Math.min(4, Math.max(1, _distTraveledX / (((Renderer.screensizeX/2000.0f) * Math.max(1, uptime - _scopeLastMilli)))));
		_distMultiplierY = Math.min(4, Math.max(1, _distTraveledY / (((Renderer.screensizeY/1000.0f) * Math.max(1, uptime - _scopeLastMilli)))));

		// Do Scope Move.
		level.levelOffsetX += (touchEvent.x - _prevTouchX) / AgentConstants.currentZoomFactor * _distMultiplierX * inversionX;
		level.levelOffsetY += (touchEvent.y - _prevTouchY) / AgentConstants.currentZoomFactor * _distMultiplierY * inversionY;

		// Makes sure scope is kept within limits.
		level.levelOffsetX = Util.floatToMaxMin(level.levelOffsetX, AgentConstants.aimMaxX, AgentConstants.aimMinX);
		level.levelOffsetY = Util.floatToMaxMin(level.levelOffsetY, AgentConstants.aimMaxY, AgentConstants.aimMinY);

		// Starts counting the TPF (Time Per Frame).
		_prevTouchX = touchEvent.x;
		_prevTouchY = touchEvent.y;
		// Stamping the time here lets the next event measure elapsed time since this move.
		_scopeLastMilli = uptime;
		isAiming = true;
	}

	/**
	 * Resets all drag state so the next doScopeMove starts a new drag.
	 */
	protected void stopMovingScope(TouchEvent touchEvent)
	{
		_prevTouchX = -1;
		_prevTouchY = -1;
		_distTraveledX = -1;
		_distTraveledY = -1;
		_distMultiplierX = 1;
		_distMultiplierY = 1;
		_scopeLastMilli = 0;
		isAiming = false;
	}

	/**
	 * Uses the touched object, or falls back to the object with id "counter". The target's Y is
	 * split so the level takes a quarter and the target keeps the rest.
	 */
	public void doCounterDrag(TouchEvent input)
	{
		AgentEngineObject target = (AgentEngineObject) input.targetObj;

		if (target == null) target = (AgentEngineObject) level.objectIndex.findById(COUNTER_ID);

		if (target != null)
		{
			target.position.offsetY = target.position.Y;

			blocking = true;
			// The cast applies before the division, so this is integer division. Example: Y 103.7
			// becomes 103, then 103 / 4 = 25, and the target keeps an offset of 78.7.
			level.position.offsetY = (int) target.position.offsetY / 4;
			target.position.offsetY -= level.position.offsetY;
		}
	}

	/**
	 * Level position and `blocking` are reset even when no counter object is found.
	 */
	public void releaseCounterDrag(TouchEvent input)
	{
		AgentEngineObject target = (AgentEngineObject) input.targetObj;

		if (target == null) target = (AgentEngineObject) level.objectIndex.findById(COUNTER_ID);
		if (target != null)
		{
			target.position.offsetY = 0;
		}

		level.position.Y = 0;
		level.position.offsetY = 0;
		blocking = false;
	}

	/**
	 * Returns the hit percentage, e.g. 3 hits out of 4 shots gives 75. It returns -100 when no
	 * shot has been fired, which avoids dividing by zero.
	 */
	public float getAccuracy()
	{
		float ret = -100;
		if (shotsFired > 0) ret = ((float) shotsHit / (float) shotsFired) * 100;
		return ret;
	}

	@Override
	protected int getMessageHandlerId()
	{
		return 3940392;
	}

	public int getPlayerNumber()
	{
		return _playerNum;
	}

	/**
	 * Runs its setup only on the first call, and it needs `level` and `weapon` to be non-null. In
	 * fixed aim mode, the weapon is aimed at the screen centre.
	 */
	@Override
	protected void handleUpdate(long millisSinceLastTick)
		throws GameContextException
	{
		if (!_isConfigured)
		{

			defaultWeapon = level.defaultWeapon;
			weapon.setWeaponType(defaultWeapon);
			_isConfigured = true;

			if (AgentConstants.aimMode == PlayerWeapon.AIM_MODE_FIXED)
			{
				weapon.aim
				(
						0,
						Renderer.screensizeX / 2.0f,
						Renderer.screensizeY / 2.0f
				);
			}
		}
	}

	@Override
	protected boolean recieveMessage(Message message)
	{
		return false;
	}

	/**
	 * Uses the bullet-hole sprite as the default.
	 */
	public void registerDamage(int damageAmount)
		throws Exception
	{
		registerDamage(damageAmount, DAMAGE_SPRITE_BULLET);
	}

	/**
	 * Register weapon damage to the player.
	 *
	 * @param damageAmount Amount of damage.
	 */
	public void registerDamage(int damageAmount, String damageSprite)
		throws Exception
	{
		// While blocking, no sprite, vibration, health loss or weapon reset happens.
		if (!blocking)
		{
			// Create Damage Sprite
			GameLevelSprite glass = level.spriteFactory.get(damageSprite);
			// Negating the level's offset places the random X relative to the scrolled level, not
			// to the screen.
			float levelX = level.position.calcOffsetPosX() * -1;
			glass.position.X = Util.getRandom((int) (Renderer.screensizeX / 2.0f))
					+ levelX;
			glass.position.Y = Util.getRandom((int) (Renderer.screensizeY / 2.0f));
			level.children.add(glass);

			// Register
			ExternalServices.vibrate(1000);
			health -= damageAmount;

			// With HUD weapon select off, any damage drops a power-up weapon back to the default.
			if (!AgentConstants.showHudWeaponSelect)
			{
				// Return to default weapon.
				weapon.setWeaponType(defaultWeapon);
			}
		}
	}

	/**
	 * Counts every shot. A hit extends the streak and shows a blue message at the exact milestones
	 * 25 to 600. A miss shows a red summary sized by the streak, then resets it.
	 */
	public void registerShot(boolean hit)
	{
		shotsFired++;
		String message = null;

		if (hit)
		{
			shotsHit++;
			currentStreak++;

			if (currentStreak > largestStreak) largestStreak = currentStreak;

			if (AgentConstants.showHudStreak)
			{
				if (currentStreak == 25) message = MULTIPLIER_1;
				else if (currentStreak == 50) message = MULTIPLIER_2;
				else if (currentStreak == 75) message = MULTIPLIER_3;
				else if (currentStreak == 100) message = MULTIPLIER_4;
				else if (currentStreak == 150) message = MULTIPLIER_5;
				else if (currentStreak == 200) message = MULTIPLIER_6;
				else if (currentStreak == 300) message = MULTIPLIER_7;
				else if (currentStreak == 400) message = MULTIPLIER_8;
				else if (currentStreak == 500) message = MULTIPLIER_9;
				else if (currentStreak == 600) message = MULTIPLIER_10;

				if (message != null)
				{
					HUDScreenMessage s = new HUDScreenMessage(message);
					s.screenPosY = 45;
					s.showVibratingShadow = true;
					s.color = AgentConstants.colorBlue;
					s.player = this;
					getGameContext().screenMessages.add(s);
				}
			}
		}
		else
		{
			if (AgentConstants.showHudStreak)
			{
				// Any streak above 10 that equals the largest streak takes precedence. Example: a
				// first miss after 150 hits shows "LARGEST STREAK 150x", not "BIG STREAK".
				// Otherwise, streaks under 20 show nothing.
				if ((currentStreak == largestStreak) && (currentStreak > 10))
				{
					message = "LARGEST STREAK " + currentStreak + "x";
				}
				else if (currentStreak >= 500)
				{
					message = "ULTRA STREAK " + currentStreak + "x";
				}
				else if (currentStreak >= 300)
				{
					message = "MEGA STREAK " + currentStreak + "x";
				}
				else if (currentStreak >= 200)
				{
					message = "GIANT STREAK " + currentStreak + "x";
				}
				else if (currentStreak >= 100)
				{
					message = "BIG STREAK " + currentStreak + "x";
				}
				else if (currentStreak >= 60)
				{
					message = "GOOD STREAK " + currentStreak + "x";
				}
				else if (currentStreak >= 20)
				{
					message = "NICE STREAK " + currentStreak + "x";
				}

				if (message != null)
				{
					HUDScreenMessage s = new HUDScreenMessage(message);
					s.color = AgentConstants.colorRed;
					s.player = this;
					getGameContext().screenMessages.add(s);
				}
			}

			// The streak resets even when HUD streak messages are off.
			currentStreak = 0;
		}
	}

	/**
	 * Removes this player from the game context's components, then sets the flag read by
	 * isStopped.
	 */
	public void stopUpdating()
	{
		getGameContext().components.unregisterComponent(this);
		_stopUpdating = true;
	}

	public boolean isStopped()
	{
		return _stopUpdating;
	}

	/**
	 * Weapon power-ups change the weapon type. Health power-ups add health capped at 100, so 95
	 * plus 25 gives 100. The grenade power-up adds one grenade, and other values are ignored.
	 */
	public void setCurrentPowerUp(int powerup)
	{
		if (powerup == GameLevelSprite.POWERUP_AUTOMATIC)
			weapon.setWeaponType(PlayerWeapon.WEAPON_M16);
		else if (powerup == GameLevelSprite.POWERUP_SHOTGUN)
			weapon.setWeaponType(PlayerWeapon.WEAPON_SHOTGUN);
		else if (powerup == GameLevelSprite.POWERUP_THREE_ROUND_BURST)
			weapon.setWeaponType(PlayerWeapon.WEAPON_SMG);
		else if (powerup == GameLevelSprite.POWERUP_HEALTH_10) health = Math.min(health + 10, 100);
		else if (powerup == GameLevelSprite.POWERUP_HEALTH_25) health = Math.min(health + 25, 100);
		else if (powerup == GameLevelSprite.POWERUP_HEALTH_50) health = Math.min(health + 50, 100);
		else if (powerup == GameLevelSprite.POWERUP_GRENADE) grenades += 1;
	}

	/**
	 * Spends one grenade, adds the flash sprite, then damages the qualifying sprites under the
	 * level.
	 */
	public void throwGrenade()
		throws Exception
	{
		grenades--;
		createGrenadeFlash(level);
		damageAllEnemies(level);
	}
}
