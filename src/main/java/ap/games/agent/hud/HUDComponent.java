package ap.games.agent.hud;

import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

/**
 * Override this class for each type of HUD.
 */
public abstract class HUDComponent {
	
	/**
	 * Called every frame for each HUD element; the touch callbacks below do nothing unless
	 * overridden.
	 */
	public abstract void draw(Renderer renderer, AgentGameContext gameContext, Player player) throws RendererException;
	/**
	 * Returns true when the point lies on a pressable part of this element.
	 */
	public abstract boolean checkIfHudPressed(float x, float y);
	public abstract void dispose();
	
	/**
	 * This method is sent TouchEvent where the person has their finger on
	 * the screen.
	 * NOTE: A finger can be on the screen and not be directly over a HUD control!
	 * @param touchEvent
	 * @throws Exception
	 */
	public void onTouch(TouchEvent touchEvent, AgentGameContext gameContext, Player player, float x, float y) throws Exception {
		// do nothing
	}
	
	/**
	 * This method is sent TouchEvent is the person took their finger off the screen.
	 * @param touchEvent
	 * @throws Exception
	 */
	public void onTouchEnd(TouchEvent touchEvent, AgentGameContext gameContext, Player player, float x, float y) throws Exception {
		// do nothing
	}
}
