/*
 * Keeps one fixed-size pool of reusable level prefab instances per base prefab, and finds each
 * pool by the base prefab's name. requestAddPool creates a pool, registers it as a game-context
 * component and can fill it at once. Each pool lends out instances with unlockPrefab and takes
 * them back with returnToPool. The isPooled flag on each instance marks whether it is free. Slots
 * start empty and are filled lazily by cloning the base prefab.
 */
package ap.games.agent;

import ap.games.engine.GameContextException;
import ap.games.engine.Message;

import java.util.ArrayList;

public class GameLevelPrefabPoolCache extends AgentEngineComponent {
	
	public class LevelPrefabPoolException extends Exception {
		private static final long serialVersionUID = 2342360179645987539L;
		private LevelPrefabPoolException(String errorMessage) {
			super(errorMessage);
		}
	}

	/**
	 * Holds up to maximum clones of _basePrefab in _pooled. A null slot has not been cloned yet. A
	 * non-null slot is free when its isPooled flag is true and is lent out when it is false.
	 */
	public class LevelPrefabPool extends AgentEngineComponent {
		
		private GameLevelPrefab _basePrefab = null;
		private GameLevelPrefab[] _pooled = null;
		
		public final int maximum;
		public final String poolName;
		
		public LevelPrefabPool(GameLevelPrefab basePrefab, int maximum) {
			this._basePrefab = basePrefab;
			this._pooled = new GameLevelPrefab[maximum];
			this.maximum = maximum;
			this.poolName = basePrefab.prefabName;
		}
		
		/**
		 * Frees the resources of every cloned instance and of the base prefab, but keeps the
		 * objects in their slots.
		 */
		public void deallocResources() {
			for(int i = 0; i < this.maximum; i++) {
				if(this._pooled[i] != null) {
					this._pooled[i].deallocResources();
				}
			}
			this._basePrefab.deallocResources();
		}
		
		@Override
		public void dispose() {
			if(this._basePrefab != null) {
				this._basePrefab.dispose();
				this._basePrefab = null;
			}
			if(this._pooled != null) {
				for(int i = 0; i < this.maximum; i++) {
					if(this._pooled[i] != null) {
						this._pooled[i].dispose();
						this._pooled[i] = null;
					}
				}
			}
		}
		
		/**
		 * Counts an empty slot as available because unlockPrefab can clone into it. With maximum
		 * 3, one lent-out instance and two empty slots, this returns true while numAvailable
		 * returns 0.
		 */
		public boolean hasAvailablePrefab() {
			boolean hasAvailable = false;
			GameLevelPrefab prefab = null;
			for(int i = 0; i < this.maximum; i++) {
				prefab = this._pooled[i];
				if(prefab == null || prefab.isPooled) {
					hasAvailable = true;
					break;
				}
			}
			return hasAvailable;
		}
		
		/**
		 * Counts only instances that already exist and are free; empty slots are not counted.
		 */
		public int numAvailable() {
			int aval = 0;
			GameLevelPrefab prefab = null;
			for(int i = 0; i < this.maximum; i++) {
				prefab = this._pooled[i];
				if(prefab != null && prefab.isPooled) {
					aval++;
				}
			}
			return aval;
		}
		
		/**
		 * Clones only into empty slots, so instances that already exist, whether lent out or free,
		 * are left as they are.
		 */
		public final void fillPool() throws Exception {
			GameLevelPrefab prefab = null;
			for(int i = 0; i < this.maximum; i++) {
				if(this._pooled[i] == null) {
					prefab = (GameLevelPrefab)this._basePrefab.cloneObject();
					prefab.prefabPool = this;
					prefab.isPooled = true;
					this._pooled[i] = prefab;
				}
			}
		}
		
		public int poolSize() {
			int size = 0;
			for(int i = 0; i < this.maximum; i++) {
				if(this._pooled[i] != null) size++;
			}
			return size;
		}
		
		/**
		 * Matches by reference, so an instance that belongs to another pool is ignored. On a
		 * match, the base prefab's state is copied back into the instance to reset it. The
		 * instance is then detached from its parent and unregistered, so the engine stops handling
		 * it until it is unlocked again.
		 */
		public void returnToPool(GameLevelPrefab prefab) throws Exception {
			for(int i = 0; i < this.maximum; i++) {
				if(this._pooled[i] == prefab) {
					this._basePrefab.copyObject(prefab);
					prefab.isPooled = true;
					prefab.parent = null;
					getGameContext().components.unregisterComponent(prefab);
					break;
				}
			}
		}
		
		/**
		 * Scans the slots in order and hands out the first pooled instance. If it reaches an empty
		 * slot first, it clones the base prefab into that slot. It throws when every slot is in
		 * use; a pool with maximum 0 has no slots and always throws.
		 */
		public GameLevelPrefab unlockPrefab() throws Exception {
			GameLevelPrefab prefab = null;
			for(int i = 0; i < this.maximum; i++) {
				prefab = this._pooled[i];
				if(prefab != null && prefab.isPooled) {
					prefab.isPooled = false;
					break;
				}else if(prefab == null) {
					prefab = (GameLevelPrefab)(this._basePrefab.cloneObject());
					prefab.isPooled = false;
					prefab.prefabPool = this;
					this._pooled[i] = prefab;
					return prefab;
				}
				// Clears the candidate so that, if the loop ends without a match, the null check
				// below raises the exception.
				prefab = null;
			}
			if(prefab == null) {
				throw new LevelPrefabPoolException("UnlockSprite: No sprites available in the pool.");
			}
			// Only an instance reused from a slot reaches this reset, because a freshly cloned one
			// returns inside the loop.
			prefab.isDestructed = false;
			return prefab;
		}
		
		@Override
		protected int getMessageHandlerId() {
			return 247392921;
		}
		
		@Override
		protected boolean recieveMessage(Message msg) {
			return false;
		}

		@Override
		protected void handleUpdate(long millisSinceLastTick)throws GameContextException {
			
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("{ class: GameLevelPrefabPoolCache.LevelPrefabPool, pool-name: ").append(this.poolName)
				.append(", size: ").append(this.poolSize())
				.append(", available: ").append(this.numAvailable())
				.append(", hasAvailable:").append(this.hasAvailablePrefab()).append(" }");
			return sb.toString();
		}
	}
	
	/**
	 * Holds the pools in insertion order. Lookups by name scan this list linearly.
	 */
	private ArrayList<LevelPrefabPool> _pools = new ArrayList<LevelPrefabPool>();
	
	public void deallocResources() {
		int c = this._pools.size();
		for(int i = 0; i < c; i++) {
			this._pools.get(i).deallocResources();
		}
	}
	
	/**
	 * Leaves _pools null, so no other method of the cache may be called after dispose.
	 */
	@Override
	public void dispose() {
		if(this._pools != null) {
			int c = this._pools.size();
			for(int i = 0; i < c; i++) {
				this._pools.get(i).dispose();
			}
			this._pools.clear();
			this._pools = null;
		}
	}

	public final int getNumPools() {
		return this._pools.size();
	}
	
	public final LevelPrefabPool getPool(String poolName) {
		LevelPrefabPool pool = null;
		LevelPrefabPool stored = null;
		int c = this._pools.size();
		for(int i = 0; i < c; i++) {
			stored = this._pools.get(i);
			if(stored.poolName.equals(poolName)) {
				pool = stored;
				break;
			}
		}
		return pool;
	}
	
	/**
	 * Returns null when index is at or past the number of pools.
	 */
	public final LevelPrefabPool getPoolByIndex(int index) {
		LevelPrefabPool pool = null;
		if(this._pools.size() > index) {
			pool = this._pools.get(index);
		}
		return pool;
	}
	
	public final boolean hasPool(String poolName) {
		boolean hasPool = false;
		int c = this._pools.size();
		for(int i = 0; i < c; i++) {
			hasPool = this._pools.get(i).poolName.equals(poolName) == true;
			if(hasPool) break;
		}
		return hasPool;
	}
	
	/**
	 * The pool's name is basePrefab.prefabName, so a second base prefab with the same name is
	 * rejected. The pool is added to the list and registered before it is filled, and the clones
	 * made by filling are not registered here.
	 */
	public final LevelPrefabPool requestAddPool(GameLevelPrefab basePrefab, int maximum, boolean fillPool) throws Exception {
		if(this.hasPool(basePrefab.prefabName) == true)
			throw new LevelPrefabPoolException("RequestAddPool:  Cannot add pool because it already exists.");
		LevelPrefabPool pool = new LevelPrefabPool(basePrefab, maximum);
		this._pools.add(pool);
		this.getGameContext().components.registerComponent(pool);
		if(fillPool == true) pool.fillPool();
		return pool;
	}
	
	@Override
	protected int getMessageHandlerId() {
		return COMPONENT_ID_LEVELPREFABPOOL_CACHE;
	}
	
	@Override
	protected boolean recieveMessage(Message msg) {
		return false;
	}

	@Override
	protected void handleUpdate(long millisSinceLastTick)throws GameContextException {

	}
}
