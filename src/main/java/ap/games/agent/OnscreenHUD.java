/*
 * Draws and hit-tests a list of HUD components in list order while enabled. It takes part in the
 * engine's message and update cycle, but it accepts no messages and does no work per update.
 */
package ap.games.agent;

import ap.games.agent.hud.HUDComponent;
import ap.games.engine.GameContextException;
import ap.games.engine.Message;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

import java.util.ArrayList;

// onscreen hud logic
public class OnscreenHUD extends AgentEngineComponent {
	public boolean enabled = true;
	
	public final ArrayList<HUDComponent> hudItems = new ArrayList<HUDComponent>();
	
	@Override
	protected int getMessageHandlerId() {
		return 345324323;
	}

	@Override
	protected boolean recieveMessage(Message message) {
		return false;
	}

	@Override
	protected void handleUpdate(long millisSinceLastTick) throws GameContextException {
		
	}

	public void draw(
			Renderer renderer, 
			AgentGameContext gameContext, 
			Player player
	) throws RendererException {
		if(enabled) {
			int c = hudItems.size();
			for(int i = 0; i < c; i++) {
				// Called before every component's draw, not once per frame.
				renderer.configureIterationConstants();
				hudItems.get(i).draw(renderer, gameContext, player);
			}
		}
	}

	@Override
	public void dispose() {
		// Each component is disposed, but the list itself is left as it is.
		int c = hudItems.size();
		for(int i = 0; i < c; i++) {
			hudItems.get(i).dispose();
		}
	}
	
	public HUDComponent checkIfHudPressed(float x, float y) {
		HUDComponent ret = null;
		final int c = hudItems.size();
		for(int i = 0; i < c; i++) {
			// The first component in list order that reports the press wins; null is returned when
			// none does.
			if(hudItems.get(i).checkIfHudPressed(x, y)) {
				ret = hudItems.get(i);
				break;
			}
		}
		return ret;
	}
}
