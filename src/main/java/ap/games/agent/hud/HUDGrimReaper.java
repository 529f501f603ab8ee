package ap.games.agent.hud;

import ap.games.agent.AgentGameContext;
import ap.games.agent.GameLevel;
import ap.games.agent.Player;
import ap.games.engine.GameContext;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

/**
 * This class fades the screen as the level's remaining time runs out.
 */
public class HUDGrimReaper extends HUDComponent {
	
	public HUDGrimReaper() {
	}

	@Override
	public boolean checkIfHudPressed(float x, float y) {
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void draw(Renderer renderer, AgentGameContext gameContext,
			Player player) throws RendererException {
		if (gameContext.gameState == GameContext.GAME_STATE_RUNNING) {
			// Always reads level 0, not player.level.
			GameLevel level = gameContext.getGameLevel(0);

			// global alpha follows the share of the level's lifespan still remaining; a level
			// without a time limit is not faded
			if (level.maxLifespan > 0)
				Renderer.globalAlpha = Math.max(0f, (float)(level.timeRemaining)/level.maxLifespan);
		}
	}
}
