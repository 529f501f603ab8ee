/*
 * Holds the game's process-wide settings as static fields: resource ids for sounds, images and
 * XML, colours, HUD switches, aiming bounds and display texts. Nearly every field starts at 0,
 * false or null and keeps that until some code assigns it. Readers such as AchievementListAdapter
 * take values straight from here, so fields must be filled before they are read. The _configured
 * flag is one-way, set through setConfigured and read through isConfigured. The class cannot be
 * instantiated.
 */
package ap.games.agent;

public class AgentConstants {
	
	public static final String version = "1.8.5"; 
	
	/**
	 * Starts false, and only setConfigured changes it, always to true.
	 */
	private static boolean _configured = false;
	
	/**
	 * Signed unit values, -1 for left and +1 for right; spriteFalloff holds one of them and starts
	 * at left.
	 */
	public static final int FALLOFF_DIRECTION_LEFT	= -1;
	public static final int FALLOFF_DIRECTION_RIGHT	= 1;
	
	// cached variables
	public static boolean canChangeWeapon = false;
	public static int spriteFalloff = FALLOFF_DIRECTION_LEFT;
	/**
	 * Starts at 1, the neutral factor.
	 */
	public static float currentZoomFactor = 1f;
	public static float horizonDist = 500;				// how far away the horizon is
	/**
	 * Both horizon centre offsets start at 500, the same as horizonDist.
	 */
	public static float horizonCenterOffsetX = 500;
	public static float horizonCenterOffsetY = 500;
	/**
	 * 0 means unset, because Android never assigns 0 as a resource id; the same holds for every
	 * resource id field below.
	 */
	public static int gestureLibrary = 0;
	public static int musicResource = 0;	// R.raw.xxx value
	/**
	 * Every HUD switch starts false and reads as off until enabled.
	 */
	public static boolean showHudScore = false;
	public static boolean showHudStreak = false;
	public static boolean showHudPlayerHealth = false;
	public static boolean showHudInnocents = false;
	public static boolean showHudGameTime = false;
	public static boolean showHudAccuracy = false;
	public static boolean showHudWeaponSelect = false;
	public static boolean showMummyFace = false;
	public static boolean showHudGrimReaper = false;
	/**
	 * Gameplay switches, each off by default.
	 */
	public static boolean requireReloads = false;
	public static boolean enableCombatBoost = false;
	public static boolean usePerspective3D = false;
	/**
	 * Null until assigned.
	 */
	public static String marketName = null;
	
	/**
	 * XML resource ids, 0 until set. Achievement.parse does not read Xml_achievements; it uses
	 * R.xml.achievements_list directly.
	 */
	public static int Xml_episodes = 0;
	public static int Xml_levels = 0;
	public static int Xml_inventory = 0;
	public static int Xml_achievements = 0;

	/**
	 * Indexed by map number from 0 to 21, giving 22 entries; for example, episodeLevelCounts[13]
	 * is 5. A 0 entry means that map has no levels, and an index above 21 throws
	 * ArrayIndexOutOfBoundsException. The array is not final, so it can be replaced or edited at
	 * run time.
	 */
	public static int[] episodeLevelCounts =
	{
		0,	// map00
		9,	// map01
		7,	// map02
		8,	// map03
		7,	// map04
		5,	// map05
		5,	// map06
		5,	// map07
		5,	// map08
		0,	// map09
		0,	// map10
		4,	// map11
		3,	// map12
		5,	// map13
		2,	// map14
		0,	// map15
		0,	// map16
		0,	// map17
		0,	// map18
		0,	// map19
		0,	// map20
		7,	// map21
	}; 
	
	public static int screenMessageSound = 0;			// R.raw.xxx value
	public static int sound_TurretWinding = 0;			// R.raw.xxx value
	public static int sound_Ricochet1 = 0;				// R.raw.xxx value
	public static int sound_Ricochet2 = 0;				// R.raw.xxx value
	public static int sound_Ricochet3 = 0;				// R.raw.xxx value
	/**
	 * With no initializer these still default to 0, like the other sound ids.
	 */
	public static int sound_ImpactWood;
	public static int sound_ImpactMetal;

	/**
	 * Drawable id, 0 until set.
	 */
	public static int imageLevelLocked = 0;
	
	/**
	 * Colour ints all start at 0, which in Android's ARGB packing is fully transparent black.
	 * AchievementListAdapter uses colorRed for locked rows and colorGreen for unlocked ones.
	 */
	public static int colorRedLightest = 0;
	public static int colorRedLighter = 0;
	public static int colorRedLight = 0;
	public static int colorRed = 0;
	public static int colorRedDark = 0;
	public static int colorRedDarker = 0;
	public static int colorRedDarkest = 0;
	public static int colorBlueLightest = 0;
	public static int colorBlueLighter = 0;
	public static int colorBlueLight = 0;
	public static int colorBlue = 0;
	public static int colorTurqoiseLight = 0;
	public static int colorGreenLightest = 0;
	public static int colorGreenLighter = 0;
	public static int colorGreenLight = 0;
	public static int colorGreen = 0;
	public static int colorGreenDark = 0;
	public static int colorGreenDarker = 0;
	public static int colorGreenDarkest = 0;
	public static int colorWhite = 0;
	public static int colorGray = 0;
	public static int colorGrayDark = 0;
	public static int colorGrayDarker = 0;
	public static int colorGrayDarkest = 0;
	public static int colorBlack = 0;
	public static int colorYellow = 0;
	public static int colorBrown = 0;
	
	public static int hud_healthImage = 0;				// R.drawable.xxx value
	public static int hud_healthSmallImage = 0;			// R.drawable.xxx value
	public static int hud_innocentsImage = 0;				// R.drawable.xxx value
	public static int hud_innocentsKilledImage = 0;				// R.drawable.xxx value
	public static int hud_button_bg = 0;					// R.drawable.xxx value
	public static int hud_button_bgselected = 0;			// R.drawable.xxx value
	public static int hud_button_pistol = 0;				// R.drawable.xxx value
	public static int hud_button_smg = 0;					// R.drawable.xxx value
	public static int hud_button_auto = 0;					// R.drawable.xxx value
	public static int hud_button_shotgun = 0;				// R.drawable.xxx value
	public static int hud_button_sniper = 0;				// R.drawable.xxx value
	public static int hud_crouching = 0;					// R.drawable.xxx value
	public static int hud_grenades = 0;					// R.drawable.xxx value
	public static int hud_rifleScope = 0;					// R.drawable.xxx value
	public static int hud_rifleScopeMuzzleFlash = 0;		// R.drawable.xxx value
	public static int hud_rifleScopeZoomLeft = 0;			// R.drawable.xxx value
	public static int hud_rifleScopeZoomRight = 0;			// R.drawable.xxx value
	public static int hud_rifleScopeZoomButton = 0;			// R.drawable.xxx value
	public static int hud_rifleScopeZoomButtonPressed = 0;	// R.drawable.xxx value
	public static int hud_trigger = 0;						// R.drawable.xxx value
	public static int hud_triggerPressed = 0;				// R.drawable.xxx value

	/**
	 * Drawable id, 0 until set.
	 */
	public static int hud_mummyface = 0;					// R.drawable.xxx value
	
	public static int hud_adsmode = 0;						// R.drawable.xxx value
	public static int hud_adsmode_selected = 0;				// R.drawable.xxx value
	
	public static int hud_combatboost = 0;					// R.drawable.xxx value
	public static int hud_combatboost_selected = 0;			// R.drawable.xxx value
	
	public static int hud_weapon_bg = 0;					// R.drawable.xxx value
	public static int hud_weapon_bgselected = 0;			// R.drawable.xxx value
	public static int hud_weapon_pistol = 0;				// R.drawable.xxx value
	public static int hud_weapon_smg = 0;					// R.drawable.xxx value
	public static int hud_weapon_m16 = 0;					// R.drawable.xxx value
	public static int hud_weapon_ak47 = 0;					// R.drawable.xxx value
	public static int hud_weapon_shotgun = 0;				// R.drawable.xxx value
	
	public static int hud_bullet_9mm = 0;				// R.drawable.xxx value
	public static int hud_bullet_large = 0;				// R.drawable.xxx value
	public static int hud_bullet_shotgun = 0;				// R.drawable.xxx value
	
	public static int hud_weaponPistolAiming1 = 0;				// R.drawable.xxx value
	public static int hud_weaponPistolAiming2 = 0;				// R.drawable.xxx value
	public static int hud_weaponPistolAiming3 = 0;				// R.drawable.xxx value

	public static int hud_weaponRifleArrive1 = 0;				// R.drawable.xxx value
	public static int hud_weaponRifleArrive2 = 0;				// R.drawable.xxx value
	public static int hud_weaponRifleAiming1 = 0;				// R.drawable.xxx value
	public static int hud_weaponRifleAiming2 = 0;				// R.drawable.xxx value
	public static int hud_weaponRifleAiming3 = 0;				// R.drawable.xxx value
	
	public static int hud_joystickButton1 = 0;					// R.drawable.xxx value
	public static int hud_joystickButton1Pressed = 0;			// R.drawable.xxx value
	public static int hud_joystickButton2 = 0;					// R.drawable.xxx value
	public static int hud_joystickButton2Pressed = 0;			// R.drawable.xxx value
	public static int hud_joystickButtonBackground = 0;			// R.drawable.xxx value
	
	/**
	 * Turret barrel frames 1 to 5, followed by their Blur counterparts; there are no trailing
	 * comments, but the same 0-until-set rule applies.
	 */
	public static int hud_turretCase = 0;
	public static int hud_turretBarrel1 = 0;
	public static int hud_turretBarrel2 = 0;
	public static int hud_turretBarrel3 = 0;
	public static int hud_turretBarrel4 = 0;
	public static int hud_turretBarrel5 = 0;
	
	public static int hud_turretBarrelBlur1 = 0;
	public static int hud_turretBarrelBlur2 = 0;
	public static int hud_turretBarrelBlur3 = 0;
	public static int hud_turretBarrelBlur4 = 0;
	public static int hud_turretBarrelBlur5 = 0;
	
	public static int hud_turret_muzzleflash1 = 0;			// R.drawable.xxx value
	public static int hud_turret_muzzleflash2 = 0;			// R.drawable.xxx value
	public static int hud_turret_muzzleflash3 = 0;			// R.drawable.xxx value
	public static int hud_turret_muzzleflash4 = 0;			// R.drawable.xxx value
	
	/**
	 * Each weapon keeps separate numbered frame ids for aiming or firing and for arriving,
	 * numbered from 1.
	 */
	public static int hud_weaponAutoAiming1 = 0;
	public static int hud_weaponAutoAiming2 = 0;
	public static int hud_weaponAutoAiming3 = 0;
	public static int hud_weaponAutoAiming4 = 0;
	public static int hud_weaponAutoAiming5 = 0;
	
	public static int hud_weaponAutoArrive1 = 0;
	public static int hud_weaponAutoArrive2 = 0;
	public static int hud_weaponAutoArrive3 = 0;
	public static int hud_weaponAutoArrive4 = 0;
	
	public static int hud_weaponAk47Aim = 0;
	public static int hud_weaponAk47Fire1 = 0;
	public static int hud_weaponAk47Fire2 = 0;
	public static int hud_weaponAk47Fire3 = 0;
	public static int hud_weaponAk47Fire4 = 0;
	public static int hud_weaponAk47Fire5 = 0;
	public static int hud_weaponAk47Arrive1 = 0;
	public static int hud_weaponAk47Arrive2 = 0;
	public static int hud_weaponAk47Arrive3 = 0;
	public static int hud_weaponAk47Arrive4 = 0;
	public static int hud_weaponAk47Arrive5 = 0;
	
	public static int hud_weaponShotgunAim = 0;
	public static int hud_weaponShotgunFire1 = 0;
	public static int hud_weaponShotgunFire2 = 0;
	public static int hud_weaponShotgunFire3 = 0;
	public static int hud_weaponShotgunFire4 = 0;
	public static int hud_weaponShotgunFire5 = 0;
	public static int hud_weaponShotgunArrive1 = 0;
	public static int hud_weaponShotgunArrive2 = 0;
	public static int hud_weaponShotgunArrive3 = 0;
	public static int hud_weaponShotgunArrive4 = 0;
	public static int hud_weaponShotgunArrive5 = 0;
	
	
	/**
	 * expertMode starts off.
	 */
	public static boolean expertMode = false;
	/**
	 * Unlike the other switches, twoPlayerMode starts true.
	 */
	public static boolean twoPlayerMode = true;
		
	/**
	 * All four aiming bounds start at 0, an empty range until assigned, and aimMode starts at 0.
	 */
	public static int aimMode = 0;
	public static float aimMaxY = 0f;
	public static float aimMinY = 0f;
	public static float aimMaxX = 0f;
	public static float aimMinX = 0f;
	public static boolean aimFiring = false;

	/**
	 * Starts at 0.
	 */
	public static float mummyCurseStrength = 0f;
	/**
	 * Display strings start null; concatenating one before it is assigned yields the text "null".
	 */
	public static String POWERUP_TEXT_HEALTH10 = null;
	public static String POWERUP_TEXT_HEALTH25 = null;
	public static String POWERUP_TEXT_HEALTH50 = null;
	public static String POWERUP_TEXT_SHOTGUN = null;
	public static String POWERUP_TEXT_SMG = null;
	public static String POWERUP_TEXT_GRENADE = null;
	
	public static String TEXT_READY = null;
	public static String TEXT_SET = null;
	public static String TEXT_GO = null;
	public static String TEXT_MUMMIES_CURSE = null;
	public static String TEXT_FINISHED = null;
	public static String TEXT_FAILED = null;
	public static String TEXT_FAILED_REASON_KILLED = null;
	public static String TEXT_FAILED_REASON_OUTOFTIME = null;
	public static String TEXT_FAILED_REASON_KILLEDINNOCENT = null;
	public static String TEXT_FAILED_REACT_QUICKER = null;
	public static String TEXT_FAILED_IT_HAPPENS = null;
	public static String TEXT_FAILED_NOT_TRAINING = null;
	public static String TEXT_FAILED_QUICKER_THAN_THAT = null;
	
	/**
	 * One of the few real constants here: final and fixed at 3, while the fields above can change.
	 */
	public static final int MAX_INNOCENTS_SHOT = 3;
	
	// private to prevent instantiation
	private AgentConstants()
	{
	}

	/**
	 * One-way: no method here sets the flag back to false.
	 */
	public static final void setConfigured()
	{
		_configured=true;
	}
	/**
	 * False until setConfigured has run at least once.
	 */
	public static final boolean isConfigured()
	{
		return _configured;
	}
}
