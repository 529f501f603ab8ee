/*
 * Keeps a small pool of text effects for one game level. loadCache fills the list up to MAX_CACHE,
 * and get hands out the first effect still marked as pooled, calling releaseFromPool on it before
 * returning it.
 */
package ap.games.agent;

import java.util.ArrayList;

// uses a cache of text effects
public class GameLevelTextEffectCache {
	public static final int MAX_CACHE = 5;
	private GameLevel _level = null;
	
	private ArrayList<GameLevelTextEffect> _pools = new ArrayList<GameLevelTextEffect>();
	
	public GameLevelTextEffectCache(GameLevel level) {
		_level = level;
	}
	
	public final void loadCache() {
		// Creates only the missing entries, so repeated calls never grow the list past MAX_CACHE.
		while(_pools != null && _pools.size() < MAX_CACHE) {
			GameLevelTextEffect textEffect = new GameLevelTextEffect(_level.resources, _level);
			_pools.add(textEffect);
		}
	}
	
	public final GameLevelTextEffect get() {
		GameLevelTextEffect tempTextEffect = null;
		
		if(_pools != null) {
			final int c = _pools.size();
			for(int i = 0; i < c; i++) {
				tempTextEffect = _pools.get(i);
				if(tempTextEffect != null && tempTextEffect.isPooled()) {
					tempTextEffect.releaseFromPool();
					return tempTextEffect;
				}
			}
			// no free item found
			return null;
		}
		else
		{
			return tempTextEffect;
		}
	}
	
	public final void returnToPool(GameLevelTextEffect textEffect) {
	}
	
	public final void dispose() {
		_level = null;
	}
}
