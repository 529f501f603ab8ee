/*
 * Loads a level on a background thread, then warms the sound, texture, sprite and prefab caches
 * from a per-map list. loadXmlPreloadDefinition reads that list and collects resource ids and
 * names into fixed buffers of 100 entries. run then loads the level, walks each buffer and reports
 * every step through the update handler. After that it starts an optional sibling preloader, so
 * preloaders can be chained one after another. The game context, level and activity setters,
 * together with loadXmlPreloadDefinition, which stores the Android Context, must all be called
 * before start().
 */
package ap.games.agent;

import android.content.Context;
import android.content.res.XmlResourceParser;

import ap.common.Util;
import ap.games.engine.EngineInfo;
import ap.games.engine.GamePlayActivity;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class GameLevelResourcePreloader extends Thread {
	
	public class ResourcePreloaderException extends Exception {
		private static final long serialVersionUID = -2674758210654846254L;
		public ResourcePreloaderException(String errorMessage) {
			super(errorMessage);
		}
	}
	
	public static interface OnUpdateHandler {
		void update();
	}
	/**
	 * Capacity of each buffer. Entries beyond it are dropped without error.
	 */
	public static final int RESOURCE_BUFFER_MAX = 100;
	
	private AgentGameContext _gameContext = null;
	private GameLevelResourcePreloader _siblingPreloader = null;
	private OnUpdateHandler _updateHandler = null;
	private GamePlayActivity _activity = null;
	private GameLevel _level = null;
	private Context _context = null;
	private String[] _sprites = new String[RESOURCE_BUFFER_MAX];
	private String[] _prefabs = new String[RESOURCE_BUFFER_MAX];
	private int[] _spritePoolSize = new int[RESOURCE_BUFFER_MAX];
	private int[] _prefabPoolSize = new int[RESOURCE_BUFFER_MAX];
	private int[] _sounds = new int[RESOURCE_BUFFER_MAX];
	private int[] _textures = new int[RESOURCE_BUFFER_MAX];
	/**
	 * Entry counts for the buffers. run casts them to int to get its loop bounds.
	 */
	private float _numSounds = 0;
	private float _numTextures = 0;
	private float _numSprites = 0;
	private float _numPrefabs = 0;
	private float _numItemsRun = 0;
	
	/**
	 * Looks up the XML resource named e<episode>m<map>_preload. The root element must be
	 * "preload"; otherwise the method returns false. Each child is dispatched by tag name, and an
	 * unknown tag throws. The result is true when at least one child was read.
	 */
	public final boolean loadXmlPreloadDefinition(Context context, int episodeNum, int mapNum) throws XmlPullParserException,IOException, ResourcePreloaderException {
		boolean ret = false;
		this._context = context;
		int xmlId = context.getResources().getIdentifier("e" + episodeNum + "m" + mapNum + "_preload","xml", EngineInfo.packageName);
		XmlResourceParser xml = context.getResources().getXml(xmlId);
		//Move forward to "preload" event:
		if(xml.next() != XmlResourceParser.START_DOCUMENT) return false;
		if(xml.next() != XmlResourceParser.START_TAG) return false;
		if(xml.getName().equals("preload") == false) return false;
		int eventType = xml.next();
		String tagName = null;
		String resourceName = null;
		int resid = 0;
		while(eventType == XmlResourceParser.START_TAG) {
			ret = true;
			tagName = xml.getName();
			resourceName = xml.getAttributeValue(null, "resource-name");
			if(Util.compareStrings(tagName, "sound")) {
				resid = context.getResources().getIdentifier(resourceName, "raw", EngineInfo.packageName);
				this.preloadSound(resid);
			}else if(Util.compareStrings(tagName, "texture")) {
				resid = context.getResources().getIdentifier(resourceName, "drawable", EngineInfo.packageName);
				this.cacheTexture(resid);
			}else if(Util.compareStrings(tagName, "sprite")) {
				this.poolSprite(resourceName, Util.StringToInteger(xml.getAttributeValue(null, "pool-size")));
			}else if(Util.compareStrings(tagName, "prefab")) {
				this.poolPrefab(resourceName, Util.StringToInteger(xml.getAttributeValue(null, "pool-size")));
			}else {
				throw new ResourcePreloaderException("Wrong or Unexpected resource type.");
			}
			// Each child is expected to be empty, so the first next() skips its end tag and the
			// second reaches the following event. Any event that is not a start tag, such as the
			// closing preload tag, ends the loop.
			eventType = xml.next();
			eventType = xml.next();
		}
		xml.close();
		return ret;
	}
	
	/**
	 * A 0 entry marks a free slot, and duplicate ids are skipped. An id of 0, which getIdentifier
	 * returns for an unknown name, matches the first free slot and breaks the loop, so it is never
	 * stored.
	 */
	public final void preloadSound(int resourceid) {
		for(int i = 0; i < GameLevelResourcePreloader.RESOURCE_BUFFER_MAX; i++) {
			if(this._sounds[i] == resourceid) break;
			if(this._sounds[i] == 0) {
				this._sounds[i] = resourceid;
				this._numSounds++;
				break;
			}
		}
	}
	
	public final void cacheTexture(int resourceid) {
		for(int i = 0; i < GameLevelResourcePreloader.RESOURCE_BUFFER_MAX; i++) {
			if(this._textures[i] == resourceid) break;
			if(this._textures[i] == 0) {
				this._textures[i] = resourceid;
				this._numTextures++;
				break;
			}
		}
	}
	
	/**
	 * Sprites are keyed by name, and a null entry marks a free slot. A repeated name keeps its
	 * first pool size.
	 */
	public final void poolSprite(String spriteName, int poolAmount) {
		for(int i = 0; i < GameLevelResourcePreloader.RESOURCE_BUFFER_MAX; i++) {
			if(Util.compareStrings(this._sprites[i], spriteName)) break;
			if(this._sprites[i] == null) {
				this._sprites[i] = spriteName;
				this._spritePoolSize[i] = poolAmount;
				this._numSprites++;
				break;
			}
		}
	}
	
	public final void poolPrefab(String prefabName, int poolAmount) {
		for(int i = 0; i < GameLevelResourcePreloader.RESOURCE_BUFFER_MAX; i++) {
			if(Util.compareStrings(this._prefabs[i], prefabName)) break;
			if(this._prefabs[i] == null) {
				this._prefabs[i] = prefabName;
				this._prefabPoolSize[i] = poolAmount;
				this._numPrefabs++;
				break;
			}
		}
	}
	
	private void initError(Exception e) {
		this._activity.onGameContextError(e, true);
	}
	
	/**
	 * Any exception stops the remaining steps and is passed to the activity's error handler. In
	 * that case the sibling preloader is not started.
	 */
	@Override
	public void run() {
		try {
			this._level.load(this._gameContext);
			this._level.allocResources(this._context.getResources());
			this._level.textEffectCache.loadCache();
			this._gameContext.soundBuffer.preload();
			// Progress fires once after the level setup, once per sound, texture, sprite and
			// prefab, and once at the end. With 2 sounds, 1 texture and 1 prefab, that is 6
			// updates.
			this.increaseProgress();
			int c = (int)this._numSounds;
			int i = 0;
			for(i = 0; i < c; i++) {
				this._gameContext.soundBuffer.poolResource(this._sounds[i],1);
				this.increaseProgress();
			}
			c = (int)this._numTextures;
			for(i = 0; i < c; i++) {
				this._gameContext.textures.get(this._textures[i]);
				this.increaseProgress();
			}
			c = (int)this._numSprites;
			for(i = 0; i < c; i++) {
				this._level.spriteFactory.preloadSprite(this._gameContext, this._sprites[i], this._spritePoolSize[i], true);
				this.increaseProgress();
			}
			c = (int)this._numPrefabs;
			for(i = 0; i < c; i++) {
				this._level.prefabFactory.preloadPrefab(this._gameContext, this._prefabs[i], this._prefabPoolSize[i], true);
				this.increaseProgress();
			}
			if(this._siblingPreloader != null) {
				this._siblingPreloader.start();
			}
			this.increaseProgress();
		}catch(Exception e) {
			this.initError(e);
		}
	}
	
	/**
	 * Sums sounds, sprites and textures only. With 2 sounds, 1 texture and 1 prefab, this returns
	 * 3.
	 */
	public int getNumItems() {
		return (int)(this._numSounds + this._numSprites + this._numTextures);
	}
	
	/**
	 * Runs on this preloader thread, so the handler is called off the thread that started it.
	 */
	private final void increaseProgress() {
		this._numItemsRun++;
		if(this._updateHandler != null) this._updateHandler.update();
	}
	
	public final void setGameContext(AgentGameContext gameContext) {
		this._gameContext = gameContext;
	}
	
	public final void setGameLevel(GameLevel level) {
		this._level = level;
	}
	
	public final void setGamePlayActivity(GamePlayActivity activity) {
		this._activity = activity;
	}
	
	/**
	 * Clears the context, level, sibling and activity references, but keeps the Android Context
	 * and the update handler.
	 */
	public final void dispose() {
		this._gameContext = null;
		this._level = null;
		this._siblingPreloader = null;
		this._activity = null;
	}

	public void setSiblingResourcePreloader(GameLevelResourcePreloader siblingPreloader) {
		this._siblingPreloader = siblingPreloader;
	}
	
	public void setOnUpdateHandler(OnUpdateHandler handler) {
		this._updateHandler = handler;
	}
}
