/*
 * Draws one 48x48 button in the bottom-right corner of the screen, while the game state is
 * running, whose image is chosen from the player's current weapon type. The indicator never reacts
 * to touches and holds nothing to release, so drawing is its only work.
 */
package ap.games.agent.hud;

import android.graphics.Rect;
import android.graphics.RectF;

import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.agent.PlayerWeapon;
import ap.games.engine.GameContext;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

/**
 * HUD indicator showing the player's current weapon type.
 *
 */
public class HUDWeaponType extends HUDComponent
{
	/**
	 * The source rectangle covers the whole 48x48 button image, and its width also sets the
	 * on-screen size, so the button is drawn unscaled.
	 */
	protected static final Rect buttonSrc = new Rect( 0, 0, 48, 48 );
	/**
	 * Shared by all instances and reset on every draw, so it only ever holds the latest placement.
	 */
	protected static final RectF buttonDst = new RectF();
	protected static int selectedOption = -1;

	@Override
	public boolean checkIfHudPressed( float x, float y )
	{
		// Always false, so a touch on this indicator is never treated as a HUD press.
		return false;
	}
	
	@Override
	public void dispose()
	{
		
	}

	@Override
	public void draw( Renderer renderer, AgentGameContext gameContext, Player player ) throws RendererException
	{
		if ( gameContext.gameState == GameContext.GAME_STATE_RUNNING )
		{
			// Stays 0 for any weapon type that no case below matches, and that 0 is what
			// drawBitmap receives.
			int bitmap = 0;
			float size = buttonSrc.width();
			// The button sits 8 pixels in from the right and bottom edges; on an 800x480 screen
			// this gives posX 744 and posY 424, so the destination is (744, 424, 792, 472).
			float posX = Renderer.screensizeX - ( size + 8f );
			float posY = Renderer.screensizeY - ( size + 8f );
			buttonDst.set( posX, posY, posX + size, posY + size );
			
			// pick the button image for the current weapon type
			switch ( player.weapon.getWeaponType() )
			{
				case PlayerWeapon.WEAPON_PISTOL:
					bitmap = AgentConstants.hud_button_pistol;
					break;
					
				case PlayerWeapon.WEAPON_SHOTGUN:
					bitmap = AgentConstants.hud_button_shotgun;
					break;
					
				case PlayerWeapon.WEAPON_SMG:
					bitmap =  AgentConstants.hud_button_smg;
					break;
					
				case PlayerWeapon.WEAPON_SNIPERRIFLE:
					bitmap = AgentConstants.hud_button_sniper;
					break;
					
				// The M16 and the AK47 share the same automatic-weapon image.
				case PlayerWeapon.WEAPON_M16:
					bitmap = AgentConstants.hud_button_auto;
					break;
					
				case PlayerWeapon.WEAPON_AK47:
					bitmap = AgentConstants.hud_button_auto;
					break;
			}
			
			renderer.drawBitmap( bitmap, buttonSrc, buttonDst );
		}
	}
}
