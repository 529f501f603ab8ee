package ap.games.agent;

import ap.games.engine.GameContextException;
import ap.games.engine.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A pool (or multiple pool instances) of sprites.
 * This is a cache system used only within the
 * context of a single level at a time.
 */
public class GameLevelSpritePoolCache extends AgentEngineComponent
{
	/**
	 * The list of all pools in this cache.
	 */
	private ArrayList<LevelSpritePool> _pools
		= new ArrayList<LevelSpritePool>();


	/**
	 * Associative list to retrieve from cache by sprite name.
	 */
	private HashMap<String, LevelSpritePool> _poolsByName
		= new HashMap<String, LevelSpritePool>();


	/**
	 * Deallocates all the allocated resources among the managed pools.
	 */
	public void deallocResources()
	{
		// Frees each pool's sprite resources but keeps the pools, unlike dispose.
		int c = this._pools.size();

		for (int i = 0; i < c; i++)
		{
			LevelSpritePool pool = this._pools.get(i);

			pool.deallocResources();
		}
	}

	/* (non-Javadoc)
	 * @see ap.games.engine.EngineComponent#dispose()
	 */
	@Override
	public void dispose()
	{
		// After this, both collections are null, so no other method of this cache may be called.
		if (this._poolsByName != null) { this._poolsByName.clear(); this._poolsByName = null; }

		if (_pools != null)
		{
			int c = this._pools.size();

			for (int i = 0; i < c; i++)
			{
				LevelSpritePool pool = this._pools.get(i);

				pool.dispose();
			}

			this._pools.clear(); this._pools = null;
		}
	}

	/**
	 * Gets the number of pools in the collection.
	 * @return Number of sprite pools in the cache.
	 */
	public int getNumPools()
	{
		return this._pools.size();
	}

	/**
	 * Retrieves a pool by name.
	 * @param spriteName The name of the sprite available in this cache.
	 * @return A handle to the sprite pool.  If this isn't available,
	 * then NULL is returned.
	 */
	public LevelSpritePool getPool(String spriteName)
	{
		LevelSpritePool pool = null;

		if (this._poolsByName.containsKey(spriteName))
		{
			pool = this._poolsByName.get(spriteName);
		}

		return pool;
	}

	/**
	 * Retrieves a pool by its index.
	 * @param index Index of pool to retrieve.
	 * @return A handle to the desired pool.  If index is invalid, NULL
	 * is returned.
	 */
	public LevelSpritePool getPoolByIndex(int index)
	{
		LevelSpritePool pool = null;

		// Only indexes at or above the pool count yield null.
		if (this._pools.size() > index)
		{
			pool = this._pools.get(index);
		}

		return pool;
	}

	/**
	 * Determines if a pool has already been created for the sprite.
	 * The sprite name is used to resolve the pool instance.
	 * @param spriteName The name of the sprite that has a pool
	 * cached.
	 * @return True if a pool has been created, false if not.
	 */
	public boolean hasPool(String spriteName)
	{
		return this._poolsByName.containsKey(spriteName);
	}

	/**
	 * Adds a sprite pool to the cache by name, unless one already exists.
	 * @param baseSprite The base sprite object which can be used for cloning.
	 * This sprite is pre-configured with all attributes that will be set on
	 * the cloned instances upon release from pool at runtime.
	 * @param maximum The maximum number of objects in the pool.
	 * @param fillPool If, at instantiation time, the pool should be filled
	 * with capacity instances of the base sprite.  If false, instances are
	 * created on first demand.
	 * @throws Exception If a scenario occurs where the CLONE method throws
	 * an exception. Could be a lot of things.
	 */
	public void requestAddPool(
	GameLevelSprite baseSprite, int maximum, boolean fillPool)
	throws Exception
	{
		// Pools are keyed by the base sprite's name. A second request for the same name is ignored
		// entirely, including its maximum and fillPool.
		if (!this._poolsByName.containsKey(baseSprite.spriteName))
		{
			LevelSpritePool pool = new LevelSpritePool(baseSprite, maximum);

			this._poolsByName.put(baseSprite.spriteName, pool);

			this._pools.add(pool);

			this.getGameContext().components.registerComponent(pool);

			if (fillPool) { pool.fillPool(); }
		}
	}

	/**
	 * A single pool instance of sprites.
	 */
	public class LevelSpritePool extends AgentEngineComponent
	{
		/**
		 * A GameLevelSprite object that may be cloned to fill the pool.
		 */
		private GameLevelSprite _baseSprite = null;

		/**
		 * List of the pooled sprites.
		 */
		private GameLevelSprite[] _pooled = null;

		/**
		 * Maximum number of objects allowed to be cloned for this pool.
		 */
		public final int maximum;


		/**
		 * Constructor.
		 * @param baseSprite The sprite cloned to fill the pool.
		 * @param maximum The maximum number of sprites in the pool.
		 */
		public LevelSpritePool(GameLevelSprite baseSprite, int maximum)
		{
			this._baseSprite = baseSprite;
			// Slots are fixed at maximum and filled lazily, and a null slot is a sprite not yet
			// cloned. Filled slots always form a prefix: fillPool and unlockSprite only fill
			// nulls, lowest index first, and only dispose clears slots (all of them). A maximum of
			// 0 makes unlockSprite always throw; a negative one fails here.
			this._pooled = new GameLevelSprite[maximum];
			this.maximum = maximum;
		}


		/**
		 * Deallocates all the allocated resources among the pooled instances.
		 */
		public void deallocResources()
		{
			for (int i = 0; i < maximum; i++)
			{
				if (this._pooled[i] != null)
				{
					this._pooled[i].deallocResources();
				}
			}

			// The base sprite used for cloning is freed too.
			this._baseSprite.deallocResources();
		}

		/* (non-Javadoc)
		 * @see ap.games.engine.EngineComponent#dispose()
		 */
		@Override
		public void dispose()
		{
			if (this._baseSprite != null)
			{
				this._baseSprite.dispose();
				this._baseSprite = null;
			}

			if (this._pooled != null)
			{
				for (int i = 0; i < this.maximum; i++)
				{
					if (this._pooled[i] != null)
					{
						this._pooled[i].dispose();
						this._pooled[i] = null;
					}
				}
			}
		}

		/**
		 * Determines if there are currently available sprites
		 * to be unlocked from the pool.
		 * @return True if there is a sprite ready to be used
		 * (but it hasn't been marked as unlocked yet) and false
		 * if no sprite is currently available.
		 */
		public boolean hasAvailableSprite()
		{
			boolean available = false;

			for (int i = 0; i < this.maximum; i++)
			{
				GameLevelSprite sprite = this._pooled[i];

				// An empty slot counts as available because unlockSprite can clone into it.
				// numAvailable counts only created sprites, so this can be true while numAvailable
				// is 0.
				if (sprite == null || sprite.isPooled) { available = true; break; }
			}

			return available;
		}

		/**
		 * Determines number of available sprites.
		 * @return The number of available sprites in the pool.
		 */
		public int numAvailable()
		{
			int size = 0;

			for (int i = 0; i < this.maximum; i++)
			{
				GameLevelSprite sprite = this._pooled[i];

				if (sprite != null && sprite.isPooled) { size++; }
			}

			return size;
		}

		/**
		 * Fills the pool with base sprites for reuse later.
		 * This method will use the base sprite object to clone
		 * new instances of the object so that they may be
		 * pulled and configured later.
		 * It is called by the cache when the pool is added.
		 * @throws Exception If a scenario occurs where the CLONE method throws
		 * an exception. Could be a lot of things.
		 */
		final public void fillPool()
		throws Exception
		{
			for (int i = 0; i < this.maximum; i++)
			{
				// Only empty slots are filled, so calling again never replaces sprites in use. New
				// clones start as available.
				if (this._pooled[i] == null)
				{
					GameLevelSprite sprite =
						(GameLevelSprite)this._baseSprite.cloneObject();

					sprite.spritePool = this;

					sprite.isPooled = true;

					this._pooled[i] = sprite;
				}
			}
		}

		/**
		 * Number of potential sprites this pool holds (that are currently in
		 * the pool).
		 * @return The quantity of sprites the pool currently holds.
		 */
		public int poolSize()
		{
			int size = 0;

			for (int i = 0; i < this.maximum; i++)
			{
				if (this._pooled[i] != null) { size++; }
			}

			return size;
		}

		/**
		 * Releases a sprite from a lock, resetting to defaults
		 * all settings on the object so it can be reused.
		 * @param sprite The sprite instance to release.
		 * @throws Exception If there is an exception copying the state
		 * of the base sprite to this sprite.
		 */
		public void returnToPool(GameLevelSprite sprite)
		throws Exception
		{
			for (int i = 0; i < maximum; i++)
			{
				// Matched by identity; a sprite that isn't in this pool is ignored.
				if (_pooled[i] == sprite)
				{
					sprite.position.set(0f, 0f, 0f);

					// Method will reset all "agent-oriented" settings
					// like actions, movement, etc.
					this._baseSprite.copyObject(sprite);

					// These flags are set after copyObject, so whatever it copies, the sprite ends
					// up available, not destructed and detached.
					sprite.isDestructed = false;

					sprite.isPooled = true;

					// Release self off parental tree.
					sprite.parent = null;

					sprite.resetAllFields();

					// Unregistered so the sprite receives no updates while it sits in the pool.
					this.getGameContext().components.unregisterComponent(sprite);

					break;
				}
			}
		}

		/**
		 * Unlock a sprite from the pool and provide a handle for it.
		 * @return A sprite from the pooled items.
		 * @throws LevelSpritePoolException If no sprite objects left
		 * to satisfy the request.
		 * @throws Exception If a scenario occurs where the CLONE method throws
		 * an exception. Could be a lot of things.
		 */
		public GameLevelSprite unlockSprite()
		throws Exception
		{
			GameLevelSprite sprite = null;

			// Slots are scanned in index order, taking the first that is empty (cloned and marked
			// in use) or available. Because filled slots form a prefix, an empty slot is reached
			// only when every created sprite is in use.
			for (int i = 0; i < maximum; i++)
			{
				sprite = this._pooled[i];

				if (sprite == null)
				{
					// If not found in pool, then clone up another one.
					GameLevelSprite clone =
						(GameLevelSprite)this._baseSprite.cloneObject();

					clone.spritePool = this;

					clone.isPooled = false;

					// Store for later reuse when released.
					this._pooled[i] = clone;

					sprite = clone;

					break;
				}

				else if (sprite.isPooled)
				{
					sprite.isPooled = false;

					break;
				}

				// Cleared so an in-use slot is never returned; if every slot is in use, the loop
				// ends with null and the exception follows.
				sprite = null;
			}

			if (sprite == null)
				{ throw new LevelSpritePoolException(
					"UnlockSprite: No sprites available in the pool."); }

			return sprite;
		}

		/* (non-Javadoc)
		 * @see ap.games.engine.EngineComponent#getMessageHandlerId()
		 */
		@Override
		protected int getMessageHandlerId()
		{
			return COMPONENT_ID_LEVELSPRITEPOOL;
		}

		/* (non-Javadoc)
		 * @see ap.games.engine.EngineComponent#handleUpdate(long)
		 */
		@Override
		protected void handleUpdate(long millisSinceLastTick)
		throws GameContextException
		{

		}

		/* (non-Javadoc)
		 * @see ap.games.engine.EngineComponent#recieveMessage(ap.games.engine.Message)
		 */
		@Override
		protected boolean recieveMessage(Message message)
		{
			return false;
		}
	}


	/**
	 * An exception thrown only if there is an error when
	 * dealing with the sprite pool and its referenced objects.
	 */
	public class LevelSpritePoolException extends Exception
	{
		/**
		 * Only unlockSprite throws this, and the private constructor keeps it inside this cache.
		 */
		private static final long serialVersionUID = 4694660079913085509L;

		/**
		 * Constructor.
		 * @param errorMessage The error message for this error.
		 */
		private LevelSpritePoolException(String errorMessage)
		{
			super(errorMessage);
		}
	}


	/* (non-Javadoc)
	 * @see ap.games.engine.EngineComponent#getMessageHandlerId()
	 */
	@Override
	protected int getMessageHandlerId()
	{
		return COMPONENT_ID_LEVELSPRITEPOOL_CACHE;
	}


	/* (non-Javadoc)
	 * @see ap.games.engine.EngineComponent#handleUpdate(long)
	 */
	@Override
	protected void handleUpdate(long millisSinceLastTick)
	throws GameContextException
	{

	}


	/* (non-Javadoc)
	 * @see ap.games.engine.EngineComponent#recieveMessage(ap.games.engine.Message)
	 */
	@Override
	protected boolean recieveMessage(Message message)
	{
		return false;
	}
}
