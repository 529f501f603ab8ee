/*
 * Draws a health icon and health bar near the bottom right while the game is running, with a thin
 * reload bar under the health bar. The layout rectangles are static so other components can read
 * them; HUDInnocents places its icons from healthImgDest.left. Each bar is drawn as a white
 * outline, then a black inset, then a coloured fill. One rectangle is shrunk in place between
 * those steps.
 */
package ap.games.agent.hud;

import android.graphics.Rect;
import android.graphics.RectF;

import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.engine.GameContext;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

/**
 * This class shows the player their health and the time until
 * their weapon can be used again.
 *
 */
public class HUDHealth extends HUDComponent {

	protected static final Rect healthImgSrc = new Rect(0, 0, 16, 16);
	protected static final RectF healthImgDest = new RectF();
	protected static final RectF healthDest = new RectF();
	protected static final RectF weaponAttackTimeDest = new RectF();
	
	public HUDHealth() {
	}
	
	@Override
	public void dispose() {
	}
	
	@Override
	public void draw(Renderer renderer, AgentGameContext gameContext, Player player)
	throws RendererException {
		if (gameContext.gameState == GameContext.GAME_STATE_RUNNING) {
			float health = player.health;
			float screenX = Renderer.screensizeX;
			float screenY = Renderer.screensizeY;
			float l = screenX-164;
			
			/*
			 * Draw health icon
			 */
			if (AgentConstants.showHudWeaponSelect) {
				// When the weapon selector is shown, the whole group moves left by the width the
				// selector takes at the right edge.
				l -= (screenX - HUDWeaponType.buttonDst.left);
			}
			// With screensizeX 800 and no selector, l is 636. The icon spans x 636 to 652 and the
			// bar 654 to 782, both from screensizeY-32 to screensizeY-16.
			healthImgDest.set(l,screenY-32, l+16,screenY-16);
			renderer.drawBitmap(AgentConstants.hud_healthImage, healthImgSrc, healthImgDest);

			/*
			 * Draw Player health
			 */
			renderer.alpha = 1.0f;
			// These resets come after the icon is drawn, so the icon still uses whatever alpha the
			// renderer was left with.
			renderer.ignoreGlobalAlpha = false;
			
			
			healthDest.set(l+18,screenY-32, l+146,screenY-16);
			// The reload bar rectangle is taken from the full outer bar, before healthDest is
			// shrunk below.
			weaponAttackTimeDest.set(healthDest.left, healthDest.bottom+2, healthDest.right, healthDest.bottom+7);
			
			renderer.color = AgentConstants.colorWhite;
			renderer.drawRect(healthDest);
			
			healthDest.set(healthDest.left+1,healthDest.top+1, healthDest.right-1,healthDest.bottom-1);
			renderer.color = AgentConstants.colorBlack;
			renderer.drawRect(healthDest);
			
			// Health is read as a fraction of 100 spread over 124 pixels, and zero or negative
			// health draws an empty bar. With the inset starting at 655 and health 50, the fill
			// runs from 656 to 717.
			float newHealthRight = (health > 0) ? ((health/100f)) : 0;
			newHealthRight = healthDest.left+(124*newHealthRight);
			healthDest.set(healthDest.left+1,healthDest.top+1, newHealthRight,healthDest.bottom-1);

			renderer.color = AgentConstants.colorRed;
			renderer.drawRect(healthDest);
			
			// draw remaining attack time for the current weapon
			drawWeaponAttackTime(renderer, player);
		}
	}
	
	/**
	 * Draw a "time" bar reflecting the time until the Player can use the current weapon again.
	 * @param renderer
	 * @param player
	 * @throws RendererException 
	 */
	private final void drawWeaponAttackTime(Renderer renderer, Player player) throws RendererException {
		// get time left
	    final float time1 = player.weapon.percentTimeRemainingUntilNextTriggerPull1();
	    final float time2 = player.weapon.percentTimeRemainingUntilNextTriggerPull2();
	    float time;
	    // The bar shows the larger of the two trigger timers' remaining fractions.
	    if (time2 > time1) {
		    time = time2;
	    } else {
		    time = time1;
	    }
    	
		renderer.color = AgentConstants.colorWhite;
		renderer.drawRect(weaponAttackTimeDest);
		
		weaponAttackTimeDest.set(weaponAttackTimeDest.left+1,weaponAttackTimeDest.top+1, weaponAttackTimeDest.right-1,weaponAttackTimeDest.bottom-1);
		renderer.color = AgentConstants.colorBlack;
		renderer.drawRect(weaponAttackTimeDest);
		
		// The fill's full width is the inset width less 2. With the 654 to 782 bar, the inset is
		// 655 to 781, lineWidth is 124 and the fill starts at 656.
		final float lineWidth = (weaponAttackTimeDest.right-1)-(weaponAttackTimeDest.left+1);
		weaponAttackTimeDest.set(weaponAttackTimeDest.left+1,weaponAttackTimeDest.top+1, weaponAttackTimeDest.left+1+(lineWidth*time),weaponAttackTimeDest.bottom-1);
		    
	    // draw time line
	    renderer.color = (time1 != 1f) ? AgentConstants.colorGreen : AgentConstants.colorYellow;
		renderer.drawRect(weaponAttackTimeDest);
	}

	@Override
	public boolean checkIfHudPressed(float x, float y) {
		return false;
	}
	
}
