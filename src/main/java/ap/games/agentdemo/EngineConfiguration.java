/*
 * Wires this package's Android resources and system services into the shared engine's static
 * configuration. maybeConfigConstants is called from each screen's setup; it caches the vibrator
 * and audio services whenever they are missing and, until AgentConstants reports itself
 * configured, copies display metrics into Renderer and fills AgentConstants with resource ids,
 * colors and texts. setAgentConstants separately resets per-level HUD and aiming values to their
 * defaults, with aim bounds derived from the renderer's screen size. The class holds no state of
 * its own and cannot be instantiated.
 */
package ap.games.agentdemo;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Vibrator;

import ap.games.agent.AgentConstants;
import ap.games.agent.PlayerWeapon;
import ap.games.engine.EngineInfo;
import ap.games.engine.ExternalServices;
import ap.games.engine.video.Renderer;

public final class EngineConfiguration
{
	/**
	 * Private constructor so the class is used only through its static methods.
	 */
	private EngineConfiguration(){}
	
	/**
	 * Can be called on every screen creation: each service lookup runs only while its field is
	 * null, and the large block runs only until setConfigured is reached at its end, so later
	 * calls cost two null checks and one flag test.
	 */
	public static final void maybeConfigConstants(Context context, Resources resources)
	{
		if (ExternalServices._vibrator == null)
		{
			ExternalServices._vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		
		if (ExternalServices.audioManager == null)
		{
			ExternalServices.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}		
		
		// setConfigured is the last statement, so if any resource lookup below throws, the flag
		// stays unset and the whole block is retried on the next call, overwriting fields already
		// assigned.
		if (!AgentConstants.isConfigured())
		{
	    	Renderer.bitmapOptions.inScaled = false;//no density scaling of loaded bitmaps
			// Density and pixel size are read once, from the metrics current at the first complete
			// configuration, and this method does not update them afterwards.
			Renderer.androidDensity = context.getResources().getDisplayMetrics().density;
			Renderer.realScreensizeX = context.getResources().getDisplayMetrics().widthPixels;
			Renderer.realScreensizeY = context.getResources().getDisplayMetrics().heightPixels;

			EngineInfo.packageName = "ap.games.agentdemo";
			AgentConstants.marketName = context.getResources().getString(R.string.app_name_demo);
			
			// From here on, fields hold resource ids from R.raw, R.xml and R.drawable, not loaded
			// resources.
			AgentConstants.gestureLibrary = R.raw.gestures;
			AgentConstants.Xml_episodes = R.xml.episode_list;
			AgentConstants.Xml_levels = R.xml.level_listing;		
			AgentConstants.Xml_inventory = R.xml.inventory;
			AgentConstants.Xml_achievements = R.xml.achievements_list;
			
			AgentConstants.expertMode = false;

			AgentConstants.screenMessageSound = R.raw.streak;
			// Android never assigns 0 as a resource id, so every field set to 0 in this block
			// names no resource in this build.
			AgentConstants.sound_TurretWinding = 0;
			AgentConstants.sound_Ricochet1 = R.raw.ricochet1;
			AgentConstants.sound_Ricochet2 = R.raw.ricochet2;
			AgentConstants.sound_Ricochet3 = R.raw.ricochet3;
			AgentConstants.sound_ImpactWood = R.raw.wood_impact;
			AgentConstants.sound_ImpactMetal = R.raw.metal_impact;
			
			AgentConstants.imageLevelLocked = R.drawable.level_locked;
			AgentConstants.hud_healthImage = R.drawable.health;
			AgentConstants.hud_healthSmallImage = R.drawable.health_small;
			AgentConstants.hud_innocentsImage = R.drawable.innocent_hud;
			AgentConstants.hud_innocentsKilledImage = R.drawable.innocent_hud_killed;		
			// Of the image entries that follow, the HUD buttons, ADS and combat-boost icons,
			// grenade and bullet images, turret parts, the M16 and AK-47 icons and the auto, AK-47
			// and shotgun animation frames are all 0, while the crouch, scope, mummy face, pistol
			// and rifle frames, the pistol, shotgun and SMG icons and the joystick images get real
			// drawables.
			AgentConstants.hud_button_bg = 0;
			AgentConstants.hud_button_bgselected = 0;
			AgentConstants.hud_button_pistol = 0;
			AgentConstants.hud_button_smg = 0;
			AgentConstants.hud_button_auto = 0;
			AgentConstants.hud_button_shotgun = 0;
			AgentConstants.hud_button_sniper = 0;
			AgentConstants.hud_crouching = R.drawable.crouch;
			AgentConstants.hud_grenades = 0;		
			AgentConstants.hud_rifleScope = R.drawable.hud_rifle_scope;
			AgentConstants.hud_rifleScopeMuzzleFlash = R.drawable.hud_rifle_scope_fire;		
			AgentConstants.hud_mummyface = R.drawable.hud_mummyface;		
			AgentConstants.hud_weaponPistolAiming1 = R.drawable.weapon_pistol_aim1;
			AgentConstants.hud_weaponPistolAiming2 = R.drawable.weapon_pistol_aim2;
			AgentConstants.hud_weaponPistolAiming3 = R.drawable.weapon_pistol_aim3;
			AgentConstants.hud_adsmode = 0;
			AgentConstants.hud_adsmode_selected = 0;
			AgentConstants.hud_combatboost = 0;
			AgentConstants.hud_combatboost_selected = 0;
			AgentConstants.hud_weapon_bg = R.drawable.hud_weapon_bg;
			AgentConstants.hud_weapon_bgselected = R.drawable.hud_weapon_bgselected;
			AgentConstants.hud_weapon_m16 = 0;
			AgentConstants.hud_weapon_pistol = R.drawable.hud_weapon_pistol;
			AgentConstants.hud_weapon_shotgun = R.drawable.hud_weapon_shotgun;
			AgentConstants.hud_weapon_smg = R.drawable.hud_weapon_smg;
			AgentConstants.hud_weapon_ak47 = 0;
			AgentConstants.hud_bullet_9mm = 0;
			AgentConstants.hud_bullet_large = 0;
			AgentConstants.hud_bullet_shotgun = 0;
			AgentConstants.hud_weaponRifleArrive1 = R.drawable.weapon_rifle_aim_start1;
			AgentConstants.hud_weaponRifleArrive2 = R.drawable.weapon_rifle_aim_start2;
			AgentConstants.hud_weaponRifleAiming1 = R.drawable.weapon_rifle_aim1;
			AgentConstants.hud_weaponRifleAiming2 = R.drawable.weapon_rifle_aim2;
			AgentConstants.hud_weaponRifleAiming3 = R.drawable.weapon_rifle_aim3;
			AgentConstants.hud_joystickButton1 = R.drawable.joystick_button;
			AgentConstants.hud_joystickButton1Pressed = R.drawable.joystick_button_pressed;
			AgentConstants.hud_joystickButton2 = R.drawable.joystick_button2;
			AgentConstants.hud_joystickButton2Pressed = R.drawable.joystick_button2_pressed;
			AgentConstants.hud_joystickButtonBackground = R.drawable.joystick_button_background;		
			AgentConstants.hud_turretCase = 0;
			AgentConstants.hud_turretBarrel1 = 0;
			AgentConstants.hud_turretBarrel2 = 0;		
			AgentConstants.hud_turretBarrel3 = 0;
			AgentConstants.hud_turretBarrel4 = 0;
			AgentConstants.hud_turretBarrel5 = 0;		
			AgentConstants.hud_turretBarrelBlur1 = 0;
			AgentConstants.hud_turretBarrelBlur2 = 0;
			AgentConstants.hud_turretBarrelBlur3 = 0;
			AgentConstants.hud_turretBarrelBlur4 = 0;
			AgentConstants.hud_turretBarrelBlur5 = 0;
			AgentConstants.hud_turret_muzzleflash1 = 0;
			AgentConstants.hud_turret_muzzleflash2 = 0;
			AgentConstants.hud_turret_muzzleflash3 = 0;
			AgentConstants.hud_turret_muzzleflash4 = 0;
			AgentConstants.hud_weaponAutoAiming1 = 0;
			AgentConstants.hud_weaponAutoAiming2 = 0;
			AgentConstants.hud_weaponAutoAiming3 = 0;
			AgentConstants.hud_weaponAutoAiming4 = 0;
			AgentConstants.hud_weaponAutoAiming5 = 0;
			AgentConstants.hud_weaponAutoArrive1 = 0;
			AgentConstants.hud_weaponAutoArrive2 = 0;
			AgentConstants.hud_weaponAutoArrive3 = 0;
			AgentConstants.hud_weaponAutoArrive4 = 0;		
			AgentConstants.hud_weaponAk47Aim = 0;
			AgentConstants.hud_weaponAk47Arrive1 = 0;
			AgentConstants.hud_weaponAk47Arrive2 = 0;
			AgentConstants.hud_weaponAk47Arrive3 = 0;
			AgentConstants.hud_weaponAk47Arrive4 = 0;
			AgentConstants.hud_weaponAk47Arrive5 = 0;
			AgentConstants.hud_weaponAk47Fire1 = 0;
			AgentConstants.hud_weaponAk47Fire2 = 0;
			AgentConstants.hud_weaponAk47Fire3 = 0;
			AgentConstants.hud_weaponAk47Fire4 = 0;
			AgentConstants.hud_weaponAk47Fire5 = 0;		
			AgentConstants.hud_weaponShotgunAim = 0;
			AgentConstants.hud_weaponShotgunArrive1 = 0;
			AgentConstants.hud_weaponShotgunArrive2 = 0;
			AgentConstants.hud_weaponShotgunArrive3 = 0;
			AgentConstants.hud_weaponShotgunArrive4 = 0;
			AgentConstants.hud_weaponShotgunArrive5 = 0;
			AgentConstants.hud_weaponShotgunFire1 = 0;
			AgentConstants.hud_weaponShotgunFire2 = 0;
			AgentConstants.hud_weaponShotgunFire3 = 0;
			AgentConstants.hud_weaponShotgunFire4 = 0;
			AgentConstants.hud_weaponShotgunFire5 = 0;		

			// Each color is resolved once here to a packed ARGB int from the resources argument,
			// so later reads of these fields do not go back to the resources.
			AgentConstants.colorBlueLightest 			= resources.getColor(R.color.blue_lightest);
			AgentConstants.colorBlueLighter 			= resources.getColor(R.color.blue_lighter);
			AgentConstants.colorBlueLight 				= resources.getColor(R.color.blue_light);
			AgentConstants.colorBlue 					= resources.getColor(R.color.blue);
			AgentConstants.colorTurqoiseLight 			= resources.getColor(R.color.turqoise_light);
			AgentConstants.colorGreenLightest 			= resources.getColor(R.color.green_lightest);
			AgentConstants.colorGreenLighter 			= resources.getColor(R.color.green_lighter);
			AgentConstants.colorGreenLight 				= resources.getColor(R.color.green_light);
			AgentConstants.colorGreen 					= resources.getColor(R.color.green);
			AgentConstants.colorGreenDark 				= resources.getColor(R.color.green_dark);
			AgentConstants.colorGreenDarker 			= resources.getColor(R.color.green_darker);
			AgentConstants.colorGreenDarkest 			= resources.getColor(R.color.green_darkest);
			AgentConstants.colorRedLightest 			= resources.getColor(R.color.red_lightest);
			AgentConstants.colorRedLighter 				= resources.getColor(R.color.red_lighter);
			AgentConstants.colorRedLight 				= resources.getColor(R.color.red_light);
			AgentConstants.colorRed 					= resources.getColor(R.color.red);
			AgentConstants.colorRedDark 				= resources.getColor(R.color.red_dark);
			AgentConstants.colorRedDarker 				= resources.getColor(R.color.red_darker);
			AgentConstants.colorRedDarkest 				= resources.getColor(R.color.red_darkest);
			AgentConstants.colorYellow 					= resources.getColor(R.color.yellow);
			AgentConstants.colorBrown 					= resources.getColor(R.color.brown);
			AgentConstants.colorWhite 					= resources.getColor(R.color.white);
			AgentConstants.colorGray 					= resources.getColor(R.color.gray);
			AgentConstants.colorGrayDark 				= resources.getColor(R.color.gray_dark);
			AgentConstants.colorGrayDarker 				= resources.getColor(R.color.gray_darker);
			AgentConstants.colorGrayDarkest 			= resources.getColor(R.color.gray_darkest);
			AgentConstants.colorBlack 					= resources.getColor(R.color.black);
			// In-game texts: the READY/SET/GO, fail reasons and power-up labels.
			AgentConstants.TEXT_READY 					= resources.getString(R.string.GAMEPLAY_READY);
			AgentConstants.TEXT_SET 					= resources.getString(R.string.GAMEPLAY_SET);
			AgentConstants.TEXT_GO 						= resources.getString(R.string.GAMEPLAY_GO);
			AgentConstants.TEXT_MUMMIES_CURSE 			= resources.getString(R.string.GAMEPLAY_MUMMIES_CURSE);
			AgentConstants.TEXT_FINISHED 				= resources.getString(R.string.GAMEPLAY_FINISHED);
			AgentConstants.TEXT_FAILED 					= resources.getString(R.string.GAMEPLAY_FAILED);
			AgentConstants.TEXT_FAILED_REASON_KILLED 	= resources.getString(R.string.GAMEPLAY_FAIL_REASON_KILLED);
			AgentConstants.TEXT_FAILED_REASON_OUTOFTIME = resources.getString(R.string.GAMEPLAY_FAIL_REASON_OUTOFTIME);
			AgentConstants.TEXT_FAILED_REASON_KILLEDINNOCENT = resources.getString(R.string.GAMEPLAY_FAIL_REASON_KILLEDINNOCENT);
			AgentConstants.TEXT_FAILED_REACT_QUICKER 	= resources.getString(R.string.GAMEPLAY_FAIL_REACT_QUICKER);
			AgentConstants.TEXT_FAILED_IT_HAPPENS 		= resources.getString(R.string.GAMEPLAY_FAIL_IT_HAPPENS);
			AgentConstants.TEXT_FAILED_NOT_TRAINING 	= resources.getString(R.string.GAMEPLAY_FAIL_NOT_TRAINING);
			AgentConstants.TEXT_FAILED_QUICKER_THAN_THAT = resources.getString(R.string.GAMEPLAY_FAIL_QUICKER_THAN_THAT);
			// The health power-up labels come in three sizes, and the SMG power-up uses the
			// three-round-burst string.
			AgentConstants.POWERUP_TEXT_HEALTH10 		= resources.getString(R.string.powerUpText_Plus10Health);
			AgentConstants.POWERUP_TEXT_HEALTH25 		= resources.getString(R.string.powerUpText_Plus25Health);
			AgentConstants.POWERUP_TEXT_HEALTH50 		= resources.getString(R.string.powerUpText_Plus50Health);
			AgentConstants.POWERUP_TEXT_SHOTGUN 		= resources.getString(R.string.powerUpText_Shotgun);
			AgentConstants.POWERUP_TEXT_SMG 			= resources.getString(R.string.powerUpText_3RoundBurst);
			AgentConstants.POWERUP_TEXT_GRENADE 		= resources.getString(R.string.powerUpText_Grenade);
			// Only after this flag is set do later calls skip the block above.
			AgentConstants.setConfigured();
		}
	}
	
	/**
	 * Resets the values a level may change back to a baseline: every HUD element hidden, zoom at
	 * 1.0, no mummy curse, aiming off, weapon changes disabled and sprites falling off to the
	 * left. Unlike maybeConfigConstants it has no guard, so each call overwrites these fields.
	 */
	public static final void setAgentConstants()
	{
		//level constants
		AgentConstants.showHudStreak = false;
		AgentConstants.showHudAccuracy = false;
		AgentConstants.showHudGameTime = false;
		AgentConstants.showHudInnocents = false;
		AgentConstants.showHudScore = false;
		AgentConstants.showHudWeaponSelect = false;
		AgentConstants.currentZoomFactor = 1.0f;
		AgentConstants.mummyCurseStrength = 0.0f;
		AgentConstants.showHudGrimReaper = false;
		AgentConstants.showMummyFace = false;
		AgentConstants.aimMode = PlayerWeapon.AIM_MODE_OFF;
		
		//aiming bounds relative to the screen size
		AgentConstants.aimMinX = Renderer.screensizeX * 0.75f * -1;
		AgentConstants.aimMinY = Renderer.screensizeY * 0.75f * -1;
		AgentConstants.aimMaxX = Renderer.screensizeX / 4.0f;
		AgentConstants.aimMaxY = Renderer.screensizeY / 2.0f;
		AgentConstants.canChangeWeapon = false;
		AgentConstants.spriteFalloff = AgentConstants.FALLOFF_DIRECTION_LEFT;
	}
}
