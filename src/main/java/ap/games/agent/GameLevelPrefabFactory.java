/*
 * Supplies prefab instances to a level. Base prefabs are parsed once from the XML resource named
 * "prefab_" plus the prefab name and kept in a list. get returns an instance from the level's pool
 * for that name when one exists, and otherwise a fresh clone of the base. preloadPrefab loads a
 * base, allocates its resources and asks the level's pool cache to add a pool of the given size.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import ap.common.Util;
import ap.games.engine.EngineInfo;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;
import ap.games.engine.GameContextException;
import ap.games.engine.Message;

import java.util.ArrayList;

public class GameLevelPrefabFactory extends AgentEngineComponent
{
	/**
	 * Non-static inner class, so each instance is tied to a factory; it wraps parse failures with
	 * the prefab name attached.
	 */
	public class GameLevelPrefabFactoryException extends Exception
	{
		private static final long serialVersionUID = -6528246785566563693L;
		
		public GameLevelPrefabFactoryException(String message, Exception innerException)
		{
			super(message, innerException);
		}
	}
	
	private GameLevel _level = null;
	private Resources _resources = null;
	/**Stores a cache of all preloaded base prefabs.*/
	private ArrayList<GameLevelPrefab> _prefabs = null;
	
	protected GameLevelPrefabFactory(GameLevel level)
	{
		_level = level;
		_resources = level.resources;
		// The level and its resources are captured once, and both are needed until dispose.
		_prefabs = new ArrayList<GameLevelPrefab>();
	}
	
	/**
	 * Returns the cached base, or parses and caches it on first request. Parse errors propagate as
	 * GameLevelPrefabFactoryException, and a null parse result raises NullPointerException, so a
	 * failed name is never cached.
	 */
	public final GameLevelPrefab getBasePrefab(String prefabName) throws Exception
	{
		GameLevelPrefab returnPrefab = getBasePrefabByName(prefabName);
		if(returnPrefab == null)
		{
			returnPrefab = tryParseBasePrefab(prefabName);
			if(returnPrefab == null)
				throw new NullPointerException("Prefab '" + prefabName + "' was not loaded.");
			_prefabs.add(returnPrefab);
		}
		
		return returnPrefab;
	}
	
	/**
	 * Linear search by name using Util.compareStrings; the first match wins, and null means not
	 * loaded yet.
	 */
	private final GameLevelPrefab getBasePrefabByName(String prefabName)
	{
		GameLevelPrefab returnPrefab = null;
		GameLevelPrefab prefab = null;
		int c = _prefabs.size();
		for(int i = 0; i < c; i++)
		{
			prefab = _prefabs.get(i);
			if(Util.compareStrings(prefab.prefabName, prefabName))
			{
				returnPrefab = prefab;
				break;
			}
		}
		
		return returnPrefab;
	}
	
	/**
	 * A pool for the name takes precedence, and unlockPrefab's result is returned as it is;
	 * without a pool the base is cloned, after being parsed on first use. Any failure is rethrown
	 * wrapped with the prefab name.
	 */
	protected final GameLevelPrefab get(String prefabName)
      throws Exception
	{
		GameLevelPrefabPoolCache prefabCache;
		GameLevelPrefabPoolCache.LevelPrefabPool pool;
		GameLevelPrefab returnPrefab = null;
		try
		{
			//First, check if this prefab is in a pool.
			prefabCache = _level.prefabPoolCache;
			pool = prefabCache.getPool(prefabName);
			if(pool != null)
			{
			  	//Unlock a prefab that is already allocated.
          		returnPrefab = pool.unlockPrefab();
			}
			else
			{
				//Clone and allocate a new prefab.
				returnPrefab = (GameLevelPrefab)this.getBasePrefab(prefabName).cloneObject();
			}
		}
		catch(Exception ex)
		{
			throw new Exception("Cannot return prefab '" + prefabName, ex);
		}
	
		return returnPrefab;
	}
	
	/**
	 * Checks only base prefabs that are already loaded and never triggers parsing.
	 */
	public final boolean hasPrefab(String prefabName)
	{
		boolean response = false;
		int c = _prefabs.size();
		for(int i = 0; i < c; i++)
		{
			if(Util.compareStrings(_prefabs.get(i).prefabName, prefabName))
			{
				response = true;
				break;
			}
		}
		
		return response;
	}

	public final boolean hasPrefab(GameLevelPrefab prefab)
	{
		return this.hasPrefab(prefab.prefabName);
	}
	
	/**
	 * Tries to parse the prefab block from an XML resource.  If the parsing fails, an exception is thrown.
	 * @param prefabName The name of the prefab to load and parse.
	 * @throws HierarchyException 
	 * @throws HierarchyCollectionException 
	 */
	private final GameLevelPrefab tryParseBasePrefab(String prefabName)
		throws EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException, Exception
	{
		XmlResourceParser parser = null;
		
		try
		{
			// A missing resource makes getIdentifier return 0, and getXml then throws
			// Resources.NotFoundException; either way the catch below wraps the failure with the
			// prefab name.
			parser = _resources.getXml(_resources.getIdentifier("prefab_" + prefabName, "xml", EngineInfo.packageName));
			if(parser == null)
				throw new NullPointerException("Prefab definition 'prefab_" + prefabName + "' does not exist.");
			return AgentEngineObjectParser.parsePrefabObject(this._level, parser);
		}
		catch(Exception ex)
		{
			throw new GameLevelPrefabFactoryException("Error parsing prefab '" + prefabName + "'.\t", ex);
		}
		finally
		{
			// The parser is closed whether parsing succeeded or threw.
			if(parser != null)
				parser.close();
		}
	}
	
	/**
	 * Adds the specified prefab type to the cache.
	 * @throws Exception 
	 */
	public void preloadPrefab(AgentGameContext gameContext, String prefabName, int poolSize, boolean fillPool) throws Exception
	{
		//Check if the prefab is in the list.
		GameLevelPrefab basePrefab = this.getBasePrefabByName(prefabName);
		if(basePrefab == null)
			basePrefab = this.getBasePrefab(prefabName);
		// Resources are allocated on every preload call, including repeated calls for a base that
		// is already loaded.
		basePrefab.allocResources(gameContext.resources);
		_level.prefabPoolCache.requestAddPool(basePrefab, poolSize, fillPool);
	}

	@Override
	protected int getMessageHandlerId()
	{
		return COMPONENT_ID_LEVELPREFABFACTORY;
	}

	@Override
	protected void handleUpdate(long millisSinceLastTick)
			throws GameContextException
	{
		
	}

	@Override
	protected boolean recieveMessage(Message message)
	{
		return false;
	}

	@Override
	public final void dispose()
	{
		// References are cleared first; afterwards get, getBasePrefab, hasPrefab and preloadPrefab
		// throw NullPointerException. Only the base prefabs are disposed, since instances handed
		// out by get are not tracked here.
		_level = null;
		_resources = null;
		GameLevelPrefab prefab;
		int c;
		if(_prefabs != null)
		{
			c = _prefabs.size();
			for(int i = 0; i < c; i++)
			{
				prefab = _prefabs.get(i);
				prefab.dispose();
			}
			_prefabs.clear();
			_prefabs = null;
		}
	}
}
