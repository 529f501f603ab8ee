/*
 * Shows a weapon-choice bar while the player is blocking, with two buttons for the equipped
 * weapons. When aimMode is 1 it also shows an aim button in a tab above the bar. draw copies
 * player.blocking into the shared canChangeWeapon flag and lays out the button rectangles, so
 * checkIfHudPressed and onTouch depend on an earlier draw call. A touch on a weapon button stores
 * that slot in the shared equipment and sets the player's weapon type. _hoverButton keeps the last
 * touched button and decides which button is highlighted.
 */
package ap.games.agent.hud;

import android.graphics.Rect;
import android.graphics.RectF;

import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.GameProgress;
import ap.games.agent.Player;
import ap.games.agent.PlayerWeapon;
import ap.games.engine.GameContext;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

public class HUDWeaponSelect extends HUDComponent {

	private static final String MESSAGE_AIM_DOWN_SIGHTS = "Press to aim";

	private static final String MESSAGE_SELECT_WEAPON = "Press a weapon to select";

	protected static final int OPTION_NONE = -1;

	protected static final int OPTION_WEAPON_1 = 1;

	protected static final int OPTION_WEAPON_2 = 2;

	protected static final int OPTION_ADS_MODE = 10;

	private Rect _buttonRect;

	private Rect _buttonADSRect;

	private RectF _bgRect;

	private RectF _buttonWeapon1;

	private RectF _buttonWeapon2;

	private RectF _buttonAim;

	/**
	 * Starts as OPTION_NONE, which lets renderButton highlight the stored selected weapon instead
	 * of a touched button.
	 */
	private int _hoverButton;

	public HUDWeaponSelect() {
		_buttonRect = new Rect(0, 0, 80, 45);
		_buttonADSRect = new Rect(0, 0, 44, 44);
		_bgRect = new RectF();
		_buttonWeapon1 = new RectF();
		_buttonWeapon2 = new RectF();
		_buttonAim = new RectF();
		_hoverButton = OPTION_NONE;
	}

	/**
	 * Coordinates are ignored: while the flag is set, every point counts as a press, and the
	 * buttons themselves are hit-tested in onTouch.
	 */
	@Override
	public boolean checkIfHudPressed(float x, float y) {
		// Pressable only while the weapon can be changed
		return AgentConstants.canChangeWeapon;
	}

	@Override
	public void onTouch(TouchEvent touchEvent, AgentGameContext gameContext, Player player, float x, float y)
			throws Exception {

		// Clear the weapon type selection
		HUDWeaponType.selectedOption = OPTION_NONE;

		// Hover values: 0 and 1 are weapon spots, 2 is the aim button
		if (_buttonWeapon1.contains(x, y)) {
			// A weapon slot updates the shared equipment and switches the player's weapon at once;
			// the aim button only changes the highlight here.
			_hoverButton = 0;
			GameProgress.all.getEquipment().selectedWeapon = 0;
			player.weapon.setWeaponType(GameProgress.all.getEquipment().weapons[0]);
		} else if (_buttonWeapon2.contains(x, y)) {
			_hoverButton = 1;
			GameProgress.all.getEquipment().selectedWeapon = 1;
			player.weapon.setWeaponType(GameProgress.all.getEquipment().weapons[1]);
		} else if (_buttonAim.contains(x, y)) {
			_hoverButton = 2;
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void draw(Renderer renderer, AgentGameContext gameContext, Player player) throws RendererException {
		// Refreshed on every frame, even when the game isn't running, so input checks follow the
		// current blocking state.
		AgentConstants.canChangeWeapon = player.blocking;
		if (AgentConstants.canChangeWeapon && gameContext.gameState == GameContext.GAME_STATE_RUNNING) {
			float halfScreenX = Renderer.screensizeX / 2.0f;
			float halfButtonWidth = _buttonRect.width() / 2.0f;
			float halfButtonHeight = _buttonRect.height() / 2.0f;

			// Draw background
			_bgRect.set(0, Renderer.screensizeY - 200.0f, Renderer.screensizeX, Renderer.screensizeY - 100.0f);

			// The strip set above spans the full width, from 200 to 100 above the bottom. Each
			// button is 80x45, centred 150 above the bottom, with a 60 gap around the middle. On
			// an 800-wide screen weapon 1 spans x 290..370 and weapon 2 spans x 430..510.
			_buttonWeapon1.set(halfScreenX - (30.0f + 2.0f * halfButtonWidth),
					Renderer.screensizeY - (150.0f + halfButtonHeight), halfScreenX - 30.0f,
					Renderer.screensizeY - (150.0f - halfButtonHeight));

			_buttonWeapon2.set(halfScreenX + 30.0f, Renderer.screensizeY - (150.0f + halfButtonHeight),
					halfScreenX + 30.0f + 2.0f * halfButtonWidth, Renderer.screensizeY - (150.0f - halfButtonHeight));

			// _bgRect is set again on each frame before this point, because the aim branch reuses
			// it for its tab.
			renderer.alpha = 0.75f;
			renderer.color = AgentConstants.colorBlack;
			renderer.drawRect(_bgRect);

			if (AgentConstants.aimMode == 1) {

				// Aim button area above the weapon bar
				float adsW = _buttonADSRect.width() / 2.0f;
				// The strip's edges are saved before _bgRect becomes the 100x80 tab above it,
				// since the outline needs both shapes.
				float bgLeft = _bgRect.left;
				float bgRight = _bgRect.right;
				float bgTop = _bgRect.top;
				float bgBottom = _bgRect.bottom;

				_bgRect.set(halfScreenX - 50.0f, Renderer.screensizeY - 280.0f, halfScreenX + 50.0f,
						Renderer.screensizeY - 200.0f);
				_buttonAim.set(halfScreenX - adsW, Renderer.screensizeY - 240.0f - adsW, halfScreenX + adsW,
						Renderer.screensizeY - 240.0f + adsW);
				renderer.drawRect(_bgRect);

				renderer.color = AgentConstants.colorRed;
				// The red lines trace the strip top up and over the tab as one outline, with no
				// line where the tab meets the strip, and then the strip bottom.
				renderer.drawLine(bgLeft, bgTop, _bgRect.left + 1.0f, bgTop);
				renderer.drawLine(_bgRect.left, _bgRect.top, _bgRect.left, bgTop);
				renderer.drawLine(_bgRect.left, _bgRect.top, _bgRect.right, _bgRect.top);
				renderer.drawLine(_bgRect.right, _bgRect.top, _bgRect.right, bgTop);
				renderer.drawLine(_bgRect.right, _bgRect.bottom, bgRight, bgTop);
				renderer.drawLine(bgLeft, bgBottom, bgRight, bgBottom);
			} else {
				renderer.color = AgentConstants.colorRed;
				renderer.drawLine(_bgRect.left, _bgRect.top, _bgRect.right, _bgRect.top);
				renderer.drawLine(_bgRect.left, _bgRect.bottom, _bgRect.right, _bgRect.bottom);
			}

			// Draw message
			renderer.color = AgentConstants.colorRed;
			renderer.alpha = 0.85f;
			renderer.textSize = 14.0f;
			// Text is drawn gray first, then red one unit left and up, which gives a drop shadow;
			// the aim label is drawn the same way.
			float width = renderer.getTextWidth(MESSAGE_SELECT_WEAPON);
			renderer.color = AgentConstants.colorGray;
			renderer.drawText(MESSAGE_SELECT_WEAPON, halfScreenX - width / 2.0f, Renderer.screensizeY - 179.0f);
			renderer.color = AgentConstants.colorRed;
			renderer.drawText(MESSAGE_SELECT_WEAPON, halfScreenX - width / 2.0f - 1.0f, Renderer.screensizeY - 180.0f);

			if (AgentConstants.aimMode == 1) {
				width = renderer.getTextWidth(MESSAGE_AIM_DOWN_SIGHTS);
				renderer.color = AgentConstants.colorGray;
				renderer.drawText(MESSAGE_AIM_DOWN_SIGHTS, halfScreenX - width / 2.0f,
						Renderer.screensizeY - 264.0f);
				renderer.color = AgentConstants.colorRed;
				renderer.drawText(MESSAGE_AIM_DOWN_SIGHTS, halfScreenX - width / 2.0f - 1.0f,
						Renderer.screensizeY - 265.0f);
				// The aim button gets the selected bitmap at full alpha only when it was the last
				// touched button.
				if (_hoverButton == 2) {
					renderer.alpha = 1.0f;
					renderer.drawBitmap(AgentConstants.hud_adsmode_selected, _buttonADSRect, _buttonAim);
				} else {
					renderer.alpha = 0.75f;
					renderer.drawBitmap(AgentConstants.hud_adsmode, _buttonADSRect, _buttonAim);
				}
			}

			// The buttons are drawn last, so they sit on top of the strip.
			renderer.alpha = 1.0f;
			// Draw weapon 1
			renderButton(renderer, 0, _hoverButton, _buttonRect, _buttonWeapon1);

			// Draw weapon 2
			renderButton(renderer, 1, _hoverButton, _buttonRect, _buttonWeapon2);
		}
	}

	/**
	 * Maps a weapon type to its button icon; an unknown type gives 0.
	 */
	private static final int getWeaponTypeImage(int weaponType) {
		int weaponImageRes = 0;
		switch (weaponType) {
		case PlayerWeapon.WEAPON_PISTOL:
			weaponImageRes = AgentConstants.hud_weapon_pistol;
			break;
		case PlayerWeapon.WEAPON_SMG:
			weaponImageRes = AgentConstants.hud_weapon_smg;
			break;
		case PlayerWeapon.WEAPON_M16:
			weaponImageRes = AgentConstants.hud_weapon_m16;
			break;
		case PlayerWeapon.WEAPON_SHOTGUN:
			weaponImageRes = AgentConstants.hud_weapon_shotgun;
			break;
		case PlayerWeapon.WEAPON_AK47:
			weaponImageRes = AgentConstants.hud_weapon_ak47;
			break;
		}
		return weaponImageRes;
	}

	/**
	 * The touched slot gets the selected background at full alpha. Otherwise the stored selected
	 * slot gets it at 0.75, but only while nothing has been touched, and any other slot gets the
	 * plain background. The weapon icon is then drawn over it with the same source and
	 * destination, at the alpha the chosen branch left.
	 */
	private static final void renderButton(Renderer renderer, int weaponSpot, int hoverButton, Rect buttonSrc,
			RectF buttonDest) throws RendererException {
		int weaponType = GameProgress.all.getEquipment().weapons[weaponSpot];
		int weaponImageRes = getWeaponTypeImage(weaponType);
		if (hoverButton == weaponSpot) {
			// If hover it
			renderer.alpha = 1.0f;
			renderer.drawBitmap(AgentConstants.hud_weapon_bgselected, buttonSrc, buttonDest);
		} else if (hoverButton == OPTION_NONE && weaponSpot == GameProgress.all.getEquipment().selectedWeapon) {
			// If selected show the active one
			renderer.alpha = 0.75f;
			renderer.drawBitmap(AgentConstants.hud_weapon_bgselected, buttonSrc, buttonDest);
		} else {
			// If not hover or selected show an inactive look
			renderer.alpha = 0.75f;
			renderer.drawBitmap(AgentConstants.hud_weapon_bg, buttonSrc, buttonDest);
		}
		// Draw weapon
		renderer.drawBitmap(weaponImageRes, buttonSrc, buttonDest);
	}
}
