/*
 * Draws the weapon overlay of the HUD each frame while the game runs and the player is aiming or a
 * weapon is still shown, and switches the on-screen joysticks and button pad to suit the current
 * weapon. draw picks one renderer per weapon type. Each renderer places a destination rectangle
 * around the screen centre and steps a timed frame animation for the weapon's entrance and for
 * firing. All renderers share one frame counter, timestamp and shown flag, so that state carries
 * over if the weapon changes mid-animation. The static AgentConstants.aimFiring flag is read as
 * the signal to start a firing animation and is cleared here once that animation has played.
 */
package ap.games.agent.hud;

import android.graphics.Rect;
import android.graphics.RectF;

import ap.common.Util;
import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.agent.PlayerWeapon;
import ap.games.engine.GameContext;
import ap.games.engine.GameOptions;
import ap.games.engine.Input;
import ap.games.engine.input.ButtonPad;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;
import ap.games.engine.video.RendererOptions;

/**
 * The per-weapon render methods write into the shared rectangle and animation fields below. Only
 * one weapon is drawn per frame, so these fields are meaningful only for the weapon drawn last.
 */
public class HUDWeapon extends HUDComponent 
{

	/**
	 * Source rectangles give the bitmap pixel size of each sprite. The paired RectF destinations
	 * are overwritten on every draw rather than allocated each frame.
	 */
	private Rect _turretSource 						= new Rect(0,0,480,93);
	private RectF _turretDest						= new RectF();
	private Rect _turretBarrelSource 				= new Rect(0,0,140,120);
	private RectF _turretBarrelDest					= new RectF();
	private Rect _turretMuzzleFlashSource			= new Rect(0,0,80,80);
	private RectF _turretMuzzleFlashDest			= new RectF();
	private Rect _scopeSource 						= new Rect(0,0,280,280);
	private RectF _scopeDest						= new RectF();
	private Rect _sightSource						= new Rect(0,0,300,160);
	/**
	 * This is the full rifle sight size; the entrance frames temporarily shrink it to 150x85.
	 */
	private Rect _rifleSightSource					= new Rect(0,0,300,169);
	/**
	 * This is the full size shared by the M16, AK-47 and shotgun sights; their entrance frames
	 * temporarily use 300x126.
	 */
	private Rect _autoSightSource					= new Rect(0,0,600,252);
	private RectF _scopeBlackDest					= new RectF();
	
	/**
	 * -1 means no animation step is being timed. The next animated call stores the current uptime
	 * here and counts 60, 80 or 40 ms steps from it.
	 */
	private long _lastShootFrameMilli				= -1;
	/**
	 * Frame index shared by every weapon animation. -1 marks an entrance that has started but has
	 * not yet drawn a frame.
	 */
	private int _shootFrame 						= 0;
	private int _weaponType 						= 0;
	/**
	 * Only the pistol passes these options, and it uses them to mirror its sprite in left-hand
	 * mode.
	 */
	private RendererOptions _options 				= new RendererOptions();
	/**
	 * Scratch values that the pistol, rifle and automatic renderers rewrite before each use.
	 */
	private float _sizeMultiplier					= 0;
	private float _halfWidth						= 0;
	/**
	 * Barrel spin position in points, where 100 points make one revolution.
	 */
	private int _turretRotationAngle				= 0;

	//For Showing Entrance Animation
	private boolean _isWeaponShown				= false;
	
	/**
	 * The joystick choice made here comes before the weapon renderer runs. Several renderers then
	 * enable or disable input again, and their setting is the one that holds for the frame.
	 */
	@Override
	public void draw(Renderer renderer, AgentGameContext gameContext, Player player) throws RendererException 
	{
		// The shown flag keeps drawing going for one more call after aiming stops. That call is
		// where the rifle and automatic renderers clear their entrance state.
		if (gameContext.gameState == GameContext.GAME_STATE_RUNNING && (player.weapon.isAiming() == true || _isWeaponShown == true))
		{
			// bottomY is the vertical centre, not the bottom edge; renderers double it to reach
			// the bottom. On an 800x480 screen the two values are 400 and 240.
			float centerX = Renderer.screensizeX / 2f;
			float bottomY = Renderer.screensizeY / 2f;
			_weaponType = player.weapon.getWeaponType();
			
			if (GameOptions.options.preferJoystickInsteadofDragging)
				enableJoystick(_weaponType);
			else
				disableJoystick();
			
			
			// A weapon type with no branch here draws nothing, but the joystick setting above
			// still applies.
			if (_weaponType == PlayerWeapon.WEAPON_PISTOL)
				renderPistolSight(gameContext, renderer, player, centerX, bottomY);
			else if (_weaponType == PlayerWeapon.WEAPON_RIFLE)
				renderRifleSight(gameContext, renderer, player, centerX, bottomY);
			else if (_weaponType == PlayerWeapon.WEAPON_M16)
				renderM16Sight(gameContext, renderer, player, centerX, bottomY);
			else if (_weaponType == PlayerWeapon.WEAPON_SHOTGUN)
				renderShotgunSight(gameContext, renderer, player, centerX, bottomY);
			else if (_weaponType == PlayerWeapon.WEAPON_AK47)
				renderAk47Sight(gameContext, renderer, player, centerX, bottomY);
			else if (_weaponType == PlayerWeapon.WEAPON_SNIPERRIFLE)
				renderSniperRifleScope(gameContext, renderer, player, centerX, bottomY);
			else if (_weaponType == PlayerWeapon.WEAPON_TURRET)
				renderTurret(gameContext, renderer, player, centerX, bottomY);
			
		}
		else
		{
			// Leaving the running state, or lowering a weapon that is no longer shown, turns off
			// both joysticks and both button pads.
			disableJoystick();
		}
		
	}
	
	/**
	 * Scales the 300x160 sight so its height fills the lower half of the screen. On a
	 * 480-pixel-high screen bottomY is 240, the multiplier is 1.5 and the half width is 225, so
	 * the sight spans 450 pixels from y 240 to y 480.
	 */
	private void renderPistolSight(AgentGameContext gameContext, Renderer renderer, Player player, float centerX, float bottomY) throws RendererException
	{
		_sizeMultiplier = bottomY / _sightSource.height();
		_halfWidth = (_sightSource.width() * _sizeMultiplier) / 2f;
		
		// In dragging mode the button pad is still set up through enableJoystick. Both joysticks
		// are then switched off again, so only the button pad stays active.
		if (GameOptions.options.preferJoystickInsteadofDragging == false)
		{
			enableJoystick(PlayerWeapon.WEAPON_PISTOL);
			Input.joystick1.enabled = false;
			Input.joystick2.enabled = false;
		}
		
		//Turn on Button Pad
		ButtonPad bp = GameOptions.options.leftHandMode ? Input.buttonpad1 : Input.buttonpad2; 
		bp.enabled = true;
		
		_options.flipX = GameOptions.options.leftHandMode;

		
		_scopeDest.set(centerX - _halfWidth, bottomY, centerX + _halfWidth, bottomY * 2);

		// A shot starts a sequence of frames 0 to 3 at 60 ms per step: Aiming2, Aiming3, Aiming2,
		// then Aiming1. The flag is cleared from frame 2 onward, but frames 1 and 2 keep this
		// branch running. The sequence therefore reaches frame 3, and the next call falls to the
		// idle branch, which resets the counter.
		if ((_shootFrame >= 1 && _shootFrame <= 2) || AgentConstants.aimFiring == true)
		{
			long currentTick = gameContext.getUptime();
			// The first firing call only records the time, so frame 0 stays on screen for at least
			// 60 ms.
			if (_lastShootFrameMilli == -1)
				_lastShootFrameMilli = currentTick;
			
			if (gameContext.getUptime() > _lastShootFrameMilli + 60)
			{
				_shootFrame += 1;
				_lastShootFrameMilli = currentTick;
			}
			
			if (_shootFrame == 0)
				renderer.drawBitmap(AgentConstants.hud_weaponPistolAiming2, _sightSource, _scopeDest, _options);
			else if (_shootFrame == 1)
				renderer.drawBitmap(AgentConstants.hud_weaponPistolAiming3, _sightSource, _scopeDest, _options);
			else if (_shootFrame == 2)
			{
				renderer.drawBitmap(AgentConstants.hud_weaponPistolAiming2, _sightSource, _scopeDest, _options);
				AgentConstants.aimFiring = false;
			}
			else
			{
				renderer.drawBitmap(AgentConstants.hud_weaponPistolAiming1, _sightSource, _scopeDest, _options);
				AgentConstants.aimFiring = false;
			}
		}
		else
		{
			renderer.drawBitmap(AgentConstants.hud_weaponPistolAiming1, _sightSource, _scopeDest, _options);
			_lastShootFrameMilli = -1;
			_shootFrame = 0;
		}
		
	}
	
	/**
	 * Plays a two-frame entrance at 80 ms per step, then shows the idle sight, then runs a 60 ms
	 * firing sequence similar to the pistol's. The sight is anchored to the bottom edge of the
	 * screen.
	 */
	private void renderRifleSight(AgentGameContext gameContext, Renderer renderer, Player player, float centerX, float bottomY) throws RendererException
	{
		// The entrance frames shrink this source, so it is restored to full size before the
		// destination is computed.
		_rifleSightSource.set(0,0,300,169);
		
		// The scale comes from the 160-pixel height of _sightSource and is applied to the width
		// only. The destination height stays at the 169 source pixels, measured up from the screen
		// bottom.
		_sizeMultiplier = bottomY / _sightSource.height();
		_halfWidth = (_rifleSightSource.width() * _sizeMultiplier) / 2f;
		
		_scopeDest.set(centerX - _halfWidth, Renderer.screensizeY - _rifleSightSource.height(), centerX + _halfWidth, bottomY * 2);
		
		// Input is handed over only once the entrance has finished. During the entrance both
		// joysticks and both button pads are off.
		if (player.weapon.isAiming() == true && _isWeaponShown == true)
		{
			if (GameOptions.options.preferJoystickInsteadofDragging == false)
			{
				enableJoystick(PlayerWeapon.WEAPON_RIFLE);
				Input.joystick1.enabled = false;
				Input.joystick2.enabled = false;
			}
			
			ButtonPad bp = GameOptions.options.leftHandMode ? Input.buttonpad1 : Input.buttonpad2; 
			bp.enabled = true;
		}
		else
			disableJoystick();
		
		
		// The first call after aiming stops only clears the shown flag and draws nothing. draw
		// then stops calling this method until aiming resumes, so the next aim replays the
		// entrance.
		if (player.weapon.isAiming() == false && _isWeaponShown == true)
		{
			_isWeaponShown = false;
		}
		else
		{
			// A shot fired before the entrance finishes skips to the firing branch below, which
			// also marks the weapon as shown.
			if (_isWeaponShown == false && AgentConstants.aimFiring == false)
			{
				_rifleSightSource.set(0,0,150,85);
				
				// Frame -1 draws nothing for the first 80 ms, and frames 0 and 1 are the arrival
				// sprites. Frame 2 draws the full sight and ends the entrance, resetting the timer
				// and counter for the idle and firing branches.
				if (_lastShootFrameMilli == -1)
				{
					_lastShootFrameMilli = gameContext.getUptime();
					_shootFrame = -1;
				}
				
				if (gameContext.getUptime() > _lastShootFrameMilli + 80)
				{
					_shootFrame += 1;
					_lastShootFrameMilli = gameContext.getUptime();
				}
				
				if (_shootFrame == -1) {}
				else if (_shootFrame == 0)
					renderer.drawBitmap(AgentConstants.hud_weaponRifleArrive1, _rifleSightSource, _scopeDest);
				else if (_shootFrame == 1)
					renderer.drawBitmap(AgentConstants.hud_weaponRifleArrive2, _rifleSightSource, _scopeDest);
				else
				{
					_rifleSightSource.set(0,0,300,169);
					renderer.drawBitmap(AgentConstants.hud_weaponRifleAiming1, _rifleSightSource, _scopeDest);
					_lastShootFrameMilli = -1;
					_shootFrame = 0;
					_isWeaponShown = true;
				}
			}
			else if ((_shootFrame >= 1 && _shootFrame <= 2) || AgentConstants.aimFiring == true)
			{
				_isWeaponShown = true;
				
				if (_lastShootFrameMilli == -1)
					_lastShootFrameMilli = gameContext.getUptime();
				
				if (gameContext.getUptime() > _lastShootFrameMilli + 60)
				{
					_shootFrame += 1;
					_lastShootFrameMilli = gameContext.getUptime();
				}
				
				if (_shootFrame == 0)
					renderer.drawBitmap(AgentConstants.hud_weaponRifleAiming2, _rifleSightSource, _scopeDest);
				else if (_shootFrame == 1)
					renderer.drawBitmap(AgentConstants.hud_weaponRifleAiming3, _rifleSightSource, _scopeDest);
				else if (_shootFrame == 2)
					renderer.drawBitmap(AgentConstants.hud_weaponRifleAiming2, _rifleSightSource, _scopeDest);
				else
				{
					renderer.drawBitmap(AgentConstants.hud_weaponRifleAiming1, _rifleSightSource, _scopeDest);
					AgentConstants.aimFiring = false;
				}
			}
			else
			{
				renderer.drawBitmap(AgentConstants.hud_weaponRifleAiming1, _rifleSightSource, _scopeDest);
				_lastShootFrameMilli = -1;
				_shootFrame = 0;
			}
		}

	}
	
	/**
	 * Draws a fixed 280x280 scope centred on the screen and paints the rest of the screen black. A
	 * muzzle flash is drawn under the scope on the call that sees a shot.
	 */
	private void renderSniperRifleScope(AgentGameContext gameContext, Renderer renderer, Player player, float centerX, float bottomY) throws RendererException 
	{
		// Sets the renderer to ignore its global alpha for the draws that follow; this method does
		// not reset it.
		if (gameContext.gameState == GameContext.GAME_STATE_RUNNING)
			renderer.ignoreGlobalAlpha = true;
		
		if (GameOptions.options.preferJoystickInsteadofDragging == false)
		{
			enableJoystick(PlayerWeapon.WEAPON_SNIPERRIFLE);
			Input.joystick1.enabled = false;
			Input.joystick2.enabled = false;
		}
		
		ButtonPad bp = GameOptions.options.leftHandMode ? Input.buttonpad1 : Input.buttonpad2; 
		bp.enabled = true;
		
		// Button 2 is disabled while the player is aiming and enabled otherwise.
		if (bp != null && bp.button2 != null)
		{
			if (player.isAiming)
				bp.button2.disabled = true;
			else
				bp.button2.disabled = false;
		}
		
		// size is half the source width, so the scope keeps its 280-pixel bitmap size on any
		// screen.
		float size = _scopeSource.width() / 2f;
		
		_scopeDest.left = centerX - size;
		_scopeDest.top = bottomY - size;
		_scopeDest.right = _scopeDest.left + (size * 2);
		_scopeDest.bottom = _scopeDest.top + (size * 2);
		
		// The flash is drawn before the scope bitmap, so the scope covers it. It appears only on
		// the one call that consumes the flag.
		if (AgentConstants.aimFiring == true)
		{
			renderer.drawBitmap(AgentConstants.hud_rifleScopeMuzzleFlash, _scopeSource, _scopeDest);
			AgentConstants.aimFiring = false;
		}
		
		renderer.drawBitmap(AgentConstants.hud_rifleScope, _scopeSource, _scopeDest);

		renderer.color = AgentConstants.colorBlack;
		
		// Four black bars cover everything outside the scope square: left and right strips at the
		// scope's height, then full-width strips above and below. On an 800x480 screen the scope
		// spans x 260 to 540 and y 100 to 380, so the bars are 260, 260, 100 and 100 pixels thick.
		_scopeBlackDest.set(0, _scopeDest.top, _scopeDest.left,_scopeDest.bottom);
		renderer.drawRect(_scopeBlackDest);
		_scopeBlackDest.set(_scopeDest.right, _scopeDest.top, Renderer.screensizeX, _scopeDest.bottom);
		renderer.drawRect(_scopeBlackDest);
		_scopeBlackDest.set(0, 0, Renderer.screensizeX, _scopeDest.top);
		renderer.drawRect(_scopeBlackDest);
		_scopeBlackDest.set(0, _scopeDest.bottom, Renderer.screensizeX, Renderer.screensizeY);
		renderer.drawRect(_scopeBlackDest);
		
	}

	/**
	 * Advances the barrel spin from the turret rpm and picks one of five sharp frames along with
	 * its motion-blur twin. On a shot it first draws a tracer line and a random muzzle flash.
	 */
	private void renderTurretBarrel(AgentGameContext gameContext, Renderer renderer, Player player, float centerX, float bottomY) throws RendererException 
	{
		float barrelHalfWidth = _turretBarrelSource.width() / 2f;
		float rpm = player.weapon.turretRPM;
		
		//This is the non-blur version animation version (5 frames)
		int frameToDraw = 0;
		int frameToDrawBlur = 0;
		
		//One revolution = 100 points; advance by the revolutions made since the last tick
		_turretRotationAngle += (int)(rpm / 60000f * gameContext.millisBetweenTicks * 100f);
		// At 600 rpm and 16 ms per tick the step is 600 / 60000 * 16 * 100 = 16 points. The int
		// cast truncates, so a step under one point, such as 30 rpm at 16 ms (0.8), leaves the
		// barrel still. The loop wraps values above 100, but exactly 100 stays.
		while (_turretRotationAngle > 100)
			_turretRotationAngle -= 100;
		
		// Each 20-point band selects one frame, and 100 falls in the last band. A negative angle
		// leaves both frame ids at 0.
		int pos = _turretRotationAngle;
		if (pos < 0) {}
		else if (pos >= 0 && pos < 20)
		{
			frameToDraw = AgentConstants.hud_turretBarrel1;
			frameToDrawBlur = AgentConstants.hud_turretBarrelBlur1;
		}
		else if (pos >= 20 && pos < 40)
		{
			frameToDraw = AgentConstants.hud_turretBarrel2;
			frameToDrawBlur = AgentConstants.hud_turretBarrelBlur2;
		}
		else if (pos >= 40 && pos < 60)
		{
			frameToDraw = AgentConstants.hud_turretBarrel3;
			frameToDrawBlur = AgentConstants.hud_turretBarrelBlur3;
		}
		else if (pos >= 60 && pos < 80)
		{
			frameToDraw = AgentConstants.hud_turretBarrel4;
			frameToDrawBlur = AgentConstants.hud_turretBarrelBlur4;
		}
		else if (pos >= 80 && pos <= 100)
		{
			frameToDraw = AgentConstants.hud_turretBarrel5;
			frameToDrawBlur = AgentConstants.hud_turretBarrelBlur5;
		}
		
		// The blur overlay's alpha grows with rpm, so 600 rpm gives 0.6. renderer.alpha is set
		// back to 255 once the blur has been drawn.
		float alpha = rpm / 1000f;
		
		// The barrel is drawn at its 140x120 source size, centred and resting on the screen
		// bottom. The 80x80 flash square starts 20 pixels above the barrel top.
		_turretBarrelDest.set(centerX - barrelHalfWidth, Renderer.screensizeY - _turretBarrelSource.height(), centerX + barrelHalfWidth, Renderer.screensizeY);
		_turretMuzzleFlashDest.set(centerX-40, _turretBarrelDest.top - 20, centerX + 40, _turretBarrelDest.top + 60);
		if (AgentConstants.aimFiring == true)
		{
			int frameToDrawBullet = 0;
			
			AgentConstants.aimFiring = false;
			// One of the four muzzle flash frames is chosen at random for each shot.
			int r = Util.intToMaxMin(Util.getRandom(4), 1, 4);
			if (r == 1)
				frameToDrawBullet = AgentConstants.hud_turret_muzzleflash1;
			else if (r == 2)
				frameToDrawBullet = AgentConstants.hud_turret_muzzleflash2;
			else if (r == 3)
				frameToDrawBullet = AgentConstants.hud_turret_muzzleflash3;
			else if (r == 4)
				frameToDrawBullet = AgentConstants.hud_turret_muzzleflash4;

			// The tracer aims from the screen centre toward a point on the bottom edge within 10
			// pixels of centre. Its far end is pushed past that point by a random percent of the
			// span, and its near end moves off centre by a smaller random percent. On 800x480,
			// with end x 405 and percents 0.5 and 0.1, the line runs from (400.5, 264) to (407.5,
			// 600).
			float startingX = centerX;
			float startingY = bottomY;
			float endingX = centerX - 10 + Util.getRandom(20);
			float endingY = Renderer.screensizeY;
			float deltaX = endingX - startingX;
			float deltaY = endingY - startingY;
			
			float percent = Util.getRandom(60) / 100f;
			float startingX2 = endingX + (percent * deltaX);
			float startingY2 = endingY + (percent * deltaY);
			
			percent = Util.getRandom(20) / 100f;
			float startingX1 = startingX + (percent * deltaX);
			float startingY1 = startingY + (percent * deltaY);
			
			renderer.color = AgentConstants.colorYellow;
			renderer.drawLine(startingX1, startingY1, startingX2, startingY2);
			renderer.drawBitmap(frameToDrawBullet, _turretMuzzleFlashSource, _turretMuzzleFlashDest);
		}
		// The sharp barrel frame is drawn over the tracer and flash, and the blur frame is drawn
		// over the barrel.
		renderer.drawBitmap(frameToDraw, _turretBarrelSource, _turretBarrelDest);
		
		renderer.alpha = alpha;
		renderer.drawBitmap(frameToDrawBlur, _turretBarrelSource, _turretBarrelDest);
		renderer.alpha = 255;
	}
	
	/**
	 * Hands over input with button 1 only for the turret type. The barrel is drawn first so that
	 * the 480x93 case, anchored to the screen bottom, is drawn over it.
	 */
	private void renderTurret(AgentGameContext gameContext, Renderer renderer, Player player, float centerX, float bottomY) throws RendererException 
	{
		enableJoystick(player.weapon.getWeaponType());

		ButtonPad bp = GameOptions.options.leftHandMode ? Input.buttonpad1 : Input.buttonpad2; 
		bp.enabled = true;
		
		renderTurretBarrel(gameContext, renderer, player, centerX, bottomY);
		
		float baseHalfWidth = _turretSource.width() / 2f;
		_turretDest.set(centerX - baseHalfWidth, Renderer.screensizeY - _turretSource.height(), centerX + baseHalfWidth, Renderer.screensizeY);
		renderer.drawBitmap(AgentConstants.hud_turretCase, _turretSource, _turretDest);
	}
	
	/**
	 * Plays a four-frame entrance at 60 ms per step using the half-size source, then shows the
	 * idle sight. Its firing animation climbs toward frame 5 while the fire flag is set and falls
	 * back toward 1 once the flag is cleared.
	 */
	private void renderM16Sight(AgentGameContext gameContext, Renderer renderer, Player player, float centerX, float bottomY) throws RendererException
	{
		_autoSightSource.set(0,0,600,252);
		// The width is not scaled: the 600x252 sight is placed 1:1, from 87 pixels above the
		// vertical centre to 165 pixels below it.
		_halfWidth = _autoSightSource.width() / 2f;
		
		_scopeDest.set(centerX - _halfWidth, bottomY - 87, centerX + _halfWidth, bottomY + 165);
		
		if (player.weapon.isAiming() == true && _isWeaponShown == true)
		{
			if (GameOptions.options.preferJoystickInsteadofDragging == false)
			{
				enableJoystick(PlayerWeapon.WEAPON_M16);
				Input.joystick1.enabled = false;
				Input.joystick2.enabled = false;
			}
			
			ButtonPad bp = GameOptions.options.leftHandMode ? Input.buttonpad1 : Input.buttonpad2; 
			bp.enabled = true;
		}
		else
			disableJoystick();
		
		
		// When aiming stops, this sight also clears the timer, the counter and the fire flag, so a
		// shot in progress does not carry into the next entrance.
		if (player.weapon.isAiming() == false && _isWeaponShown == true)
		{
			_isWeaponShown = false;
			_lastShootFrameMilli = -1;
			_shootFrame = 0;
			AgentConstants.aimFiring = false;
		}
		else
		{
			if (_isWeaponShown == false)
			{
				_autoSightSource.set(0,0,300,126);
				
				if (_lastShootFrameMilli == -1)
				{
					_lastShootFrameMilli = gameContext.getUptime();
					_shootFrame = -1;
				}
				
				if (gameContext.getUptime() > _lastShootFrameMilli + 60)
				{
					_shootFrame += 1;
					_lastShootFrameMilli = gameContext.getUptime();
				}
				
				if (_shootFrame == -1) {}
				else if (_shootFrame == 0)
					renderer.drawBitmap(AgentConstants.hud_weaponAutoArrive1, _autoSightSource, _scopeDest);
				else if (_shootFrame == 1)
					renderer.drawBitmap(AgentConstants.hud_weaponAutoArrive2, _autoSightSource, _scopeDest);
				else if (_shootFrame == 2)
					renderer.drawBitmap(AgentConstants.hud_weaponAutoArrive3, _autoSightSource, _scopeDest);
				else if (_shootFrame == 3)
					renderer.drawBitmap(AgentConstants.hud_weaponAutoArrive4, _autoSightSource, _scopeDest);
				else
				{
					_autoSightSource.set(0,0,600,252);
					renderer.drawBitmap(AgentConstants.hud_weaponAutoAiming1, _autoSightSource, _scopeDest);
					_lastShootFrameMilli = -1;
					_shootFrame = 0;
					_isWeaponShown = true;
				}
			}
			else if (AgentConstants.aimFiring == true || _shootFrame >= 2)
			{
				_isWeaponShown = true;
				long currentTick = gameContext.getUptime();
				int multi = -1;
				if (_lastShootFrameMilli == -1)
				{
					_lastShootFrameMilli = currentTick;
					_shootFrame = 2;
				}
				if (currentTick > _lastShootFrameMilli + 40)
				{
					multi = (int)((currentTick - _lastShootFrameMilli) / 40f);
					_shootFrame = AgentConstants.aimFiring == true ? _shootFrame + multi : _shootFrame - multi;
					_shootFrame = Math.min(_shootFrame, 5);
					// While the trigger is held the frame never drops below 4. Sustained fire
					// therefore swings between frames 4 and 5 as the flag is raised and cleared.
					if (player.weapon.triggerStatus == PlayerWeapon.TRIGGER_PRESSED)
						_shootFrame = Math.max(_shootFrame, 4);
					_lastShootFrameMilli = currentTick;
				}
				// Frame 1 ends the sequence: its timer reset, together with a frame below 2, sends
				// the next call to the idle branch. A count that skips past 1 to 0 or below draws
				// nothing in this branch on that call.
				if (_shootFrame == 1)
				{
					renderer.drawBitmap(AgentConstants.hud_weaponAutoAiming1, _autoSightSource, _scopeDest);
					_lastShootFrameMilli = -1;
				}
				else if (_shootFrame == 2)
					renderer.drawBitmap(AgentConstants.hud_weaponAutoAiming2, _autoSightSource, _scopeDest);
				else if (_shootFrame == 3)
					renderer.drawBitmap(AgentConstants.hud_weaponAutoAiming3, _autoSightSource, _scopeDest);
				else if (_shootFrame == 4)
					renderer.drawBitmap(AgentConstants.hud_weaponAutoAiming4, _autoSightSource, _scopeDest);
				else if (_shootFrame == 5)
				{
					renderer.drawBitmap(AgentConstants.hud_weaponAutoAiming5, _autoSightSource, _scopeDest);
					AgentConstants.aimFiring = false;
				}
			}
			else
			{
				renderer.drawBitmap(AgentConstants.hud_weaponAutoAiming1, _autoSightSource, _scopeDest);
				_lastShootFrameMilli = -1;
				_shootFrame = 0;
			}
		}

	}
	
	/**
	 * Follows the M16 flow with AK-47 sprites and a five-frame entrance. Input is set up with the
	 * M16 type, which gives the same single-button layout.
	 */
	private void renderAk47Sight(AgentGameContext gameContext, Renderer renderer, Player player, float centerX, float bottomY) throws RendererException
	{
		_autoSightSource.set(0,0,600,252);
		_halfWidth = _autoSightSource.width() / 2f;
		
		_scopeDest.set(centerX - _halfWidth, bottomY - 87, centerX + _halfWidth, bottomY + 165);
		
		if (player.weapon.isAiming() == true && _isWeaponShown == true)
		{
			if (GameOptions.options.preferJoystickInsteadofDragging == false)
			{
				enableJoystick(PlayerWeapon.WEAPON_M16);
				Input.joystick1.enabled = false;
				Input.joystick2.enabled = false;
			}
			
			ButtonPad bp = GameOptions.options.leftHandMode ? Input.buttonpad1 : Input.buttonpad2; 
			bp.enabled = true;
		}
		else
			disableJoystick();
		
		
		// When aiming stops, only the shown flag is cleared; the timer and frame keep their
		// values.
		if (player.weapon.isAiming() == false && _isWeaponShown == true)
		{
			_isWeaponShown = false;
		}
		else
		{
			if (_isWeaponShown == false)
			{
				_autoSightSource.set(0,0,300,126);
				
				if (_lastShootFrameMilli == -1)
				{
					_lastShootFrameMilli = gameContext.getUptime();
					_shootFrame = -1;
				}
				
				if (gameContext.getUptime() > _lastShootFrameMilli + 60)
				{
					_shootFrame += 1;
					_lastShootFrameMilli = gameContext.getUptime();
				}
				
				if (_shootFrame == -1) {}
				else if (_shootFrame == 0)
					renderer.drawBitmap(AgentConstants.hud_weaponAk47Arrive1, _autoSightSource, _scopeDest);
				else if (_shootFrame == 1)
					renderer.drawBitmap(AgentConstants.hud_weaponAk47Arrive2, _autoSightSource, _scopeDest);
				else if (_shootFrame == 2)
					renderer.drawBitmap(AgentConstants.hud_weaponAk47Arrive3, _autoSightSource, _scopeDest);
				else if (_shootFrame == 3)
					renderer.drawBitmap(AgentConstants.hud_weaponAk47Arrive4, _autoSightSource, _scopeDest);
				else if (_shootFrame == 4)
					renderer.drawBitmap(AgentConstants.hud_weaponAk47Arrive5, _autoSightSource, _scopeDest);
				else
				{
					_autoSightSource.set(0,0,600,252);
					renderer.drawBitmap(AgentConstants.hud_weaponAk47Aim, _autoSightSource, _scopeDest);
					_lastShootFrameMilli = -1;
					_shootFrame = 0;
					_isWeaponShown = true;
				}
			}
			else if (AgentConstants.aimFiring == true || _shootFrame >= 2)
			{
				_isWeaponShown = true;
				long currentTick = gameContext.getUptime();
				int multi = -1;
				if (_lastShootFrameMilli == -1)
				{
					_lastShootFrameMilli = currentTick;
					_shootFrame = 2;
				}
				if (currentTick > _lastShootFrameMilli + 40)
				{
					multi = (int)((currentTick - _lastShootFrameMilli) / 40f);
					_shootFrame = AgentConstants.aimFiring == true ? _shootFrame + multi : _shootFrame - multi;
					_shootFrame = Math.min(_shootFrame, 5);
					if (player.weapon.triggerStatus == PlayerWeapon.TRIGGER_PRESSED)
						_shootFrame = Math.max(_shootFrame, 4);
					_lastShootFrameMilli = currentTick;
				}
				if (_shootFrame == 1)
				{
					renderer.drawBitmap(AgentConstants.hud_weaponAk47Fire1, _autoSightSource, _scopeDest);
					_lastShootFrameMilli = -1;
				}
				else if (_shootFrame == 2)
					renderer.drawBitmap(AgentConstants.hud_weaponAk47Fire2, _autoSightSource, _scopeDest);
				else if (_shootFrame == 3)
					renderer.drawBitmap(AgentConstants.hud_weaponAk47Fire3, _autoSightSource, _scopeDest);
				else if (_shootFrame == 4)
					renderer.drawBitmap(AgentConstants.hud_weaponAk47Fire4, _autoSightSource, _scopeDest);
				else if (_shootFrame == 5)
				{
					renderer.drawBitmap(AgentConstants.hud_weaponAk47Fire5, _autoSightSource, _scopeDest);
					AgentConstants.aimFiring = false;
				}
			}
			else
			{
				renderer.drawBitmap(AgentConstants.hud_weaponAk47Aim, _autoSightSource, _scopeDest);
				_lastShootFrameMilli = -1;
				_shootFrame = 0;
			}
		}

	}
	
	
	/**
	 * Follows the AK-47 flow with shotgun sprites. A held trigger does not hold the frame at 4, so
	 * each shot plays up to frame 5 and back down to 1.
	 */
	private void renderShotgunSight(AgentGameContext gameContext, Renderer renderer, Player player, float centerX, float bottomY) throws RendererException
	{
		_autoSightSource.set(0,0,600,252);
		_halfWidth = _autoSightSource.width() / 2f;
		
		_scopeDest.set(centerX - _halfWidth, bottomY - 87, centerX + _halfWidth, bottomY + 165);
		
		if (player.weapon.isAiming() == true && _isWeaponShown == true)
		{
			if (GameOptions.options.preferJoystickInsteadofDragging == false)
			{
				enableJoystick(PlayerWeapon.WEAPON_M16);
				Input.joystick1.enabled = false;
				Input.joystick2.enabled = false;
			}
			
			ButtonPad bp = GameOptions.options.leftHandMode ? Input.buttonpad1 : Input.buttonpad2; 
			bp.enabled = true;
		}
		else
			disableJoystick();
		
		
		if (player.weapon.isAiming() == false && _isWeaponShown == true)
		{
			_isWeaponShown = false;
		}
		else
		{
			if (_isWeaponShown == false)
			{
				_autoSightSource.set(0,0,300,126);
				
				if (_lastShootFrameMilli == -1)
				{
					_lastShootFrameMilli = gameContext.getUptime();
					_shootFrame = -1;
				}
				
				if (gameContext.getUptime() > _lastShootFrameMilli + 60)
				{
					_shootFrame += 1;
					_lastShootFrameMilli = gameContext.getUptime();
				}
				
				if (_shootFrame == -1) {}
				else if (_shootFrame == 0)
					renderer.drawBitmap(AgentConstants.hud_weaponShotgunArrive1, _autoSightSource, _scopeDest);
				else if (_shootFrame == 1)
					renderer.drawBitmap(AgentConstants.hud_weaponShotgunArrive2, _autoSightSource, _scopeDest);
				else if (_shootFrame == 2)
					renderer.drawBitmap(AgentConstants.hud_weaponShotgunArrive3, _autoSightSource, _scopeDest);
				else if (_shootFrame == 3)
					renderer.drawBitmap(AgentConstants.hud_weaponShotgunArrive4, _autoSightSource, _scopeDest);
				else if (_shootFrame == 4)
					renderer.drawBitmap(AgentConstants.hud_weaponShotgunArrive5, _autoSightSource, _scopeDest);
				else
				{
					_autoSightSource.set(0,0,600,252);
					renderer.drawBitmap(AgentConstants.hud_weaponShotgunAim, _autoSightSource, _scopeDest);
					_lastShootFrameMilli = -1;
					_shootFrame = 0;
					_isWeaponShown = true;
				}
			}
			else if (AgentConstants.aimFiring == true || _shootFrame >= 2)
			{
				_isWeaponShown = true;
				long currentTick = gameContext.getUptime();
				int multi = -1;
				if (_lastShootFrameMilli == -1)
				{
					_lastShootFrameMilli = currentTick;
					_shootFrame = 2;
				}
				if (currentTick > _lastShootFrameMilli + 40)
				{
					multi = (int)((currentTick - _lastShootFrameMilli) / 40f);
					_shootFrame = AgentConstants.aimFiring == true ? _shootFrame + multi : _shootFrame - multi;
					_shootFrame = Math.min(_shootFrame, 5);
					_lastShootFrameMilli = currentTick;
				}
				if (_shootFrame == 1)
				{
					renderer.drawBitmap(AgentConstants.hud_weaponShotgunFire1, _autoSightSource, _scopeDest);
					_lastShootFrameMilli = -1;
				}
				else if (_shootFrame == 2)
					renderer.drawBitmap(AgentConstants.hud_weaponShotgunFire2, _autoSightSource, _scopeDest);
				else if (_shootFrame == 3)
					renderer.drawBitmap(AgentConstants.hud_weaponShotgunFire3, _autoSightSource, _scopeDest);
				else if (_shootFrame == 4)
					renderer.drawBitmap(AgentConstants.hud_weaponShotgunFire4, _autoSightSource, _scopeDest);
				else if (_shootFrame == 5)
				{
					renderer.drawBitmap(AgentConstants.hud_weaponShotgunFire5, _autoSightSource, _scopeDest);
					AgentConstants.aimFiring = false;
				}
			}
			else
			{
				renderer.drawBitmap(AgentConstants.hud_weaponShotgunAim, _autoSightSource, _scopeDest);
				_lastShootFrameMilli = -1;
				_shootFrame = 0;
			}
		}

	}
	
	
	/**
	 * Turns on only the joystick on the side away from the button pad. Left-hand mode uses
	 * joystick2 with button pad 1, and otherwise joystick1 with button pad 2. The sniper rifle
	 * keeps or creates buttons 1 and 2, and every other type keeps or creates button 1 and drops
	 * the rest. Existing buttons are left in place, so their state survives the repeated calls
	 * made each frame.
	 */
	private void enableJoystick(int weapontype)
	{

		Input.joystick1.enabled = true;
		Input.joystick2.enabled = true;

		if (GameOptions.options.leftHandMode)
			Input.joystick1.enabled = false;
		else
			Input.joystick2.enabled = false;
		
		ButtonPad bp = GameOptions.options.leftHandMode ? Input.buttonpad1 : Input.buttonpad2; 
		bp.enabled = true;
		
		switch (weapontype)
		{
			case PlayerWeapon.WEAPON_SNIPERRIFLE:
				if (bp.button1 == null)
					bp.setButton1(1,0);
				if (bp.button2 == null)
					bp.setButton2(2,0);
				bp.button3 = null;
				break;
			default:
				if (bp.button1 == null)
					bp.setButton1(1,0);
				bp.button2 = null;
				bp.button3 = null;
				break;
		}
	}
	
	/**
	 * Turns off both joysticks and both button pads whatever the hand mode, leaving the buttons
	 * created by enableJoystick in place.
	 */
	private void disableJoystick()
	{
		
		Input.joystick1.enabled = false;
		Input.joystick2.enabled = false;
		
		Input.buttonpad1.enabled = false;
		Input.buttonpad2.enabled = false;
	}

	/**
	 * The component handles no touches, and checkIfHudPressed returns false so it never claims a
	 * touch.
	 */
	@Override
	public void onTouch(TouchEvent e, AgentGameContext gameContext, Player player, float touchX, float touchY) throws Exception { }

	@Override
	public void onTouchEnd(TouchEvent e, AgentGameContext gameContext, Player player, float touchX, float touchY) throws Exception { }

	@Override
	public boolean checkIfHudPressed(float touchX, float touchY) { return false; }

	/**
	 * Nothing is released here; sprites are drawn by integer id from AgentConstants.
	 */
	@Override
	public void dispose() { }
}
