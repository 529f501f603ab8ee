/*
 * Simulates the player's firearm. It configures fire rate, spread, clip size, reload time, zoom
 * and damage for the selected weapon type, including inventory upgrades. It turns touches and
 * scope controls into trigger pulls, fires rounds at screen points, hit-tests them against the
 * level and feeds hits and misses into the player's accuracy record. Each tick handleUpdate either
 * finishes a pending reload, reads the scope joystick and buttons while aiming, or re-pulls the
 * trigger with the remembered touch; pullTrigger then picks weapon 1 or the second hand of a dual
 * weapon, and fireRound, doFireRound, compareHitPoint and registerShot follow in that order. Two
 * parallel sets of counters, touches, timestamps and clip arrays track the two hands, timing is
 * measured against the component's uptime, and zoom, aim-firing and reload rules live in shared
 * static AgentConstants fields. setWeaponType has to run before any clip is read, because
 * _weaponType starts at -1 and indexes the clip arrays.
 */
package ap.games.agent;

import android.graphics.PointF;

import ap.common.Util;
import ap.games.agent.hud.HUDBulletTrail;
import ap.games.engine.Common;
import ap.games.engine.ExternalServices;
import ap.games.engine.GameContextException;
import ap.games.engine.GameOptions;
import ap.games.engine.Input;
import ap.games.engine.Message;
import ap.games.engine.audio.SoundBuffer;
import ap.games.engine.input.ButtonPad;
import ap.games.engine.input.Joystick;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.video.Renderer;

public class PlayerWeapon extends AgentEngineComponent {
	/**
	 * Values of triggerStatus and triggerStatus2; fireRound and fireRound2 fire only while their
	 * status is TRIGGER_PRESSED, and the release methods put it back to TRIGGER_RELEASED.
	 */
	public static final int TRIGGER_RELEASED = 0;
	public static final int TRIGGER_PRESSED = 1;
	
	public static final int AIM_MODE_OFF = 0;
	public static final int AIM_MODE_ON = 1;
	public static final int AIM_MODE_FIXED = 2;
	
	/**
	 * Values of weaponStatus and weaponStatus2; every pullTrigger call with a live touch first
	 * resets both to NOT_FIRING, then marks only the hand that actually fired.
	 */
	public static final int WEAPON_STATUS_NOT_FIRING = 0;
	public static final int WEAPON_STATUS_FIRING = 1;
	
	/**
	 * Rounds left per weapon type for the first hand, one slot for each of the eleven WEAPON_ ids;
	 * -1 means the type has never been loaded, which configureAllFlags uses as its cue to fill the
	 * clip. _bulletsInClip2 is the same for the second hand of a dual weapon.
	 */
	private int[] _bulletsInClip1 = new int[11];
	private int[] _bulletsInClip2 = new int[11];
	
	/**
	 * Hand that fired last, 1 or 2. Starting at 2 makes canTrigger2HaveTurn false and
	 * canTrigger1HaveTurn true, so the first pull can only go to weapon 1 and dual weapons then
	 * alternate.
	 */
	private int _lastWeaponFired = 2;
	/**
	 * Counts doFireRound calls for weapon 1, so a multi-pellet blast counts once here.
	 */
	private int _roundsFired1 = 0;
	/**
	 * Pellets registered since trigger 1 was pressed; fireRound compares it with
	 * roundsPerTriggerPull to stop a non-automatic weapon, and releaseTrigger zeroes it. Only
	 * registerShot outside expert mode increases it.
	 */
	private int _roundsFiredDuringTriggerPull1 = 0;
	/**
	 * Rounds fired and rounds that hit in the current accuracy session; they become player hits or
	 * misses once the fired count reaches the grading curve, or on release.
	 */
	private int _roundsFiredDuringTriggerSession1 = 0;
	private int _roundsHitDuringTriggerSession1 = 0;
	/**
	 * Uptime of weapon 1's last round, read by fireRound's between-rounds gate and by the progress
	 * readout.
	 */
	private long _millisLastRoundFired1 = 0;
	/**
	 * Holds the uptime of the last pull of trigger 1. Starting at -500 lets the first pull pass
	 * hasEnoughTimePassedSinceLastFire1 even at uptime 0 for any pull delay up to 500 ms.
	 */
	private long _millisSinceLastTriggerPull1 = -500;
	
	/**
	 * Second-hand copies of the weapon 1 counters and timestamps, updated by doFireRound2,
	 * registerShot2 and releaseTrigger2.
	 */
	private int _roundsFired2 = 0;
	private int _roundsFiredDuringTriggerPull2 = 0;
	private int _roundsFiredDuringTriggerSession2 = 0;
	private int _roundsHitDuringTriggerSession2 = 0;
	private long _millisLastRoundFired2 = 0;
	private long _millisSinceLastTriggerPull2 = -500;
	
	/**
	 * Owning player: supplies the level with its sprite factory and offsets, scope movement and
	 * the final per-shot accuracy registration.
	 */
	public final Player player;
	
	/**
	 * Touch currently holding trigger 1, kept so handleUpdate can re-pull with it each tick and
	 * isTriggerFinger can match it by identity; releaseTrigger sets it to null.
	 */
	private TouchEvent touchEvent;
	/**
	 * Touch holding trigger 2, matched by isTriggerFinger2 and cleared by releaseTrigger2.
	 */
	private TouchEvent touchEvent2;
	
	/**
	 * Weapon ids; they also index the clip arrays, so every id has to stay below their length of
	 * eleven.
	 */
	public static final int WEAPON_PISTOL = 0;
	public static final int WEAPON_SMG = 1;
	public static final int WEAPON_M16 = 2;
	public static final int WEAPON_SHOTGUN = 3;
	public static final int WEAPON_ROCKETS = 4;
	public static final int WEAPON_SNIPERRIFLE = 5;
	public static final int WEAPON_ACID_SPIT = 6;
	public static final int WEAPON_GRAPPLE = 7;
	public static final int WEAPON_RIFLE = 8;
	public static final int WEAPON_TURRET = 9;
	public static final int WEAPON_AK47 = 10;
	
	public static final int BULLET_TYPE_SINGLE = 1;
	public static final int BULLET_TYPE_MULTI = 3;
	
	/**
	 * Sprite factory name of the hole decal that compareHitPoint attaches to a struck sprite or
	 * material panel.
	 */
	public static final String BULLETHOLE = "bullethole";
	
	//fireburst sprite names
	public static final String FIREBURST_PISTOL = "fireburst_pistol";
	public static final String FIREBURST_SMG3 = "fireburst_smg3";
	public static final String FIREBURST_SMG5 = "fireburst_smg5";
	public static final String FIREBURST_M16 = "fireburst_m16";
	public static final String FIREBURST_SHOTGUN = "fireburst_shotgun";
	public static final String FIREBURST_SNIPERRIFLE = "fireburst_sniperrifle";
	public static final String FIREBURST_AK47 = "fireburst_ak47";
	public static final String FIREBURST_RIFLE = "fireburst_rifle";
	public static final String FIREBURST_TURRET = "fireburst_turret";
	
	/**
	 * The tuning fields below are rewritten by configureAllFlags whenever the weapon type changes,
	 * after setWeaponFlagsDefault resets most of them.
	 */
	public int defaultWeaponType = WEAPON_PISTOL;
	public int ammoPerClip = 0;
	public int triggerStatus = TRIGGER_RELEASED;
	public int triggerStatus2 = TRIGGER_RELEASED;
	
	public int weaponStatus = WEAPON_STATUS_NOT_FIRING;
	public int weaponStatus2 = WEAPON_STATUS_NOT_FIRING;
	
	public int clipSize = 0;
	public int zoomLevels = 1;
	public int roundsPerTriggerPull = 1;
	public int inaccuracyRadius = 0;
	public int accuracyGradingCurve = 1;		//rounds fired before results are applied to the accuracy grade
	/**
	 * Damage passed to maybeReceiveImpact for every pellet; upgrades raise it to 125, 150 or 175.
	 */
	public float firePower = 100;
	/**
	 * Zoom factor per zoom level; aim copies zoomModes[zoomLevel] into
	 * AgentConstants.currentZoomFactor, so zoomLevel must be 0 to 2.
	 */
	public float[] zoomModes = new float[3];
	/**
	 * Minimum time between trigger pulls, checked by hasEnoughTimePassedSinceLastFire1 and 2.
	 * While aiming, pullTrigger overwrites it with millisBetweenTriggerPullsAimMode, and that
	 * value stays until configureAllFlags runs again.
	 */
	public long millisBetweenTriggerPulls = 100l;
	public long millisBetweenTriggerPullsAimMode = 500l;
	/**
	 * Minimum time between rounds within one pull, checked in fireRound; automatic weapons get
	 * their cadence from this because their pull delay is zero.
	 */
	public long millisBetweenRoundsFired = 100l;
	/**
	 * How long handleUpdate waits after reload() before filling the clips.
	 */
	public long reloadTime = 0l;
	/**
	 * When true, a single-view pull outside scope mode can fire the second hand, and reloads fill
	 * clip 2 as well.
	 */
	public boolean hasDualWeapon = false;
	/**
	 * Automatic weapons skip the roundsPerTriggerPull limit in fireRound and can be re-pulled with
	 * scope button 1 while the trigger is already pressed.
	 */
	public boolean isAutomatic = false;
	/**
	 * Muzzle flash sprite spawned once per pellet.
	 */
	public String fireburstSpriteName = null;

	/**
	 * Turret wind-up from 0 to 1000: holding the scope joystick raises it, each scope tick lowers
	 * it by half a tick's length, and it sets the turret's pull delay, the winding pitch and
	 * whether button 1 fires (above 50).
	 */
	public float turretRPM = 0;
	
	/**
	 * Handle of the looped turret winding sound; it is non-null while the loop plays, so the sound
	 * is not restarted every tick.
	 */
	private SoundBuffer.SoundHandle _soundHandle = null;
	/**
	 * Set by reload(), cleared by reloadEnd or by a weapon change; handleUpdate skips all input
	 * while it is set.
	 */
	private boolean _isReloading = false;
	private long _reloadTimeStarted = 0l;
	
	/**
	 * Static lookup of the flash sprite for a weapon id; rockets, acid spit, grapple and any
	 * unknown id give null. For the SMG it returns FIREBURST_SMG5 only when the inventory holds
	 * item 99093 with a positive quantity and the renderer has a single view, matching the upgrade
	 * test in setWeaponFlagsSMG; otherwise FIREBURST_SMG3.
	 */
	public static final String getWeaponMuzzleFlashSpriteName(int weaponid) {
		String ret = null;
		
		switch(weaponid) {
			case WEAPON_PISTOL:
				ret = FIREBURST_PISTOL;
				
				break;
			case WEAPON_SMG:
				final GameProgress.Inventory inventory = GameProgress.all.getInventory();
				
				if (inventory.hasItem(99093) && InventoryItem.getInventoryById(99093).qty > 0) {
					if (Renderer.numberOfViews == 1) {
						ret = FIREBURST_SMG5;
					}
					else {
						ret = FIREBURST_SMG3;
					}
				}
				else {
					ret = FIREBURST_SMG3;
				}
				
				break;
			case WEAPON_M16:
				ret = FIREBURST_M16;
				
				break;
			case WEAPON_SHOTGUN:
				ret = FIREBURST_SHOTGUN;
				
				break;
			case WEAPON_SNIPERRIFLE:
				ret = FIREBURST_SNIPERRIFLE;
				
				break;
			case WEAPON_AK47:
				ret = FIREBURST_AK47;

				break;
			case WEAPON_RIFLE:
				ret = FIREBURST_RIFLE;
				
				break;
			case WEAPON_TURRET:
				ret = FIREBURST_TURRET;
				
				break;
		}
		
		return ret;
	}
	
	@Override
	protected int getMessageHandlerId() {
		return 93842820;
	}
	
	/**
	 * Marks every weapon type's clip in both hands as never loaded (-1), so the first
	 * configureAllFlags for a type fills it when reloads are required.
	 */
	public PlayerWeapon(Player player) {
		this.player = player;
		int i = 0, c = 0;
		
		for(i = 0, c = _bulletsInClip1.length; i < c; i++) {
			_bulletsInClip1[i] = -1;
		}
		
		for(i = 0, c = _bulletsInClip2.length; i < c; i++) {
			_bulletsInClip2[i] = -1;
		}
	}
	
	/**
	 * Drops both trigger touches and stops any winding sound before handing over to the base class
	 * disposal.
	 */
	@Override
	public final void dispose() {
		touchEvent = null;
		touchEvent2 = null;
		stopWindingSound();
		
		super.dispose();
	}
	
	/**
	 * Stops the turret's looped winding sound, which plays only while its handle is kept.
	 */
	private void stopWindingSound() {
		if (_soundHandle != null) {
			getGameContext().soundBuffer.stop(_soundHandle.handleid);
			_soundHandle = null;
		}
	}
	
	/**
	 * Fires weapon 1 if its trigger is still pressed and, for a non-automatic weapon, fewer than
	 * roundsPerTriggerPull pellets were registered this pull; otherwise it releases the trigger.
	 * For a held pistol the first pull fires and leaves the count at 1, and the next eligible pull
	 * sees 1 >= 1, releases and clears touchEvent, so handleUpdate then passes null and nothing
	 * fires until pullTrigger gets a touch again.
	 */
	public final void fireRound(float scopeX, float scopeY) throws Exception {
		if (triggerStatus != TRIGGER_PRESSED || (!isAutomatic && _roundsFiredDuringTriggerPull1 >= roundsPerTriggerPull) ) {
			releaseTrigger();
			return;
		}
		
		// With the M16's 125 ms and a last round at 1000, a tick at 1100 fires nothing and the
		// first tick at or after 1125 fires.
		if (uptime >= millisBetweenRoundsFired + _millisLastRoundFired1) {
			doFireRound(scopeX, scopeY);
		}
	}
	
	/**
	 * Same gating as fireRound for the second hand, using triggerStatus2 and its own counters.
	 */
	public final void fireRound2(float scopeX, float scopeY) throws Exception {
		if (triggerStatus2 != TRIGGER_PRESSED || (!isAutomatic && _roundsFiredDuringTriggerPull2 >= roundsPerTriggerPull) ) {
			releaseTrigger2();
			return;
		}
		
		if (uptime >= millisBetweenRoundsFired + _millisLastRoundFired2) {
			doFireRound2(scopeX, scopeY);
		}
	}
	
	/**
	 * Scratch points overwritten for every pellet, one per hand so the two hands never share one.
	 */
	private final PointF _firingPoint = new PointF();
	private final PointF _firingPoint2 = new PointF();
	
	/**
	 * Fires one trigger's worth of pellets for weapon 1. Each pellet gets a firing point, a muzzle
	 * flash placed in level coordinates, a hit test whose impact type goes to registerShot and,
	 * outside scope mode, a HUD bullet hole. Afterwards it spends ammunition, vibrates and stamps
	 * the time that fireRound's between-rounds gate reads.
	 */
	private final void doFireRound(float scopeX, float scopeY) throws Exception {
		_roundsFired1++;
		
		// While aiming, the touch position is replaced by the centre of the zoomed view: an 800 by
		// 480 screen at zoom 2 aims at 200, 120.
		if (isAiming()) {
			scopeX = (Renderer.screensizeX / AgentConstants.currentZoomFactor) / 2f;
			scopeY = (Renderer.screensizeY / AgentConstants.currentZoomFactor) / 2f;
		}
		
		for(int i = 0; i < roundsPerTriggerPull; i++) {
			//muzzle flash sprite for this round
			final GameLevelSprite fire = player.level.spriteFactory.get(fireburstSpriteName);
			
			// With no spread every pellet lands exactly on the scope point; otherwise each pellet
			// gets its own random distance and angle around it.
			if (inaccuracyRadius > 0) {
				//spread the round randomly within the inaccuracy radius
				Common.getPointOnCircle(_firingPoint, Util.getRandom(inaccuracyRadius), Util.getRandom(360), scopeX, scopeY);
			}
			else {
				_firingPoint.x = scopeX;
				_firingPoint.y = scopeY;
			}
			
			// The two levelOffsetX terms cancel, so X is the firing point minus the level's
			// computed X offset minus half the flash width. Y is the firing point minus
			// levelOffsetY and the level's offsetY minus half the height: point y 200,
			// levelOffsetY -50, offsetY 10 and height 40 give 220.
			fire.position.X = (player.level.levelOffsetX * -1f) + _firingPoint.x + (player.level.position.calcOffsetPosX() * -1f) + player.level.levelOffsetX -  (fire.dimensions.getCalcWidth() / 2f);
			fire.position.Y = (player.level.levelOffsetY * -1f) + _firingPoint.y - (fire.dimensions.getCalcHeight() / 2f) + (player.level.position.offsetY * -1f);
			// The hit test runs per pellet, so a spread weapon can hit and miss within one pull.
			registerShot(compareHitPoint(_firingPoint.x, _firingPoint.y));
			player.level.children.add(fire);
			
			if (!isAiming()) {
				HUDBulletTrail.addBulletHole1(_firingPoint.x, _firingPoint.y);
			}
		}
		
		// Ammunition is spent only when reloads are required and is counted per call, not per
		// pellet; removeBulletFromClip1 never takes a clip below zero.
		if (AgentConstants.requireReloads) {	
			if (_weaponType == PlayerWeapon.WEAPON_SMG) {
				//3 bullets fired for each active one
				removeBulletFromClip1();
				removeBulletFromClip1();
				removeBulletFromClip1();
			}
			else {
				//1 bullet fired for each active one
				removeBulletFromClip1();
			}
		}
		
		//on each round fired
		ExternalServices.vibrate(150l);
			
		_millisLastRoundFired1 = uptime;
	}
	
	/**
	 * Second-hand twin of doFireRound with the same centre override, spread, flash placement and
	 * ammunition rules; it writes _firingPoint2, counts through registerShot2, adds holes with
	 * addBulletHole2 and spends clip 2.
	 */
	private final void doFireRound2(float scopeX, float scopeY) throws Exception {
		_roundsFired2++;
		
		if (isAiming()) {
			scopeX = (Renderer.screensizeX / AgentConstants.currentZoomFactor) / 2f;
			scopeY = (Renderer.screensizeY / AgentConstants.currentZoomFactor) / 2f;
		}
		
		for(int i = 0; i < roundsPerTriggerPull; i++) {
			//muzzle flash sprite for this round
			final GameLevelSprite fire = player.level.spriteFactory.get(fireburstSpriteName);
			
			if (inaccuracyRadius > 0) {
				//spread the round randomly within the inaccuracy radius
				Common.getPointOnCircle(_firingPoint2, Util.getRandom(inaccuracyRadius), Util.getRandom(360), scopeX, scopeY);
			}
			else {
				_firingPoint2.x = scopeX;
				_firingPoint2.y = scopeY;
			}
			
			fire.position.X = (player.level.levelOffsetX * -1f) + _firingPoint2.x + (player.level.position.calcOffsetPosX() * -1f) + player.level.levelOffsetX -  (fire.dimensions.getCalcWidth() / 2f);
			fire.position.Y = (player.level.levelOffsetY * -1f) + _firingPoint2.y - (fire.dimensions.getCalcHeight() / 2f) + (player.level.position.offsetY * -1f);
			registerShot2(compareHitPoint(_firingPoint2.x, _firingPoint2.y));
			player.level.children.add(fire);	
			
			if (!isAiming()) {
				HUDBulletTrail.addBulletHole2(_firingPoint2.x, _firingPoint2.y);
			}
		}
		
		if (AgentConstants.requireReloads) {	
			if (_weaponType == PlayerWeapon.WEAPON_SMG) {
				//3 bullets fired for each active one
				removeBulletFromClip2();
				removeBulletFromClip2();
				removeBulletFromClip2();
			}
			else {
				//1 bullet fired for each active one
				removeBulletFromClip2();
			}
		}
		
		//on each round fired
		ExternalServices.vibrate(150l);
			
		_millisLastRoundFired2 = uptime;
	}
	
	/**
	 * Current weapon id, -1 until setWeaponType is first called; it indexes both clip arrays.
	 */
	private int _weaponType = -1;
	
	public int getWeaponType() {
		return _weaponType;
	}
	
	public int getRoundsFired() {
		return _roundsFired1;
	}
	
	public int getRoundsFired2() {
		return _roundsFired2;
	}
	
	/**
	 * Scope mode flag owned by aim and stopAiming; it is separate from player.isAiming, which
	 * handleUpdate sets from the scope joystick while in scope mode.
	 */
	private boolean _isAiming = false;
	
    /**
     * Per-tick input step. A running reload blocks everything else, and the tick that ends it also
     * returns, so firing resumes one tick later. In scope mode it moves the scope or turret from
     * the joystick and maps scope buttons onto trigger pulls; otherwise it re-pulls trigger 1 with
     * its remembered touch, which keeps automatic weapons firing. Any exception is passed to
     * GameContextException.throwError.
     */
    @Override
    protected void handleUpdate(long millisSinceLastTick) throws GameContextException {
    	try {
	    	if (_isReloading) {
	    		// Strictly greater: a 750 ms reload started at 1000 ends on the first tick after
	    		// 1750.
	    		if (uptime - _reloadTimeStarted > reloadTime) {
	    			reloadEnd();
	    		}
	    		
	    		return;
	    	}
	    	
	    	if (isAiming()) {
	    		//currently using scoped aiming
	    		final Joystick joystick = (GameOptions.options.leftHandMode ? Input.joystick2 : Input.joystick1);
				final ButtonPad buttons = (GameOptions.options.leftHandMode ? Input.buttonpad1 : Input.buttonpad2);
				final AgentGameContext gameContext = getGameContext();
				final int weaponType = getWeaponType();
				
				// Each option turns its axis into a factor of -1 or 1 that multiplies the scope
				// movement.
				float inversionX = (GameOptions.options.invertJoystickAxisX ? -1 : 1);
				float inversionY = (GameOptions.options.invertJoystickAxisY ? -1 : 1);

				switch(weaponType) {
					case PlayerWeapon.WEAPON_TURRET:
						//use joystick to move turret, button 1 winds up rpm / fires turret
						if (joystick.buttonPressed) {
							// Holding adds one tick's length and the decay below takes half of it
							// back, so the net gain is half a tick: with 16 ms ticks that is 8 per
							// tick, about 125 ticks from 0 to the 1000 cap, after which it settles
							// between 992 and 1000.
							turretRPM = Math.min(turretRPM + gameContext.millisBetweenTicks, 1000f);
							
							//joystick movement
							float scopeSpeedX = (0.10f + ((GameOptions.options.joystickSensitivityX / 100f * 40f) / 100f)) * (float)(gameContext.millisBetweenTicks);
							float pctX = (float) Math.sin(Math.toRadians(joystick.feedbackX * 90d));
		
							float scopeSpeedY = (0.10f + ((GameOptions.options.joystickSensitivityY / 100f * 40f) / 100f)) * (float)(gameContext.millisBetweenTicks);
							float pctY = (float) Math.sin(Math.toRadians(joystick.feedbackY * 90d));
				        	
							player.doScopeMove(-1 * pctX * (inversionX) * scopeSpeedX, pctY * (inversionY) * scopeSpeedY);
						}

						// The turret's pull delay falls as it winds up: 600 ms at 0 RPM, 350 at
						// 500 and 100 at 1000; pullTrigger copies it into
						// millisBetweenTriggerPulls while aiming.
						millisBetweenTriggerPullsAimMode = 100 + (long)(((1000f - turretRPM) / 1000f) * 500f); 
						
						
						if (turretRPM > 0f) {
							if (_soundHandle == null) {
								// The winding sound starts once, looped, and its handle is kept
								// until RPM falls to zero, aiming stops or the weapon changes.
								_soundHandle = getGameContext().soundBuffer.start(AgentConstants.sound_TurretWinding, -1);
							}
							
							// Pitch is the RPM divided by 2000 with a floor of 0.10: 1000 RPM
							// gives 0.5 and 100 RPM gives 0.05, raised to 0.10. The decay then
							// runs after the delay above was computed.
							gameContext.soundBuffer.setPitch(_soundHandle.handleid, Math.max(turretRPM / 2000f, 0.10f));
							turretRPM = Math.max(0, turretRPM - (gameContext.millisBetweenTicks / (float)2));
						}
						else {
							// Once RPM reaches zero the loop is stopped and the handle dropped, so
							// the next wind-up starts a fresh sound.
							if (_soundHandle != null) {
								gameContext.soundBuffer.stop(_soundHandle.handleid);
								_soundHandle = null;
							}
						}
						
						break;
					case PlayerWeapon.WEAPON_SNIPERRIFLE:
						// The sniper scope joystick only applies when the player prefers the
						// joystick to dragging; its speed uses a factor of 10 instead of 40, so
						// sensitivity 50 gives 0.10 + 0.05 = 0.15 pixels per millisecond.
						if (GameOptions.options.preferJoystickInsteadofDragging) {
							float scopeSpeedX = 0;
							float pctX = 0;
							float scopeSpeedY = 0;
							float pctY = 0;
							
							//use joystick to move sniper rifle scope
							if (joystick != null && joystick.buttonPressed) {
								// player.isAiming follows the joystick press: true while held,
								// false otherwise.
								player.isAiming = true;
								
								//joystick movement
								scopeSpeedX = (0.10f + ((GameOptions.options.joystickSensitivityX / 100f * 10f) / 100f)) * (float)(gameContext.millisBetweenTicks);
								pctX = (float) Math.sin(Math.toRadians(joystick.feedbackX * 90d));

								scopeSpeedY = (0.10f + ((GameOptions.options.joystickSensitivityY / 100f * 10f) / 100f)) * (float)(gameContext.millisBetweenTicks);
								pctY = (float) Math.sin(Math.toRadians(joystick.feedbackY * 90d));

								player.doScopeMove(-1 * pctX * (inversionX) * scopeSpeedX, pctY * (inversionY) * scopeSpeedY);
							} 
							else {
								player.isAiming = false;
							}
						}
						
						break;
					default:
						// Other weapons use base 0.2 and factor 30, so sensitivity 50 gives 0.2 +
						// 0.15 = 0.35 pixels per millisecond.
						if (GameOptions.options.preferJoystickInsteadofDragging) {
							float scopeSpeedX = 0;
							float pctX = 0;
							float scopeSpeedY = 0;
							float pctY = 0;
							
							if (joystick != null && joystick.buttonPressed) {
								player.isAiming = true;
								
								//joystick movement
								scopeSpeedX = (0.2f + ((GameOptions.options.joystickSensitivityX / 100f * 30f) / 100f)) * (float)(gameContext.millisBetweenTicks);
								pctX = (float) Math.sin(Math.toRadians(joystick.feedbackX * 90d));
							
								scopeSpeedY = (0.2f + ((GameOptions.options.joystickSensitivityY / 100f * 30f) / 100f)) * (float)(gameContext.millisBetweenTicks);
								pctY = (float) Math.sin(Math.toRadians(joystick.feedbackY * 90d));

								player.doScopeMove(-1 * pctX * (inversionX) * scopeSpeedX, pctY * (inversionY) * scopeSpeedY);
							} 
							else {
								player.isAiming = false;
							}
						}
						
					break;
				}
				
				// Button 1 takes priority over button 2; both triggers are released only when
				// neither is pressed.
				if (buttons.button1 != null && buttons.button1.isPressed()) {
	        		//shoot
					if (weaponType == PlayerWeapon.WEAPON_TURRET) {
						// The turret fires only once wound above 50 RPM, seven 16 ms ticks of
						// holding from rest (8 per tick gives 56).
						if (turretRPM > 50f) {
							pullTrigger(buttons.button1.touchEvent);
						}
					}
					else {
						// A non-automatic weapon is pulled only from the released state, so a held
						// button does not re-pull every tick; automatic weapons are pulled every
						// tick and fireRound paces them.
						if (triggerStatus == PlayerWeapon.TRIGGER_RELEASED || isAutomatic) {
							pullTrigger(buttons.button1.touchEvent);
						}
					}
	        	}
	        	else if (buttons.button2 != null && buttons.button2.isPressed()) {
	        		//or stop aiming, if we're using the sniper rifle
	        		if (weaponType == PlayerWeapon.WEAPON_SNIPERRIFLE) {
	        			stopAiming();
	        		}
	        	}
	        	else {
	        		releaseTrigger();
	        		releaseTrigger2();
	        	}
        	}
        	else {
        		// Outside scope mode the touch that last pulled trigger 1 is pulled again each
        		// tick; with none held, pullTrigger gets null and returns at once.
        		pullTrigger(touchEvent);
        	}
    	}
    	catch(Exception error) {
    		GameContextException.throwError(error);
    	}
    }
    
    /**
     * A clip at zero stays at zero, and a never-loaded -1 clip is left as it is.
     */
    private void removeBulletFromClip1() {
    	if (_bulletsInClip1[_weaponType] > 0) {
    		_bulletsInClip1[_weaponType]--;
    	}
    }
    
    private void removeBulletFromClip2() {
    	if (_bulletsInClip2[_weaponType] > 0) {
    		_bulletsInClip2[_weaponType]--;
    	}
    }
    
    /**
     * Rounds left for the current type; -1 means never loaded, and the turret's clipSize of -1
     * keeps it there.
     */
    public final int bulletsInClip1() {
    	return _bulletsInClip1[_weaponType];
    }
    
    public final int bulletsInClip2() {
    	return _bulletsInClip2[_weaponType];
    }
    
    /**
     * Starts a timed reload unless no clip needs it: with dual pistols of clip size 10, clips of
     * 10 and 4 still reload, while 10 and 10 do not. A call during a running reload restarts its
     * timer. Scope mode is left at the start, and aim does nothing while the reload runs.
     */
    public final void reload() {
    	if (_bulletsInClip1[_weaponType] == clipSize) {					//clip 1 is full, only reload if the second weapon's clip isn't
    		if (!hasDualWeapon) {
    			return;
    		}
    		else if (hasDualWeapon && _bulletsInClip2[_weaponType] == clipSize) {			//clip 2 is full, has dual weapon
    			return;
    		}
    	}
    	
    	//no problem reloading now
    	_reloadTimeStarted = uptime;
    	_isReloading = true;
    	
    	//stop aiming if we currently are
    	if (isAiming()) {
    		stopAiming();
    	}
    }
    
    /**
     * Fills clip 1, and clip 2 only for a dual weapon, to clipSize and ends the reload.
     */
    private final void reloadEnd() {
    	_bulletsInClip1[_weaponType] = clipSize;
    	
    	if (hasDualWeapon) {
    		_bulletsInClip2[_weaponType] = clipSize;
    	}
    	
    	_isReloading = false;
    }
    
    public final boolean isReloading() {
    	return _isReloading;
    }
    
    /**
     * Fraction of the reload elapsed, not clamped: a 1000 ms reload started at 2000 reads 0.25 at
     * 2250.
     */
    public final float reloadProgress() {
    	return (float)(uptime - _reloadTimeStarted) / (float)reloadTime;
    }
    
    /**
     * Identity comparison: a touch matches only if it is the very object that pulled trigger 1.
     */
    protected boolean isTriggerFinger(TouchEvent touchEvent) {
    	return this.touchEvent == touchEvent;
    }
    
    protected boolean isTriggerFinger2(TouchEvent touchEvent) {
    	return this.touchEvent2 == touchEvent;
    }
    
    /**
     * Routes a touch to one hand. A null touch does nothing, and an up or undefined event releases
     * the trigger it holds, or both if it holds neither. Otherwise weapon 2 fires only with one
     * view, no scope, a dual weapon, its delay elapsed, ammunition when required, a touch that is
     * not trigger 1's and weapon 1 having fired last. Failing that, weapon 1 fires if its delay
     * elapsed, the touch is not trigger 2's, scope firing is allowed, it has ammunition and its
     * turn check passes.
     */
    public void pullTrigger(TouchEvent touchEvent) throws Exception {
    	if (touchEvent == null) {
    		return;
    	}
    	else if (touchEvent == null || ( touchEvent.eventCode == TouchEvent.EVENT_POINTER_UP || touchEvent.eventCode == TouchEvent.EVENT_POINTER_UNDEFINED )) {
    		//touch has ended, release the trigger that belongs to this finger
    		if (touchEvent == this.touchEvent) {
    			releaseTrigger();
    		}
    		else if (touchEvent == this.touchEvent2) {
    			releaseTrigger2();
    		}
    		else {
    			//just release all... to be safe
    			releaseTrigger();
        		releaseTrigger2();
    		}
    		
    		return;
    	}
    	
    	if (isAiming()) {
    		//while aiming, the time between shots is set by the aim mode delay
    		millisBetweenTriggerPulls = millisBetweenTriggerPullsAimMode;
    	}
    	
    	this.weaponStatus = WEAPON_STATUS_NOT_FIRING;
    	this.weaponStatus2 = WEAPON_STATUS_NOT_FIRING;
    	
    	// Dual pistols: the first pull fires weapon 1 and sets _lastWeaponFired to 1; a later pull
    	// by a different touch qualifies for weapon 2 and sets it back to 2, which lets weapon 1
    	// go next.
    	if (Renderer.numberOfViews == 1 && !isAiming() && !isTriggerFinger(touchEvent) && hasDualWeapon && hasEnoughTimePassedSinceLastFire2() && isNotReloading2() && canTrigger2HaveTurn()) {
    		_millisSinceLastTriggerPull2 = uptime;
    		touchEvent2 = touchEvent; 
    		_lastWeaponFired = 2;
    		
    		triggerStatus2 = TRIGGER_PRESSED;
    		weaponStatus2 = WEAPON_STATUS_FIRING;
    		fireRound2(touchEvent2.x, touchEvent2.y);
    	}
    	else if (hasEnoughTimePassedSinceLastFire1() && !isTriggerFinger2(touchEvent) && canFireWhileAiming() && isNotReloading1() && canTrigger1HaveTurn()) {
    		// The pull time and owning touch are stored before firing, because fireRound is given
    		// this.touchEvent's position.
    		_millisSinceLastTriggerPull1 = uptime;
    		this.touchEvent = touchEvent; 
    		_lastWeaponFired = 1;
    		
    		triggerStatus = TRIGGER_PRESSED;
    		weaponStatus = WEAPON_STATUS_FIRING;
    		fireRound(this.touchEvent.x, this.touchEvent.y);
    		
    		// While AgentConstants.aimFiring stays set, canFireWhileAiming refuses further scoped
    		// pulls of trigger 1.
    		if (isAiming()) {
    			AgentConstants.aimFiring = true;
    		}
    	}
    	
    	if (AgentConstants.requireReloads && bulletsInClip1() != 0) {
    		bulletsInClip2();
    	}
    }
    
    /**
     * Weapon 2 may fire when no reload runs and either reloads are off or clip 2 holds at least
     * one round; an empty or never-loaded clip blocks it. isNotReloading1 applies the same rule to
     * clip 1.
     */
    private final boolean isNotReloading2() {
    	return !isReloading() && (!AgentConstants.requireReloads || (AgentConstants.requireReloads && bulletsInClip2() > 0));
    }
    
    private final boolean isNotReloading1() {
    	return !isReloading() && (!AgentConstants.requireReloads || (AgentConstants.requireReloads && bulletsInClip1() > 0));
    }
    
    private final boolean canFireWhileAiming() {
    	return !isAiming() || (isAiming() && !AgentConstants.aimFiring);			//can fire if not aiming, or no prior shots were fired while aiming (while still pulling trigger)
    }
    
    /**
     * With the pistol's 125 ms and a pull at 2000, the next pull is allowed from 2125; a zero
     * delay allows a pull every tick.
     */
    private final boolean hasEnoughTimePassedSinceLastFire1() {
    	return uptime >= _millisSinceLastTriggerPull1 + millisBetweenTriggerPulls;
    }
    
    private final boolean hasEnoughTimePassedSinceLastFire2() {
    	return uptime >= _millisSinceLastTriggerPull2 + millisBetweenTriggerPulls;
    }
    
    /**
     * Fraction of the pull delay elapsed since weapon 1's last round, clamped to 0..1 and rising
     * as time passes: a 250 ms delay with a round at 1000 reads 0.4 at 1100.
     */
    public final float percentTimeRemainingUntilNextTriggerPull1() {
    	return Math.max(0, Math.min( (float)(uptime - _millisLastRoundFired1) / (float) millisBetweenTriggerPulls, 1f));
    }
    
    public final float percentTimeRemainingUntilNextTriggerPull2() {
    	return Math.max(0, Math.min( (float)(uptime - _millisLastRoundFired2) / (float) millisBetweenTriggerPulls, 1f));
    }
    
    /**
     * Resets the per-pull count so the next pull can fire again, then commits the session with its
     * own fired count as the curve, which always commits whatever the grading curve had not yet
     * flushed, and finally clears the counters and the touch.
     */
    public void releaseTrigger() {
    	triggerStatus = TRIGGER_RELEASED;
    	_roundsFiredDuringTriggerPull1 = 0;
    	
    	//register all data to player for accuracy grading
    	if (_roundsFiredDuringTriggerSession1 > 0) {
    		commitAttackDataToPlayer(_roundsFiredDuringTriggerSession1);
    	}
    	
    	_roundsFiredDuringTriggerSession1 = _roundsHitDuringTriggerSession1 = 0;
    	this.touchEvent = null;
    }
    
    /**
     * Second-hand twin of releaseTrigger.
     */
    public void releaseTrigger2() {
    	triggerStatus2 = TRIGGER_RELEASED;
    	_roundsFiredDuringTriggerPull2 = 0;
    	
    	//register all data to player for accuracy grading
    	//accuracy grade isn't committed until weapon fires a certain # of shots (accgradingcurve)
    	if (_roundsFiredDuringTriggerSession2 > 0) {
    		commitAttackDataToPlayer2(_roundsFiredDuringTriggerSession2);
    	}
    	
    	_roundsFiredDuringTriggerSession2 = _roundsHitDuringTriggerSession2 = 0;
    	this.touchEvent2 = null;
    }
    
    /**
     * Commits only once the session reaches the weapon's accuracyGradingCurve; registerShot calls
     * it after every pellet.
     */
    private final void commitAttackDataToPlayer() {
    	commitAttackDataToPlayer(accuracyGradingCurve);
    }
    
    private final void commitAttackDataToPlayer2() {
    	commitAttackDataToPlayer2(accuracyGradingCurve);
    }
    
    /**
     * Once the session has fired at least weaponGradingCurve rounds: if any hit, only the hits are
     * reported, as hits; if none hit, every fired round is reported as a miss. A 5-pellet blast
     * with 2 hits reports 2 hits and no misses, and 5 misses report 5 misses. The fired count then
     * restarts.
     */
    private final void commitAttackDataToPlayer(int weaponGradingCurve) {
    	if (_roundsFiredDuringTriggerSession1 >= weaponGradingCurve) {
    		if (_roundsHitDuringTriggerSession1 > 0) {
    			registerShotsToPlayer(_roundsHitDuringTriggerSession1, 0);
        		_roundsHitDuringTriggerSession1 = 0;
        	}
        	else {
        		registerShotsToPlayer(0, _roundsFiredDuringTriggerSession1);
        	}
        	
        	_roundsFiredDuringTriggerSession1 = 0;
        }
    }
    
    /**
     * Same rule for the second hand's counters.
     */
    private final void commitAttackDataToPlayer2(int weaponGradingCurve) {
    	if (_roundsFiredDuringTriggerSession2 >= weaponGradingCurve) {
    		if (_roundsHitDuringTriggerSession2 > 0) {
    			registerShotsToPlayer(_roundsHitDuringTriggerSession2, 0);
        		_roundsHitDuringTriggerSession2 = 0;
        	}
        	else {
        		registerShotsToPlayer(0, _roundsFiredDuringTriggerSession2);
        	}
        	
        	_roundsFiredDuringTriggerSession2 = 0;
        }
    }
    
    /**
     * Weapon 2 gets a turn only right after weapon 1 fired.
     */
    private final boolean canTrigger2HaveTurn() {
    	return _lastWeaponFired == 1;
    }
    
    /**
     * Weapon 1 may fire in scope mode, without a dual weapon, or when the view count is not 1;
     * otherwise only after weapon 2 fired last.
     */
    private final boolean canTrigger1HaveTurn() {
    	return (isAiming() || (!hasDualWeapon || _lastWeaponFired == 2) || Renderer.numberOfViews != 1);
    }
    
    @Override
    protected boolean recieveMessage(Message message) {
    	//not used
    	return false;
    }
    
    /**
     * In expert mode each pellet goes straight to the player, counting as a hit only for
     * IMPACT_DAMAGE, and the pull and session counters stay untouched. Otherwise any impact other
     * than IMPACT_NONE is a session hit, and the curve check runs after every pellet: an M16 with
     * curve 10 reports once per ten rounds.
     */
    private void registerShot(int impacttype) {
    	//always registers shots fired
    	if (AgentConstants.expertMode) {
    		player.registerShot(impacttype == GameLevelSprite.IMPACT_DAMAGE);
    	}
    	else {
    		_roundsFiredDuringTriggerPull1++;
	    	_roundsFiredDuringTriggerSession1++;
	        
	        if (impacttype == GameLevelSprite.IMPACT_NONE) {
	        }
	        else {
	        	_roundsHitDuringTriggerSession1++;
	        }
	        
	        commitAttackDataToPlayer();
    	}
    }
    
    /**
     * Second-hand twin of registerShot, feeding the weapon 2 counters.
     */
    private void registerShot2(int impacttype) {
    	if (AgentConstants.expertMode) {
    		player.registerShot(impacttype == GameLevelSprite.IMPACT_DAMAGE);
    	}
    	else {
    		_roundsFiredDuringTriggerPull2++;
	    	_roundsFiredDuringTriggerSession2++;
	        
	        if (impacttype == GameLevelSprite.IMPACT_NONE) {
	        }
	        else {
	        	_roundsHitDuringTriggerSession2++;
	        }
	        
	        commitAttackDataToPlayer2();
    	}
    }
    
    /**
     * Reports each shot to the player one call at a time, hits first, then misses.
     */
    private void registerShotsToPlayer(int shotsHit, int shotsMissed) {
    	int i = 0;
    	
    	for(i = 0; i < shotsHit; i++) {
    		player.registerShot(true);
    	}
    	
    	for(i = 0; i < shotsMissed; i++) {
    		player.registerShot(false);
    	}
    }
    
    /**
     * Selecting the current type again does nothing, so clips, reload state and tuning are
     * untouched. A real change reconfigures the weapon, which also cancels any running reload, and
     * stops the turret winding loop.
     */
    public void setWeaponType(int weaponType) {
    	if (_weaponType == weaponType) {
    		return;
    	}
    	
    	_weaponType = weaponType;
    	configureAllFlags();
    	stopWindingSound();
    }
    
    /**
     * Applies the defaults, then the type's own settings. Types without a case (rockets, acid
     * spit, grapple) keep the defaults, and fields the defaults do not cover, such as clipSize,
     * reloadTime, fireburstSpriteName and millisBetweenTriggerPullsAimMode, keep the previous
     * weapon's values for them.
     */
    protected void configureAllFlags() {
		setWeaponFlagsDefault();
		
    	//sets the in game default configuration for each of the variables needed to emulate how a weapon works
    	switch(_weaponType) {
	    	case PlayerWeapon.WEAPON_PISTOL:
	    		setWeaponFlagsPistol();
	    		break;
	    	case PlayerWeapon.WEAPON_SMG:
	    		setWeaponFlagsSMG();
	    		break;
	    	case PlayerWeapon.WEAPON_M16:
	    		setWeaponFlagsM16();
	    		break;
	    	case PlayerWeapon.WEAPON_AK47:
	    		setWeaponFlagsAk47();
	    		break;
	    	case PlayerWeapon.WEAPON_RIFLE:
	    		setWeaponFlagsRifle();
	    		break;
	    	case PlayerWeapon.WEAPON_SHOTGUN:
	    		setWeaponFlagsShotgun();
	    		break;
	    	case PlayerWeapon.WEAPON_SNIPERRIFLE:
	    		setWeaponFlagsSniperRifle();
	    		break;
	    	case PlayerWeapon.WEAPON_TURRET:
	    		setWeaponFlagsTurret();
	    		break;
    	}
    	
    	_isReloading = false;
    	
    	// The first time a type is selected with reloads required its clip reads -1, so reloadEnd
    	// loads it fully at once; later switches keep whatever rounds were left.
    	if (AgentConstants.requireReloads && ( bulletsInClip1() == -1 || (bulletsInClip1() == -1 && hasDualWeapon && bulletsInClip2() == -1) )) {
			reloadEnd();
		}
    }
    
    /**
     * Baseline shared by every type; it also releases trigger 1's status but leaves triggerStatus2
     * as it was.
     */
    private void setWeaponFlagsDefault() {
    	defaultWeaponType = 0;
    	ammoPerClip = 0;
    	triggerStatus = TRIGGER_RELEASED;
    	
    	firePower = 100;
    	roundsPerTriggerPull = 1;
    	inaccuracyRadius = 0;
    	accuracyGradingCurve = 1;
    	zoomLevels = 1;
    	zoomModes[0] = 1f;
    	zoomModes[1] = 1f;
    	zoomModes[2] = 1f;
    	millisBetweenTriggerPulls = 100;
    	millisBetweenRoundsFired = 100;
    	hasDualWeapon = false;
    	isAutomatic = false;
    }
    
    /**
     * Pistol: one round per pull, 125 ms pull delay, clip of 10, 750 ms reload and 1.25 zoom.
     * Upgrades apply only with a single view: exactly two pistols in the inventory give a dual
     * weapon, item 89091 shortens the pull delay to 75 ms, and the damage items are checked from
     * strongest down, so only the best one owned applies.
     */
    private void setWeaponFlagsPistol() {
    	final GameProgress.Inventory inventory = GameProgress.all.getInventory();
    	
    	accuracyGradingCurve = 1;
		ammoPerClip = -1;
		fireburstSpriteName = PlayerWeapon.FIREBURST_PISTOL;
		firePower = 100;
		inaccuracyRadius = 0;
		
		isAutomatic = false;
		millisBetweenRoundsFired = 0l;					//hmm shouldn't these two be the same?  not sure what the difference is
		millisBetweenTriggerPulls = 125l;
		millisBetweenTriggerPullsAimMode = 500l;
		
		roundsPerTriggerPull = 1;
		clipSize = 10;
		reloadTime = 750l;
		
		zoomLevels = 1;
		zoomModes[0] = 1.25f;
		
		if (Renderer.numberOfViews == 1) {
			if (inventory.hasItem(InventoryItem.INVENTORY_WEAPON_PISTOL)) {
				InventoryItem inv = InventoryItem.getInventoryById(InventoryItem.INVENTORY_WEAPON_PISTOL);
				
				if (inv != null && inv.qty == 2) {
					hasDualWeapon = true;
				}
			}
			
			if (inventory.hasItem(89091)) {
				millisBetweenTriggerPulls = 75l;
			}
			
			//damage increase
			if (inventory.hasItem(89094) && InventoryItem.getInventoryById(89094).qty > 0) {
				firePower = 175f;
			}
			else if (inventory.hasItem(89093) && InventoryItem.getInventoryById(89093).qty > 0) {
				firePower = 150f;
			}
			else if (inventory.hasItem(89092) && InventoryItem.getInventoryById(89092).qty > 0) {
				firePower = 125f;
			}
			else {
				firePower = 100f;
			}
		}
    }
    
    /**
     * SMG: a 3-round burst with spread radius 8, 250 ms pull delay, clip of 18 and a 1 s reload.
     * In single view two SMGs make a dual weapon, item 99091 cuts the delay to 200 ms, item 99093
     * raises burst and grading curve to 5 with the matching flash, and the damage items give 175
     * or 150, leaving 100 otherwise.
     */
    private void setWeaponFlagsSMG() {
    	final GameProgress.Inventory inventory = GameProgress.all.getInventory();
    	
    	accuracyGradingCurve = 3;
		ammoPerClip = -1;
		fireburstSpriteName = PlayerWeapon.FIREBURST_SMG3;
		firePower = 100;
		inaccuracyRadius = 8;
		
		isAutomatic = false;
		millisBetweenRoundsFired = 0l;					//hmm shouldn't these two be the same?  not sure what the difference is
		millisBetweenTriggerPulls = 250l;
		roundsPerTriggerPull = 3;
		clipSize = 18;
		reloadTime = 1000l;
		zoomLevels = 1;
		zoomModes[0] = 1.5f;
		
		if (Renderer.numberOfViews == 1) { 
			if (inventory.hasItem(InventoryItem.INVENTORY_WEAPON_SMG)) {
				InventoryItem inv = InventoryItem.getInventoryById(InventoryItem.INVENTORY_WEAPON_SMG);
				
				if (inv != null && inv.qty == 2) {
					hasDualWeapon = true;
				}
			}
			
			if (inventory.hasItem(99091) && InventoryItem.getInventoryById(99091).qty > 0) {
				millisBetweenTriggerPulls = 200l;
			}
			
			if (inventory.hasItem(99093) && InventoryItem.getInventoryById(99093).qty > 0) {
				fireburstSpriteName = PlayerWeapon.FIREBURST_SMG5;
				roundsPerTriggerPull = 5;
				accuracyGradingCurve = 5;
			}
			
			//damage increase
			if (inventory.hasItem(99094) && InventoryItem.getInventoryById(99094).qty > 0) {
				firePower = 175f;
			}
			else if (inventory.hasItem(99092) && InventoryItem.getInventoryById(99092).qty > 0) {
				firePower = 150f;
			}
		}
    }
    
    /**
     * Shotgun: 5 pellets, radius 16, 350 ms delay, clip of 8, 2 s reload. Owning both fire-rate
     * items gives 225 ms, since 109092 is checked last. Item 109094 outranks 109093: 8 pellets,
     * radius 25 and 175 damage against 6, 20 and 150. The grading curve matches the pellet count,
     * so each full blast is committed once.
     */
    private void setWeaponFlagsShotgun() {
    	final GameProgress.Inventory inventory = GameProgress.all.getInventory();
    	
    	accuracyGradingCurve = 5;
		ammoPerClip = -1;
		fireburstSpriteName = PlayerWeapon.FIREBURST_SHOTGUN;
		firePower = 100;
		inaccuracyRadius = 16;
		
		isAutomatic = false;
		millisBetweenRoundsFired = 0l;					//hmm shouldn't these two be the same?  not sure what the difference is
		millisBetweenTriggerPulls = 350l;
		roundsPerTriggerPull = 5;
		clipSize = 8;
		reloadTime = 2000l;
		zoomLevels = 1;
		zoomModes[0] = 1.5f;
		
		if (Renderer.numberOfViews == 1) {
			if (inventory.hasItem(109091) && InventoryItem.getInventoryById(109091).qty > 0) {
				millisBetweenTriggerPulls = 275l;
			}
			
			if (inventory.hasItem(109092) && InventoryItem.getInventoryById(109092).qty > 0) {
				millisBetweenTriggerPulls = 225l;
			}
			
			if (inventory.hasItem(109094) && InventoryItem.getInventoryById(109094).qty > 0) {
				firePower = 175f;
				roundsPerTriggerPull = 8;
				accuracyGradingCurve = 8;
				inaccuracyRadius = 25;
			}
			else if (inventory.hasItem(109093) && InventoryItem.getInventoryById(109093).qty > 0) {
				firePower = 150f;
				roundsPerTriggerPull = 6;
				accuracyGradingCurve = 6;
				inaccuracyRadius = 20;
			}
		}
    }
    
    /**
     * M16: automatic, one round every 125 ms with no pull delay, clip of 30, 1.4 s reload,
     * accuracy committed every 10 rounds. In single view item 119095 speeds rounds to 105 ms,
     * about 9.5 per second, and the damage items give 175 or 150.
     */
    private void setWeaponFlagsM16() {
    	final GameProgress.Inventory inventory = GameProgress.all.getInventory();
    	
    	accuracyGradingCurve = 10;
		ammoPerClip = -1;
		fireburstSpriteName = PlayerWeapon.FIREBURST_M16;
		firePower = 100;
		inaccuracyRadius = 0;
		
		isAutomatic = true;
		millisBetweenRoundsFired = 125l;
		millisBetweenTriggerPulls = 0l;
		
		millisBetweenTriggerPullsAimMode = 125l;
		roundsPerTriggerPull = 1;
		clipSize = 30;
		reloadTime = 1400l;
		zoomLevels = 1;
		zoomModes[0] = 1.5f;
		
		if (Renderer.numberOfViews == 1) {
			if (inventory.hasItem(119095) && InventoryItem.getInventoryById(119095).qty > 0) {
				millisBetweenRoundsFired = 105l;
			}
			
			if (inventory.hasItem(119094) && InventoryItem.getInventoryById(119094).qty > 0) {
				firePower = 175f;
			}
			else if (inventory.hasItem(119093) && InventoryItem.getInventoryById(119093).qty > 0) {
				firePower = 150f;
			}
		}
    }
    
    /**
     * AK47: same cadence, clip and reload as the M16 but base damage 95; item 139093 gives 105 ms
     * rounds, and 139092 gives 175 damage, taking precedence over 139091 at 150.
     */
    private void setWeaponFlagsAk47() {
    	final GameProgress.Inventory inventory = GameProgress.all.getInventory();
    	
    	accuracyGradingCurve = 10;
		ammoPerClip = -1;
		fireburstSpriteName = PlayerWeapon.FIREBURST_AK47;
		firePower = 95;
		inaccuracyRadius = 0;
		
		isAutomatic = true;
		millisBetweenRoundsFired = 125l;
		millisBetweenTriggerPulls = 0l;
		
		millisBetweenTriggerPullsAimMode = 125l;
		roundsPerTriggerPull = 1;
		clipSize = 30;
		reloadTime = 1400l;
		zoomLevels = 1;
		zoomModes[0] = 1.5f;
		
		if (Renderer.numberOfViews == 1) {
			if (inventory.hasItem(139093) && InventoryItem.getInventoryById(139093).qty > 0) {
				millisBetweenRoundsFired = 105l;
			}
			
			if (inventory.hasItem(139092) && InventoryItem.getInventoryById(139092).qty > 0) {
				firePower = 175f;
			}
			else if (inventory.hasItem(139091) && InventoryItem.getInventoryById(139091).qty > 0) {
				firePower = 150f;
			}
		}
    }
    
    /**
     * Sniper rifle: single shots 300 ms apart in and out of scope, clip of 5, 1.2 s reload and the
     * strongest zoom, 2.0; single-view damage items give 175 or 150.
     */
    private void setWeaponFlagsSniperRifle() {
    	final GameProgress.Inventory inventory = GameProgress.all.getInventory();
    	
    	accuracyGradingCurve = 1;
		ammoPerClip = -1;
		fireburstSpriteName = PlayerWeapon.FIREBURST_SNIPERRIFLE;
		firePower = 100;
		inaccuracyRadius = 0;
		
		isAutomatic = false;
		millisBetweenRoundsFired = 0l;
		millisBetweenTriggerPulls = 300l;
		
		millisBetweenTriggerPullsAimMode = 300l;
		roundsPerTriggerPull = 1;
		clipSize = 5;
		reloadTime = 1200l;
		zoomLevels = 1;
		zoomModes[0] = 2.0f;
		
		if (Renderer.numberOfViews == 1) {
			if (inventory.hasItem(129094) && InventoryItem.getInventoryById(129094).qty > 0) {
				firePower = 175f;
			}
			else if (inventory.hasItem(129093) && InventoryItem.getInventoryById(129093).qty > 0) {
				firePower = 150f;
			}
		}
    }
    
    /**
     * Rifle: single shots 500 ms apart, clip of 8, 1.2 s reload and 1.5 zoom, with no inventory
     * upgrades.
     */
    private void setWeaponFlagsRifle() {
    	accuracyGradingCurve = 1;
		ammoPerClip = -1;
		fireburstSpriteName = PlayerWeapon.FIREBURST_RIFLE;
		firePower = 100;
		inaccuracyRadius = 0;
		
		isAutomatic = false;
		millisBetweenRoundsFired = 0l;
		millisBetweenTriggerPulls = 500l;
		
		millisBetweenTriggerPullsAimMode = 500l;
		roundsPerTriggerPull = 1;
		clipSize = 8;
		reloadTime = 1200l;
		zoomLevels = 1;
		zoomModes[0] = 1.5f;		//x1.5
    }
    
    /**
     * Turret: automatic at one round per 75 ms with no pull delay of its own, accuracy committed
     * every 20 rounds; in scope mode handleUpdate recomputes the scope delay from turretRPM each
     * tick. clipSize and reloadTime are -1, so its clip stays at -1.
     */
    private void setWeaponFlagsTurret() {
    	accuracyGradingCurve = 20;
		ammoPerClip = -1;
		fireburstSpriteName = PlayerWeapon.FIREBURST_TURRET;
		firePower = 100;
		inaccuracyRadius = 0;
		
		isAutomatic = true;
		millisBetweenRoundsFired = 75l;
		millisBetweenTriggerPullsAimMode = 75l;
		
		millisBetweenTriggerPulls = 0l;
		roundsPerTriggerPull = 1;
		clipSize = -1;
		reloadTime = -1;
		zoomLevels = 1;
		zoomModes[0] = 1.5f;		//x1.5
    }

    /**
     * Enters scope mode unless reloading, then zooms and pans toward the aim point. The X offset
     * is capped at half the screen width minus 200, and the Y offset stays between -(height -
     * height/zoom) and 0. On an 800 by 480 screen at zoom 2, aiming at 500, 300 gives X = min(200,
     * -300) = -300 and Y = max(-240, min(0, -180)) = -180.
     */
    public void aim(int zoomLevel, float atX, float atY) {
    	if (!_isReloading) {
	    	//set the zoom level and center the view on the aim position
			AgentConstants.currentZoomFactor = zoomModes[zoomLevel];
			_isAiming = true;
			
			player.level.levelOffsetX = Math.min((Renderer.screensizeX / 2f) - 200, (-1f * atX) + (Renderer.screensizeX / AgentConstants.currentZoomFactor / 2));
			player.level.levelOffsetY = Math.max((Renderer.screensizeY - (Renderer.screensizeY / AgentConstants.currentZoomFactor)) * -1f, Math.min(0, (-1f * atY) + (Renderer.screensizeY / AgentConstants.currentZoomFactor / 2)));
		}
    }
    
    /**
     * Leaves scope mode: zoom back to 1, level pan reset and turret winding loop stopped;
     * player.isAiming is not changed here.
     */
    public void stopAiming() {
    	AgentConstants.currentZoomFactor = 1f;
    	_isAiming = false;
    	player.level.levelOffsetX = 0f;
		player.level.levelOffsetY = 0f;
    	stopWindingSound();
    }
    
    public boolean isAiming() {
    	return _isAiming;
    }
    
    /**
     * Hit-tests one pellet at a screen point and returns the impact type, which is 0 when nothing
     * was hit or the hit was a level panel. A sprite takes damage through maybeReceiveImpact and
     * gets a bullet hole only if the impact is non-zero and it accepts holes. A panel with a
     * material plays a material sound and gets a hole; a panel without one gets neither.
     */
    private final int compareHitPoint(float absClickedX, float absClickedY) throws Exception
    {
    	int ret = 0;
    	
    	AgentEngineObject _panel = player.level.compareBoundingRect(absClickedX, absClickedY);
    	
    	if (_panel != null) {
    		// Converts the hit point into the struck object's local coordinates, where the hole is
    		// centred.
    		float hitX = absClickedX - _panel.position.calcOffsetPosX();
    		float hitY = absClickedY - _panel.position.calcOffsetPosY();
    		GameLevelSprite bulletHole = null;
    		
    		if (_panel instanceof GameLevelSprite) {
    			GameLevelSprite _sprite = (GameLevelSprite)_panel;
    		
    			ret = _sprite.maybeReceiveImpact(null, hitX, hitY, absClickedX, absClickedY, firePower, player);
    			
    			if (ret != 0 && _sprite.bulletHoles) {
    				//adds a bullet hole graphic
	    			bulletHole = player.level.spriteFactory.get(BULLETHOLE);
	    			bulletHole.position.X = hitX - (bulletHole.dimensions.getCalcWidth() / 2f);
	    			bulletHole.position.Y = hitY - (bulletHole.dimensions.getCalcHeight() / 2f);
	    			bulletHole.placement = 1;
    			}
    		}
    		else if (_panel instanceof GameLevelChunkPanel) {
    			boolean maybeAddBulletHoleToPanel = true;
    			GameLevelChunkPanel _panelChunk = (GameLevelChunkPanel)_panel;
    			
    			//play some sounds based on panel material type
    			if (_panelChunk.materialType != GameLevelChunkPanel.MATERIAL_TYPE_NONE) {
    				if (isAiming() && false) {
    					//shouldn't be any bullet holes created in this instance
	    				maybeAddBulletHoleToPanel = false;
	    			}
    				
    				//determine material, and play a ricochet sound or a *bam*
	    			switch(_panelChunk.materialType) {
	    				case GameLevelChunkPanel.MATERIAL_TYPE_STONE:
	    					playRicochetSound();
	    					
	    					break;
	    				case GameLevelChunkPanel.MATERIAL_TYPE_METAL:
	    					playMetalImpactSound();
	    					
	    					break;
	    				case GameLevelChunkPanel.MATERIAL_TYPE_WOOD:
	    					playImpactSound();
	    					
	    					break;
	    			}
	    			
	    			if (maybeAddBulletHoleToPanel) {
		    			bulletHole = player.level.spriteFactory.get(BULLETHOLE);
		    			bulletHole.position.set(hitX - (bulletHole.dimensions.getCalcWidth() / 2f), hitY - (bulletHole.dimensions.getCalcHeight() / 2f), 0f);
	    			}
    			}
    		}
    		
    		// The hole is added as a child of the struck object and registered as an engine
    		// component.
    		if (bulletHole != null) {
	    		_panel.children.add(bulletHole);
	    		getGameContext().components.registerComponent(bulletHole);
    		}
    	}
    	
    	
    	return ret;
    }
    
    /**
     * Sorts a random roll into four bands; the lowest band leaves soundId at 0 so nothing plays,
     * and the others choose one of three ricochet sounds. Pitch is 0.90 plus a random number of
     * hundredths: a draw of 10 gives 1.00.
     */
    private final void playRicochetSound() {
    	final int roll = Util.getRandom(100);
    	int soundId = 0;
    	float pitch = (float)(90 + Util.getRandom(20)) / 100f;
    	
    	if (Util.isBetweenTwoNumbers(roll, 0, 25)) {
    		soundId = 0;
    	}
    	else if (Util.isBetweenTwoNumbers(roll, 26, 50)) {
    		soundId = AgentConstants.sound_Ricochet1;
    	}
    	else if (Util.isBetweenTwoNumbers(roll, 51, 75)) {
    		soundId = AgentConstants.sound_Ricochet2;
    	}
    	else if (Util.isBetweenTwoNumbers(roll, 76, 100)) {
    		soundId = AgentConstants.sound_Ricochet3;
    	}
    	
    	if (soundId > 0) {
    		getGameContext().soundBuffer.start(soundId, 0, pitch);
    	}
    }
    
    /**
     * Wood impacts always play at a fixed 0.80 pitch.
     */
    private final void playImpactSound() {
    	int soundId = AgentConstants.sound_ImpactWood;
    	float pitch = (float)(80) / 100f;
    	
        if (soundId > 0) {
    		getGameContext().soundBuffer.start(soundId, 0, pitch);
    	}
    }
    
    /**
     * Metal impact pitch is 0.80 plus a random number of hundredths: a draw of 25 gives 1.05.
     */
    private final void playMetalImpactSound() {
    	float pitch = (float)(80 + Util.getRandom(40)) / 100f;
    	int soundId = AgentConstants.sound_ImpactMetal;
    	
        if (soundId > 0) {
    		getGameContext().soundBuffer.start(soundId, 0, pitch);
    	}
    }
   
    /**
     * Builds a new emitter on the player's level: particles spray within ±450 sideways and ±300
     * vertically with a third velocity component of 25 to 100, 15 to 25 spawn, each lives 150 to
     * 350 ms, with gravity 25, friction 0.40 and one generation.
     */
    private final GameLevelParticleEmitter getWeaponImpactEmitter() {
    	final GameLevelParticleEmitter ret = new GameLevelParticleEmitter(getGameContext().resources, player.level);
	    	
		ret.initialVelocityMin[0] = -450f;	//random x direction of sprays
		ret.initialVelocityMin[1] = -300f;	//random y direction of sprays
		ret.initialVelocityMin[2] = 25f;
		ret.initialVelocityMax[0] = 450f;
		ret.initialVelocityMax[1] = 300f;
		ret.initialVelocityMax[2] = 100f;
		
		ret.state = 1;
		ret.particleLifetimeMin = 150l;
		ret.particleLifetimeMax = 350l;
		ret.numSpawnMax = 25;
		ret.numSpawnMin = 15;
		
		ret.spawnTimeOffMin = 0l;
		ret.spawnTimeOffMax = 1l;
		ret.spawnTimeOnMin = 100;
		ret.spawnTimeOnMax = 250;
		
		ret.particleGravity = 25f;
		ret.friction = 0.40f;
		
		ret.minAlpha = 0.25f;
		ret.maxAlpha = 0.75f;
		
		ret.maxNumGenerations = 1;
		
    	return ret;
    }
    
    /**
     * Same emitter layout with a slower, denser and longer-lived spray: velocities within ±250 and
     * ±150, 100 to 250 particles living 500 to 1250 ms.
     */
    private final GameLevelParticleEmitter getWeaponBloodEmitter() {
    	final GameLevelParticleEmitter ret = new GameLevelParticleEmitter(getGameContext().resources, player.level);
	    	
		ret.initialVelocityMin[0] = -250f;	//random x direction of sprays
		ret.initialVelocityMin[1] = -150f;	//random y direction of sprays
		ret.initialVelocityMin[2] = 25f;
		ret.initialVelocityMax[0] = 250f;
		ret.initialVelocityMax[1] = 150f;
		ret.initialVelocityMax[2] = 100f;
		
		ret.state = 1;
		ret.particleLifetimeMin = 500l;
		ret.particleLifetimeMax = 1250l;
		ret.numSpawnMax = 250;
		ret.numSpawnMin = 100;
		
		ret.spawnTimeOffMin = 0l;
		ret.spawnTimeOffMax = 1l;
		ret.spawnTimeOnMin = 100;
		ret.spawnTimeOnMax = 250;
		
		ret.particleGravity = 25f;
		ret.friction = 0.40f;
		
		ret.minAlpha = 0.25f;
		ret.maxAlpha = 0.75f;
		
		ret.maxNumGenerations = 1;
		
    	return ret;
    }
}
