/*
 * Draws the ammunition readout beside the health display and turns a touch near it into a reload.
 * Each draw call picks a bullet image and source size for the current weapon type and lays out one
 * or two rows of bullet icons, dimming the empty slots. It then draws a blinking prompt box when
 * no rounds are left, and a green progress bar while a reload runs. The bullet rows are placed
 * from _reloadMessageBox before draw resets it, so they use the box left by the previous call.
 * onTouch records the first touch event and starts the reload; onTouchEnd and dispose clear it so
 * a later touch can reload again.
 */
package ap.games.agent.hud;

import android.graphics.Rect;
import android.graphics.RectF;

import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.agent.PlayerWeapon;
import ap.games.engine.GameContext;
import ap.games.engine.Input;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

public class HUDWeaponReload extends HUDComponent {

	private static final String MESSAGE_PRESS_HERE = "PRESS HERE";
	private static final String MESSAGE_TO_RELOAD = "TO RELOAD";

	/**
	 * Source rectangles match the bullet bitmaps: 5x16 for 9mm, 5x24 for large rounds and 9x24 for
	 * shotgun shells. The one chosen also gives the icon width and height used for spacing.
	 */
	private Rect _bullet9mm;
	private Rect _bulletLarge;
	private Rect _bulletShotgun;
	/**
	 * _bulletDst is reused for every icon. _reloadMessageBox is both the prompt frame and the
	 * anchor for the bullet rows and the progress bar.
	 */
	private RectF _bulletDst;
	private RectF _reloadMessageBox;
	private RectF _reloadProgressBox;
	private RectF _reloadTouchArea;
	/**
	 * direction (+1 or -1) and alpha keep the prompt's blink state across frames, moving alpha
	 * between 0.25 and 1.0.
	 */
	private int direction;
	private float alpha;
	/**
	 * The touch that started the current reload; null means the next touch may start one.
	 */
	private TouchEvent _touchEvent;

	public HUDWeaponReload() {
		_bullet9mm = new Rect(0, 0, 5, 16);
		_bulletLarge = new Rect(0, 0, 5, 24);
		_bulletShotgun = new Rect(0, 0, 9, 24);
		_bulletDst = new RectF();
		_reloadMessageBox = new RectF();
		_reloadProgressBox = new RectF();
		_reloadTouchArea = new RectF();

		direction = 1;
		alpha = 0;
		_touchEvent = null;
	}

	@Override
	public boolean checkIfHudPressed(float x, float y) {
		// The touch area is only set in draw, so it stays empty until the first running frame and
		// then follows the latest layout.
		return _reloadTouchArea.contains(x, y);
	}

	@Override
	public void onTouch(TouchEvent touchEvent, AgentGameContext gameContext, Player player, float x, float y)
			throws Exception {

		// A later call with the same event object skips reload() but still runs the aim and
		// counter steps below.
		if (_touchEvent == null) {
			_touchEvent = touchEvent;
			player.weapon.reload();
		} else if (_touchEvent != touchEvent) {
			// Only the touch that started the reload is followed; other touches are ignored.
			return;
		}

		// Stop aiming, if aiming
		if (player.weapon.isAiming()) {
			player.weapon.stopAiming();
		}

		// When the player isn't blocking, this pointer is recorded as holding the counter, so
		// onTouchEnd can match it and release the drag.
		if (!player.blocking) {
			Input.CounterHeldByPointerId = touchEvent.pointerId;
			player.doCounterDrag(touchEvent);
		}
	}

	@Override
	public void onTouchEnd(TouchEvent touchEvent, AgentGameContext gameContext, Player player, float x, float y)
			throws Exception {

		// Release the hold that the counter was holding
		if (Input.CounterHeldByPointerId == touchEvent.pointerId && !player.weapon.isAiming()) {
			player.releaseCounterDrag(touchEvent);
			Input.CounterHeldByPointerId = -1;
		}
		// Cleared whether or not the drag was released (that needs the holding pointer and no
		// aiming), so the next touch can reload again.
		_touchEvent = null;
	}

	@Override
	public void dispose() {
		_touchEvent = null;
	}

	/**
	 * Pistol and SMG share the 9mm shape, and M16 and AK47 share the large one; any other type
	 * leaves null.
	 */
	private Rect getBulletSrc(int weaponType) {
		Rect bulletSrc = null;
		switch (weaponType) {
		case PlayerWeapon.WEAPON_PISTOL:
			bulletSrc = _bullet9mm;
			break;
		case PlayerWeapon.WEAPON_SMG:
			bulletSrc = _bullet9mm;
			break;
		case PlayerWeapon.WEAPON_M16:
			bulletSrc = _bulletLarge;
			break;
		case PlayerWeapon.WEAPON_SHOTGUN:
			bulletSrc = _bulletShotgun;
			break;
		case PlayerWeapon.WEAPON_AK47:
			bulletSrc = _bulletLarge;
			break;
		}
		return bulletSrc;
	}

	/**
	 * Same mapping as getBulletSrc, but to bitmap ids; any other type gives 0.
	 */
	private int getBulletImageResId(int weaponType) {
		int imageResId = 0;
		switch (weaponType) {
		case PlayerWeapon.WEAPON_PISTOL:
			imageResId = AgentConstants.hud_bullet_9mm;
			break;
		case PlayerWeapon.WEAPON_SMG:
			imageResId = AgentConstants.hud_bullet_9mm;
			break;
		case PlayerWeapon.WEAPON_M16:
			imageResId = AgentConstants.hud_bullet_large;
			break;
		case PlayerWeapon.WEAPON_SHOTGUN:
			imageResId = AgentConstants.hud_bullet_shotgun;
			break;
		case PlayerWeapon.WEAPON_AK47:
			imageResId = AgentConstants.hud_bullet_large;
			break;
		}
		return imageResId;
	}

	@Override
	public void draw(Renderer renderer, AgentGameContext gameContext, Player player) throws RendererException {
		// Outside the running state nothing is drawn, and the touch area is not updated.
		if (gameContext.gameState != GameContext.GAME_STATE_RUNNING)
			return;

		// Layout anchor: 160 units left of the health image and level with its bottom edge.
		float initX = HUDHealth.healthImgDest.left - 160;
		float initY = HUDHealth.healthImgDest.bottom;
		// Anchor of the message box; initX/initY move with the bullet rows
		float boxLeft = initX;
		float boxBottom = initY;
		float spaceX = 0;
		float bulletAlpha = 1.0f;
		int bulletsInClip;

		int weaponType = player.weapon.getWeaponType();
		int imageResId = getBulletImageResId(weaponType);
		Rect bulletSrc = getBulletSrc(weaponType);
		float bulletWidth = bulletSrc.width();
		float bulletHeight = bulletSrc.height();
		int clipSize = player.weapon.clipSize;

		// Reload message box - touch area
		_reloadTouchArea.set(initX, Renderer.screensizeY - 60.0f, initX + 128.0f, Renderer.screensizeY);

		// The touch area just set is 128 wide from the anchor and covers the bottom 60 units of
		// the screen, whatever the position of the message box.
		switch (weaponType) {
		case PlayerWeapon.WEAPON_PISTOL:
			spaceX = bulletWidth + 1.0f;
			// Centres a row of clipSize icons in the box. With a 9mm icon spaceX is 6, so a clip
			// of 12 makes a 72-wide row, and a 128-wide box gives initX = left + 64 - 36 = left +
			// 28. Each icon spans initY - bulletHeight to initY, so this initY puts its top at the
			// box top.
			initX = _reloadMessageBox.left + (_reloadMessageBox.width() / 2.0f - ((clipSize * spaceX) / 2.0f));
			initY = _reloadMessageBox.top + bulletSrc.height();

			// 1st handgun
			if (player.weapon.hasDualWeapon) {
				bulletsInClip = player.weapon.bulletsInClip1();
				for (int c = 0; c < clipSize; c++) {
					_bulletDst.set(initX + (spaceX * c), initY - bulletHeight, initX + ((spaceX * c) + bulletWidth),
							initY);
					// Slots below the round count are opaque; the rest are drawn at 0.25 alpha to
					// show as empty.
					if (c < bulletsInClip) {
						bulletAlpha = 1.0f;
					} else {
						bulletAlpha = 0.25f;
					}
					renderer.alpha = bulletAlpha;
					renderer.drawBitmap(imageResId, bulletSrc, _bulletDst);
				}

				// 2nd handgun
				initX = _reloadMessageBox.left
						+ (_reloadMessageBox.width() / 2.0f - ((clipSize * spaceX) / 2.0f));
				// The second row is centred like the first, then moved 12 right and 6 down.
				initX += 12.0f;
				initY += 6.0f;
				bulletsInClip = player.weapon.bulletsInClip2();
				for (int c = 0; c < clipSize; c++) {
					_bulletDst.set(initX + (spaceX * c), initY - bulletHeight, initX + ((spaceX * c) + bulletWidth),
							initY);
					if (c < bulletsInClip) {
						bulletAlpha = 1.0f;
					} else {
						bulletAlpha = 0.25f;
					}
					renderer.alpha = bulletAlpha;
					renderer.drawBitmap(imageResId, bulletSrc, _bulletDst);
				}
			} else {
				bulletsInClip = player.weapon.bulletsInClip1();
				for (int c = 0; c < player.weapon.clipSize; c++) {
					_bulletDst.set(initX + (spaceX * c), initY - bulletHeight, initX + ((spaceX * c) + bulletWidth),
							initY);
					if (c < bulletsInClip) {
						bulletAlpha = 1.0f;
					} else {
						bulletAlpha = 0.25f;
					}
					renderer.alpha = bulletAlpha;
					renderer.drawBitmap(imageResId, bulletSrc, _bulletDst);
				}
			}
			break;
		// Rifles split the clip into two rows of clipSize / 2, and the first row is centred on
		// half the count. With an odd size, integer division gives the second row the extra slot:
		// 31 becomes 15 then 16.
		case PlayerWeapon.WEAPON_AK47: {
			spaceX = bulletWidth + 1.0f;
			initX = _reloadMessageBox.left
					+ (_reloadMessageBox.width() / 2.0f - (((player.weapon.clipSize / 2) * spaceX) / 2.0f));
			initY = _reloadMessageBox.top + bulletSrc.height();

			bulletsInClip = player.weapon.bulletsInClip1();
			for (int c = 0; c < player.weapon.clipSize / 2; c++) {
				_bulletDst.set(initX + (spaceX * c), initY - bulletHeight, initX + ((spaceX * c) + bulletWidth),
						initY);
				if (c < bulletsInClip) {
					bulletAlpha = 1.0f;
				} else {
					bulletAlpha = 0.25f;
				}
				renderer.alpha = bulletAlpha;
				renderer.drawBitmap(imageResId, bulletSrc, _bulletDst);
			}
			// 2nd row
			initX = initX + 2.0f;
			// The second row is shifted 2 right and 6 down from the first.
			initY = initY + 6.0f;
			// Indexes carry on from secondRowStart so a slot is full when c < bulletsInClip across
			// both rows; c - secondRowStart restarts the x offset at 0.
			int secondRowStart = player.weapon.clipSize / 2;
			// For example, clipSize 30 with 20 rounds: row one shows 15 full. Row two covers c =
			// 15..29, so slots 15..19 are full and 10 are dim.
			for (int c = player.weapon.clipSize / 2; c < player.weapon.clipSize; c++) {
				_bulletDst.set(initX + (spaceX * (c - secondRowStart)), initY - bulletHeight,
						initX + ((spaceX * (c - secondRowStart)) + bulletWidth), initY);
				if (c < bulletsInClip) {
					bulletAlpha = 1.0f;
				} else {
					bulletAlpha = 0.25f;
				}
				renderer.alpha = bulletAlpha;
				renderer.drawBitmap(imageResId, bulletSrc, _bulletDst);
			}
			break;
		}
		case PlayerWeapon.WEAPON_SMG:
			// SMG rows are not centred, because initX keeps the anchor from the health display.
			// The dual second row is offset 6 right and 6 down.
			spaceX = bulletWidth + 1.0f;
			initY = _reloadMessageBox.top + bulletSrc.height();

			// 1st handgun
			if (player.weapon.hasDualWeapon) {
				bulletsInClip = player.weapon.bulletsInClip1();
				for (int c = 0; c < clipSize; c++) {
					_bulletDst.set(initX + (spaceX * c), initY - bulletHeight, initX + ((spaceX * c) + bulletWidth),
							initY);
					if (c < bulletsInClip) {
						bulletAlpha = 1.0f;
					} else {
						bulletAlpha = 0.25f;
					}
					renderer.alpha = bulletAlpha;
					renderer.drawBitmap(imageResId, bulletSrc, _bulletDst);
				}

				// 2nd handgun
				initX = initX + 6.0f;
				initY = initY + 6.0f;
				bulletsInClip = player.weapon.bulletsInClip2();
				for (int c = 0; c < clipSize; c++) {
					_bulletDst.set(initX + (spaceX * c), initY - bulletHeight, initX + ((spaceX * c) + bulletWidth),
							initY);
					if (c < bulletsInClip) {
						bulletAlpha = 1.0f;
					} else {
						bulletAlpha = 0.25f;
					}
					renderer.alpha = bulletAlpha;
					renderer.drawBitmap(imageResId, bulletSrc, _bulletDst);
				}
			} else {
				bulletsInClip = player.weapon.bulletsInClip1();
				for (int c = 0; c < player.weapon.clipSize; c++) {
					_bulletDst.set(initX + (spaceX * c), initY - bulletHeight, initX + ((spaceX * c) + bulletWidth),
							initY);
					if (c < bulletsInClip) {
						bulletAlpha = 1.0f;
					} else {
						bulletAlpha = 0.25f;
					}
					renderer.alpha = bulletAlpha;
					renderer.drawBitmap(imageResId, bulletSrc, _bulletDst);
				}
			}
			break;
		case PlayerWeapon.WEAPON_M16: {
			// Same two-row layout as the AK47 case, with the same large bullet source.
			spaceX = bulletWidth + 1.0f;
			initX = _reloadMessageBox.left
					+ (_reloadMessageBox.width() / 2.0f - (((player.weapon.clipSize / 2) * spaceX) / 2.0f));
			initY = _reloadMessageBox.top + bulletSrc.height();

			bulletsInClip = player.weapon.bulletsInClip1();
			for (int c = 0; c < player.weapon.clipSize / 2; c++) {
				_bulletDst.set(initX + (spaceX * c), initY - bulletHeight, initX + ((spaceX * c) + bulletWidth),
						initY);
				if (c < bulletsInClip) {
					bulletAlpha = 1.0f;
				} else {
					bulletAlpha = 0.25f;
				}
				renderer.alpha = bulletAlpha;
				renderer.drawBitmap(imageResId, bulletSrc, _bulletDst);
			}
			// 2nd row
			initX = initX + 2.0f;
			initY = initY + 6.0f;
			int secondRowStart = player.weapon.clipSize / 2;
			for (int c = player.weapon.clipSize / 2; c < player.weapon.clipSize; c++) {
				_bulletDst.set(initX + (spaceX * (c - secondRowStart)), initY - bulletHeight,
						initX + ((spaceX * (c - secondRowStart)) + bulletWidth), initY);
				if (c < bulletsInClip) {
					bulletAlpha = 1.0f;
				} else {
					bulletAlpha = 0.25f;
				}
				renderer.alpha = bulletAlpha;
				renderer.drawBitmap(imageResId, bulletSrc, _bulletDst);
			}
			break;
		}
		case PlayerWeapon.WEAPON_SHOTGUN:
			// One centred row of shells, spaced by the 9-wide shell source.
			spaceX = bulletWidth + 1.0f;
			initX = _reloadMessageBox.left + (_reloadMessageBox.width() / 2.0f - ((clipSize * spaceX) / 2.0f));
			initY = _reloadMessageBox.top + bulletSrc.height();

			bulletsInClip = player.weapon.bulletsInClip1();
			for (int c = 0; c < player.weapon.clipSize; c++) {
				_bulletDst.set(initX + (spaceX * c), initY - bulletHeight, initX + ((spaceX * c) + bulletWidth),
						initY);
				if (c < bulletsInClip) {
					bulletAlpha = 1.0f;
				} else {
					bulletAlpha = 0.25f;
				}
				renderer.alpha = bulletAlpha;
				renderer.drawBitmap(imageResId, bulletSrc, _bulletDst);
			}
			break;
		}

		// Both clips are counted only with dual weapons, so the prompt appears only when every
		// clip in use is empty.
		int bulletsLeft = player.weapon.bulletsInClip1();
		if (player.weapon.hasDualWeapon) {
			bulletsLeft += player.weapon.bulletsInClip2();
		}

		// Reload message box
		_reloadMessageBox.set(boxLeft, boxBottom - 32.0f, boxLeft + 128.0f, boxBottom + 2.0f);
		// The frame is rebuilt each call from the fixed anchor: 128 wide, from 32 above to 2 below
		// the health image bottom. The inset below changes it, so the next frame's bullet layout
		// and this frame's progress bar see the inset box.
		if (bulletsLeft == 0) {
			// Alpha moves 0.75 per 750 ms, so one sweep between 0.25 and 1.0 takes 750 ms; at 16
			// ms per tick each step is 0.016. At either limit alpha is clamped and direction
			// flips.
			float addAlpha = (gameContext.millisBetweenTicks / 750.0f) * 0.75f;
			alpha += (direction * addAlpha);
			if (alpha >= 1.0f) {
				direction = -1;
				alpha = 1.0f;
			} else if (alpha <= 0.25f) {
				direction = 1;
				alpha = 0.25f;
			}
			renderer.alpha = alpha;
			renderer.color = AgentConstants.colorBlack;
			renderer.drawRect(_reloadMessageBox);
			// The 2-unit inset leaves a black border around the yellow fill.
			_reloadMessageBox.set(_reloadMessageBox.left + 2.0f, _reloadMessageBox.top + 2.0f,
					_reloadMessageBox.right - 2.0f, _reloadMessageBox.bottom - 2.0f);
			renderer.color = AgentConstants.colorYellow;
			renderer.drawRect(_reloadMessageBox);

			float halfPos = _reloadMessageBox.left + (_reloadMessageBox.width() / 2.0f);

			// Draw message
			renderer.textSize = 13.0f;
			// Both lines are centred on the box middle, with baselines 14 and 28 below the inset
			// top.
			float textWidth = renderer.getTextWidth(MESSAGE_PRESS_HERE);
			renderer.color = AgentConstants.colorBlack;
			renderer.drawText(MESSAGE_PRESS_HERE, halfPos - textWidth / 2.0f, _reloadMessageBox.top + 14.0f);
			textWidth = renderer.getTextWidth(MESSAGE_TO_RELOAD);
			renderer.color = AgentConstants.colorBlack;
			renderer.drawText(MESSAGE_TO_RELOAD, halfPos - textWidth / 2.0f, _reloadMessageBox.top + 28.0f);
		}

		// Draw progress box
		if (player.weapon.isReloading()) {
			renderer.alpha = 1.0f;
			renderer.color = AgentConstants.colorBlack;
			// The bar is 16 wider and 12 shorter than the message box as it stands now, which is
			// the inset box if the prompt was drawn this frame.
			_reloadProgressBox.set(_reloadMessageBox.left - 8.0f, _reloadMessageBox.top + 6.0f,
					_reloadMessageBox.right + 8.0f, _reloadMessageBox.bottom - 6.0f);
			renderer.drawRect(_reloadProgressBox);
			renderer.color = AgentConstants.colorGreen;
			_reloadProgressBox.set(_reloadProgressBox.left + 2.0f, _reloadProgressBox.top + 2.0f,
					_reloadProgressBox.right - 2.0f, _reloadProgressBox.bottom - 2.0f);
			// Fill width scales with reloadProgress() inside the 2-unit border; for example, 0.5
			// fills half the inner width.
			_reloadProgressBox.right = _reloadProgressBox.left
					+ (_reloadProgressBox.width() * player.weapon.reloadProgress());
			renderer.drawRect(_reloadProgressBox);
		}
	}
}
